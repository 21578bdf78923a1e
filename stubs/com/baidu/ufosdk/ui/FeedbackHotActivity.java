/*
 * Stand-in for the feedback SDK's FeedbackHotActivity. The app only names it (TplBaseActivity);
 * nothing opens it, so it is a plain empty Activity.
 */
package com.baidu.ufosdk.ui;

import android.app.Activity;

public class FeedbackHotActivity extends Activity {
}
