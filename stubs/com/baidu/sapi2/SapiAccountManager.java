/*
 * Stand-in for the sign-in SDK's SapiAccountManager. No server and no real login page: the
 * session is made by a plain call and kept in SharedPreferences ("sapi2_session"), so
 * isLogin() stays true across restarts until logout().
 *
 * SIGN-IN ENTRY POINT (for the app's start and for tests):
 *
 *     SapiAccountManager.getInstance().signIn(uid, username, displayname);
 *
 * It needs init(SapiConfiguration) to have run (LoginImpl does it) or a SapiWebView to exist,
 * since the session is stored with their context; otherwise it throws IllegalStateException.
 * It makes a SapiAccount (the given uid/username/displayname, random hex bduss, ptoken and
 * stoken, app = the product line given to init), stores it, and then calls onFinish() of the
 * OnFinishCallback of the SapiWebView whose loadLogin() ran last (directly when called on the
 * main thread, else posted to it). With no login page waiting it only stores the session.
 * It returns the new account.
 *
 * The silent-share listener is only kept; the stand-in never calls it.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class SapiAccountManager {

    private static final String PREFS_NAME = "sapi2_session";

    private static SapiAccountManager instance;
    private static SilentShareListener silentShareListener;

    private SapiConfiguration configuration;
    private Context context;
    private SapiAccount session;
    private boolean sessionLoaded;
    private final SapiAccountService accountService = new SapiAccountService();
    private SapiWebView loginView;

    public interface SilentShareListener {
        void onSilentShare();
    }

    private SapiAccountManager() {
    }

    public static synchronized SapiAccountManager getInstance() {
        if (instance == null) {
            instance = new SapiAccountManager();
        }
        return instance;
    }

    public static void registerSilentShareListener(SilentShareListener listener) {
        silentShareListener = listener;
    }

    public static void unregisterSilentShareListener() {
        silentShareListener = null;
    }

    public synchronized void init(SapiConfiguration config) {
        configuration = config;
        if (config != null && config.context != null) {
            setContext(config.context);
        }
    }

    public synchronized SapiConfiguration getSapiConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException("SapiAccountManager.init() has not been called");
        }
        return configuration;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public boolean isLogin() {
        return getSession() != null;
    }

    public synchronized SapiAccount getSession() {
        if (!sessionLoaded && context != null) {
            session = load();
            sessionLoaded = true;
        }
        return session;
    }

    public synchronized void logout() {
        session = null;
        if (context != null) {
            prefs().edit().clear().commit();
            sessionLoaded = true;
        }
    }

    /** The sign-in entry point; see the class comment. */
    public SapiAccount signIn(String uid, String username, String displayname) {
        final SapiWebView view;
        SapiAccount account = new SapiAccount();
        synchronized (this) {
            if (context == null) {
                throw new IllegalStateException("call SapiAccountManager.init() first");
            }
            account.uid = uid;
            account.username = username;
            account.displayname = displayname;
            account.bduss = randomToken(32);
            account.ptoken = randomToken(16);
            account.stoken = randomToken(16);
            account.app = configuration != null && configuration.tpl != null ? configuration.tpl : "";
            account.extra = "";
            save(account);
            session = account;
            sessionLoaded = true;
            view = loginView;
            loginView = null;
        }
        if (view != null) {
            Runnable finish = new Runnable() {
                @Override
                public void run() {
                    SapiWebView.OnFinishCallback callback = view.getOnFinishCallback();
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                finish.run();
            } else {
                new Handler(Looper.getMainLooper()).post(finish);
            }
        }
        return account;
    }

    /** Keeps the application context; a new application (e.g. the next test) reloads the session. */
    synchronized void setContext(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context) {
            context = app;
            session = null;
            sessionLoaded = false;
            loginView = null;
        }
    }

    synchronized void setLoginView(SapiWebView view) {
        loginView = view;
    }

    synchronized void clearLoginView(SapiWebView view) {
        if (loginView == view) {
            loginView = null;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private SapiAccount load() {
        SharedPreferences p = prefs();
        String bduss = p.getString("bduss", null);
        if (bduss == null) {
            return null;
        }
        SapiAccount a = new SapiAccount();
        a.bduss = bduss;
        a.uid = p.getString("uid", null);
        a.username = p.getString("username", null);
        a.displayname = p.getString("displayname", null);
        a.ptoken = p.getString("ptoken", null);
        a.stoken = p.getString("stoken", null);
        a.app = p.getString("app", null);
        a.extra = p.getString("extra", null);
        return a;
    }

    private void save(SapiAccount a) {
        prefs().edit()
                .putString("bduss", a.bduss)
                .putString("uid", a.uid)
                .putString("username", a.username)
                .putString("displayname", a.displayname)
                .putString("ptoken", a.ptoken)
                .putString("stoken", a.stoken)
                .putString("app", a.app)
                .putString("extra", a.extra)
                .commit();
    }

    private static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
