/*
 * ImageView that uses the width offered by its parent and takes its height from the drawable's
 * aspect ratio, so the image fills that width without distortion. Without a drawable it measures
 * like a plain ImageView.
 */
package com.caldatix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FullView extends ImageView {


    public FullView(Context context) {
        super(context);
    }

    public FullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is ceil(width × intrinsicHeight / intrinsicWidth); for example, width 1080
            // with a 540×300 drawable gives 600. The height spec is ignored.
            int height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
