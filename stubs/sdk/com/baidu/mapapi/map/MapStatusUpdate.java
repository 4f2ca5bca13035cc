// Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change (a target, a zoom, or both;
// zoom 0 means unchanged).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
