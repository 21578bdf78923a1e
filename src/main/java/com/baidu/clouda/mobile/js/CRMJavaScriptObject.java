/*
 * Exposes three methods to JavaScript in a WebView. They open the QR-code activity, close the
 * QR-code flow through the listener given at construction, and open a URL in another page through
 * ActivityUtils.
 */
package com.baidu.clouda.mobile.js;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.zxing.QRCodeActivity;

public class CRMJavaScriptObject {
    
    public static final String JS_OBJECT_NAME = "crm_bridge";
    
    private Context context;
    private CRMJavaScriptListener listener;
    
    public CRMJavaScriptObject(Context context,CRMJavaScriptListener l){
        this.context = context;
        this.listener = l;
    }

    @JavascriptInterface
    public void openQrcode(){
        Intent intent =new Intent();
        intent.setClass(context, QRCodeActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * JavaScript calls arrive on a WebView background thread, so the listener receives
     * finishQrcode off the main thread.
     */
    @JavascriptInterface
    public void finishQrcode(){
        listener.finishQrcode();
    }
    
    @JavascriptInterface
    public void openPage(String url){
        ActivityUtils.startJssdkActivity(context,url,"");
    }
    
}
