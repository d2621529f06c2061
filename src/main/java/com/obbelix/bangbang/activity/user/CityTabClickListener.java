package com.obbelix.bangbang.activity.user;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.comm.StringUtils;

/**
 * Tabs of the region picker: province goes back to the provinces, city to the cities of the
 * chosen province, district to the districts of the chosen city. A tab whose parent is not chosen
 * yet does nothing.
 */
class CityTabClickListener implements View.OnClickListener {

    private final CityActivity activity;

    CityTabClickListener(CityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.skin_btn_province) {
            activity.level = 0;
            activity.showProvinces();
        } else if (id == R.id.skin_btn_city && StringUtils.isNotEmpty(activity.province)) {
            activity.level = 1;
            activity.showCities(activity.province, true);
        } else if (id == R.id.skin_btn_district && StringUtils.isNotEmpty(activity.province)
                && StringUtils.isNotEmpty(activity.city)) {
            activity.level = 2;
            activity.showDistricts(activity.province, activity.city);
        }
    }
}
