/*
 * Feeds a pager eight DateFragment pages, one for each of eight consecutive months. Each page gets
 * its position, year and zero-based month as fragment arguments.
 */
package com.obbelix.bangbang.act.points;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obbelix.bangbang.act.ui.DateFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePagerAdapter extends FragmentPagerAdapter {
    private List<Integer> years;
    private List<Integer> months;
    private final int MAX = 8;

    public DatePagerAdapter(FragmentManager fm) {
        super(fm);
        // The calendar steps back seven months, and the loop moves forward one month before each
        // record. The pages therefore run from six months before the current month to the month
        // after it; with a current month index of 9 they are 3 through 10, and year changes are
        // handled by Calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -(MAX - 1));
        years = new ArrayList<Integer>();
        months = new ArrayList<Integer>();
        for (int i = 0; i < MAX; i++) {
            calendar.add(Calendar.MONTH, 1);
            years.add(calendar.get(Calendar.YEAR));
            months.add(calendar.get(Calendar.MONTH));
        }
    }

    @Override
    public int getCount() {
        return MAX;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and gives it its arguments before returning it.
        DateFragment datePagerFragment = new DateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("date_posi", position);
        bundle.putInt("date_year", years.get(position));
        bundle.putInt("date_month", months.get(position));
        datePagerFragment.setArguments(bundle);
        return datePagerFragment;
    }
}
