/*
 * Shared setup for the chat tests. merchant signs in user 20001, turns the lock off and saves shop
 * APP as the current shop. mainPage then opens the main page, waits until the IM account reports a
 * token and APP as its app id, and switches to the message tab. Tests call merchant before
 * mainPage, because the IM sign-in that mainPage waits for depends on the saved shop.
 */
package com.baidu.clouda.mobile.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import java.util.concurrent.Callable;

import static com.baidu.clouda.mobile.AppDriver.*;

/** Sets up a signed-in merchant with a current shop and opens the app's pages as the app does. */
final class ChatTestSupport {
    /**
     * The shop's app id. It is compared as a long with AccountManager.getAppid and passed as a
     * string to useShop.
     */
    static final long APP = 2001;

    private ChatTestSupport() {
    }

    /** User 20001 signed in, shop 2001 current, no lock. */
    static void merchant() throws Exception {
        signIn("20001", "hupan", "湖畔老板");
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
        useShop(String.valueOf(APP));
    }

    /**
     * Saves the shop as JSON account data through ZhiDaHelper; its name is built from the id, so
     * useShop("2001") names it 湖畔小店2001.
     */
    static void useShop(String appId) {
        SimpleZhiDaEntity shop = new SimpleZhiDaEntity();
        shop.app_id = appId;
        shop.name = "湖畔小店" + appId;
        shop.status = 4;
        ZhiDaHelper.saveAccountData(app(), AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA,
                ZhiDaHelper.transformEntityToJson(shop));
    }

    /**
     * The main page (raw_pager_normal) as the shop picker opens it, once IM sign-in is done, on
     * its message tab (the tab bar shows one page at a time; the workbench comes first).
     */
    static Activity mainPage() throws Exception {
        ActivityUtils.startGeneralActivity(app(), ActivityUtils.FrwBusType.raw_pager_normal, null,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity main = next();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String token = AccountManager.getToken(app());
                // A non-null token is not enough: the sign-in must be for shop APP, and the token
                // must be non-empty.
                return token != null && token.length() > 0 && AccountManager.getAppid(app()) == APP;
            }
        });
        // The tab bar starts on the workbench, so the message tab is clicked and the main looper
        // run before the list is used.
        main.findViewById(R.id.tabIm).performClick();
        idle();
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity activity, String tag) {
        // Unchecked cast to the caller's fragment type; findFragmentByTag gives null when no
        // fragment has the tag.
        return (T) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The conversation's buttons ignore a click within 500 ms (wall clock) of the last one. */
    static void pauseBeforeClick() throws InterruptedException {
        // 550 ms leaves a 50 ms margin over the 500 ms window.
        Thread.sleep(550);
    }
}
