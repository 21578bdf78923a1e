/*
 * Builds and fills the list row for an outgoing chat text message, including the send-status views
 * kept by the base send item. createSendTxtItem returns the holder stored on a recycled row or
 * inflates a new one. For plain text, init links whatever Linkify mask 2 finds, digit runs that
 * look like phone numbers, and web addresses. It then swaps each resulting link for a MyURLSpan
 * drawn in the send colour. The base send item's init runs last for every message.
 */
package com.baidu.android.imbclient.adapters.item;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imbclient.utils.MyLinkMovementClickMethod;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.TextMsg;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;

import java.util.regex.Pattern;

/**
 * 发送的文本消息Item
 *
 */
public class SendTxtItem extends ChatAdapterSendItem {

    public View mConvertView;
    public TextView mContentTxt;
    /**
     * The context given at construction; init builds MyURLSpan and reads the link colour from it,
     * not from its own context argument.
     */
    public Context mContext;
    public View mContentView;

    public SendTxtItem(Context context, LayoutInflater inflater) {
        mContext = context;
        mConvertView = inflater.inflate(R.layout.bd_im_chating_send_txt_item, null);
        mSendFailView = (ImageView) mConvertView.findViewById(R.id.bd_im_chating_msg_send_status);
        mSendStatusLayout = mConvertView.findViewById(R.id.bd_im_chating_msg_send_status_layout);
        mSendProgressBar = (RotateProgress) mConvertView
                .findViewById(R.id.bd_im_chating_msg_send_progress);
        mContentTxt = (TextView) mConvertView.findViewById(R.id.bd_im_chating_msg_content_txt);
        mHeadView = (ImageView) mConvertView.findViewById(R.id.bd_im_headview);
        mTimeTxt = (TextView) mConvertView.findViewById(R.id.bd_im_chating_time_txt);
        mContentView = mConvertView.findViewById(R.id.bd_im_chating_msg_content_layout);
        // The tag is how createSendTxtItem finds this holder again when the row is recycled.
        mConvertView.setTag(this);
    }

    @Override
    public View getConvertView() {
        return mConvertView;
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    public static SendTxtItem createSendTxtItem(Context context, LayoutInflater inflater,
            ChatMsg message, View convertView) {
        // Only a row tagged with a SendTxtItem is reused; any other row gets a freshly inflated
        // text row.
        if ((convertView != null) && (convertView.getTag() instanceof SendTxtItem)) {
            return (SendTxtItem) convertView.getTag();
        } else {
            return new SendTxtItem(context, inflater);
        }
    }

    @Override
    public void init(Context context, ChatMsg message) {       
        // Only text messages may reach this method; any other ChatMsg subtype fails the cast.
        final TextMsg textMsg = (TextMsg) message;

        // message type 0: plain text
        if (textMsg.getMsgType() == 0) {
            String text = textMsg.getText();
            final SpannableString finalText = new SpannableString(text);
            Linkify.addLinks(finalText, 2);
            // Matches either seven or more digits anywhere, or a whole message such as
            // 0571-8888-1, made of 3 to 4 digits, 3 to 8 digits and one or more digits with
            // optional dashes. The ^ and $ anchors keep the second form from matching inside
            // longer text.
            String E164PHONE = "\\d{7,}|^(\\d{3,4}-?\\d{3,8}-?\\d{1,})$";
            Pattern pattern = Pattern.compile(E164PHONE);
            // Linkify builds each link as tel: plus the matched text, so 1234567 links as
            // tel:1234567.
            Linkify.addLinks(finalText, pattern, "tel:");
            // Matches ftp, http and https URLs, or bare domains under com, edu, biz, int, info,
            // mil, net, org or any two-letter lowercase ending. It then allows an optional port
            // from 0 to 65535 and an optional path whose trailing punctuation, such as a final
            // full stop, is left out of the link.
            pattern = Pattern
                    .compile("(?x:                                                \n"
                            + "  \\b                                               \n"
                            + "  (?:                                               \n"
                            + "    (?: ftp | http s? ): // [\\w]+(\\.\\w[-\\w]*)+ \n"
                            + "   |                                                \n"
                            + "    (?:(?i:[a-z0-9]|[a-z0-9][-a-z0-9]*[a-z0-9])\\.)+"
                            + "(?x-i:com\\b        \n" + "     |edu\\b        \n"
                            + "     |biz\\b        \n" + "     |in(?:t|fo)\\b \n"
                            + "     |mil\\b        \n" + "     |net\\b        \n"
                            + "     |org\\b        \n" + "     |[a-z][a-z]\\b \n"
                            + ")                   \n                                \n"
                            + "  )                                                 \n"
                            + "  (?: : (?:                          \n"
                            + "  [0-5]?[0-9]{1,4}           \n" + "  |                          \n"
                            + "  6(?:                       \n"
                            + "     [0-4][0-9]{3}           \n" + "     |                       \n"
                            + "     5(?:                    \n"
                            + "        [0-4][0-9]{2}        \n"
                            + "        |                    \n" + "        5(?:                 \n"
                            + "           [0-2][0-9]        \n"
                            + "           |                 \n" + "           3[0-5]            \n"
                            + "         )                   \n" + "      )                      \n"
                            + "   )                         \n" + ") )?                             \n"
                            + "  (?: /[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]*"
                            + "([!.,?]+[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]+)*)?                            \n"
                            + ")");
            mContentTxt.setText(finalText);
            // This overload links the text the view currently holds, which is why finalText is set
            // first; the empty scheme keeps each matched address exactly as typed.
            Linkify.addLinks(mContentTxt, pattern, "");

            // Placed after the Linkify calls so this handler is the one left on the view for link
            // taps.
            mContentTxt.setMovementMethod(MyLinkMovementClickMethod.getInstance());
            mContentTxt.setLinksClickable(true);

            CharSequence text1 = mContentTxt.getText();

            // Skips the rebuild when the view does not hold spannable text, which avoids a failed
            // cast.
            if (text1 instanceof Spannable) {
                int end = text1.length();
                Spannable sp = (Spannable) mContentTxt.getText();

                URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text1);
                // Without this the copy would keep the original URLSpans beside the new ones; it
                // also drops any non-link spans.
                style.clearSpans();// should clear old spans
                for (URLSpan url : urlSpans) {
                    MyURLSpan myURLSpan = new MyURLSpan(mContext, url.getURL());
                    ForegroundColorSpan myURLColorSpan = new ForegroundColorSpan(mContext
                            .getResources().getColor(R.color.bd_im_detail_sendmsg_color));
                    // Positions come from sp, because the copies of the spans on style were
                    // cleared.
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(myURLColorSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mContentTxt.setText(style);
            }
        }
        
        // Runs even for non-zero message types, whose text view this method leaves unchanged.
        super.init(context, textMsg);
    }

}
