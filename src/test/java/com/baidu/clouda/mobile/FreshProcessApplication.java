/*
 * Starts the app as a new process would, by putting a fixed set of static fields back to their
 * starting values before CrmApplication.onCreate runs. resetStatics walks the STATICS table by
 * reflection and closes the database helper before dropping it. It then destroys an initialised
 * ImageLoader and empties the Subscribe publisher's map. The reset has to come before
 * super.onCreate, otherwise the app would build on the previous test's objects.
 */
package com.baidu.clouda.mobile;

import com.baidu.clouda.mobile.template.CrmApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * The app's CrmApplication as a new process starts it. Robolectric runs every test in one JVM,
 * so the app's static singletons would still hold the previous test's application, database and
 * flags; they are set back to their starting values before the app starts.
 */
public class FreshProcessApplication extends CrmApplication {

    /** Class, field, starting value (null for objects). */
    private static final Object[][] STATICS = {
            {"com.baidu.clouda.mobile.utils.InstanceUtils", "mDbUtilsInstance", null},
            {"com.baidu.clouda.mobile.utils.InstanceUtils", "mBitmapUtilsInstance", null},
            {"com.baidu.clouda.mobile.utils.InstanceUtils", "mHttpUtilsInstance", null},
            {"com.baidu.clouda.mobile.utils.InstanceUtils", "mTinyDBInstance", null},
            {"com.baidu.clouda.mobile.utils.InstanceUtils", "mRenameDatabaseCheck", true},
            {"com.baidu.clouda.mobile.login.LoginManager", "instance", null},
            {"com.baidu.clouda.mobile.login.LoginConstants", "sLockAlreadyOnScreenOff", false},
            {"com.baidu.clouda.mobile.login.LoginConstants", "sSilentShareLogin", false},
            {"com.baidu.clouda.mobile.utils.WidgetUtils", "sLastClickTime", 0L},
            {"com.baidu.clouda.mobile.utils.StatUtils$StatisticsHelper", "sSingleton", null},
            {"com.baidu.clouda.mobile.utils.NetworkUtils", "mConnManager", null},
            {"com.baidu.clouda.mobile.utils.ActivityUtils", "mLastBackKeyTime", 0L},
            {"com.baidu.clouda.mobile.utils.ActivityUtils", "mFinishAllActivity", false},
            {"com.baidu.clouda.mobile.utils.CrmConstants", "isSystemTimeChanged", false},
            {"com.baidu.clouda.mobile.utils.PluginReflect", "sPluginClassLoader", null},
            {"com.baidu.clouda.mobile.template.TplBaseActivity", "isWakeLockHeld", false},
            {"com.baidu.clouda.mobile.navigation.DrawerSettingFragment", "tinyDb", null},
            {"com.baidu.clouda.mobile.navigation.DrawerSettingFragment", "downloadManager", null},
            {"com.baidu.clouda.mobile.manager.download.DownloadService", "sDownloadManager", null},
            {"com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper", "waitingDialog", null},
            {"com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper", "waitingProgress", null},
            {"com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper", "waitingMessageView", null},
            {"com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper", "bdussInvalidDialog", null},
            {"com.baidu.clouda.mobile.bundle.personal.ShortPwdActivity", "sPwdIsShow", false},
            {"com.baidu.clouda.mobile.bundle.personal.GestureActivity", "sGestureIsShow", false},
            {"com.baidu.clouda.mobile.bundle.order.manager.OrderManagerHelper", "currentEntity", null},
            {"com.baidu.clouda.mobile.bundle.customer.CustomerListFragment", "groupListInfo", null},
            {"com.baidu.clouda.mobile.zhida.address.ShopAddressHelper", "instance", null},
            {"com.baidu.clouda.mobile.component.calendar.CalendarPickerDialog", "popupDialog", null},
            {"com.baidu.clouda.mobile.mdui.snackbar.SnackbarManager", "current", null},
            {"com.baidu.clouda.mobile.framework.plugin.ActivityRecordList", "sInstance", null},
            {"com.baidu.android.imbclient.mgr.MsgNotifyManager", "instance", null},
            {"com.baidu.android.imbclient.mgr.MsgNotifyManager", "notifyIdCounter", 0},
            {"com.baidu.android.imbclient.mgr.LappManger", "instance", null},
            {"com.baidu.android.imbclient.mgr.ContactHelper", "zhiDaEntity", null},
            {"com.baidu.android.imbclient.entity.ChatUserInstance", "instance", null},
            {"com.baidu.android.imbclient.utils.IMConfigUtils", "instance", null},
            {"com.baidu.android.imbclient.ui.fragment.ChatRecordFragment", "sItemClickLocked", false},
            {"com.baidu.sumeru.lightapp.stat.StatisticThread", "instance", null},
            {"com.baidu.sumeru.lightapp.stat.StatisticPoster", "instance", null},
            {"com.baidu.sumeru.lightapp.stat.StatisticsInfoManager", "instance", null},
            {"com.baidu.sumeru.utils.StatisticPoster", "instance", null},
            {"com.baidu.sumeru.utils.StatisticPoster", "firstReport", true},
            {"com.baidu.batsdk.collector.CrashHandler", "installed", null},
    };

    @Override
    public void onCreate() {
        // Must run first: if it came after super.onCreate, it would wipe the singletons that this
        // start had just created.
        resetStatics();
        super.onCreate();
    }

    private static void resetStatics() {
        // Each entry holds a class name, a field name and a value. The boxed value must fit the
        // field's type: for example, 0L fits the long sLastClickTime, but a Long put into an int
        // field would make Field.set throw. That error would then stop the start as an
        // IllegalStateException.
        for (Object[] entry : STATICS) {
            try {
                Field field = Class.forName((String) entry[0]).getDeclaredField((String) entry[1]);
                // A matching field that is not static is passed over, because setting it on a null
                // target would throw.
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // Only the database helper is closed before it is dropped. Its type's public
                    // no-argument close is called on the old instance, and a missing public close
                    // ends in the IllegalStateException below.
                    if ("mDbUtilsInstance".equals(entry[1]) && field.get(null) != null) {
                        field.getType().getMethod("close").invoke(field.get(null));
                    }
                    field.set(null, entry[2]);
                }
            } catch (ClassNotFoundException e) {
                // that area is not in the build
            } catch (Exception e) {
                // Any other failure, such as a renamed field or a value of the wrong type, stops
                // the application start with the class and field named. Only a class that is
                // absent is skipped.
                throw new IllegalStateException("cannot reset " + entry[0] + "." + entry[1], e);
            }
        }
        // Destroying the ImageLoader singleton lets the app's start set it up again for this
        // application instance.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // subscribers of the previous test's pages
        try {
            // Unlike the table above, a failure here is never skipped. The singleton's existing
            // map is emptied in place, so mInstance must already be set, or map.get throws and the
            // start fails.
            Class<?> publish = Class.forName("com.baidu.clouda.mobile.utils.Subscribe$Publish");
            Field instance = publish.getDeclaredField("mInstance");
            instance.setAccessible(true);
            Field map = publish.getDeclaredField("mPublishMap");
            map.setAccessible(true);
            ((Map<?, ?>) map.get(instance.get(null))).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
