/*
 * Forms a two-level name tree for a picker: each JsonBean carries a name and a list of CityBean,
 * and each CityBean carries a name and a list of area strings. Only the top level implements
 * IPickerViewData, and its getPickerViewText returns name as the label.
 */
package com.zalnolin.yinyuehui.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class JsonBean implements IPickerViewData {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The accessors are named cityList but read and write the field city.
     */
    public List<CityBean> getCityList() {
        return city;
    }

    public void setCityList(List<CityBean> cityList) {
        city = cityList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    private List<CityBean> city;

    /**
     * The inner level has no picker interface; its area list is plain strings with no further
     * nesting.
     */
    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }

    }
}
