/*
 * Converts epoch milliseconds to and from calendar fields in the default time zone and locale, and
 * seeds and reads the platform DatePicker and TimePicker. Months are zero-based, as in Calendar.
 * The Builder wraps a DateTimePickerView in a dialog and passes it the mode and initial time. On
 * the positive button it reads the view's value, bounds it by any non-zero limits, gives it to the
 * acceptor, then cancels the dialog.
 */
package com.baidu.clouda.mobile.mdui.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.baidu.clouda.mobile.mdui.R;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;

import java.util.Calendar;

public class DateTimePickerHelper {

	public static int getDayOfMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getMonthOfYear(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Zero-based: January is 0 and December is 11.
		return calendar.get(Calendar.MONTH);
	}

	public static int getYear(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.YEAR);
	}

	public static int getHourOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * Only the date fields are set. Hour, minute, second and millisecond keep the current time's
	 * values from getInstance.
	 */
	public static long getDate(int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, dayOfMonth);
		return calendar.getTimeInMillis();
	}

	@TargetApi(11)
	public static long getDate(DatePicker datePicker) {
		return getDate(datePicker.getYear(),
				datePicker.getMonth(),
				datePicker.getDayOfMonth());
	}

	public static void initDatePicker(DatePicker datePicker, long time) {
		datePicker.init(
				getYear(time),
				getMonthOfYear(time),
				getDayOfMonth(time),
				null);
	}

	@TargetApi(11)
	public static void initTimePicker(TimePicker timePicker, long time) {
		timePicker.setCurrentMinute(getMinute(time));
		timePicker.setCurrentHour(getHourOfDay(time));
	}

	@TargetApi(11)
	public static long getTime(TimePicker timePicker) {
		// Returns the time since midnight, not an absolute time, e.g. 13:30 gives 48,600 s and so
		// 48,600,000 ms. The int product is at most 86,340,000, which fits.
		int delay = timePicker.getCurrentHour() * 3600 + timePicker.getCurrentMinute() * 60;
		return delay * 1000;
	}

	/**
	 * Midnight at the start of the given instant's day in the default time zone.
	 */
	public static long getStartOfTheDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Receives the final value chosen in the dialog, after the limits are applied.
	 */
	public interface DateTimeAcceptor {
		public void accept(long dateTime);
	}

	public static class Builder {

		private Context context;

		/**
		 * A value of 0 means no limit. An initial time left at 0 opens the picker at the epoch.
		 */
		private long minDateTime;
		private long maxDateTime;
		private long initDateTime;

		private DateTimeAcceptor acceptor;

		private int dateTimeMode = DateTimePickerView.MODE_DATE_AND_TIME;

		public Builder(Context context) {
			this(context, DateTimePickerView.MODE_DATE_AND_TIME);
		}

		public Builder(Context context, int dateTimeMode) {
			this.context = context;
			this.dateTimeMode = dateTimeMode;
		}

		public Builder setInitDateTime(long initDateTime) {
			this.initDateTime = initDateTime;
			return this;
		}

		public Builder setMinDateTime(long minDateTime) {
			this.minDateTime = minDateTime;
			return this;
		}

		public Builder setMaxDateTime(long maxDateTime) {
			this.maxDateTime = maxDateTime;
			return this;
		}

		public Builder setDateTimeAcceptor(DateTimeAcceptor acceptor) {
			this.acceptor = acceptor;
			return this;
		}

		/**
		 * Each call builds a new picker view and dialog. Mode and initial time must be set before
		 * this call, because they are read here.
		 */
		public WarringDialog buildDialog() {
			final DateTimePickerView pickerView = new DateTimePickerView(context);
			pickerView.setDateTimeMode(dateTimeMode);
			pickerView.setInitDatetime(initDateTime);
			WarringDialog.Builder builder = new WarringDialog.Builder(context);
			builder.setReduceButtonBlank(true);
			builder.setTitle(pickerView.getTitleResId());
			builder.setContentView(pickerView);
			builder.setPositiveButton(R.string.date_time_picker_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (pickerView != null) {
						long dateTime = pickerView.getDateTime();
						// The wheels have no limits of their own, so a set (non-zero) limit bounds
						// the value accepted.
						if (minDateTime != 0 && dateTime < minDateTime) {
							// Example: with minDateTime 1,000 and a picked value of 500, the
							// acceptor receives 1,000.
							dateTime = minDateTime;
						}
						if (maxDateTime != 0 && dateTime > maxDateTime) {
							dateTime = maxDateTime;
						}
						if (acceptor != null) {
							acceptor.accept(dateTime);
						}
					}
					// The dialog is closed through cancel, which runs the cancel listener below.
					dialog.cancel();
				}
			});
			builder.setNegativeButton(R.string.date_time_picker_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			WarringDialog dialog = builder.create();
			// The cancel listener does nothing.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.setCancelable(true);
			return dialog;
		}
	}
}
