package com.caldatix.bean;

/**
 * The vehicle's service state from /v1/Install?serverTime=0: Flags 0 means the service has
 * expired; STime is the service end date.
 */
public class ValidBean {
    public int Flags;
    public String STime;
}
