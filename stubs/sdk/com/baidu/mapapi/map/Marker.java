// Stand-in for the Baidu map SDK's Marker: keeps its position, title, icon and rotation.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Icon and rotation are fixed once made; only position and title change.
 */
public class Marker extends Overlay {

    private LatLng position;
    private String title;
    public final BitmapDescriptor icon;
    public final float rotate;

    Marker(LatLng position, BitmapDescriptor icon, float rotate) {
        this.position = position;
        this.icon = icon;
        this.rotate = rotate;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
