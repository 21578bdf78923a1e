/*
 * Shows a bottom-anchored, full-width dialog that hosts a CalendarPickerView and reports the
 * chosen day range in milliseconds. Picker taps arrive through the anonymous controller, which
 * copies them into beginDate and endDate. The finish button passes that pair to the listener and
 * dismisses, or shows a toast while either value is not positive. The static showPopupDialog
 * methods share one dialog, rebuilt only for a different context, and reset its listener and
 * selection on every show.
 */
package com.baidu.clouda.mobile.component.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 日期选择弹窗
 */
public class CalendarPickerDialog extends Dialog {
	/**
	 * Year bounds handed to the picker through the controller; 1915 to 2115 is 201 years, so the
	 * pager gets 2412 month pages.
	 */
	private static final int MIN_YEAR = 1915;
	private static final int MAX_YEAR = 2115;
	
	// 当前已经初始化的该对话框
	private static CalendarPickerDialog popupDialog;
	
	// 内容界面
	private View contentView;
	
	// 日期选择控件
	@ViewInject(R.id.calendarPickerView)
	private CalendarPickerView calendarPicker;
	
	// 日期选择控制器
	private CalendarController controller = new CalendarController() {
		
		// A single tapped day sets both ends to the same value, so the finish button already
		// accepts a one-day range after one tap.
		@Override
		public void onDayOfMonthSelected(long selectedDate) {
			LogUtils.d1("selectedDate=" + selectedDate);
			
			// 设置当前选择的日期
			beginDate = endDate = selectedDate;
		}
		
		// Called after a second tap, once the selector has swapped the two days if needed, so
		// beginDate is never later than endDate; the qualified names below are needed because the
		// parameters shadow the fields.
		@Override
		public void onDateRangeSelected(long beginDate, long endDate) {
			LogUtils.d1("beginDate=" + beginDate + ",endDate=" + endDate);
			
			// 设置当前的日期区间
			CalendarPickerDialog.this.beginDate = beginDate;
			CalendarPickerDialog.this.endDate = endDate;
		}
		
		@Override
		public int getMinYear() {
			return MIN_YEAR;
		}
		
		@Override
		public int getMaxYear() {
			return MAX_YEAR;
		}
	};
	
	// 最后选择的开始日期
	private long beginDate;
	// 最后选择的结束日期
	private long endDate;
	
	// 日期选择监听
	private OnCalendarPickerListner listener;
	
