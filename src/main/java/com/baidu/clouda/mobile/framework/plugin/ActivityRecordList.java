/*
 * Tracks live proxy host activities in a process-wide singleton list so that a repeated launch can
 * reuse an existing host. onCreate records each host through add. For any launch mode other than
 * standard, add first searches newest-first for a live record with equal host type, implementation
 * name, launch mode and intent id. On a match it sends the new intent to the old activity through
 * a reflected onNewIntent, brings that activity's task to the front, and returns false so onCreate
 * finishes the new host. onDestroy drops the host's record, and records hold weak references that
 * find and remove prune as they go.
 */
package com.baidu.clouda.mobile.framework.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.baidu.clouda.mobile.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

class ActivityRecordList {
    private static final String TAG = "ActivityRecordList";

    private static ActivityRecordList sInstance = null;
    /**
     * Caches the reflected Activity.onNewIntent, which is looked up on the first reuse only.
     */
    private static Method sMethodOnNewIntent = null;

    /**
     * Kept in creation order with the newest record last, which is why every search walks
     * backwards.
     */
    private List<ActivityImplRecord> mActivityRecords;

    /**
     * COMPARE_INVALID means the record's activity was collected or is finishing, and find removes
     * such records.
     */
    enum CompareResult {
        COMPARE_EQUAL,
        COMPARE_INEQUAL,
        COMPARE_INVALID,
    }

    /**
     * Snapshot of a host intent's identifying extras, plus a weak reference so that the record
     * never keeps its activity alive.
     */
    private static class ActivityImplRecord {
        private int mType;
        private String mImplName;
        private WeakReference<Activity> mActivityRef;
        private int mLaunchMode;
        private int mId;

        /**
         * Throws IllegalArgumentException when the activity has no intent or no implementation
         * name. add turns that into a false return and compare into COMPARE_INEQUAL.
         */
        private ActivityImplRecord(Activity activity) {
            mActivityRef = new WeakReference<Activity>(activity);

            Intent intent = activity.getIntent();
            if (intent == null) {
                throw new IllegalArgumentException();
            }

            mImplName = intent.getStringExtra(GeneralActivityBridge.EXTRA_ACTIVITY_IMPLIMENTATION);

            if (mImplName == null) {
                throw new IllegalArgumentException();
            }
            LogUtils.d(TAG, "ActivityRecordList create ActivityImplRecord mImplName: " + mImplName);
            mType = intent.getIntExtra(GeneralActivityBridge.EXTRA_ACTIVITY_HOST_TYPE,
                    GeneralActivityBridge.ACTIVITY_IN_UNKNOWN);
            // A missing launch mode counts as single task, so only intents that set
            // LAUNCH_MODE_STANDARD skip the reuse lookup.
            mLaunchMode = intent.getIntExtra(GeneralActivityBridge.EXTRA_LAUNCH_MODE,
                    GeneralActivityBridge.LAUNCH_MODE_SINGLE_TASK);
            // A missing id counts as 0, so two intents without ids but with the other three fields
            // equal will match.
            mId = intent.getIntExtra(GeneralActivityBridge.EXTRA_INTENT_ID, 0);
        }

        /**
         * Builds a temporary record from the candidate and requires all four fields to be equal.
         * For example, the same type, name and mode with ids 1 and 2 gives COMPARE_INEQUAL.
         */
        private synchronized CompareResult compare(Activity activity) {
            CompareResult result = CompareResult.COMPARE_INEQUAL;
            Activity referActivity = mActivityRef.get();
            if (referActivity == null || referActivity.isFinishing()) {
                result = CompareResult.COMPARE_INVALID;
            } else {
                try {
                    ActivityImplRecord record = new ActivityImplRecord(activity);
                    if (this.mType == record.mType && this.mImplName.equals(record.mImplName)
                            && this.mLaunchMode == record.mLaunchMode && this.mId == record.mId) {
                        result = CompareResult.COMPARE_EQUAL;
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
            return result;
        }
    }

    /**
     * Created lazily; synchronization makes concurrent first calls share one instance.
     */
    static synchronized ActivityRecordList getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityRecordList();
        }
        return sInstance;
    }

    ActivityRecordList() {
        mActivityRecords = new LinkedList<ActivityRecordList.ActivityImplRecord>();
    }

