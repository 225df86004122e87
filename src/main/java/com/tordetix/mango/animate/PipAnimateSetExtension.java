/*
 * Contract for a tagged data block: getTypeID names it, fromByteArray decodes it.
 */
package com.tordetix.mango.animate;

public interface PipAnimateSetExtension {
	public String getTypeID();
	public void fromByteArray(byte[] data) throws Exception;
}
