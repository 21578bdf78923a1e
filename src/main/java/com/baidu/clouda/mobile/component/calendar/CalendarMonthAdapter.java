/*
 * Feeds a list of CalendarDate cells to a RecyclerView grid, using each cell's type as the view
 * type so that title cells and day cells get different layouts. When it binds a day cell, it asks
 * the current CalendarSelector for the current, begin and end dates. It then adds the today marker
 * where the day matches the current date and colors the cell by where it falls against the
 * selected range. Each cell's root view carries its CalendarDate as a tag and shares one click
 * listener, so the listener receives a view that identifies the tapped day.
 */
package com.baidu.clouda.mobile.component.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CalendarMonthAdapter extends RecyclerView.Adapter<CalendarMonthAdapter.CalendarMonthViewHolder> {
    /**
     * Never null; replaceData copies into this list instead of keeping the caller's list.
     */
    private List<CalendarDate> items = new ArrayList<CalendarDate>();
    /**
     * Source of the current, begin and end dates. While it is null, day cells get their text only,
     * and their colors are left unchanged.
     */
    private CalendarSelector selector;
    /**
     * Handed to each holder when the holder is created, so it must be set before holders exist;
     * holders already built keep the listener they were given.
     */
    private View.OnClickListener clickListener;
    private int dayTextColor;
    private int disabledTextColor;
    private int equalTextColor;
    private int insideBgColor;
    private int equalBgColor;
    private int bgColor;
    private String todayFormat;

    public CalendarMonthAdapter( Context context, List<CalendarDate> data ) {
        super();
        Resources res = context.getResources();
        // Colors and the today format are resolved once, when the adapter is constructed.
        dayTextColor = res.getColor( R.color.calendar_day_text_color );
        disabledTextColor = res.getColor( R.color.calendar_day_disable_text_color );
        equalTextColor = res.getColor( R.color.calendar_day_equal_text_color );
        insideBgColor = res.getColor( R.color.calendar_day_inside_bg_color );
        equalBgColor = res.getColor( R.color.calendar_day_equal_bg_color );
        bgColor = res.getColor( R.color.calendar_day_bg_color );
        todayFormat = res.getString( R.string.calendar_today_text_format );
        replaceData( data );
    }

    public void setOnClickListener( View.OnClickListener listener ) {
        clickListener = listener;
    }

    public void updateCalendarSelector( CalendarSelector selector, boolean refresh ) {
        this.selector = selector;
        // Callers that replace the data immediately afterwards pass false, because replaceData
        // already notifies.
        if ( refresh ) {
            notifyDataSetChanged();
        }
    }

    public void replaceData( List<CalendarDate> dates ) {
        // A null list clears the grid; otherwise the new cells replace the old ones, and a full
        // refresh follows in both cases.
        if ( dates != null ) {
            if ( items != null ) {
                items.clear();
                items.addAll( dates );
            } else {
                items = dates;
            }
        } else if ( items != null ) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType( int position ) {
        CalendarDate date = getItem( position );
        // A null cell falls back to the day-cell layout.
        return date != null ? date.getType() : CalendarDate.CALENDAR_DAY_TEXT;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public CalendarDate getItem( int position ) {
        // No bounds check is made, so position must be below getItemCount.
        return items != null ? items.get( position ) : null;
    }

    @Override
    public void onBindViewHolder( CalendarMonthViewHolder holder, int position ) {
        CalendarDate date = getItem( position );
        if ( holder != null && date != null ) {
            holder.mDayText.setText( date.getText() );
            bindDate( holder, date );
        }
    }

    private void bindDate( CalendarMonthViewHolder holder, CalendarDate date ) {
        if ( holder != null && date != null ) {
            holder.mDayText.setText( date.getText() );
            // Title cells skip all range styling and keep their layout defaults.
            if ( date.isTextDate() ) {
                if ( selector != null ) {
                    CalendarDate current = selector.getCurrentDate();
                    CalendarDate start = selector.getBeginDate();
                    CalendarDate end = selector.getEndDate();
                    // The two-argument compare orders this day against the current date.
                    // COMPARE_EQUAL adds the today marker, and COMPARE_LESS_THAN later greys the
                    // day out.
                    int currResult = CalendarDate.compare( date, current );
                    if ( currResult == CalendarDate.COMPARE_EQUAL ) {
                        // todayFormat takes the day text as its single string argument.
                        holder.mDayText.setText( String.format( todayFormat, date.getText() ) );
                    }
                    // The three-argument compare only ever returns one of the three cases below,
                    // so a recycled view always has its text and background colors reset here.
                    int result = CalendarDate.compare( start, end, date );
                    switch ( result ) {
                    case CalendarDate.COMPARE_OUTSIDE:
                        // A day outside the range is greyed when it lies before the current date
                        // or is a disabled neighboring-month day; otherwise it gets normal text.
                        if ( currResult == CalendarDate.COMPARE_LESS_THAN || !date.isEnabled() ) {
                            holder.mDayText.setTextColor( disabledTextColor );
                        } else {
                            holder.mDayText.setTextColor( dayTextColor );
                        }
                        holder.mDayText.setBackgroundColor( bgColor );
                        break;
                    case CalendarDate.COMPARE_EQUAL:
                        // Range endpoints get the highlight pair, while days strictly between them
                        // get only the inside background.
                        holder.mDayText.setTextColor( equalTextColor );
                        holder.mDayText.setBackgroundColor( equalBgColor );
                        break;
                    case CalendarDate.COMPARE_INSIDE:
                        holder.mDayText.setTextColor( dayTextColor );
                        holder.mDayText.setBackgroundColor( insideBgColor );
                        break;
                    }
                }
            }
            Object tag = date;
            // The date is stored on the root view, which is the view the shared click listener
            // receives.
            holder.setTag( tag );
        }
    }

    @Override
    public CalendarMonthViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        // The day-cell layout is the default; only title cells use the title layout.
        int layoutId = R.layout.widget_calendar_day_text;
        switch ( viewType ) {
        case CalendarDate.CALENDAR_DAY_TITLE:
            layoutId = R.layout.widget_calendar_day_title;
            break;
        default:
            break;
        }
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from( parent.getContext() ).inflate( layoutId, parent, false );
        return new CalendarMonthViewHolder( view, clickListener );
    }

    public static class CalendarMonthViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        @ViewInject( R.id.calendarDayText )
        public TextView mDayText;

        public CalendarMonthViewHolder( View view, View.OnClickListener clickListener ) {
            super( view );
            rootView = view;
            // The whole cell is clickable, not only its text view.
            rootView.setOnClickListener( clickListener );
            ViewUtils.inject( this, view );
        }

        public void setTag( Object tag ) {
            rootView.setTag( tag );
        }
    };
}
