/*
 * Plugin that lets script callers start Android activities described as JSON and, for
 * startActivityForResult, sends the outcome back later. execute turns the first argument into an
 * Intent with buildIntent, which copies scalar extras through putExtrasFromJson. It then starts
 * the Intent either directly or through nuwa, so that the result arrives at onActivityResult. The
 * callbackId field links the two steps: execute stores it, and onActivityResult answers on it
 * after turning the returned extras into JSON with intentToJson and bundleToJson.
 */
package com.baidu.sumeru.nuwa.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.baidu.sumeru.nuwa.api.Plugin;
import com.baidu.sumeru.nuwa.api.PluginResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLauncher extends Plugin {
    /**
     * Codes sent through PluginCallbackSender when a result Intent has no extras (102) or its
     * extras cannot be made into JSON (103); 101 below covers a cancelled activity.
     */
    public static final int ERROR_CODE_EMPTY_BUNDLE = 102;
    public static final int ERROR_CODE_PARSE_EXTRA_FAILED = 103;
    public static final int ERROR_PARSE_JSON = 4;
    public static final int ERROR_UNKNOW = 0;
    private static final int RESULT_CANCEL_CODE = 101;
    private static final String RESULT_CANCEL_MESSAGE = "Start activity result is result_cancel";
    private static final String EMPTY_BUNDLE_MESSAGE = "Start activity result intent has empty bundle or extra data";
    private static final String PARSE_EXTRA_FAILED_MESSAGE = "Parse activity result intent extra data failed";
    /**
     * Callback id from the most recent startActivityForResult call; a later call replaces it, and
     * onActivityResult always answers on whichever id is stored.
     */
    private String callbackId;

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId)
            throws JSONException {
        // INVALID_ACTION is the default for a null args array or an unknown action, and also when
        // the first argument is missing or not a JSON object, because then buildIntent gives null.
        PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);

        if (args == null) {
            return result;
        }

        if ("startActivity".equals(action)) {
            Intent intent = buildIntent(args.optJSONObject(0));
            if (intent != null) {
                try {
                    // Started from the host activity with no result expected; when no handler
                    // exists the caller gets CLASS_NOT_FOUND_EXCEPTION instead of an uncaught
                    // exception.
                    nuwa.getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION,
                            "No Activity found to handle " + intent.toString());
                }

                result = new PluginResult(PluginResult.Status.OK);
            }
        } else if ("startActivityForResult".equals(action)) {
            // Stored before the launch so onActivityResult can reply to this caller.
            this.callbackId = callbackId;
            Intent intent = buildIntent(args.optJSONObject(0));
            // optInt yields 0 when the second argument is absent or not numeric.
            int requestCode = args.optInt(1);

            if (intent != null) {
                try {
                    // Launched through nuwa with this plugin passed in, which is how this class's
                    // onActivityResult receives the outcome.
                    nuwa.startActivityForResult(this, intent, requestCode);
                } catch (ActivityNotFoundException e) {
                    return new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION,
                            "No Activity found to handle " + intent.toString());
                }
                // NO_RESULT with keepCallback set leaves the caller's callback open; the real
                // answer is sent later from onActivityResult.
                result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
            }
        }
        return result;
    }

    /**
     * Build an Intent from a JSON object.
     *
     * @param object
     * @return null if object is null
     */
    private static Intent buildIntent(JSONObject object) {
        Intent intent = null;

        if (object != null) {
            intent = new Intent();

            // optString with a null fallback returns null for an absent key, so an absent or empty
            // action leaves the Intent without an action.
            String action = object.optString("action", null);
            if (action != null && action.length() > 0) {
                intent.setAction(action);
            }

            JSONArray categories = object.optJSONArray("category");
            if (categories != null) {
                for (int i = 0; i < categories.length(); i++) {
                    intent.addCategory(categories.optString(i));
                }
            }

            JSONObject extra = object.optJSONObject("extra");
            if (extra != null) {
                putExtrasFromJson(extra, intent);
            }

            // intExtraArray is an object {key, value:[...]} whose array becomes an Integer
            // ArrayList extra; optInt turns non-numeric entries into 0, e.g. [1,"x",3] becomes
            // [1,0,3].
            JSONObject intExtraArray = object.optJSONObject("intExtraArray");
            if (intExtraArray != null) {
                String key = intExtraArray.optString("key");
                JSONArray value = intExtraArray.optJSONArray("value");
                if (value != null) {
                    ArrayList<Integer> arrayList = new ArrayList<Integer>();
                    for (int i = 0; i < value.length(); i++) {
                        arrayList.add(value.optInt(i));
                    }
                    intent.putIntegerArrayListExtra(key, arrayList);
                }
            }

            // Same shape as intExtraArray, but every entry is read with optString, so numbers are
            // stored in their string form.
            JSONObject stringExtraArray = object.optJSONObject("stringExtraArray");
            if (stringExtraArray != null) {
                String key = stringExtraArray.optString("key");
                JSONArray value = stringExtraArray.optJSONArray("value");
                if (value != null) {
                    ArrayList<String> arrayList = new ArrayList<String>();
                    for (int i = 0; i < value.length(); i++) {
                        arrayList.add(value.optString(i));
                    }
                    intent.putStringArrayListExtra(key, arrayList);
                }
            }

            String uri = object.optString("uri", null);
            if (uri != null && uri.length() > 0) {
                intent.setData(Uri.parse(uri));
            }
            // setDataAndType needs both uri and type to be non-empty; because it runs after the
            // plain uri step, it replaces that data URI when both are given.
            JSONObject uriAndType = object.optJSONObject("uriAndType");
            if (uriAndType != null) {
                String uriString = uriAndType.optString("uri");
                if (uriString != null && uriString.length() > 0) {
                    String typeString = uriAndType.optString("type");
                    if (typeString != null && typeString.length() > 0) {
                        intent.setDataAndType(Uri.parse(uriString), typeString);
                    }
                }
            }

            // Checked with has() so an absent flag leaves the Intent's flags untouched; a
            // non-numeric flag value reads as 0 and clears them.
            if (object.has("flag")) {
                intent.setFlags(object.optInt("flag"));
            }

            // Without a fallback, optString returns an empty string for an absent key, and the
            // length check skips it.
            String packageString = object.optString("packageName");
            if (packageString != null && packageString.length() > 0) {
                intent.setPackage(packageString);
            }

            String typeString = object.optString("type");
            if (typeString != null && typeString.length() > 0) {
                intent.setType(typeString);
            }
        }
        return intent;
    }


    /**
     * Builds a Bundle from a JSON object with the same per-value conversion as putExtrasFromJson.
     * ValueConverter is tried as double, then string, then boolean, and the first non-null result
     * decides the Bundle type. Values that none of them accept are logged and left out, and a null
     * object gives null.
     */
    private static Bundle buildBundle(JSONObject object) {
        Bundle bundle = null;

        if (object != null) {
            bundle = new Bundle();
            Iterator<?> iterator = object.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = object.opt(key);
                    boolean handled = false;
                    if (value != null) {
                        Double doubleValue = ValueConverter.toDouble(value);
                        if (doubleValue != null) {
                            bundle.putDouble(key, doubleValue);
                            handled = true;
                        }

                        if (!handled) {
                            String stringValue = ValueConverter.toStringValue(value);
                            if (stringValue != null) {
                                bundle.putString(key, stringValue);
                                handled = true;
                            }
                        }

                        if (!handled) {
                            Boolean bool = ValueConverter.toBoolean(value);
                            if (bool != null) {
                                bundle.putBoolean(key, bool);
                                handled = true;
                            }
                        }

                        if (!handled) {
                            Log.d("ActivityLauncher",
                                    "Failed to parse intent parameter: key: " + key + "  value:"
                                            + value);
                        }
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Copies every Bundle entry into a JSONObject with put; an entry that put rejects is logged
     * and skipped, so the result may hold only part of the Bundle. A null Bundle gives null and an
     * empty one gives an empty object.
     */
    private static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = null;
        if (bundle != null) {
            json = new JSONObject();
            Set<String> set = bundle.keySet();
            for (String key : set) {
                Object value = bundle.get(key);
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    Log.d("ActivityLauncher",
                            "Failed to parse bundle parameter: key: " + key + "  value:" + value);
                }
            }
        }

        return json;
    }

    /**
     * Wraps the Intent's extras under the key extra, e.g. extras {name:"a"} give
     * {"extra":{"name":"a"}}; an Intent without extras gives an empty object and a null Intent
     * gives null.
     */
    private static JSONObject intentToJson(Intent intent) throws JSONException {
        JSONObject json = null;
        if (intent != null) {
            json = new JSONObject();

            JSONObject extra = bundleToJson(intent.getExtras());
            if (extra != null) {
                json.put("extra", extra);
            }
        }

        return json;
    }

    /**
     * Copies each key of extra into intent, trying ValueConverter as double, then string, then
     * boolean. The first non-null result wins, so a value both of the first two would accept is
     * stored as a double. Keys whose value none of them converts are only logged, and null
     * arguments make the call do nothing.
     */
    private static void putExtrasFromJson(JSONObject extra, Intent intent) {
        if (extra != null && intent != null) {
            Iterator<?> iterator = extra.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = extra.opt(key);
                    boolean handled = false;
                    if (value != null) {
                        Double doubleValue = ValueConverter.toDouble(value);
                        if (doubleValue != null) {
                            intent.putExtra(key, doubleValue);
                            handled = true;
                        }

                        if (!handled) {
                            String stringValue = ValueConverter.toStringValue(value);
                            if (stringValue != null) {
                                intent.putExtra(key, stringValue);
                                handled = true;
                            }
                        }

                        if (!handled) {
                            Boolean bool = ValueConverter.toBoolean(value);
                            if (bool != null) {
                                intent.putExtra(key, bool);
                                handled = true;
                            }
                        }

                        if (!handled) {
                            Log.d("ActivityLauncher",
                                    "Failed to parse intent parameter: key: " + key + "  value:"
                                            + value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the launched activity's result code to one reply on the stored callbackId.
     * RESULT_CANCELED gives code 101. RESULT_OK or RESULT_FIRST_USER give an OK result when extras
     * exist, or code 102 when they do not. Any other code, such as 2, gives an ERROR result, and a
     * JSONException while building the reply becomes JSON_EXCEPTION.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (resultCode == Activity.RESULT_CANCELED) {
                PluginCallbackSender
                        .send(RESULT_CANCEL_CODE, RESULT_CANCEL_MESSAGE, this.callbackId, this);
            } else if (resultCode == Activity.RESULT_OK
                    || resultCode == Activity.RESULT_FIRST_USER) {
                if (intent != null && intent.getExtras() != null) {
                    JSONObject intentJson = intentToJson(intent);
                    if (intentJson != null) {
                        JSONObject obj = new JSONObject();
                        // The Intent JSON is stored as a string, so the reply looks like
                        // {"intent":"{\"extra\":{...}}","resultCode":-1} and the receiver must
                        // parse the inner value again.
                        obj.put("intent", intentJson.toString());
                        obj.put("resultCode", resultCode);
                        success(new PluginResult(PluginResult.Status.OK, obj), this.callbackId);
                    } else {
                        PluginCallbackSender.send(ERROR_CODE_PARSE_EXTRA_FAILED,
                                PARSE_EXTRA_FAILED_MESSAGE, this.callbackId, this);
                    }
                } else {
                    PluginCallbackSender.send(ERROR_CODE_EMPTY_BUNDLE, EMPTY_BUNDLE_MESSAGE,
                            this.callbackId, this);
                }
            } else {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR,
                        "The onActivityResult's result code unknown " + resultCode);
                error(result, this.callbackId);
            }
        } catch (JSONException e) {
            PluginResult result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage());
            error(result, this.callbackId);
        }
    }

}
