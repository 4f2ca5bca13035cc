/*
 * Holds one vehicle's map fields as strings, coordinates and direction included; only getVehicleId
 * derives a value.
 */
package com.galravio.bean;

/**
 * A vehicle's position on the map: id, plate, longitude, latitude, direction and state text.
 */
public class CarLatBean {
	/**
	 * May carry a prefix before '=' that getVehicleId strips.
	 */
	private String id;
	private String carNumber;
	private String longitude;
	private String latitude;
	private String direction;
	private String onLine;

	/**
	 * 车辆ID: id中'='之后的部分(如有), 与标记标题中的车辆ID相同
	 */
	public String getVehicleId() {
		// Cuts at the first '=': "a=12" gives "12", "a=b=c" gives "b=c", and an id without '='
		// comes back whole; id must be set before this is called.
		return id.contains("=") ? id.substring(id.indexOf('=') + 1) : id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getOnLine() {
		return onLine;
	}

	public void setOnLine(String onLine) {
		this.onLine = onLine;
	}
}
