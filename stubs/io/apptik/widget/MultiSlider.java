// Stand-in for MultiSlider (io.apptik.widget.MultiSlider), working: a horizontal range slider with
// two thumbs between min and max (defaults 0 and 100) moving in steps. Dragging picks the nearest
// thumb, keeps it between its neighbours and reports start, value changes and stop to the listeners;
// a thumb's setValue keeps it within min and max and reports a change too.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Always two thumbs: no custom XML attribute of the layout is read, so min, max and step stay at
 * 0, 100 and 1 until set in code, while the library takes them from the layout. Track and thumbs
 * are drawn as a dark grey line and 10dp circles, where the library draws its thumb, track and
 * range drawables.
 */
public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public interface OnTrackingChangeListener {
        void onStartTrackingTouch(MultiSlider multiSlider, Thumb thumb, int thumbIndex);

        void onStopTrackingTouch(MultiSlider multiSlider, Thumb thumb, int thumbIndex);
    }

    public class Thumb {
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            value = Math.max(min, Math.min(max, value));
            if (value != this.value) {
                this.value = value;
                invalidate();
                if (valueListener != null) {
                    valueListener.onValueChanged(MultiSlider.this, this, thumbs.indexOf(this), value);
                }
            }
        }
    }

    private final List<Thumb> thumbs = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int min = 0;
    private int max = 100;
    private int step = 1;
    private Thumb dragged;
    private OnThumbValueChangeListener valueListener;
    private OnTrackingChangeListener trackingListener;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(radius / 3);
        thumbs.add(new Thumb());
        thumbs.add(new Thumb());
        thumbs.get(1).value = max;
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public void setMin(int min) {
        this.min = min;
        for (Thumb thumb : thumbs) {
            thumb.setValue(thumb.value);
        }
    }

    public void setMax(int max) {
        this.max = max;
        for (Thumb thumb : thumbs) {
            thumb.setValue(thumb.value);
        }
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        valueListener = listener;
    }

    public void setOnTrackingChangeListener(OnTrackingChangeListener listener) {
        trackingListener = listener;
    }

    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius;
    }

    private float xOf(int value) {
        return getPaddingLeft() + radius + (max == min ? 0 : trackWidth() * (value - min) / (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        for (Thumb thumb : thumbs) {
            canvas.drawCircle(xOf(thumb.value), y, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = thumbs.get(0);
                for (Thumb thumb : thumbs) {
                    if (Math.abs(xOf(thumb.value) - event.getX()) < Math.abs(xOf(dragged.value) - event.getX())) {
                        dragged = thumb;
                    }
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (trackingListener != null) {
                    trackingListener.onStartTrackingTouch(this, dragged, thumbs.indexOf(dragged));
                }
                drag(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    drag(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null && trackingListener != null) {
                    trackingListener.onStopTrackingTouch(this, dragged, thumbs.indexOf(dragged));
                }
                dragged = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drag(float x) {
        int index = thumbs.indexOf(dragged);
        float fraction = trackWidth() <= 0 ? 0 : (x - getPaddingLeft() - radius) / trackWidth();
        int value = min + Math.round(fraction * (max - min) / step) * step;
        int low = index > 0 ? thumbs.get(index - 1).value : min;
        int high = index < thumbs.size() - 1 ? thumbs.get(index + 1).value : max;
        dragged.setValue(Math.max(low, Math.min(high, value)));
    }
}
