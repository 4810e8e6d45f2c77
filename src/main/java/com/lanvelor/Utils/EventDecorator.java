/*
 * Marks chosen days of a MaterialCalendarView. The calendar calls shouldDecorate for each day it
 * draws, and for the days in the set it calls decorate, which gives them the shared drawable as
 * their background.
 */
package com.lanvelor.Utils;

import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Gives the days it is handed the drawable it is handed as background
 */
public class EventDecorator implements DayViewDecorator {

    private Drawable mDrawable;
    private HashSet<CalendarDay> mDates;

    public EventDecorator(Drawable mDrawable, Collection<CalendarDay> mDates) {
        this.mDrawable = mDrawable;
        // Copying into a HashSet makes each lookup constant time, collapses duplicate days and
        // keeps later changes to the caller's collection out of this set.
        this.mDates = new HashSet<>(mDates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return mDates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(mDrawable);
    }
}
