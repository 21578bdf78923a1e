/*
 * Demo screen that shows fixed sample text and a remotely loaded cover image, with a toolbar as
 * its action bar and a left-edge swipe that closes it; the up button also closes it.
 */
package com.baidu.clouda.mobile.template.demo;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.transition.slidr.Slidr;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrConfig;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrPosition;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SlidrTestActivity extends ActionBarActivity {

    @ViewInject(R.id.toolbar)
    Toolbar   toolbar;
    @ViewInject(R.id.cover)
    ImageView coverImage;
    @ViewInject(R.id.title)
    TextView  titleText;
    @ViewInject(R.id.description)
    TextView  descriptionText;
    @ViewInject(R.id.date)
    TextView  dateText;
    @ViewInject(R.id.version)
    TextView  versionText;
    @ViewInject(R.id.sdk)
    TextView  sdkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slidr_simple);
        // Injection runs after setContentView so the annotated toolbar and text fields resolve
        // from activity_slidr_simple.
        ViewUtils.inject(this);

        int primary = getResources().getColor(R.color.primaryDark);
        int secondary = getResources().getColor(R.color.accent);
        // Slidr is attached with the primaryDark and accent colors and a 32dp touch area converted
        // to pixels, keeping the builder's defaults for every other setting.
        Slidr.attach(this,
                new SlidrConfig.Builder().primaryColor(primary).secondaryColor(secondary)
                        .position(SlidrPosition.LEFT).touchSize(CommonUtils.dpToPx(this, 32.0f)).build());
        // The toolbar must be installed as the action bar before getSupportActionBar is used, or
        // that call has no bar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Slidr");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every displayed value is fixed sample data, not read from the device.
        titleText.setText("Ice Cream Sandwich");
        descriptionText
                .setText("The SDK for Android 4.0.1 (Ice Cream Sandwich), based "
                        + "on Linux kernel 3.0.1,[74] was publicly released on October 19, 2011.[75] "
                        + "Google's Gabe Cohen stated that Android 4.0 was 'theoretically compatible' "
                        + "with any Android 2.3.x device in production at that time.[76] The source "
                        + "code for Android 4.0 became available on November 14, 2011.[77] "
                        + "Ice Cream Sandwich was the last version to officially support "
                        + "Adobe Systems' Flash player");
        dateText.setText(String.valueOf(2011));
        versionText.setText("4.4");
        sdkText.setText(String.valueOf(14));

        // The cover is fetched by the shared image loader from a fixed remote address into
        // coverImage.
        ImageHelper
                .getImageLoader()
                .displayImage(
                        "http://thepaperwall.com/wallpapers/computer_tech/big/big_d97df3431272137aff3ddec463a1f272623f7226.jpg",
                        coverImage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above arrives as android.R.id.home and closes the screen; other
        // items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
