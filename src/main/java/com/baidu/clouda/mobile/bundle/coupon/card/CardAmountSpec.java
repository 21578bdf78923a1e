/*
 * Collects two whole numbers for a coupon rule, a total number and a limited number, in two
 * CardEdit fields laid out from coupon_card_amount_spec. init labels each field, caps its length
 * and switches it to numeric entry. Callers fill the fields through updateTotalNum and
 * updateLimitedNum and read them back through getContent with DATA_TOTAL_NUMBER or
 * DATA_LIMITED_NUMBER. isDataValidated checks the total first and checks the limited number only
 * while no error is pending, returning 0 or the string resource of the one message to show.
 */
package com.baidu.clouda.mobile.bundle.coupon.card;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardEdit;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardAmountSpec extends CardBaser {
	
	/**
	 * The public keys for getContent reuse the edit views' resource ids, so a caller passes the
	 * same id that identifies the field in the layout.
	 */
	public static final int DATA_TOTAL_NUMBER = R.id.totalNumEdit;
	public static final int DATA_LIMITED_NUMBER = R.id.limitedNumEdit;
	
	/**
	 * A length cap of 6 still lets entry reach 999999, so the range check against
	 * TOTAL_NUM_MAX_VALUE is needed as well; for example 100001 fits in the field but fails
	 * validation.
	 */
	private static final int TOTAL_NUM_MAX_LENGTH = 6;
	private static final int MIN_TOTAL_NUM = 1;
	private static final int TOTAL_NUM_MAX_VALUE = 100000;
	
	/**
	 * Likewise, 3 characters allow up to 999, while only 1 to 100 passes validation.
	 */
	private static final int LIMITED_NUM_MAX_LENGTH = 3;
	private static final int MIN_LIMITED_NUM = 1;
	private static final int LIMITED_NUM_MAX_VALUE = 100;

	/**
	 * Injected from the inflated layout; every use checks for null, so a layout without this id
	 * simply skips the field.
	 */
	@ViewInject(R.id.totalNumEdit)
	protected CardEdit mTotalNumEdit;
	@ViewInject(R.id.limitedNumEdit)
	protected CardEdit mLimitedNumEdit;

	private CardEntity totalNumEntity;
	private CardEntity limitedNumEntity;

	public CardAmountSpec(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CardAmountSpec(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CardAmountSpec(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardAmountSpec(Context context) {
		super(context);
	}

	@Override
	protected int layoutId() {
		return R.layout.coupon_card_amount_spec;
	}

	@Override
	protected void init(final Context context) {
		super.init(context);
		// The arguments are the title and hint string ids; the third is 0 here, whereas the shop
		// card passes a drawable in that position.
		totalNumEntity = new CardEntity(R.string.coupon_create_rule_total_num, R.string.coupon_create_rule_total_num_hint, 0);
		if(mTotalNumEdit != null) {
			mTotalNumEdit.updateData(totalNumEntity);
			mTotalNumEdit.setMaxWordNumber(TOTAL_NUM_MAX_LENGTH, false);
			mTotalNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Only the total-number field hides its bottom line.
			mTotalNumEdit.setBottomLineVisibility(View.GONE);
		}
		limitedNumEntity = new CardEntity(R.string.coupon_create_rule_limited_num, R.string.coupon_create_rule_limited_num_hint, 0);
		if(mLimitedNumEdit != null) {
			mLimitedNumEdit.updateData(limitedNumEntity);
			mLimitedNumEdit.setMaxWordNumber(LIMITED_NUM_MAX_LENGTH, false);
			mLimitedNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	
		
	}
	/**
	 * Repeats the limited-number setup from init; calling it again replaces limitedNumEntity and
	 * reapplies the length cap and input type.
	 */
	private void initLimitedNum()
	{
		limitedNumEntity = new CardEntity(R.string.coupon_create_rule_limited_num, R.string.coupon_create_rule_limited_num_hint, 0);
		if(mLimitedNumEdit != null) {
			mLimitedNumEdit.updateData(limitedNumEntity);
			mLimitedNumEdit.setMaxWordNumber(LIMITED_NUM_MAX_LENGTH, false);
			mLimitedNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}
	
	private void initTotalNum()
	{
		totalNumEntity = new CardEntity(R.string.coupon_create_rule_total_num, R.string.coupon_create_rule_total_num_hint, 0);
		if(mTotalNumEdit != null) {
			mTotalNumEdit.updateData(totalNumEntity);
			mTotalNumEdit.setMaxWordNumber(TOTAL_NUM_MAX_LENGTH, false);
			mTotalNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			mTotalNumEdit.setBottomLineVisibility(View.GONE);
		}
	}

	/**
	 * Left empty, so values reach this card only through updateTotalNum and updateLimitedNum.
	 */
	@Override
	public void updateData(Object obj) {
	}

	@Override
	public void updateList(List<?> objs) {
	}
	
	public void updateTotalNum(String totalNum) {
		if(mTotalNumEdit != null) {
			mTotalNumEdit.updateContent(totalNum);
		}
	}
	
	public void updateLimitedNum(String limitedNum) {
		if(mLimitedNumEdit != null) {
			mLimitedNumEdit.updateContent(limitedNum);
		}
	}

	@Override
	public int isDataValidated() {
		// The total-number check below runs even when super already reported an error, so a
		// total-number problem replaces super's message, while a valid total keeps it.
		int baserValidated = super.isDataValidated();
		
		if(mTotalNumEdit != null) {
			String totalNumStr = mTotalNumEdit.getContent();
			if(TextUtils.isEmpty(totalNumStr)) {
				baserValidated = R.string.coupon_create_rule_total_num_verify;
			} else {
				// A result equal to the fallback 0 falls below MIN_TOTAL_NUM; for example "0"
				// gives the invalid message and "50000" passes.
				int totalNum = CommonUtils.parseInt(totalNumStr, 0);
				if(!(totalNum >= MIN_TOTAL_NUM && totalNum <= TOTAL_NUM_MAX_VALUE)) {
					baserValidated = R.string.coupon_create_rule_total_num_invalid;
				}
			}
		}
		
		// Gating on 0 means only one message comes back, with the total number taking priority
		// over the limited number.
		if(baserValidated == 0) {
			if(mLimitedNumEdit != null) {
				String limitedNumStr = mLimitedNumEdit.getContent();
				if(TextUtils.isEmpty(limitedNumStr)) {
					baserValidated = R.string.coupon_create_rule_limited_num_verify;
				} else {
					int limitedNum = CommonUtils.parseInt(limitedNumStr, 0);
					if(!(limitedNum >= MIN_LIMITED_NUM && limitedNum <= LIMITED_NUM_MAX_VALUE)) {
						baserValidated = R.string.coupon_create_rule_limited_num_invalid;
					}
				}
			}
		}
		
		return baserValidated;
	}
	
	/**
	 * Runs the same total-number check as isDataValidated on a passed-in result, returning it
	 * unchanged when the field passes or is absent.
	 */
	private int validateTotalNum(int baserValidated) {
		if(mTotalNumEdit != null) {
			String totalNumStr = mTotalNumEdit.getContent();
			if(TextUtils.isEmpty(totalNumStr)) {
				baserValidated = R.string.coupon_create_rule_total_num_verify;
			} else {
				int totalNum = CommonUtils.parseInt(totalNumStr, 0);
				if(!(totalNum >= MIN_TOTAL_NUM && totalNum <= TOTAL_NUM_MAX_VALUE)) {
					baserValidated = R.string.coupon_create_rule_total_num_invalid;
				}
			}
		}
		
		return baserValidated;
	}
	
	/**
	 * Applies the limited-number check only when the incoming result is 0, so an earlier error is
	 * kept.
	 */
	private int validateLimitedNum(int baserValidated) {
		if(baserValidated == 0) {
			if(mLimitedNumEdit != null) {
				String limitedNumStr = mLimitedNumEdit.getContent();
				if(TextUtils.isEmpty(limitedNumStr)) {
					baserValidated = R.string.coupon_create_rule_limited_num_verify;
				} else {
					int limitedNum = CommonUtils.parseInt(limitedNumStr, 0);
					if(!(limitedNum >= MIN_LIMITED_NUM && limitedNum <= LIMITED_NUM_MAX_VALUE)) {
						baserValidated = R.string.coupon_create_rule_limited_num_invalid;
					}
				}
			}
		}
		
		return baserValidated;
	}

	@Override
	public String getContent(int viewId) {
		// super.getContent() is the value returned for ids other than the two keys and when the
		// matching edit view is missing.
		String content = super.getContent();
		switch(viewId) {
		case DATA_TOTAL_NUMBER:
			if(mTotalNumEdit != null) {
				content = mTotalNumEdit.getContent();
			}
			break;
		case DATA_LIMITED_NUMBER:
			if(mLimitedNumEdit != null) {
				content = mLimitedNumEdit.getContent();
			}
			break;
		}
		
		return content;
	}

}
