/*
 * Represents one cell of a month grid. A cell is either a title cell holding fixed text, such as a
 * weekday name, or a day cell holding a year, a zero-based month and a day of month. Day cells
 * turn their fields into milliseconds through their own Calendar. Equality, hashing and both
 * static compare helpers work on those milliseconds, so two cells for the same calendar day are
 * equal no matter how they were built. The compare helpers place a day against a selected range or
 * against another day.
 */
package com.baidu.clouda.mobile.component.calendar;

import com.baidu.clouda.mobile.utils.CommonUtils;

import java.util.Calendar;

/**
 * 日历日期
 *
 */
public class CalendarDate {
    public static final int CALENDAR_DAY_TEXT = 1;
    public static final int CALENDAR_DAY_TITLE = 0;

    /**
     * 日期相对于范围为在两者之外，大于结束时间，或小于开始时间
     */
    public static final int COMPARE_OUTSIDE = -1;
    /**
     * 日期等于范围的开始时间或结束时间，或两个日期相等
     */
    public static final int COMPARE_EQUAL = 0;
    /**
     * 日期相对于范围在区间内部
     */
    public static final int COMPARE_INSIDE = 1;
    /**
     * 第一个日期小于第二个日期
     */
    public static final int COMPARE_LESS_THAN = -1;
    /**
     * 第一个日期大于第二个日期
     */
    public static final int COMPARE_GREATER_THAN = 1;

    /**
     * Either CALENDAR_DAY_TITLE or CALENDAR_DAY_TEXT; the adapter also uses it as the view type.
     */
    private int type;
    /**
     * Set to false for days borrowed from neighboring months, which the adapter greys out when
     * they fall outside the selected range.
     */
    private boolean enabled = true;
    /**
     * Scratch Calendar reused by getTime and setTimeFromMillis; getTime changes its state even
     * though it only reads the date.
     */
    private Calendar calendar;
    // 标题类型使用的文本
    private String text;

    /**
     * month follows Calendar.MONTH, so 0 is January; day is the day of month, starting at 1.
     */
    private int year, month, day;

    public CalendarDate( int type ) {
        super();
        this.type = type;
        calendar = Calendar.getInstance();
    }

    public void setEnabled( boolean enable ) {
        this.enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTextDate() {
        return type == CalendarDate.CALENDAR_DAY_TEXT;
    }

    public boolean isNormalDate() {
        // True only for enabled day cells, so it excludes title cells and greyed neighboring-month
        // days.
        return isEnabled() && type == CalendarDate.CALENDAR_DAY_TEXT;
    }

    // 构造标题日期用
    public CalendarDate( String text ) {
        this( CalendarDate.CALENDAR_DAY_TITLE );
        this.text = text;
    }

    public CalendarDate( Calendar calendar ) {
        this( CalendarDate.CALENDAR_DAY_TEXT );
        // Only the date fields are copied; the time of day of the passed Calendar is dropped.
        setTime( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ) );
    }

    public CalendarDate( int year, int month, int day ) {
        this( CalendarDate.CALENDAR_DAY_TEXT );
        setTime( year, month, day );
    }

    public CalendarDate( long utcMillis ) {
        this( CalendarDate.CALENDAR_DAY_TEXT );
        setTimeFromMillis( utcMillis );
    }

    public int getType() {
        return type;
    }

    public String getText() {
        String retText = null;
        switch ( type ) {
        case CALENDAR_DAY_TITLE:
            retText = text;
            break;
        default:
            // Day cells show their day of month as text, so day 5 gives "5".
            retText = String.valueOf( day );
            break;
        }
        return retText;
    }

    private void setTimeFromMillis( long utcMillis ) {
        // The millis are read in the Calendar's default time zone.
        calendar.setTimeInMillis( utcMillis );
        month = calendar.get( Calendar.MONTH );
        year = calendar.get( Calendar.YEAR );
        day = calendar.get( Calendar.DAY_OF_MONTH );
    }

