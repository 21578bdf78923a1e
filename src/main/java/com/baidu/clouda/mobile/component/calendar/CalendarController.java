/*
 * Callback contract for a calendar: it receives a chosen range or a single day as millisecond
 * values and supplies the allowed year bounds.
 */
package com.baidu.clouda.mobile.component.calendar;

public interface CalendarController {
    void onDateRangeSelected( long selectedBeginDate, long selectedEndDate );

    void onDayOfMonthSelected( long selectedDate );

    int getMinYear();

    int getMaxYear();
}
