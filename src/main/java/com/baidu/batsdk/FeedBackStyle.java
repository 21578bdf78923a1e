/*
 * Serializable set of texts, sizes and colours for the feedback screen, passed to FeedActivity as
 * an Intent extra. Every field has a default, so an untouched instance already gives a complete
 * style.
 */
package com.baidu.batsdk;

import android.graphics.Color;

import java.io.Serializable;

public class FeedBackStyle implements Serializable {

    /**
     * Fixed serialization id, so Java serialization does not compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Labels for the back text, send text and title, followed by the hint shown in the empty text
     * field.
     */
    private String backText = "返回";
    private String sendText = "发送";
    private String titleText = "反馈意见";
    private String editHint = "你的反馈是对我们最大的支持";
    /**
     * Toast texts that FeedbackCallback shows after a send succeeds or fails.
     */
    private String sendSuccess = "谢谢您的反馈！";
    private String sendFail = "咦！ 发送失败，在试一下呗";
    /**
     * Text sizes are passed to TextView.setTextSize, whose default unit is scaled pixels.
     */
    private int backSendTextSize = 14;
    private int titleTextSize = 15;
    /**
     * Title bar height in dp; FeedActivity converts it to pixels.
     */
    private int titleBarHeight = 50;
    /**
     * Upper bound on the weighted length from FeedActivity.countTextLength, where wide characters
     * count 1 and others half. 140 therefore allows 140 Chinese characters or 280 ASCII ones.
     */
    private int editMaxSize = 140;
    /**
     * Colours are packed ARGB ints, as the android.graphics.Color constants are.
     */
    private int backSendTextColor = Color.WHITE;
    private int backSendBgColor = Color.BLACK;
    private int titleTextColor = Color.WHITE;
    private int titleBarColor = Color.BLACK;
    /**
     * Drawable resource ids where 0 means none. A non-zero id replaces the matching background
     * colour in FeedActivity.
     */
    private int titleBarDrawable = 0, backSendBgDrawable = 0;

    public int getBackSendBgColor() {
        return backSendBgColor;
    }

    public int getBackSendBgDrawable() {
        return backSendBgDrawable;
    }

    public int getBackSendTextColor() {
        return backSendTextColor;
    }

    public int getBackSendTextSize() {
        return backSendTextSize;
    }

    public String getBackText() {
        return backText;
    }

    public String getEditHint() {
        return editHint;
    }

    public int getEditMaxSize() {
        return editMaxSize;
    }

    public String getSendFail() {
        return sendFail;
    }

    public String getSendSuccess() {
        return sendSuccess;
    }

    public String getSendText() {
        return sendText;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public int getTitleBarDrawable() {
        return titleBarDrawable;
    }

    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public void setBackSendBgColor(int backSendBgColor) {
        this.backSendBgColor = backSendBgColor;
    }

    public void setBackSendBgDrawable(int backSendBgDrawable) {
        this.backSendBgDrawable = backSendBgDrawable;
    }

    public void setBackSendTextColor(int backSendTextColor) {
        this.backSendTextColor = backSendTextColor;
    }

    public void setBackSendTextSize(int backSendTextSize) {
        this.backSendTextSize = backSendTextSize;
    }

    public void setBackText(String backText) {
        this.backText = backText;
    }

    public void setEditHint(String editHint) {
        this.editHint = editHint;
    }

    public void setEditMaxSize(int editMaxSize) {
        this.editMaxSize = editMaxSize;
    }

    public void setSendFail(String sendFail) {
        this.sendFail = sendFail;
    }

    public void setSendSuccess(String sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    public void setTitleBarColor(int titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    public void setTitleBarDrawable(int titleBarDrawable) {
        this.titleBarDrawable = titleBarDrawable;
    }

    public void setTitleBarHeight(int titleBarHeight) {
        this.titleBarHeight = titleBarHeight;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }
}
