/*
 * Custom-drawn toggle switch: a pill-shaped track with a round knob that slides and stretches
 * between off and on. The STATE_ constants order the positions OFF < OFF2 < ON2 < ON. A tap moves
 * a settled switch to the matching intermediate state and calls the OnStateChangedListener, whose
 * default finishes the move to ON or OFF and reports it through SwitchStateChanged. Each change
 * sets sAnim and/or bAnim to 1, and onDraw lowers them frame by frame, redrawing until both reach
 * 0. Geometry is built only in onSizeChanged, and isOpened is the only value kept across
 * instance-state saving.
 */
package com.caldatix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

@SuppressWarnings("JavaDoc")
public class SwitchView extends View {
    private final Paint paint = new Paint();
    private final Path sPath = new Path();
    private final Path bPath = new Path();
    private final RectF bRectF = new RectF();
    private final AccelerateInterpolator aInterpolator = new AccelerateInterpolator(2.0f);

    private float sTop, sLeft, sRight, sBottom;
    private float bTop, bLeft, bRight, bBottom;
    private float bStrokeWidth, bOffset;
    private float bOffLeftX, bOn2LeftX, bOnLeftX, bOff2LeftX;
    private float sWidth, sHeight;
    private float bWidth;
    private float sCenterX, sCenterY;
    private float bRadius, shadowHeight;
    private float sScale;
    /**
     * sAnim drives the track's colour change and bAnim the knob's movement. Each starts at 1 and
     * is lowered in onDraw.
     */
    private float sAnim, bAnim;
    private int mWidth, mHeight, lastState, state;
    private RadialGradient shadowGradient;
    private OnStateChangedListener listener;
    private SwitchStateChanged stateChanged;
    private boolean isOpened, isEnable;
    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_OFF2 = 2;
    public static final int STATE_SWITCH_ON2 = 3;
    public static final int STATE_SWITCH_ON = 4;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = STATE_SWITCH_OFF;
        lastState = state;
        isOpened = false;
        isEnable = true;
        // The default listener completes a tap at once, through the private toggleSwitch(int),
        // then notifies stateChanged. A listener set through setOnStateChangedListener replaces it
        // entirely and must call toggleSwitch(boolean) itself; otherwise the view stays in OFF2 or
        // ON2 and ignores further taps.
        listener = new OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                toggleSwitch(STATE_SWITCH_ON);
                if (stateChanged != null) {
                    stateChanged.state(true);
                }
            }

            @Override
            public void toggleToOff(View view) {
                toggleSwitch(STATE_SWITCH_OFF);
                if (stateChanged != null) {
                    stateChanged.state(false);
                }
            }
        };
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always 0.65 of the offered width, whatever the height spec: 200 px wide gives
        // 130 px.
        int layoutHeight = (int) ((float) layoutWidth * 0.65f);
        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    public void setSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mWidth = w;
        mHeight = h;
        sTop = 0;
        sLeft = 0;
        sRight = mWidth;
        // With 200×130, the track is 118.3 tall and leaves 11.7 px of shadow below it. The knob is
        // a 118.3 square with bRadius 56.19, bOffset 11.24 and bStrokeWidth 5.92, and bOnLeftX is
        // 81.7 and bOn2LeftX 70.46. sScale always comes out as 0.95, because the stroke is 5% of
        // the track height.
        sBottom = mHeight * 0.91f;
        sWidth = sRight - sLeft;
        sHeight = sBottom - sTop;
        sCenterX = (sRight + sLeft) / 2;
        sCenterY = (sBottom + sTop) / 2;
        shadowHeight = mHeight - sBottom;
        bTop = 0;
        bLeft = 0;
        bRight = sBottom;
        bBottom = sBottom;
        bWidth = bRight - bLeft;
        bRadius = (sBottom - sTop) / 2 * 0.95f;
        bOffset = bRadius * 0.2f;
        bStrokeWidth = (((sBottom - sTop) / 2) - bRadius) * 2;
        bOnLeftX = sWidth - bWidth;
        bOn2LeftX = bOnLeftX - bOffset;
        bOffLeftX = 0;
        bOff2LeftX = 0;
        sScale = 1.0f - bStrokeWidth / sHeight;
        // Two 180° arcs in squares of side sBottom at each end, joined by the lines that arcTo
        // adds, make the pill outline.
        RectF arc = new RectF(sLeft, sTop, sBottom, sBottom);
        sPath.reset();
        sPath.arcTo(arc, 90F, 180F);
        arc.left = sRight - sBottom;
        arc.right = sRight;
        sPath.arcTo(arc, 270F, 180F);
        sPath.close();
        bRectF.left = bLeft;
        bRectF.right = bRight;
        bRectF.top = bTop + bStrokeWidth / 2f;
        bRectF.bottom = bBottom - bStrokeWidth / 2f;
        shadowGradient = new RadialGradient(bWidth / 2f, bWidth / 2f, bWidth / 2f, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    }

    /**
     * The knob is a left half-circle plus a right half-circle shifted by bOffset × fraction. A
     * fraction of 0 gives a circle, and 1 gives a pill wider by bOffset (11.24 px in the 200-wide
     * example).
     */
    private void calcBPath(float fraction) {
        bPath.reset();
        bRectF.left = bLeft + bStrokeWidth / 2f;
        bRectF.right = bRight - bStrokeWidth / 2f;
        bPath.arcTo(bRectF, 90F, 180F);
        bRectF.left = bLeft + bOffset * fraction + bStrokeWidth / 2f;
        bRectF.right = bRight + fraction * bOffset - bStrokeWidth / 2f;
        bPath.arcTo(bRectF, 270F, 180F);
        bPath.close();
    }

    private float calcBTranslate(float fraction) {
        float toX;
        // The state difference picks the movement. A tap from OFF ends with lastState OFF2 and
        // state ON (difference 2), so toX runs from bOff2LeftX (0) to bOnLeftX as the fraction
        // falls from 1 to 0. Combinations not listed give 0, the off position.
        switch (state - lastState) {
            case 3:
                toX = bOnLeftX - (bOnLeftX - bOffLeftX) * fraction;
                break;
            case 2:
                if (state == STATE_SWITCH_ON)
                    toX = bOnLeftX - (bOnLeftX - bOff2LeftX) * fraction;
                else if (state == STATE_SWITCH_ON)
                    toX = bOn2LeftX - (bOn2LeftX - bOffLeftX) * fraction;
                else
                    toX = 0;
                break;
            case 1:
                if (state == STATE_SWITCH_OFF2)
                    toX = bOff2LeftX - (bOff2LeftX - bOffLeftX) * fraction;
                else if (state == STATE_SWITCH_ON)
                    toX = bOnLeftX - (bOnLeftX - bOn2LeftX) * fraction;
                else
                    toX = 0;
                break;
            // While in ON2 (difference -1), the knob moves left from bOnLeftX to bOn2LeftX as
            // calcBPath stretches it right by the same bOffset, so its right edge stays in place.
            case -1:
                if (state == STATE_SWITCH_ON2)
                    toX = bOn2LeftX + (bOnLeftX - bOn2LeftX) * fraction;
                else if (state == STATE_SWITCH_OFF)
                    toX = bOffLeftX + (bOff2LeftX - bOffLeftX) * fraction;
                else
                    toX = 0;
                break;
            case -2:
                if (state == STATE_SWITCH_OFF)
                    toX = bOffLeftX + (bOn2LeftX - bOffLeftX) * fraction;
                else if (state == STATE_SWITCH_OFF2)
                    toX = bOff2LeftX + (bOnLeftX - bOff2LeftX) * fraction;
                else
                    toX = 0;
                break;
            case -3:
                toX = bOffLeftX + (bOnLeftX - bOffLeftX) * fraction;
                break;
            default:
                toX = 0;
        }
        //noinspection SuspiciousNameCombination
        return (toX - bOffLeftX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        boolean isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOn ? 0xFF4BD863 : 0xFFF0F0F0);
        canvas.drawPath(sPath, paint);

        // Each frame lowers both values by 0.1, down to 0, so an animation lasts about ten frames.
        // AccelerateInterpolator(2) maps t to t to the fourth power, so 0.9 becomes about 0.66.
        sAnim = sAnim - 0.1f > 0f ? sAnim - 0.1f : 0f;
        bAnim = bAnim - 0.1f > 0f ? bAnim - 0.1f : 0f;
        float aniSFraction = aInterpolator.getInterpolation(sAnim);
        float aniBFraction = aInterpolator.getInterpolation(bAnim);
        float tempSFraction = isOn ? aniSFraction : 1 - aniSFraction;
        float tempBFraction = isOn ? 1 - aniSFraction : aniSFraction;
        // The inner off-coloured pill stays at sScale (0.95) when off, covering the fill, and
        // shrinks to 0 when on, leaving the on-colour fill visible. Its pivot moves from the
        // centre toward the knob's on position as the on state is reached.
        float scale = sScale * tempSFraction;
        float translateX = (bOnLeftX + bRadius - sCenterX) * tempBFraction;

        canvas.save();
        canvas.scale(scale, scale, sCenterX + translateX, sCenterY);
        paint.setColor(0xFFF0F0F0);
        canvas.drawPath(sPath, paint);
        canvas.restore();

        canvas.save();
        float translateB = calcBTranslate(aniBFraction);
        // The knob is first drawn shifted down by shadowHeight with the radial gradient as its
        // shadow. It is then moved back up, shrunk to 98% about its own centre, filled and
        // outlined.
        canvas.translate(translateB, shadowHeight);
        boolean isSwitch2 = state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2;
        // OFF2 and ON2 use 1 - fraction, so the knob stretches as their animation runs. ON and OFF
        // use the fraction directly, so any stretch relaxes back into a circle.
        float fraction = isSwitch2 ? 1 - aniBFraction : aniBFraction;
        calcBPath(fraction);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        paint.setShader(shadowGradient);
        canvas.drawPath(bPath, paint);
        paint.setShader(null);

        canvas.translate(0, -shadowHeight);
        canvas.scale(0.98f, 0.98f, bWidth / 2f, bWidth / 2f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFffffff);
        canvas.drawPath(bPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bStrokeWidth * 0.5f);
        paint.setColor(isOn ? 0xFF4ADA60 : 0xFFBFBFBF);
        canvas.drawPath(bPath, paint);
        canvas.restore();

        paint.reset();

        if (sAnim > 0f || bAnim > 0f)
            invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch swallows every event. Otherwise taps are handled only in a settled ON
        // or OFF state with at least one animation value at 0, and ACTION_DOWN returns true there
        // so the matching ACTION_UP reaches this method.
        if (!isEnable) {
            return true;
        } else if ((state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF) && sAnim * bAnim == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    lastState = state;
                    if (state == STATE_SWITCH_OFF) {
                        refreshState(STATE_SWITCH_OFF2);
                    } else if (state == STATE_SWITCH_ON) {
                        refreshState(STATE_SWITCH_ON2);
                    }
                    bAnim = 1f;
                    invalidate();

                    if (state == STATE_SWITCH_OFF2) {
                        listener.toggleToOn(this);
                    } else if (state == STATE_SWITCH_ON2) {
                        listener.toggleToOff(this);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void refreshState(int toState) {
        // isOpened changes only on reaching ON or OFF. Saving the old state before overwriting it
        // gives calcBTranslate the transition pair.
        if (!isOpened && toState == STATE_SWITCH_ON) {
            isOpened = true;
        } else if (isOpened && toState == STATE_SWITCH_OFF) {
            isOpened = false;
        }
        lastState = state;
        state = toState;
        postInvalidate();
    }

    /**
     * @return 获取开关状态
     */
    public boolean isOpened() {
        return isOpened;
    }

    /**
     * @param opened the status of the Switch button
     */
    public void setOpened(boolean opened) {
        // Neither sAnim nor bAnim is set here, so the switch simply redraws in the new position,
        // without animation and without any listener call.
        refreshState(opened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
    }

    /**
     * @param isEnable 设置开关是否可用
     */
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * Records isOpened at once and applies the animated change 100 ms later through the private
     * int overload, which the int argument inside the Runnable selects. Does nothing while
     * disabled, and stateChanged is not called on this path.
     */
    public void toggleSwitch(final boolean opened) {
        if (!isEnable) {
            return;
        }
        isOpened = opened;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleSwitch(opened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
            }
        }, 100);
    }

    private synchronized void toggleSwitch(int toState) {
        if (toState == STATE_SWITCH_ON || toState == STATE_SWITCH_OFF) {
            // sAnim starts only when crossing sides, for example to ON from OFF or OFF2, while
            // bAnim always restarts. Targets of OFF2 or ON2 are ignored.
            if (toState == STATE_SWITCH_ON && (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2) || toState == STATE_SWITCH_OFF && (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2)) {
                sAnim = 1f;
            }
            bAnim = 1f;
            refreshState(toState);
        }
    }

    /**
     * @param listener 状态监听器
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        } else {
            this.listener = listener;
        }
    }

    /**
     * 暴露开关的接口
     */
    public interface SwitchStateChanged {
        void state(boolean isOpened);
    }

    public void setOnSwithState(SwitchStateChanged mStateChanged) {
        stateChanged = mStateChanged;
    }

    /**
     * 开关状态监听器
     */
    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.isOpened = isOpened;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        isOpened = savedState.isOpened;
        this.state = isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
    }

    @SuppressWarnings("CanBeFinal")
    static final class SavedState extends BaseSavedState {
        private boolean isOpened; // the status of the Switch button

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // isOpened is written as an int (1 for true) after the superclass state and read back
            // in the same order.
            isOpened = 1 == in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(isOpened ? 1 : 0);
        }

        @SuppressWarnings("InnerClassReferencedViaSubclass")
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
