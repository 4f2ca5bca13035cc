/*
 * A ViewPager whose swiping can be switched off: while isCanScroll is false, its default, it
 * neither intercepts nor handles touch events, so the user cannot swipe between pages, though
 * setCurrentItem still works. Setting the flag true restores ViewPager's normal touch handling.
 */
package com.galravio.rewrite;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FixedPager extends ViewPager {
	public boolean isCanScroll = false;

	public FixedPager(Context context) {
		super(context);
	}

	public FixedPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Ignores the view and position and just reports the flag to ViewPager's check of whether
		// a child can scroll.
		return this.isCanScroll;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.isCanScroll) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.isCanScroll) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}
}
