package com.obbelix.bangbang.common;

import android.content.Context;

import com.obbelix.comm.BBLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provinces, their cities and districts for the region picker, from the app's region.json asset:
 * a province names its cities, each with its districts (a municipality, such as 北京, names itself
 * as its one city, as SchoolActivity.showLocation reads it), or, without cities, its districts.
 */
public class RegionData {

    private static JSONObject regions;

    private static synchronized JSONObject load(Context context) {
        if (regions == null) {
            try {
                InputStream in = context.getAssets().open("region.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                regions = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                BBLog.w("obbelix", e);
                regions = new JSONObject();
            }
        }
        return regions;
    }

    public static List<String> getProvinces(Context context) {
        return names(load(context));
    }

    /** The cities of the province; empty when it has none of its own. */
    public static List<String> getCities(Context context, String province) {
        return names(load(context).optJSONObject(String.valueOf(province)));
    }

    /** The districts of the city; with an empty city, those of a province without cities. */
    public static List<String> getDistricts(Context context, String province, String city) {
        JSONObject cities = load(context).optJSONObject(String.valueOf(province));
        JSONArray districts = cities != null ? cities.optJSONArray(String.valueOf(city))
                : load(context).optJSONArray(String.valueOf(province));
        List<String> list = new ArrayList<String>();
        for (int i = 0; districts != null && i < districts.length(); i++) {
            list.add(districts.optString(i));
        }
        return list;
    }

    private static List<String> names(JSONObject object) {
        List<String> list = new ArrayList<String>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                list.add(keys.next());
            }
        }
        return list;
    }
}
