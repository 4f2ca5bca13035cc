/*
 * ListView whose height grows to hold all of its rows instead of being limited by its parent's
 * height.
 */
package com.caldatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自适应高度的List
 *
 */
public class FixedList extends ListView{

	public FixedList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedList(Context context) {
		super(context);
	}

	public FixedList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the spec's size bits, and with AT_MOST the ListView adds
		// up all row heights.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(Integer.MAX_VALUE >> 2),
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
