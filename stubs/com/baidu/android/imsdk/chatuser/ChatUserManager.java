/*
 * Stand-in for the IM SDK's ChatUserManager: chat users are kept in the SDK's SQLite database
 * (table users). A user missing locally is asked from the IM server stand-in; the answer is
 * stored. Callbacks arrive on the main looper.
 */
package com.baidu.android.imsdk.chatuser;

import android.content.Context;

import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;
import com.baidu.android.imsdk.db.DBManager;
import com.baidu.android.imsdk.internal.BaseManager;
import com.baidu.android.imsdk.utils.Utility;

import org.json.JSONObject;

public class ChatUserManager extends BaseManager {

    public static void getUser(Context context, final long uk, final IGetUserListener listener) {
        final Context app = getAppContext(context);
        if (app == null) {
            if (listener != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetUserResult(1005, null);
                    }
                });
            }
            return;
        }
        final ChatUser local = DBManager.getInstance(app).getUser(uk);
        if (local != null) {
            if (listener != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetUserResult(0, local);
                    }
                });
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = fetchUserFromServer(app, uk);
                final ChatUser user = code == 0 ? DBManager.getInstance(app).getUser(uk) : null;
                if (listener != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetUserResult(user != null ? 0 : code == 0 ? 1004 : code, user);
                        }
                    });
                }
            }
        }, "imsdk-getuser").start();
    }

    public static boolean isUserExist(Context context, long uk) {
        return DBManager.getInstance(getAppContext(context)).getUser(uk) != null;
    }

    public static ChatUser getChatUserSync(Context context, long uk) {
        return DBManager.getInstance(getAppContext(context)).getUser(uk);
    }

    /**
     * Asks the IM server stand-in about one user and stores the answer. Returns 0 when found,
     * 1004 when the server does not know the uk, 1001 when the server cannot be reached.
     * Runs on the calling (background) thread.
     */
    public static int fetchUserFromServer(Context context, long uk) {
        String answer = Utility.httpText("GET", ChatMsgManagerImpl.IM_SERVER + "/im/user?uk=" + uk, null, null);
        if (answer == null) {
            return 1001;
        }
        try {
            JSONObject json = new JSONObject(answer);
            if (json.optInt("error_code", 0) != 0 || !json.has("user")) {
                return 1004;
            }
            JSONObject u = json.getJSONObject("user");
            DBManager.getInstance(context).saveUser(uk, u.optLong("uid", 0), u.optString("name", ""),
                    u.optString("icon", ""), u.optInt("anonymous", 0) == 1);
            return 0;
        } catch (Exception e) {
            return 1004;
        }
    }
}