    /**
     * Returns true only when a new record was appended; returns false when the record can't be
     * built or an existing live host was reused.
     */
    private synchronized boolean add(Activity activity) {
        ActivityImplRecord newRecord = null;
        try {
            newRecord = new ActivityImplRecord(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        
        if (newRecord.mLaunchMode == GeneralActivityBridge.LAUNCH_MODE_STANDARD) {
        	LogUtils.d(TAG, "break first ");
        } else {
            // The identity check below covers a host that already has a record; then only its task
            // is brought forward.
            ActivityImplRecord existRecord = find(activity);
            if (existRecord == null) {
            	LogUtils.d(TAG, "break second ");
            } else {
                Activity existActivity = existRecord.mActivityRef.get();
                if (existActivity == null || existActivity.isFinishing()) {
                	LogUtils.d(TAG, "break third ");
                } else {
                    // If existActivity and activity is not same activity, invoke
                    // onNewIntent on old one and finish
                    if (existActivity != activity) {
                        try {
                            // setAccessible is needed because onNewIntent is protected on
                            // Activity.
                            if (sMethodOnNewIntent == null) {
                                sMethodOnNewIntent = Activity.class.getDeclaredMethod(
                                        "onNewIntent", Intent.class);
                                sMethodOnNewIntent.setAccessible(true);
                            }
                            // A failure here is only printed; the task is still moved forward and
                            // false returned, so the new host is finished either way.
                            sMethodOnNewIntent.invoke(existActivity, activity.getIntent());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    moveTaskToFront(existActivity);
                    LogUtils.d(TAG, "break lastly, return false ");
                    return false;
                }
            }
        }
        return mActivityRecords.add(newRecord);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void moveTaskToFront(Activity activity) {
        if (Build.VERSION.SDK_INT >= 11) {
            ActivityManager am = (ActivityManager) activity
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        } else {
            try {
                Class<?> ActivityManagerNative = Class
                        .forName("android.app.ActivityManagerNative");
                Method getDefaultMethod = ActivityManagerNative.getMethod("getDefault");
                Object manager = getDefaultMethod.invoke(null);
                Method moveTaskToFrontMethod = manager.getClass().getMethod(
                        "moveTaskToFront", int.class);
                moveTaskToFrontMethod.invoke(manager, activity.getTaskId());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized ActivityImplRecord find(Activity activity) {
        ActivityImplRecord result = null;
        // Scanning from the end means the newest match wins, and removing the current index does
        // not shift the indexes still to be visited.
        for (int index = mActivityRecords.size() - 1; index >= 0; index--) {
            ActivityImplRecord record = mActivityRecords.get(index);
            CompareResult compareResult = record.compare(activity);
            if (compareResult == CompareResult.COMPARE_EQUAL) {
                result = record;
                break;
            } else if (compareResult == CompareResult.COMPARE_INVALID) {
                mActivityRecords.remove(index);
            }
        }
        return result;
    }

    /**
     * Matches by object identity, not by intent fields, and stops at the first match. Cleared
     * references met before that match are removed along the way.
     */
    private synchronized void remove(Activity activity) {
        for (int index = mActivityRecords.size() - 1; index >= 0; index--) {
            ActivityImplRecord record = mActivityRecords.get(index);
            Activity keepActivity = record.mActivityRef.get();
            if (activity == keepActivity) {
                mActivityRecords.remove(index);
                break;
            } else if (keepActivity == null) {
                mActivityRecords.remove(index);
            }
        }
    }

    /**
     * Records the host activity. Returns false and finishes the host when
     * an existing matching activity is reused instead.
     */
    public static boolean onCreate(Activity host, Bundle savedInstanceState) {
        boolean succeeded = false;
        LogUtils.d(TAG, "ActivityRecodeList onCreate activity: " + host);
        // A false return means a matching host was reused or the intent lacked the needed extras.
        if (getInstance().add(host)) {
            succeeded = true;
        } else {
            if (host.getIntent() != null) {
                LogUtils.e(TAG,
                        "Need not to create a new activity, destroy " + host.getClass().toString());
            } else {
                LogUtils.e(TAG,
                        "Need not to create a new activity, destroy " + host.getClass().toString());
            }
            host.finish();
        }

        return succeeded;
    }

    /**
     * Removes the host activity from the records.
     */
    public static void onDestroy(Activity host) {
        getInstance().remove(host);
    }

    /**
     * Finishes every recorded activity that is still referenced but leaves the records in place;
     * onDestroy or later pruning removes them.
     */
    public void finishRuntime(Context context) {
        for (ActivityImplRecord record : mActivityRecords) {
            Activity activity = record.mActivityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
