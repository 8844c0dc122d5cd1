package com.zalnolin.yinyuehui.util;

import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.JsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Provinces and their cities for the area picker, from the "code,name" entries of
 * R.array.city_info: a code ending in "0000" is a province, the other codes with its first two
 * digits are its cities.
 */
public class RegisterProvienceUtil {

    public static ArrayList<String> getAllProvicece() {
        ArrayList<String> names = new ArrayList<>();
        for (JsonBean province : loadProvinces()) {
            names.add(province.getName());
        }
        return names;
    }

    /**
     * The city names of each province, in the order of getAllProvicece(); a province without
     * cities lists its own name.
     */
    public static ArrayList<ArrayList<String>> getAllCityInfo() {
        ArrayList<ArrayList<String>> all = new ArrayList<>();
        for (JsonBean province : loadProvinces()) {
            ArrayList<String> cities = new ArrayList<>();
            for (JsonBean.CityBean city : province.getCityList()) {
                cities.add(city.getName());
            }
            if (cities.isEmpty()) {
                cities.add(province.getName());
            }
            all.add(cities);
        }
        return all;
    }

    private static List<JsonBean> loadProvinces() {
        List<JsonBean> provinces = new ArrayList<>();
        List<String> prefixes = new ArrayList<>();
        String[] entries = MusicApp.getInstance().getResources().getStringArray(R.array.city_info);
        for (String entry : entries) {
            String[] parts = entry.split(",");
            if (parts.length == 2 && parts[0].endsWith("0000")) {
                JsonBean province = new JsonBean();
                province.setName(parts[1]);
                province.setCityList(new ArrayList<JsonBean.CityBean>());
                provinces.add(province);
                prefixes.add(parts[0].substring(0, 2));
            }
        }
        for (String entry : entries) {
            String[] parts = entry.split(",");
            if (parts.length != 2 || parts[0].endsWith("0000") || parts[0].length() < 2) {
                continue;
            }
            int index = prefixes.indexOf(parts[0].substring(0, 2));
            if (index >= 0) {
                JsonBean.CityBean city = new JsonBean.CityBean();
                city.setName(parts[1]);
                provinces.get(index).getCityList().add(city);
            }
        }
        return provinces;
    }
}
