/*
 * Shows one month as a seven-column grid: a title with the year and month sits above a
 * RecyclerView. The adapter holds a header row of weekday names followed by whole Monday-to-Sunday
 * weeks. updateMonth with a year and month rebuilds the cells, padding the first and last weeks
 * with disabled days from the neighboring months. updateMonth with only a selector redraws the
 * existing cells for a new selection. Click listeners set on this view are passed to the adapter,
 * so they reach the day cells.
 */
package com.baidu.clouda.mobile.component.calendar;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarMonthView extends FrameLayout {
    /**
     * Grid column count, and also the index where the first date cell goes, right after the
     * weekday titles.
     */
    private static final int DAYS_IN_WEEK = 7;
    @ViewInject( R.id.calendarMonthTitle )
    private TextView titleView;
    @ViewInject( R.id.calendarMonthRecycler )
    private RecyclerView recyclerView;
    private CalendarMonthAdapter adapter;
    @ResInject( id = R.string.calendar_month_title_format, type = ResType.String )
    private String titleFormat;
    /**
     * Expected to hold seven names starting with Monday, matching the week order the grid is built
     * in.
     */
    @ResInject( id = R.array.calendar_week_days, type = ResType.StringArray )
    private String[] weekDayNames;

    public CalendarMonthView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        init( context );
    }

    public CalendarMonthView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init( context );
    }

    public CalendarMonthView( Context context ) {
        super( context );
        init( context );
    }

    private void init( Context context ) {
        LayoutInflater.from( context ).inflate( R.layout.widget_calendar_month, this );
        // Fills both the @ViewInject views and the @ResInject strings, so the layout must already
        // be inflated into this view.
        ViewUtils.inject( this );
        if ( recyclerView != null ) {
            GridLayoutManager manager = new GridLayoutManager( context, DAYS_IN_WEEK );
            recyclerView.setLayoutManager( manager );
            // Starts empty; cells arrive through updateMonth.
            adapter = new CalendarMonthAdapter( context, null );
            recyclerView.setAdapter( adapter );
        }
    }

    public void updateMonth( CalendarSelector selector ) {
        if ( adapter != null ) {
            adapter.updateCalendarSelector( selector, true );
        }
    }

    public void updateMonth( int year, int month, CalendarSelector selector ) {
        if ( titleView != null ) {
            // The month is zero-based, so adding 1 gives the displayed number; titleFormat takes
            // the year first, then the month.
            titleView.setText( String.format( titleFormat, year, month + 1 ) );
        }
        if ( adapter != null ) {
            // No refresh here, because replaceData notifies the adapter right afterwards.
            adapter.updateCalendarSelector( selector, false );
            List<CalendarDate> data = buildMonthDays( year, month );
            adapter.replaceData( data );
        }
        return;
    }

    private List<CalendarDate> buildMonthDays( int year, int month ) {
        List<CalendarDate> data = null;
        // Invalid input returns null, which replaceData turns into an empty grid.
        if ( year > 0 && month >= 0 ) {
            data = new ArrayList<CalendarDate>();
            // 第一天星期一 0 1 2 3 4 5 6
            if ( weekDayNames != null ) {
                for ( int i = 0; i < weekDayNames.length; i++ ) {
                    data.add( new CalendarDate( weekDayNames[i] ) );
                }
            }
            // 当月第一天日期，计算从上一个月剩余的日期
            Calendar calendar = Calendar.getInstance();
            calendar.set( year, month, 1 );
            int days = calendar.getActualMaximum( Calendar.DAY_OF_MONTH );
            int dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
            // Walks back from the 1st to the nearest Monday, adding one disabled cell per step. If
            // the 1st is a Wednesday, Tuesday and then Monday are added.
            while ( dayOfWeek != Calendar.MONDAY ) {
                calendar.add( Calendar.DAY_OF_MONTH, -1 );
                CalendarDate date = new CalendarDate( calendar );
                date.setEnabled( false );
                // Each earlier day is inserted at index 7, right after the titles, which pushes
                // the later days back, so the leading days end up in ascending order. This index
                // assumes seven title cells are already in the list.
                data.add( DAYS_IN_WEEK, date );
                dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
            }
            for ( int i = 0; i < days; i++ ) {
                data.add( new CalendarDate( year, month, i + 1 ) );
            }
            // 计算最后一天日期，补齐下一个月剩余的日期
            calendar.set( year, month, days );
            // The loop above moved the calendar back, so it is reset to the month's last day
            // before its weekday is checked.
            dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
            // Pads forward to Sunday so that the final row is full; a month ending on a Sunday
            // adds no cells.
            while ( dayOfWeek != Calendar.SUNDAY ) {
                calendar.add( Calendar.DAY_OF_MONTH, 1 );
                CalendarDate date = new CalendarDate( calendar );
                date.setEnabled( false );
                data.add( date );
                dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
            }
        }
        return data;
    }

    @Override
    public void setOnClickListener( OnClickListener listener ) {
        // The listener goes to the day cells rather than to this frame.
        if ( adapter != null ) {
            adapter.setOnClickListener( listener );
        }
    }
}
