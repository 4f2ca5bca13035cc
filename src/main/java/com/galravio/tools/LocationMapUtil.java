package com.galravio.tools;

/**
 * Location helper; the screens only hold a reference to it.
 */
public class LocationMapUtil {
}
