// Stand-in for the Baidu search SDK's reverse geocode result: the requested location, no address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {

    public final LatLng location;

    ReverseGeoCodeResult(LatLng location) {
        this.location = location;
    }

    public String getAddress() {
        return null;
    }
}
