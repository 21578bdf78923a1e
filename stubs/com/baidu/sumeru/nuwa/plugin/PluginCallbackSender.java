// Stand-in for the web runtime's helper com.baidu.sumeru.nuwa.plugin.PluginCallbackSender
// (outside code, not in the repository): sends {error_code, error_message} to a plugin's
// JavaScript error callback.
package com.baidu.sumeru.nuwa.plugin;

import com.baidu.sumeru.nuwa.api.Plugin;
import com.baidu.sumeru.nuwa.api.PluginResult;

import org.json.JSONException;
import org.json.JSONObject;

final class PluginCallbackSender {

    private PluginCallbackSender() {
    }

    static void send(int code, String message, String callbackId, Plugin plugin) {
        if (plugin == null) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("error_code", code);
            obj.put("error_message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        plugin.error(new PluginResult(PluginResult.Status.ERROR, obj), callbackId);
    }
}
