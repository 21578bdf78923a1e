/*
 * Decodes a QR code from a still picture and routes the result. onCreate scans a picture that came
 * with the launching intent; otherwise the pick button opens an image chooser, whose answer comes
 * back through onActivityResult. Both paths pass a Bitmap to scan, which shows it, runs the static
 * decode and, on success, stores the text as the activity result under EXTRA_RESULT. An http or
 * https result is opened with an ACTION_VIEW intent and the activity finishes; any other text, or
 * a not-found message, stays on screen.
 */
package com.baidu.clouda.mobile.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫：由 JS 接口 crm_bridge.openQrcode 打开。识别出网址时交给系统浏览器打开（不带应用的
 * JS 接口），其它内容显示在界面上；结果也以 "result" 返回给调用者。
 * 画面来自 CameraFrameSource（代替摄像头的图片）。
 */
public class QRCodeActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Key under which scan puts the decoded text in the result intent, for callers to read back in
     * their onActivityResult.
     */
    public static final String EXTRA_RESULT = "result";
    /**
     * Request code for the image chooser; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    @ViewInject(R.id.qrcode_frame)
    private ImageView frameView;
    @ViewInject(R.id.qrcode_result)
    private TextView resultText;

    /**
     * Turns an intent into a Bitmap; readFrame can return null, which both callers check before
     * scanning.
     */
    private CameraFrameSource frameSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        // Injection must follow setContentView so the annotated views exist, because scan may use
        // frameView and resultText straight away.
        ViewUtils.inject(this);
        frameSource = new CameraFrameSource(this);
        // A picture handed in with the intent is scanned at once; otherwise the user picks one.
        Bitmap frame = frameSource.readFrame(getIntent());
        if (frame != null) {
            scan(frame);
        }
    }

    /**
     * The OnClick annotation routes the pick button here; a click on any other view falls through
     * the switch and does nothing.
     */
    @OnClick(R.id.qrcode_pick)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode_pick:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (resultCode not RESULT_OK) leaves the screen as it was; a picked item
        // that gives no Bitmap shows the load-failure text instead.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            Bitmap frame = frameSource.readFrame(data);
            if (frame != null) {
                scan(frame);
            } else {
                resultText.setText(R.string.qrcode_load_fail);
            }
        }
    }

    private void scan(Bitmap frame) {
        frameView.setImageBitmap(frame);
        String text = decode(frame);
        LogUtils.d1("qrcode result=%s", text);
        if (text == null) {
            resultText.setText(R.string.qrcode_not_found);
            return;
        }
        // The result is set before any navigation, so the caller receives it whether the activity
        // finishes at once for a web address or stays open showing plain text.
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, text);
        setResult(RESULT_OK, data);
        if (text.startsWith("http://") || text.startsWith("https://")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            // Finishing hands the result set above back to the caller while the browser takes
            // over.
            finish();
        } else {
            resultText.setText(text);
        }
    }

    /**
     * The text of the QR code in the frame, or null when none is found.
     */
    public static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // One int per pixel, computed in int arithmetic; a 240x240 frame needs 57,600 entries.
        int[] pixels = new int[width * height];
        // Offset 0 with a stride equal to the width packs the rows back to back, which is the
        // layout RGBLuminanceSource is given.
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        // One hint map serves both attempts: only QR codes are looked for, text is read as UTF-8,
        // and TRY_HARDER spends more time searching.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            // The global binarizer copes better with some evenly lit pictures.
            try {
                // Clears what the failed attempt left in the reader before it reads the same
                // luminance source a second time.
                reader.reset();
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            } catch (ReaderException e2) {
                // Null makes scan show the not-found message and leave the activity result unset.
                return null;
            }
        }
    }
}
