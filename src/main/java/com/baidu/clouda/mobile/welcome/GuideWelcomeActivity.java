/*
 * Shows the guide layout. Tapping the start button stores "extra_frist_login" as true in the
 * default TinyDB, opens AccountBeginActivity and finishes, so Back does not come back here.
 */
package com.baidu.clouda.mobile.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.AccountBeginActivity;
import com.baidu.clouda.mobile.utils.InstanceUtils;

/**
 * 首次使用的引导页：看过后记下extra_frist_login，进入登录页
 */
public class GuideWelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_welcome);
        findViewById(R.id.guideStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Readers must use this exact key string; the value is visible at once to other
                // readers of the same preferences, even though apply() writes to disk later.
                InstanceUtils.getTinyDBInstance(GuideWelcomeActivity.this).putBoolean("extra_frist_login", true);
                startActivity(new Intent(GuideWelcomeActivity.this, AccountBeginActivity.class));
                finish();
            }
        });
    }
}
