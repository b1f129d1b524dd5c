/*
 * Builds one text tab per page of a ViewPager inside a sideways-scrolling strip and keeps it in
 * step with the pager. A page-change listener passes the position and scroll fraction to the inner
 * strip, which draws an indicator sliding between tabs plus thin dividers, while the outer view
 * scrolls the current tab into sight. Text colour and size live in fields so tabs built later by
 * setViewPager take them too. Tabs come from the pager's adapter at the moment setViewPager is
 * called, so the adapter must be set before that.
 */
package com.ralmeto.adoosapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager with the page's title, that scrolls sideways, marks the
 * current page with an indicator line and separates tabs with dividers. A tap on a tab shows its
 * page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator and divider colour for each tab position.
     */
    public interface TabColorizer {
        /**
         * Asked on every draw for the position the strip last received; returns an ARGB colour.
         */
        int getIndicatorColor(int position);

        /**
         * Asked once per divider, with the index of the tab on its left.
         */
        int getDividerColor(int position);
    }

    private final TabStrip strip;
    private ViewPager viewPager;
    /**
     * Kept so a later setViewPager can unregister it from the old pager.
     */
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Opaque black by default; applied both to existing tabs and to tabs built later.
     */
    private int textColor = 0xFF000000;
    private int textSizeSp = 14;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least this view's width, so a few tabs share the
        // full width through their weights.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextColor(int color) {
        this.textColor = color;
        // The cast relies on every strip child being a TextView, which holds because setViewPager
        // adds only TextViews.
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTextColor(color);
        }
    }

    public void setTextSize(int sp) {
        this.textSizeSp = sp;
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detach from the previous pager first, otherwise both pagers would keep moving the
        // indicator.
        if (this.viewPager != null && pageListener != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        pageListener = null;
        this.viewPager = viewPager;
        // Tabs are rebuilt from scratch; passing null leaves an empty strip and no listener.
        strip.removeAllViews();
        if (viewPager == null) {
            return;
        }
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                strip.onPageScrolled(position, positionOffset);
                View tab = strip.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the point under the indicator sits a third of the way in from the
                    // left: a tab at left 300, width 200, offset 0.5 in a 600-wide view gives 300
                    // + 100 - 200 = 200.
                    smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Snaps the indicator to the chosen page with no offset, for example after a tab
                // tap.
                strip.onPageScrolled(position, 0f);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        // Sixteen density-independent pixels in pixels: 32 at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // A null adapter or zero pages yields no tabs.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setPadding(padding, padding, padding, padding);
            // Copied into a final local because the anonymous click listener cannot capture the
            // changing loop variable.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each tab an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the indicator under the pager's current page right away, before any scroll event
        // arrives.
        strip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Holds the tab views and draws over them the indicator at the position and offset last passed
     * to onPageScrolled.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final float density;
        private TabColorizer colorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the indicator and dividers would
            // never be drawn.
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            if (count == 0) {
                return;
            }
            int height = getHeight();
            // Clamped so a position past the last tab still draws under the last tab.
            View tab = getChildAt(Math.min(position, count - 1));
            int left = tab.getLeft();
            int right = tab.getRight();
            if (offset > 0f && position < count - 1) {
                View next = getChildAt(position + 1);
                // Linear blend toward the next tab: offset 0.25 from left 0 to a next left of 200
                // gives 50; the right edge blends the same way.
                left = (int) (offset * next.getLeft() + (1f - offset) * left);
                right = (int) (offset * next.getRight() + (1f - offset) * right);
            }
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : 0xFF33B5E5);
            // A bar 3 density-independent pixels tall along the bottom edge.
            canvas.drawRect(left, height - 3 * density, right, height, paint);
            // count - 1 dividers, one after each tab but the last, each one density unit wide over
            // the middle half of the height.
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer != null ? colorizer.getDividerColor(i) : 0x20000000);
                canvas.drawRect(child.getRight(), height / 4, child.getRight() + density, height * 3 / 4, paint);
            }
        }
    }
}
