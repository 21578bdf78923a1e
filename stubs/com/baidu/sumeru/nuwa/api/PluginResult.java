// Stand-in for the web runtime's result type com.baidu.sumeru.nuwa.api.PluginResult
// (outside code, not in the repository).
//
// The page side of the bridge (the asset js/nuwa.js, not in the repository either) must define
// the two functions the callback strings call:
//   nuwa.callbackSuccess(callbackId, result)   and   nuwa.callbackError(callbackId, result)
// where result is {"status": <Status ordinal>, "message": <value>, "keepCallback": <bool>}.
package com.baidu.sumeru.nuwa.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {

    /** Result codes; JavaScript sees the ordinal as "status". */
    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }

    private static final String[] DEFAULT_MESSAGES = {
        "No result",
        "OK",
        "Class not found",
        "IO error",
        "Invalid action",
        "JSON error",
        "Error"
    };

    private final int status;

    /** The message already encoded as a JavaScript/JSON value. */
    private final String encodedMessage;

    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, DEFAULT_MESSAGES[status.ordinal()]);
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        this.encodedMessage = message == null ? "null" : message.toString();
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status.ordinal();
        this.encodedMessage = message == null ? "null" : message.toString();
    }

    public PluginResult(Status status, boolean message) {
        this.status = status.ordinal();
        this.encodedMessage = Boolean.toString(message);
    }

    public PluginResult(Status status, long message) {
        this.status = status.ordinal();
        this.encodedMessage = Long.toString(message);
    }

    public int getStatus() {
        return status;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    /** {"status":N,"message":...,"keepCallback":b} */
    public String getJSONString() {
        return "{\"status\":" + status
                + ",\"message\":" + encodedMessage
                + ",\"keepCallback\":" + keepCallback + "}";
    }

    public String toSuccessCallbackString(String callbackId) {
        return "nuwa.callbackSuccess(" + JSONObject.quote(String.valueOf(callbackId)) + ","
                + getJSONString() + ");";
    }

    public String toErrorCallbackString(String callbackId) {
        return "nuwa.callbackError(" + JSONObject.quote(String.valueOf(callbackId)) + ","
                + getJSONString() + ");";
    }
}
