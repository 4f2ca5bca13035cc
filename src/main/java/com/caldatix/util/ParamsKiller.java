/*
 * Rescales view sizes against a 360x640 dp reference screen. setParams(Context, int) computes a
 * static density and scale once per process; the conversion methods and setViewsSize multiply by
 * that shared scale. It must therefore be called first, or scale is 0 and every scaled value
 * becomes 0. setViewsSize walks a view tree depth-first and scales fixed sizes, margins, padding,
 * text size and list divider height in place.
 */
package com.caldatix.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class ParamsKiller {
	private final String TAG = getClass().getSimpleName();
	
	public static final int SCALE_WIDTH = 0;
	public static final int SCALE_HEIGHT = 1;
	public static final int SCALE_BOTH = 2;
	
	/**
	 * These are static, so all instances share them; once scale is non-zero, later setParams calls
	 * ignore their arguments.
	 */
	private static float density ;
	private static float scale ;

	public void setParams(Context context, int can_scale_type){
		if(scale == 0.0f){
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			density = context.getResources().getDisplayMetrics().density;
			
			// For 1080x1920 px at density 3.0 both factors are 1.0; for 1620x2880 px at density
			// 3.0 both are 1.5.
			float scale_width = (dm.widthPixels/360.f) / density;
			float scale_height = (dm.heightPixels/640.f) / density;
			
			if(can_scale_type == SCALE_WIDTH){
				scale = scale_width;
			}else if(can_scale_type == SCALE_HEIGHT){
				scale = scale_height;
			}else if(can_scale_type == SCALE_BOTH){
				// SCALE_BOTH takes the smaller factor so content fits in both directions; any
				// other type leaves scale 0, so the next call computes it again.
				scale = scale_width > scale_height ? scale_height : scale_width;
			}
		}
	}
	
	/**
	 * Converts dp to px with density and then applies the screen factor: 10 dp at density 3.0 and
	 * scale 1.5 gives 45 px.
	 */
	public int transformDpToPx(float dp){
		return (int) (dp * density * scale);
	}
	/**
	 * Scales a value that is already in pixels, truncating: 15 at scale 1.5 gives 22.
	 */
	public int transfor(int x){
		return (int) (x * scale);
	}
	public float toScal(float v){
		return density * v * scale;
	}

	/**
	 * Scales v first, then recurses into each child; running it twice on the same tree applies the
	 * factor twice.
	 */
	public void setViewsSize(View v){
		setParams( v );
		if(v instanceof ViewGroup){
			ViewGroup vp = (ViewGroup) v;
			int childCount = vp.getChildCount();
			if(childCount>0){
				View child;
				for(int i=0; i<childCount; i++){
					child = vp.getChildAt( i );
					setViewsSize( child );
				}
			}
		}
	}

	private void setParams(View v) {
		if(v.getLayoutParams() instanceof RelativeLayout.LayoutParams){
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			// Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) are kept.
			if(rp.width > 0)
				rp.width = (int) (rp.width * scale);
			if(rp.height > 0)
				rp.height = (int) (rp.height * scale);
			rp.leftMargin = (int) (rp.leftMargin * scale);
			rp.rightMargin = (int) (rp.rightMargin * scale);
			rp.topMargin = (int) (rp.topMargin * scale);
			rp.bottomMargin = (int) (rp.bottomMargin * scale);
			
			v.setLayoutParams( rp );
		}else if(v.getLayoutParams() instanceof LinearLayout.LayoutParams){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
					
			if(lp.width > 0)
				lp.width = (int) (lp.width * scale);
			if(lp.height > 0)
				lp.height = (int) (lp.height * scale);
			lp.leftMargin = (int) (lp.leftMargin * scale);
			lp.rightMargin = (int) (lp.rightMargin * scale);
			lp.topMargin = (int) (lp.topMargin * scale);
			lp.bottomMargin = (int) (lp.bottomMargin * scale);
			
			v.setLayoutParams( lp );
		}else if(v.getLayoutParams() instanceof FrameLayout.LayoutParams){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
			
			if(lp.width > 0)
				lp.width = (int) (lp.width * scale);
			if(lp.height > 0)
				lp.height = (int) (lp.height * scale);
			lp.leftMargin = (int) (lp.leftMargin * scale);
			lp.rightMargin = (int) (lp.rightMargin * scale);
			lp.topMargin = (int) (lp.topMargin * scale);
			lp.bottomMargin = (int) (lp.bottomMargin * scale);
			
			v.setLayoutParams( lp );
		}
		
		// Padding, text size and divider height are scaled for every view, whatever class its
		// LayoutParams are.
		int paddingTop = (int) (v.getPaddingTop() * scale);
		int paddingBottom = (int) (v.getPaddingBottom() * scale);
		int paddingLeft = (int) (v.getPaddingLeft() * scale);
		int paddingRight = (int) (v.getPaddingRight() * scale);
		v.setPadding( paddingLeft, paddingTop,
					paddingRight, paddingBottom);
		
		if(v instanceof TextView){
			TextView tv = (TextView) v;
			// getTextSize is already in pixels, so the new size is set in COMPLEX_UNIT_PX to avoid
			// a second density conversion.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
		}
		if(v instanceof ListView){
			ListView lv = (ListView) v;
			lv.setDividerHeight( (int) (lv.getDividerHeight() * scale) );
		}
	}
}
