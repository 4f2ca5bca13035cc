package com.caldatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FixedGrid extends GridView {

    public FixedGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedGrid(Context context) {
        super(context);
    }

    public FixedGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A MeasureSpec keeps its size in the low 30 bits, and MAX_VALUE >> 2 fits there. With
        // AT_MOST the grid measures the height of all its rows instead of
        // the parent's height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(Integer.MAX_VALUE >> 2),
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
