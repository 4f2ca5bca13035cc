/*
 * Callback pair for one request, returning the caller's id with either outcome.
 */
package com.caldatix.interfas;

public interface HttpBuider {
	
	public void requestSuccess(String result,String id);
	public void requestFail(String error,String id);

}
