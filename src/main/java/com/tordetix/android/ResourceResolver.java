/*
 * Looks up a named resource as raw bytes.
 */
package com.tordetix.android;

public interface ResourceResolver {
    byte[] findResource(String name);
}
