package com.galravio.interfas;

/**
 * A located point and its address.
 */
public interface MapCallback {

	public void getMapDate(double lng, double lat, String address);

}