	public CalendarPickerDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		// 初始化日历视图
		initView(context);
	}
	
	/**
	 * Used by showPopupDialog with the full-screen theme; like the other constructors it ends in
	 * initView, so content and window settings exist before show.
	 */
	public CalendarPickerDialog(Context context, int theme) {
		super(context, theme);
		
		// 初始化日历视图
		initView(context);
	}

	public CalendarPickerDialog(Context context) {
		super(context);
		
		// 初始化日历视图
		initView(context);
	}
	
	/**
	 * 初始化视图
	 * 
	 * @param context 上下文
	 */
	private void initView(Context context) {
		// 日历视图
		contentView = inflateView(context);
		if (contentView != null) {
			setContentView(contentView);
			
			// 调整窗口的大小
			Window window = getWindow();
			
			// The attributes are edited here but only take effect at the setAttributes call at the
			// end of this block, after the width is set to the screen's pixel width.
			WindowManager.LayoutParams lp= window.getAttributes();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.AnimationFromBottom);
			
			// 宽度全屏
			lp.width = context.getResources().getDisplayMetrics().widthPixels;
			
			// 背景透明
			window.setBackgroundDrawableResource(android.R.color.transparent);
			
			// 更新对话框尺寸
			window.setAttributes(lp);
		}
	}
	
	@OnClick(R.id.calendarPickerFinish)
	private void onFinishClicked(View v) {
		switch (v.getId()) {
			case R.id.calendarPickerFinish:
				// 如果选择了开始日期和结束日期
				if (beginDate > 0 && endDate > 0) {
					// 通知已经更新
					if (listener != null) {
						// Values are milliseconds from the picker, or those passed to
						// updateSelectedDate if the user tapped no day.
						listener.onCalendarRangeChanged(beginDate, endDate);
					}
					
					// 关闭窗口
					dismiss();
				}
				else {
					// 日期区间未选择
					ToastUtils.showToast(
							getContext(),
							R.string.calendar_picker_dialog_region_please);
				}
				break;
		}
	}
	
	/**
	 * 确认当前选择的日期区间
	 */
	private void confirmSelection() {
		// 如果选择了开始日期和结束日期
		if (beginDate > 0 && endDate > 0) {
			// 通知已经更新
			if (listener != null) {
				listener.onCalendarRangeChanged(beginDate, endDate);
			}
			
			// 关闭窗口
			dismiss();
		}
		else {
			// 日期区间未选择
			ToastUtils.showToast(
					getContext(),
					R.string.calendar_picker_dialog_region_please);
		}
	}
	
	
	/**
	 * 实例化日历控件
	 * 
	 * @param context 上下文
	 * 
	 * @return 日历视图
	 */
	private View inflateView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_calendar_popup, null);
		
		// Inject
		if (view != null) {
			// Injection fills calendarPicker and binds the finish click to onFinishClicked; it
			// must run before calendarPicker is read below.
			ViewUtils.inject(this, view);
			
			// 设置控制器
			if (calendarPicker != null) {
				// Setting the controller gives the pager its year range; until then the adapter
				// reports no pages.
				calendarPicker.setController(controller);
			}
		}
		
		return view;
	}
	
	/**
	 * 更新当前日历的选择日期
	 * 
	 * @param beginDate 开始日期
	 * @param endDate 结束日期
	 */
	public void updateSelectedDate(long beginDate, long endDate) {
		// Dates are stored only when the picker was injected. Storing them lets the finish button
		// confirm a preset range without any tap, while a zero value keeps it showing the toast.
		if (calendarPicker != null) {
			this.beginDate = beginDate;
			this.endDate = endDate;
			calendarPicker.updateSelectedDate(beginDate, endDate);
		}
	}
	
	/**
	 * 日历监听
	 */
	public static interface OnCalendarPickerListner {
		/**
		 * 日期区间变化
		 * 
		 * @param beginDate 开始日期
		 * @param endDate 结束日期
		 */
		public void onCalendarRangeChanged(long beginDate, long endDate);
	}
	
	/**
	 * 单个日期的监听: onPickOver 收到所选区间的开始日期 (Unix 秒), 未点完成就关闭时 onPickCancel
	 */
	public static interface CalendarPickerListener {
		public void onPickCancel();

		public void onPickOver(long time);
	}

	/**
	 * 显示时间弹框, 以单个日期回调
	 */
	public static void showPopupDialog(Context context, long beginMillis, long endMillis,
			final CalendarPickerListener listener) {
		// Adapts the range callback to one value: only beginDate is passed on, divided by 1000
		// into seconds, e.g. 1500000000999 ms gives 1500000000; endDate is discarded.
		showPopupDialog(context, beginMillis, endMillis, new OnCalendarPickerListner() {
			@Override
			public void onCalendarRangeChanged(long beginDate, long endDate) {
				if (listener != null) {
					listener.onPickOver(beginDate / 1000L);
				}
			}
		});
		// Must follow the call above, which clears the cancel listener on every show; the null
		// check covers a failed creation there, since its exceptions are only logged.
		if (popupDialog != null) {
			popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (listener != null) {
						listener.onPickCancel();
					}
				}
			});
		}
	}

	/**
	 * 设置监听器
	 * 
	 * @param onCalendarPickerListner 日期选择监听
	 */
	public void setOnCalendarListner(OnCalendarPickerListner onCalendarPickerListner) {
		this.listener = onCalendarPickerListner;
	}
	
	/**
	 * 隐藏时间弹框
	 */
	public static void hidePopupDialog() {
		try {
			// Any exception from dismiss is logged rather than thrown to the caller.
			if (popupDialog != null && popupDialog.isShowing()) {
				popupDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}
	}
	
	/**
	 * 释放并隐藏对话框
	 */
	public static void releasePopupDialog() {
		hidePopupDialog();
		// Dropping the reference makes the next showPopupDialog build a fresh dialog.
		popupDialog = null;
	}
	
	/**
	 * 显示时间弹框
	 * 
	 * @param context 上下文
	 * @param beginMillis 开始时间
	 * @param endMillis 结束时间
	 * @param listener 时间变更事件监听
	 */
	public static void showPopupDialog(
			Context context,
			long beginMillis,
			long endMillis,
			OnCalendarPickerListner listener) {
		try {
			// A dialog made for another context is released first. Later calls with the same
			// context reuse the dialog, replace its listener and reset its selection until
			// releasePopupDialog().
			if (popupDialog != null && ((ContextWrapper) popupDialog.getContext()).getBaseContext() != context) {
				releasePopupDialog();
			}
			if (popupDialog == null) {
				popupDialog = new CalendarPickerDialog(
						context, R.style.FullScreenDialog);
			}
			
			// 设置监听器
			if (popupDialog != null) {
				// 设置监听
				popupDialog.setOnCalendarListner(listener);
				// Clears a cancel callback left by an earlier show through the
				// CalendarPickerListener overload, so it cannot fire for this caller.
				popupDialog.setOnCancelListener(null);
				
				// 更新日期,同步修改界面选择
				popupDialog.updateSelectedDate(beginMillis, endMillis);
				
				// 显示对话框
				popupDialog.show();
			}
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}
	}
}
