/*
 * Card with two CardLabel rows for a start time and an end time. updateData hands the whole entity
 * to the start row and builds a reduced entity for the end row. isDataValidated checks that both
 * rows are filled and that the start is not after the end, returning a string resource id for the
 * first problem it finds. The getters convert label text into a Unix timestamp string through
 * CommonUtils. A separate pair of setters stores raw millisecond times, and only the end one can
 * be read back.
 */
package com.baidu.clouda.mobile.bundle.coupon.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardLabel;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardTimeRangeEdit extends CardBaser {

    @ViewInject(R.id.startTimeLabel)
    protected CardLabel mStartTimeLabel;

    @ViewInject(R.id.endTimeLabel)
    protected CardLabel mEndTimeLabel;

    /**
     * Loaded once in init from the white colour resource and used as the end row's title colour.
     */
    private int titleColor=0;

    public CardTimeRangeEdit(Context context) {
        super(context);
    }

    public CardTimeRangeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardTimeRangeEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardTimeRangeEdit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int layoutId() {
        return R.layout.coupon_card_time_range_layout;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        titleColor= context.getResources().getColor(R.color.white);

    }

    @Override
    public void updateData(Object obj) {
        if(obj!=null&&obj instanceof CardEntity){
            if(mStartTimeLabel!=null){
                mStartTimeLabel.updateData(obj);
                mStartTimeLabel.setBottomLineAlignSubArea();
            }
            if(mEndTimeLabel!=null){
                CardEntity entity=(CardEntity)obj;
                // The end row is configured only when both the third and main title ids are
                // positive. It gets a new entity built from (main, third, 0) and its top line is
                // hidden, so the two rows read as one block.
                if(entity.thirdTitleId>0&& entity.mainTitleId>0){
                    CardEntity titleEntity=new CardEntity(entity.mainTitleId,entity.thirdTitleId,0);
                    mEndTimeLabel.updateData(titleEntity);
                    mEndTimeLabel.occupiedMainTitle(entity.mainTitleId,titleColor);
                    mEndTimeLabel.setTopLineVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void updateList(List<?> data) {

    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is attached to the rows, and only when both exist; super is not called, so
        // the card view itself never gets it.
        if(mStartTimeLabel!=null&&mEndTimeLabel!=null){
            mStartTimeLabel.setOnClickListener(listener);
            mEndTimeLabel.setOnClickListener(listener);
        }
    }

    @Override
    public int isDataValidated() {
        // Starts from the base result and replaces it with the first failure in order: empty
        // start, empty end, then start after end.
        int result = super.isDataValidated();
        if (mStartTimeLabel != null && mEndTimeLabel != null) {
            String startTime = mStartTimeLabel.getContent();
            String endTime = mEndTimeLabel.getContent();
            if (TextUtils.isEmpty(startTime)) {
                result = R.string.coupon_create_empty_start_time;

            } else if (TextUtils.isEmpty(endTime)) {
                result = R.string.coupon_create_end_time_verfity;

            } else if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                // Both texts are parsed by the same CommonUtils.dateTolong2, so they are compared
                // on one scale. Equal times pass, because only a strictly later start fails.
                long startlong = CommonUtils.dateTolong2(startTime);
                long endlong = CommonUtils.dateTolong2(endTime);
                if (startlong > endlong) {
                    result = R.string.coupon_create_rule_time_verify_hint;
                }
            }
        }
        return result;
    }

    public String getStartTimeContent(){
        // Returns an empty string when the row is absent.
        return mStartTimeLabel!=null?mStartTimeLabel.getContent():"";
    }
    public String getEndTimeConetent(){
        return mEndTimeLabel!=null?mEndTimeLabel.getContent():"";
    }


    public String getStartTime() {

        return toUnixTime(getStartTimeContent());
    }

    /**
     * 转化为UnixTime
     * @param content
     * @return
     */
    private static  String toUnixTime(final String content){
        // Empty content (null or "") is returned unchanged. Otherwise the label text is parsed to
        // millis and then converted to a Unix timestamp string.
        if(!TextUtils.isEmpty(content)){
            long timeLong = CommonUtils.dateTolong2(content);
            timeLong = CommonUtils.transferToUnixTimeStamp(timeLong);
            return String.valueOf(timeLong);
        }
        return content;
    }

    public String getEndTime() {

        return toUnixTime(getEndTimeConetent());
    }


    public void updateStartTimeHint(String hint){
        if(mStartTimeLabel!=null){
            mStartTimeLabel.updateHintContent(hint);
        }
    }

    public void updateStartTimeContent(String content){
        if(mStartTimeLabel!=null){
            mStartTimeLabel.updateContent(content);
        }
    }

    public void updateEndTimeHint(String hint){
        if(mEndTimeLabel!=null){
            mEndTimeLabel.updateHintContent(hint);
        }
    }

    public void updateEndTimeContent(String content){
        if(mEndTimeLabel!=null){
            mEndTimeLabel.updateContent(content);
        }
    }

    /**
     * These values are held apart from the label text and are not used by isDataValidated or the
     * text-based getters.
     */
    private long startNativeTime =0;

    private long endNativeTime =0;

    /**
     * Stores the start time in millis, as the end time is kept.
     */
    public void updateStartNativeStame(long time){
        // Stored exactly as given, while the end setter passes its value through
        // CommonUtils.transferEndTimeInMillis.
        this.startNativeTime = time;
    }

    public void updateEndNativeStame(long time){
        this.endNativeTime = CommonUtils.transferEndTimeInMillis(time);
    }

    public long getEndNativeTime(){
        // A stored value that is not positive reads as 0.
        return endNativeTime >0? endNativeTime :0;

    }

    public String getEndUnixTime(){
        // Returns "" rather than "0" when no positive end time is stored, so an empty result marks
        // an unset value.
        long timeLong = endNativeTime >0? endNativeTime :0;
        if(timeLong >0){
            timeLong = CommonUtils.transferToUnixTimeStamp(timeLong);
            return String.valueOf(timeLong);
        }
        return "";
    }
}
