// Stand-in for the Baidu location SDK's LocationClientOption. LocationClient uses the scan span
// (0: report once) and the coordinate type ("bd09ll", else GCJ-02 as "gcj02").
package com.baidu.location;

public class LocationClientOption {

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;
    String coorType = "gcj02";

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
