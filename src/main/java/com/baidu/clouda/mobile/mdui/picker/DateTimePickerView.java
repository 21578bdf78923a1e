/*
 * A compound view that inflates five wheel columns (year, month, day, hour, minute) and converts
 * between their positions and epoch milliseconds. The expected order is setDateTimeMode, which
 * picks column positions, then setInitDatetime, which builds the adapters, places the wheels and
 * hides unused columns, then getDateTime to read the value. The index mapping is: year index =
 * year − minYear, month index = zero-based month, day index = day − 1, and hour and minute index =
 * value. Any wheel change schedules one delayed listener call. A year or month change also
 * rebuilds the day wheel.
 */
package com.baidu.clouda.mobile.mdui.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.clouda.mobile.mdui.R;
import com.baidu.clouda.mobile.mdui.wheel.kankan.OnWheelChangedListener;
import com.baidu.clouda.mobile.mdui.wheel.kankan.WheelView;

import java.util.Calendar;

public class DateTimePickerView extends FrameLayout {

	public static final int MODE_DATE_AND_TIME = 0;
	public static final int MODE_DATE_ONLY = 1;
	public static final int MODE_TIME_ONLY = 2;

	/**
	 * Message code for the delayed change notification.
	 */
	private static final int MSG_DATE_TIME_CHANGED = 1;
	/**
	 * Number of rows each wheel shows.
	 */
	private static final int VISIBLE_ITEMS = 7;
	/**
	 * Changes that arrive within this many milliseconds of each other produce a single listener
	 * call.
	 */
	private static final long CHANGE_DELAY_MS = 300;

	/**
	 * Set to the current year minus YEAR_RANGE in setInitDatetime. It stays 0 until then, and both
	 * getDateTime and updateDayWheel add it to the year index.
	 */
	private int minYear;
	private static final int YEAR_RANGE = 100;
	
	// Time changed listener
	private OnDateTimePickerListener listener;

	// Scrolls
	private DateTimeWheelView yearView;
	private DateTimeWheelView monthView;
	private DateTimeWheelView dayView;
	private DateTimeWheelView hourView;
	private DateTimeWheelView minuteView;

	// Adapters
	private DateTimeWheelAdapter yearAdapter;
	private DateTimeWheelAdapter monthAdapter;
	private DateTimeWheelAdapter dayAdapter;
	private DateTimeWheelAdapter hourAdapter;
	private DateTimeWheelAdapter minuteAdapter;

	// Format strings
	private String yearFormat;
	private String monthFormat;
	private String dayFormat;
	private String hourFormat;
	private String minuteFormat;

	private Context context;

	private int dateTimeMode = MODE_DATE_AND_TIME;

	/**
	 * These hold DateTimeLinearLayout position constants, not Gravity flags. They default to 0
	 * (POSITION_LEFT) unless the mode sets them.
	 */
	private int yearGravity;
	private int monthGravity;
	private int dayGravity;
	private int hourGravity;
	private int minuteGravity;

