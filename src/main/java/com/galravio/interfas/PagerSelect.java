package com.galravio.interfas;

/**
 * type -1: the number of selected vehicles changed (value = the count); type 1: open the detail
 * page (value = the row index).
 */
public interface PagerSelect {

	public void result(int type, Object value);

}
