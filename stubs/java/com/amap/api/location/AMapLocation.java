// Stand-in for the AMap location SDK's AMapLocation: one location fix, reduced to its city code.
package com.amap.api.location;

public class AMapLocation {
    private final String cityCode;

    public AMapLocation(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityCode() {
        return cityCode;
    }
}
