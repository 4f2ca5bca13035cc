/*
 * A TextView that always reports itself as focused, so marquee scrolling set through its ellipsize
 * attribute keeps running even while another view holds the real focus. The three constructors and
 * onFocusChanged only pass through to TextView, so nothing else changes.
 */
package com.caldatix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoText extends TextView {

    public AutoText(Context context) {
        super(context);
    }

    public AutoText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 此处返回true
     * 用于让TextView一直获取焦点
     * 以到达实现自动跑马灯的功能
     * 在任何情况下都是true
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
