/*
 * The indicator registers itself as the pager's page-change listener, records the selected page,
 * redraws and forwards every event to an optional second listener. Measuring and drawing both read
 * the page count from the pager's adapter, so a count change needs notifyDataSetChanged.
 * setCurrentItem and the two-argument setViewPager need a pager to be set already.
 */
package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small circles under a ViewPager, one per page, the current page's filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels: at density 2 the radius is 6 px, the stroke 2 px and
        // the spacing 24 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(0xFFDDDDDD);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager twice would otherwise register a second listener.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Detaches from the old pager so it stops driving this view.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        currentPage = view.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
        // Relayout is needed because the new adapter's page count changes the width.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // The pager is attached first because setCurrentItem calls it.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Allows four radii per page: five pages at density 2 need 120 px plus padding. The height
        // is one diameter plus one pixel, 13 px.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 4 * radius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // One page or none draws no circles.
        if (count <= 1) {
            return;
        }
        float spacing = 4 * radius;
        // Centres the row in the whole width, ignoring padding: a width of 120 with five pages and
        // spacing 24 puts centres at 12, 36, 60, 84 and 108.
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }
}
