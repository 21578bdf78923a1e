/*
 * Tracks which lapp the IM account is logged in under, and caches the list of available lapps.
 * loginLapp picks an id, or falls back to the last saved one. It clears BListenerManager's
 * listeners and starts AccountManager.login with this object as the callback. onLoginResult then
 * saves the id, looks up the lapp's logo and notifies every IMAuthorizationListener. The lapp list
 * is kept in memory by memCache and on disk as JSON by diskCache, and getLapps reloads it from
 * disk when memory is empty.
 */
package com.baidu.android.imbclient.mgr;

import android.content.Context;

import com.baidu.android.imbclient.entity.LappsInfoResponse;
import com.baidu.android.imbclient.entity.LappsInfoResponse.LappsInfoRespData;
import com.baidu.android.imbclient.utils.IMConfigUtils;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.ILoginListener;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.sapi2.SapiAccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LappManger implements ILoginListener {
    /**
     * Means no lapp is chosen; it is also the fallback value when no last id has been saved.
     */
    public static final long UNKNOWN_LAPP_ID = -1;
    private static LappManger instance = null;
    private List<LappsInfoRespData> lapps;
    private long curLappId = UNKNOWN_LAPP_ID;
    private String curLappLogo = null;
    private Context context;
    private List<IMAuthorizationListener> authListeners = new ArrayList<IMAuthorizationListener>();
    
    private LappManger(){
    }
    
    public void init(Context context){
        this.context = context;
    }

    public static LappManger getInstance(){
        if (instance == null) {
            synchronized (LappManger.class) {
                if (instance == null)
                    instance = new LappManger();
            }
        }
        return instance;
    }
    
    @Override
    public void onLoginResult(int errorCode, String token) {
        // Codes 0 and 1001 both count as success. Any other code resets curLappId, so the next
        // getCurLogLappId falls back to the saved id, and the code is passed to the listeners.
        if(errorCode == 0 || errorCode == 1001){
            // The id is saved only after a success, so a failed login never replaces the
            // remembered lapp.
            if (this.curLappId != UNKNOWN_LAPP_ID) {
                setLastLappId(this.curLappId);
            }

            // The lookup uses only the in-memory list; if memCache has not run, the logo stays
            // null until getCurLogLappLogo retries.
            curLappLogo = loadCurLappLogo();

            for (IMAuthorizationListener listener : authListeners) {
                listener.onSuccess();
            }
        } else {
            this.curLappId = UNKNOWN_LAPP_ID;
            for (IMAuthorizationListener listener : authListeners) {
                listener.onError(errorCode);
            }
        }
    }

    @Override
    public void onLogoutResult(int resultcode, String str) {
        
    }
    
    /**
     * Adopts the saved id when none is set; if nothing is saved, this still returns -1.
     */
    public long getCurLogLappId() {
        if (this.curLappId == UNKNOWN_LAPP_ID) {
            this.curLappId = getLastLappId();
        }
        return this.curLappId;
    }
    
    public String getCurLogLappLogo() {
        if (this.curLappLogo == null && this.curLappId != UNKNOWN_LAPP_ID) {
            this.curLappLogo = loadCurLappLogo();
        }
        return this.curLappLogo;
    }

    private String loadCurLappLogo() {
        if (lapps != null) {
            for (LappsInfoRespData info : lapps) {
                // List ids are strings, so the numeric id is compared as decimal text: 123 matches
                // "123" but not "0123".
                if (info.getId().equals(String.valueOf(curLappId))) {
                    return info.getLogo();
                }
            }
        }
        return null;
    }
    
    private long getLastLappId() {
        return IMConfigUtils.getInstance(context).getLastLoginLappId(UNKNOWN_LAPP_ID);
    }
    
    private void setLastLappId(long lappId) {
        IMConfigUtils.getInstance(context).setLastLoginLappId(lappId);
    }
    
    public void loginLapp(long lappId, String bduss) {
        // A request for -1 means reuse the saved id. If that is also -1, listeners get onSuccess
        // without any IM login.
        if (UNKNOWN_LAPP_ID == lappId) {
            lappId = getLastLappId();
        }
        if (lappId == UNKNOWN_LAPP_ID) {
            for (IMAuthorizationListener listener : authListeners) {
                listener.onSuccess();
            }
        } else {
            loginWithLapp(lappId, bduss);
        }
    }
    
    private void loginWithLapp(long lappId, String bduss) {
    	// Drops the listeners registered for the previous account before the switch.
    	BListenerManager.getInstance().clearAllListener();
        this.curLappId = lappId;
        AccountManager.setUid(context, SapiAccountManager.getInstance().getSession().uid);
        LogUtils.d1("lappId is " + lappId);
        AccountManager.login(context, bduss, this);
    }

    public void memCache(LappsInfoResponse response) {
        this.lapps = response.getApps();
    }
    
    /**
     * Goes through getLapps, so it may read the disk cache; the count is 0 when neither memory nor
     * disk holds a list.
     */
    public int getLappCount() {
        List<LappsInfoRespData> lapps = getLapps();
        return lapps == null ? 0 : lapps.size();
    }

    public void diskCache(String json) {
        IMConfigUtils.getInstance(context).setPassLapps(json);
    }

    public boolean loadFromDisk(){
        boolean ok = false;
        String cache = IMConfigUtils.getInstance(context).getPassLapps(null);
        // A cache that fails to parse is deleted, so later calls do not retry it; the list in
        // memory is left unchanged.
        if(cache != null){
            try {
                LappsInfoResponse response = JsonUtils.fromJson(cache , LappsInfoResponse.class);
                memCache(response);
                ok = true;
            } catch (Exception e) {
                LogUtils.e1("loadFromDisk", e);
                IMConfigUtils.getInstance(context).removePassLapps();
            }
        }
        return ok;
    }
    
    public List<LappsInfoRespData> getLapps(){
        if(lapps == null){
            loadFromDisk();
        }
        return lapps == null ? null : Collections.unmodifiableList(lapps);
    }

    /**
     * A duplicate is ignored; listeners are notified in the order they were added.
     */
    public void addIMAuthorizationListener(IMAuthorizationListener l) {
        if (!authListeners.contains(l)) {
            authListeners.add(l);
        }
    }

    public void removeIMAuthorizationListener(IMAuthorizationListener l) {
        if (authListeners.contains(l)) {
            authListeners.remove(l);
        }
    }

    public static interface IMAuthorizationListener {
        public void onSuccess();
        public void onError(int errorCode);
    }
}
