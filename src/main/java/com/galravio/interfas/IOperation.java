package com.galravio.interfas;

/**
 * A date picked in DatePickerPopWindow, as "yyyy-MM-dd HH:mm".
 */
public interface IOperation {

	public void operation(String date);

}
