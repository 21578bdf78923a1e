/*
 * Callback through which web-page bridge calls end the QR-code flow.
 */
package com.baidu.clouda.mobile.js;

public interface CRMJavaScriptListener {

    public void finishQrcode();
}
