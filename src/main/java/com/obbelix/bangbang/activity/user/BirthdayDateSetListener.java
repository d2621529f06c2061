/*
 * Turns the date chosen in the birthday picker into the page's birth time, label and tag, then
 * lets the page decide whether the profile changed.
 */
package com.obbelix.bangbang.activity.user;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Takes the picked birthday, kept in seconds like the profile's, and saves the profile if it
 * changed.
 */
class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final UserProfileActivity activity;

    BirthdayDateSetListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day, so the value is midnight of the picked date in
        // the default time zone.
        c.clear();
        // monthOfYear is zero-based like Calendar's month, so it passes through unchanged: 2000,
        // 0, 15 gives the label 2000年01月15日.
        c.set(year, monthOfYear, dayOfMonth);
        activity.birthDate = c.getTimeInMillis() / 1000;
        activity.birthdayText.setText(new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime()));
        activity.birthdayText.setTag(activity.birthDate);
        activity.checkProfileChanged();
    }
}
