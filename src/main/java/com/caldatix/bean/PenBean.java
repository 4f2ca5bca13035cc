package com.caldatix.bean;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;

/**
 * The vehicle's electronic fence from /v1/Install?circle=0: a circle of Radius metres around
 * Longitude/Latitude. The centre is stored as the vehicle's own (GCJ-02) coordinates, the same
 * ones the fence was saved with.
 */
public class PenBean {
    public int Radius;
    public double Longitude;
    public double Latitude;

    /**
     * 围栏中心, 转换为百度坐标以与车辆标记对齐
     */
    public LatLng getPosition() {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.COMMON);
        converter.coord(new LatLng(Latitude, Longitude));
        return converter.convert();
    }
}
