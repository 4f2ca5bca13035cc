package com.caldatix.bean;

/**
 * The street view panorama lookup reply: status 0 means found, detail.id is the panorama id.
 */
public class StreetBean {
    public int status;
    public String message;
    public Detail detail;

    public String getMessage() {
        return message;
    }

    public static class Detail {
        public String id;
    }
}