	// Updating handler
	private Handler changeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_DATE_TIME_CHANGED:
				if(listener != null) {
					listener.onDateTimeChanged(getDateTime());
				}
				break;
				default:
				break;
			}
		}
	};

	// Wheel changed listener
	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// A year or month change can change the number of days, e.g. a leap February has 29.
			if (wheel == yearView || wheel == monthView) {
				updateDayWheel(yearView, monthView, dayView);
			}
			scheduleChangeNotification();
		}
	};

	public DateTimePickerView(Context context) {
		super(context);
		initView(context);
	}

	public DateTimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	private void scheduleChangeNotification() {
		if (changeHandler != null) {
			// Dropping any pending message before sending a new one means only the last change in
			// a burst reaches the listener, 300 ms after it.
			changeHandler.removeMessages(MSG_DATE_TIME_CHANGED);
			changeHandler.sendEmptyMessageDelayed(MSG_DATE_TIME_CHANGED, CHANGE_DELAY_MS);
		}
	}

	/**
	 * Set date / time changes listener
	 *
	 * @param changeListener listener object
	 */
	public void setOnDateTimePickerListener(OnDateTimePickerListener changeListener) {
		listener = changeListener;
	}

	private void initView(Context context) {
		this.context = context;

		// The layout is inflated into this view. Any wheel id it lacks leaves that field null, and
		// setupWheel skips it.
		LayoutInflater.from(context).inflate(R.layout.date_time_picker, this);

		yearFormat = context.getString(R.string.date_time_year_format);
		monthFormat = context.getString(R.string.date_time_month_format);
		dayFormat = context.getString(R.string.date_time_day_format);
		hourFormat = context.getString(R.string.date_time_hour_format);
		minuteFormat = context.getString(R.string.date_time_minute_format);

		yearView = (DateTimeWheelView) findViewById(R.id.dateYear);
		setupWheel(yearView);
		monthView = (DateTimeWheelView) findViewById(R.id.dateMonth);
		setupWheel(monthView);
		dayView = (DateTimeWheelView) findViewById(R.id.dateDay);
		setupWheel(dayView);
		hourView = (DateTimeWheelView) findViewById(R.id.timeHour);
		setupWheel(hourView);
		minuteView = (DateTimeWheelView) findViewById(R.id.timeMinute);
		setupWheel(minuteView);
	}

	private void setupWheel(WheelView wheelView) {
		if (wheelView != null) {
			wheelView.setVisibleItems(VISIBLE_ITEMS);
			wheelView.addChangingListener(wheelChangedListener);
		}
	}

	/**
	 * Only records the mode and the column positions. The positions are applied to the wheels when
	 * setInitDatetime or updateDayWheel runs. Date-only and time-only modes leave the positions of
	 * their hidden columns unchanged.
	 */
	public void setDateTimeMode(int mode) {
		dateTimeMode = mode;
		switch (dateTimeMode) {
			case MODE_DATE_ONLY: {
				yearGravity = DateTimeLinearLayout.POSITION_LEFT;
				monthGravity = DateTimeLinearLayout.POSITION_RIGHT;
				dayGravity = DateTimeLinearLayout.POSITION_RIGHT;
				break;
			}
			case MODE_TIME_ONLY: {
				hourGravity = DateTimeLinearLayout.POSITION_LEFT;
				minuteGravity = DateTimeLinearLayout.POSITION_RIGHT;
				break;
			}
			case MODE_DATE_AND_TIME:
			default: {
				yearGravity = DateTimeLinearLayout.POSITION_LEFT_LEFT;
				monthGravity = DateTimeLinearLayout.POSITION_LEFT;
				dayGravity = DateTimeLinearLayout.POSITION_RIGHT;
				hourGravity = DateTimeLinearLayout.POSITION_RIGHT;
				minuteGravity = DateTimeLinearLayout.POSITION_RIGHT_RIGHT;
				break;
			}
		}
	}

	/**
	 * Recomputes the column positions from the current mode using the same mapping as
	 * setDateTimeMode, without changing the mode.
	 */
	private void applyModeLayout() {
		switch (dateTimeMode) {
			case MODE_DATE_ONLY: {
				yearGravity = DateTimeLinearLayout.POSITION_LEFT;
				monthGravity = DateTimeLinearLayout.POSITION_RIGHT;
				dayGravity = DateTimeLinearLayout.POSITION_RIGHT;
				break;
			}
			case MODE_TIME_ONLY: {
				hourGravity = DateTimeLinearLayout.POSITION_LEFT;
				minuteGravity = DateTimeLinearLayout.POSITION_RIGHT;
				break;
			}
			case MODE_DATE_AND_TIME:
			default: {
				yearGravity = DateTimeLinearLayout.POSITION_LEFT_LEFT;
				monthGravity = DateTimeLinearLayout.POSITION_LEFT;
				dayGravity = DateTimeLinearLayout.POSITION_RIGHT;
				hourGravity = DateTimeLinearLayout.POSITION_RIGHT;
				minuteGravity = DateTimeLinearLayout.POSITION_RIGHT_RIGHT;
				break;
			}
		}
	}

	/**
	 * Values of zero or less are returned unchanged. Otherwise seconds and milliseconds are
	 * zeroed, and date-only mode also zeroes hour and minute, e.g. 09:41:27.5 becomes 00:00:00.0
	 * on the same day.
	 */
	public long trimDateTime(long dateTime) {
		if (dateTime > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateTime);
			switch (dateTimeMode) {
				case MODE_DATE_ONLY: {
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					break;
				}
				case MODE_TIME_ONLY: {
					break;
				}
				case MODE_DATE_AND_TIME:
				default: {
					break;
				}
			}
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			dateTime = calendar.getTimeInMillis();
		}
		return dateTime;
	}

	public void setInitDatetime(long initDateTime) {
		int theYear = DateTimePickerHelper.getYear(initDateTime);
		int theMonth = DateTimePickerHelper.getMonthOfYear(initDateTime);
		int theDay = DateTimePickerHelper.getDayOfMonth(initDateTime);

		int theHour = DateTimePickerHelper.getHourOfDay(initDateTime);
		int theMinute = DateTimePickerHelper.getMinute(initDateTime);

		Calendar calendar = Calendar.getInstance();
		// Year
		if (yearView != null) {
			int curYear = DateTimePickerHelper.getYear(System.currentTimeMillis());
			// The year wheel covers the current year ±100, 201 entries in all, and wraps around
			// because it is cyclic.
			minYear = curYear - YEAR_RANGE;
			int maxYear = curYear + YEAR_RANGE;
			yearAdapter = new DateTimeWheelAdapter(context, minYear, maxYear, yearFormat);
			yearView.setCurrentPosition(yearGravity);
			yearView.setViewAdapter(yearAdapter);
			yearView.setCurrentItem(theYear - minYear);
			yearView.setCyclic(true);
		}
		// Month
		if (monthView != null) {
			int minMonth = calendar.getMinimum(Calendar.MONTH) + 1;
			int maxMonth = calendar.getMaximum(Calendar.MONTH) + 1;
			monthAdapter = new DateTimeWheelAdapter(context, minMonth, maxMonth, monthFormat);
			monthView.setCurrentPosition(monthGravity);
			monthView.setViewAdapter(monthAdapter);
			// The adapter shows 1–12 and minMonth is 1, so the index equals the zero-based month,
			// e.g. March (2) is index 2 and is shown as 3.
			monthView.setCurrentItem(theMonth - minMonth + 1);
			monthView.setCyclic(true);
		}

		// Built after year and month are placed, because the number of days depends on them. The
		// day is set afterwards, once the adapter has the right range.
		updateDayWheel(yearView, monthView, dayView);
		if (dayView != null) {
			dayView.setCyclic(true);
			dayView.setCurrentItem(theDay - 1);
		}
		// Hour
		if (hourView != null) {
			hourAdapter = new DateTimeWheelAdapter(context, 0, 23, hourFormat);
			hourView.setCurrentPosition(hourGravity);
			hourView.setViewAdapter(hourAdapter);
			hourView.setCurrentItem(theHour);
			hourView.setCyclic(true);
		}
		// Minute
		if (minuteView != null) {
			minuteAdapter = new DateTimeWheelAdapter(context, 0, 59, minuteFormat);
			minuteView.setCurrentPosition(minuteGravity);
			minuteView.setViewAdapter(minuteAdapter);
			minuteView.setCurrentItem(theMinute);
			minuteView.setCyclic(true);
		}

		// Hidden columns still hold positions from the initial time, and getDateTime reads them.
		switch (dateTimeMode) {
			case MODE_DATE_ONLY: {
				hourView.setVisibility(View.GONE);
				minuteView.setVisibility(View.GONE);
				break;
			}
			case MODE_TIME_ONLY: {
				yearView.setVisibility(View.GONE);
				monthView.setVisibility(View.GONE);
				dayView.setVisibility(View.GONE);
				break;
			}
			case MODE_DATE_AND_TIME:
			default: {
				break;
			}
		}
	}
	
	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void updateDayWheel(DateTimeWheelView yearScroll, DateTimeWheelView monthScroll, DateTimeWheelView dayScroll) {
		Calendar calendar = Calendar.getInstance();
		// start from the first day so that setting the month does not roll over
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Year and month are read from the current wheel positions.
		calendar.set(Calendar.YEAR, minYear + yearScroll.getCurrentItem());
		// The +1 −1 cancel out, so the month index is passed as the zero-based month.
		calendar.set(Calendar.MONTH, monthScroll.getCurrentItem() + 1 - 1);
		int minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new DateTimeWheelAdapter(context, minDay, maxDay, dayFormat);
		dayScroll.setCurrentPosition(dayGravity);
		dayScroll.setViewAdapter(dayAdapter);
		// Keeps the selected day but caps it at the new month's length, e.g. day 31 becomes 30
		// when switching to April and 29 for a leap February.
		int day = Math.min(maxDay, dayScroll.getCurrentItem() + 1);
		dayScroll.setCurrentItem(day - 1);
	}

	/**
	 * All wheels are read whatever the mode, so time-only mode gets the date from the hidden
	 * wheels set up at init. Date-only mode forces 00:00. Seconds and milliseconds are always 0.
	 */
	public long getDateTime() {
		int theYear = yearView.getCurrentItem() + minYear;
		int theMonth = monthView.getCurrentItem() + 1 - 1;
		int theDay = dayView.getCurrentItem() + 1;
		int theHour = hourView.getCurrentItem();
		int theMinute = minuteView.getCurrentItem();
		
		switch (dateTimeMode) {
			case MODE_DATE_ONLY: {
				theHour = 0;
				theMinute = 0;
				break;
			}
			case MODE_TIME_ONLY: {
				break;
			}
			case MODE_DATE_AND_TIME:
			default: {
				break;
			}
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, theYear);
		calendar.set(Calendar.MONTH, theMonth);
		calendar.set(Calendar.DAY_OF_MONTH, theDay);

		calendar.set(Calendar.HOUR_OF_DAY, theHour);
		calendar.set(Calendar.MINUTE, theMinute);

		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Chooses the dialog title string for the mode, with date-and-time as the default.
	 */
	public int getTitleResId() {
		int titleResId = R.string.date_time_picker_datetime_title;
		switch (dateTimeMode) {
			case MODE_DATE_ONLY: {
				titleResId = R.string.date_time_picker_date_title;
				break;
			}
			case MODE_TIME_ONLY: {
				titleResId = R.string.date_time_picker_time_title;
				break;
			}
			case MODE_DATE_AND_TIME:
			default: {
				break;
			}
		}
		return titleResId;
	}

	/**
	 * Date time changes listener interface
	 */
	public interface OnDateTimePickerListener {

		/**
		 * Called on the handler's thread with the value from getDateTime, at most once per burst
		 * of wheel changes.
		 */
		void onDateTimeChanged(long dateTime);

	}
}
