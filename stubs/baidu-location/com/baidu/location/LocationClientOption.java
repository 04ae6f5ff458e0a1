/*
 * Stand-in for the Baidu location SDK's LocationClientOption. LocationClient reads openGps (adds the
 * GPS provider to the network one), isNeedAddress (asks the Geocoder) and scanSpan (ms between
 * fixes; under 1000 locates once). The platform fix is used as it comes, so the coordinate type,
 * the GPS notify flag and the mode are accepted and change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    boolean isNeedAddress;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
