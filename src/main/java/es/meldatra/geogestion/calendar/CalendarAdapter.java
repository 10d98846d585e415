/*
 * Pager adapter whose page count is whatever the constructor receives. getItem creates a new week,
 * month or year calendar fragment for positions 0, 1 and 2, and returns null for any other
 * position.
 */
package es.meldatra.geogestion.calendar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class CalendarAdapter extends FragmentStatePagerAdapter {
    int numberOfTabs;

    public CalendarAdapter(FragmentManager fm, int numberOfTabs) {
        super(fm);
        this.numberOfTabs = numberOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call; FragmentStatePagerAdapter saves and restores
        // page state itself.
        switch (position) {
            case 0:
                return new WeekCalendar();
            case 1:
                return new MonthCalendar();
            case 2:
                return new YearCalendar();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }
}
