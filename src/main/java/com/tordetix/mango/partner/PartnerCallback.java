/*
 * Declares the callback that receives a command's result code and data.
 */
package com.tordetix.mango.partner;

public interface PartnerCallback {
    public void onInvokeResult(String cmd, int code, String data);
}
