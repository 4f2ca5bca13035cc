/*
 * Debounces taps: filter returns true for calls within 500 ms of the last accepted call, and
 * otherwise records the time and returns false.
 */
package com.galravio.tools;

public class ClickFilter {
	public static final long INTERVAL = 500;
	private static long lastClickTime = 0L;
	
	public static boolean filter() {
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastClickTime > INTERVAL) {
			lastClickTime = nowTime;
			return false;
		}
		return true;
	}
}