    /**
     * No range checks are made here. Values are stored as given and only normalized by the lenient
     * Calendar when getTime runs, so month 12 is read as January of the following year.
     */
    public void setTime( int year, int month, int day ) {
        this.year = year;
        this.month = month;
        this.day = day;
        return;
    }

    public long getTime() {
        // Resetting to epoch 0 first gives every instance the same time-of-day fields in the
        // default time zone. As a result, set(year, month, day) yields identical millis for
        // identical dates, and equals can compare them directly.
        calendar.setTimeInMillis( 0 );
        calendar.set( year, month, day );
        return calendar.getTimeInMillis();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }

    @Override
    public boolean equals( Object o ) {
        boolean ret = false;
        if ( o != null ) {
            if ( o instanceof CalendarDate ) {
                // Compares day millis rather than fields, so equivalent lenient values such as
                // month 12 and January of the next year still match.
                ret = getTime() == ( ( CalendarDate ) o ).getTime();
            } else {
                ret = super.equals( o );
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Built from the same millis as equals, so equal dates share a hash code.
        return CommonUtils.computeHashCode( getTime() );
    }

    /**
     * 比较一个日期是否在另外一个日期范围之内
     * @param beginDate 与endDate组成日期范围
     * @param endDate 与beginDate组成日期范围
     * @param date 要比较的的日期
     * @return {@link #COMPARE_OUTSIDE}{@link #COMPARE_EQUAL}{@link #COMPARE_INSIDE}三种值
     */
    public static int compare( CalendarDate beginDate, CalendarDate endDate, CalendarDate date ) {
        // This default is kept when date is null or both bounds are null. COMPARE_LESS_THAN and
        // COMPARE_OUTSIDE share the value -1, so callers that switch on the OUTSIDE case receive
        // it.
        int result = CalendarDate.COMPARE_LESS_THAN;

        if ( date != null ) {
            long beginMillis = Long.MAX_VALUE;
            long endMillis = Long.MAX_VALUE;
            long dateMillis = date.getTime();
            if ( beginDate != null && endDate != null ) {
                beginMillis = beginDate.getTime();
                endMillis = endDate.getTime();
                // Both bounds are inclusive. For a range from the 3rd to the 7th, the 5th gives
                // COMPARE_INSIDE, the 3rd or 7th gives COMPARE_EQUAL, and the 8th gives -1.
                if ( dateMillis >= beginMillis && dateMillis <= endMillis ) {
                    result = CalendarDate.COMPARE_INSIDE;
                    if ( dateMillis == beginMillis || dateMillis == endMillis ) {
                        result = CalendarDate.COMPARE_EQUAL;
                    }
                } else {
                    result = CalendarDate.COMPARE_LESS_THAN;
                }
            } else if ( beginDate != null ) {
                // 只和开始时间比较
                beginMillis = beginDate.getTime();
                // With only a begin date, the day either equals it (COMPARE_EQUAL) or gets -1; no
                // day counts as inside.
                if ( dateMillis != beginMillis ) {
                    result = CalendarDate.COMPARE_LESS_THAN;
                } else {
                    result = CalendarDate.COMPARE_EQUAL;
                }
            } else if ( endDate != null ) {
                endMillis = endDate.getTime();
                // With only an end date, a match yields COMPARE_INSIDE rather than COMPARE_EQUAL.
                if ( dateMillis == endMillis ) {
                    result = CalendarDate.COMPARE_INSIDE;
                } else {
                    result = CalendarDate.COMPARE_LESS_THAN;
                }
            }
        }
        return result;
    }

    public static int compare( CalendarDate beginDate, CalendarDate endDate ) {
        // If either date is null the result is COMPARE_LESS_THAN; otherwise the two millis are
        // ordered by CommonUtils.longCompare.
        int result = CalendarDate.COMPARE_LESS_THAN;
        if ( beginDate != null && endDate != null ) {
            long beginMillis = beginDate.getTime();
            long endMillis = endDate.getTime();
            result = CommonUtils.longCompare( beginMillis, endMillis );
        }
        return result;
    }
}
