/*
 * Fetches the crash-upload switch on a background thread and stores it in SettingsStore; because
 * fetchCrashUploadSwitch returns true on failure, a failed check stores true.
 */
package com.baidu.batsdk.sender;

import com.baidu.batsdk.AppConfig;
import com.baidu.batsdk.collector.AppInfo2;
import com.baidu.batsdk.collector.SettingsStore;

final class SwitchCheckTask implements Runnable {
    SwitchCheckTask() {
    }

    @Override
    public final void run() {
        try {
            SettingsStore.setCrashUploadSwitch(HttpSender.fetchCrashUploadSwitch(AppConfig.getSwitchUrl(), AppInfo2.getVersionName(), AppInfo2.getPackageName(), "4.3.1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
