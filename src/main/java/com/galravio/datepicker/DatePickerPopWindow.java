/*
 * Builds five NumberPickers side by side from the start string. On any picker change, it first
 * refits the day range if year or month moved. It then reports the whole date through IOperation.
 */
package com.galravio.datepicker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.galravio.interfas.IOperation;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 年月日时分选择窗口。从传入的 "yyyyMMddHHmmss" 开始(秒忽略), 每次选择都以
 * "yyyy-MM-dd HH:mm" 交给 IOperation。窗口不自行关闭, 也不获取焦点(不弹出键盘)。
 */
public class DatePickerPopWindow extends PopupWindow {
	private IOperation operation;
	private NumberPicker year, month, day, hour, minute;

	public DatePickerPopWindow(Activity context, String date, IOperation operation) {
		super(context);
		this.operation = operation;

		// date needs at least 12 leading digits, or substring or parseInt throws; the year picker
		// spans ten years either side of the start year.
		int y = Integer.parseInt(date.substring(0, 4));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		year = addPicker(layout, y - 10, y + 10, y);
		month = addPicker(layout, 1, 12, Integer.parseInt(date.substring(4, 6)));
		// Day starts at 1 with max 31 so that updateDays, which needs the year and month pickers,
		// can set the real maximum before the start day is applied.
		day = addPicker(layout, 1, 31, 1);
		hour = addPicker(layout, 0, 23, Integer.parseInt(date.substring(8, 10)));
		minute = addPicker(layout, 0, 59, Integer.parseInt(date.substring(10, 12)));
		updateDays();
		day.setValue(Integer.parseInt(date.substring(6, 8)));

		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(false);
	}

	private NumberPicker addPicker(LinearLayout layout, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(layout.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		// Keeps focus off the picker's inner text field, so values are scrolled, not typed.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker == year || picker == month) {
					updateDays();
				}
				operation.operation(getDate());
			}
		});
		// Zero width with weight 1 splits the row equally among the five pickers.
		layout.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	// 当月天数
	private void updateDays() {
		// Calendar months count from 0, hence the -1; e.g. February gives 29 in a leap year and 28
		// otherwise.
		Calendar calendar = new GregorianCalendar(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private String getDate() {
		// Locale.US keeps ASCII digits, and each field is zero-padded, e.g. month 5 becomes 05.
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year.getValue(), month.getValue(),
				day.getValue(), hour.getValue(), minute.getValue());
	}
}
