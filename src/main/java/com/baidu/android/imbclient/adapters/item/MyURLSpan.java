/*
 * Makes a span in chat text respond to taps on a web address or a phone link. onClick first checks
 * the whole stored string against urlPattern. On a match it adds a missing scheme and opens the
 * address in the in-app browser, unless the tap counts as a fast repeat click. Separately, a
 * string that starts with "tel" opens a confirmation dialog whose positive button starts a call
 * intent. Both checks run in turn on the same field.
 */
package com.baidu.android.imbclient.adapters.item;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;

import java.util.regex.Pattern;

public class MyURLSpan extends ClickableSpan {
    /**
     * A free-spacing pattern. It accepts ftp, http or https addresses, or bare host names ending
     * in com, edu, biz, int, info, mil, net, org or any two-letter label. An optional port from 0
     * to 65535 may follow. Then comes an optional path, where trailing punctuation is kept only if
     * more path characters follow it.
     */
    Pattern urlPattern = Pattern
            .compile("(?x:                                                \n"
                    + "  \\b                                               \n"
                    + "  (?:                                               \n"
                    + "    (?: ftp | http s? ): // [\\w]+(\\.\\w[-\\w]*)+ \n"
                    + "   |                                                \n"
                    + "    (?:(?i:[a-z0-9]|[a-z0-9][-a-z0-9]*[a-z0-9])\\.)+(?x-i:com\\b        \n"
                    + "     |edu\\b        \n"
                    + "     |biz\\b        \n"
                    + "     |in(?:t|fo)\\b \n"
                    + "     |mil\\b        \n"
                    + "     |net\\b        \n"
                    + "     |org\\b        \n"
                    + "     |[a-z][a-z]\\b \n"
                    + ")                   \n"
                    + "                                \n"
                    + "  )                                                 \n"
                    + "  (?: : (?:                          \n"
                    + "  [0-5]?[0-9]{1,4}           \n"
                    + "  |                          \n"
                    + "  6(?:                       \n"
                    + "     [0-4][0-9]{3}           \n"
                    + "     |                       \n"
                    + "     5(?:                    \n"
                    + "        [0-4][0-9]{2}        \n"
                    + "        |                    \n"
                    + "        5(?:                 \n"
                    + "           [0-2][0-9]        \n"
                    + "           |                 \n"
                    + "           3[0-5]            \n"
                    + "         )                   \n"
                    + "      )                      \n"
                    + "   )                         \n"
                    + ") )?                             \n"
                    + "  (?: /[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]*([!.,?]+[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]+)*)?                            \n"
                    + ")");

    /**
     * onClick rewrites this field in place when it adds a scheme, so later taps see the prefixed
     * value.
     */
    String website;
    Context context;
    private WarringDialog dialog;

    MyURLSpan(Context context, String url) {
        this.website = url;
        this.context = context;
    }

    public void onClick(View widget) {
        // matches requires the entire string to fit the pattern, so text with anything around the
        // address is not opened.
        if (website.matches(urlPattern.toString())) {
            LogUtils.d1("ChatDetailFragment MyURLSpan mWebsite is %s", website);
            if (!website.startsWith("http")) {
                if (!website.startsWith("https")) {
                    if (!website.startsWith("ftp")) {
                        website = "http://" + website;
                    }
                }
            }
            if (!WidgetUtils.isFastClick())
                ActivityUtils.startCrmBrowser(context, website, "");
        }

        // The dialog shows the text after "tel:", so "tel:123" shows "123". The call intent
        // instead parses the whole string as its URI.
        if (website.startsWith("tel")) {
            dialog = new WarringDialog(context);
            WarringDialog.Builder mbuilder = new WarringDialog.Builder(context);
            mbuilder.setMessage(website.substring(website.indexOf("tel:") + 4)).setMessageGravity(Gravity.CENTER)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The negative button only closes the dialog.
                            dialog.cancel();
                        }
                    }).setPositiveButton("呼叫", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // and Android requires the CALL_PHONE permission for it.
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(website));
                            ActivityUtils.startCommonActivity(context, intent);
                            dialog.cancel();
                        }
                    });
            dialog = mbuilder.create();
            dialog.show();

        }

    }

    private void openWebsite() {
        if (website.matches(urlPattern.toString())) {
            LogUtils.d1("ChatDetailFragment MyURLSpan mWebsite is %s", website);
            if (!website.startsWith("http")) {
                if (!website.startsWith("https")) {
                    if (!website.startsWith("ftp")) {
                        website = "http://" + website;
                    }
                }
            }
            if (!WidgetUtils.isFastClick())
                ActivityUtils.startCrmBrowser(context, website, "");
        }
    }

    private void callPhone() {
        if (website.startsWith("tel")) {
            dialog = new WarringDialog(context);
            WarringDialog.Builder mbuilder = new WarringDialog.Builder(context);
            mbuilder.setMessage(website.substring(website.indexOf("tel:") + 4)).setMessageGravity(Gravity.CENTER)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton("呼叫", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(website));
                            ActivityUtils.startCommonActivity(context, intent);
                            dialog.cancel();
                        }
                    });
            dialog = mbuilder.create();
            dialog.show();

        }
    }

}
