/*
 * Moves two groups of views vertically in step with scroll deltas. Top views slide up and bottom
 * views slide down, and each offset is clamped between zero and the summed height of the group's
 * leading visible views. The constructor attaches a one-shot global layout listener to the
 * activity's content view; after the first layout it resets both offsets and reports the two
 * heights to an optional listener. Callers then pass each scroll delta to parallax, which
 * accumulates the offsets and applies them as translationY. Group heights are measured on first
 * use and kept once nonzero.
 */
package com.ralmeto.adoosapp.helpers;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.UnitConverter;

import java.util.List;

public class Parallaxer {

    private Activity activity;
    private int clampedTranslationUp      = 0;
    private int clampedTranslationDown    = 0;
    private int mTopViewsTotalHeight      = 0;
    private int mBottomViewsTotalHeight   = 0;
    private List<View> topWipables = null;
    /**
     * How many leading views of each list count toward its hide distance; 0 means the whole list.
     */
    private int firstTopViewsToHide = 1;
    private int firstBottomViewsToHide = Integer.MAX_VALUE;
    private int parallaxSpeed = 1;
    private List<View> bottomWipables = null;

    private OnParallaxHeightsMeasuredListener onMeasuredListener;

    public Parallaxer(Activity activity,
                      @Nullable List<View> topWipables,
                      int firstTopViewsToHide,
                      @Nullable List<View> bottomWipables,
                      int firstBottomViewsToHide) {
        this.activity = activity;
        this.topWipables = topWipables;
        this.bottomWipables = bottomWipables;
        // Zero or negative counts become 0, which the height methods read as "use every view in
        // the list".
        if (firstTopViewsToHide <= 0) {
            this.firstTopViewsToHide = 0;
        } else {
            this.firstTopViewsToHide = firstTopViewsToHide;
        }
        if (firstBottomViewsToHide <= 0) {
            this.firstBottomViewsToHide = 0;
        } else {
            this.firstBottomViewsToHide = firstBottomViewsToHide;
        }

        init();
    }

    private void init() {
        if (activity != null) {
            final View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first callback, so the reset and report
                    // below run once per Parallaxer; below API 16 the older method name is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    clampedTranslationUp = 0;
                    clampedTranslationDown = 0;

                    // Measuring here, after layout, gives real heights; before layout the views
                    // report height 0, so the top total stays unmemoized.
                    if (onMeasuredListener != null)
                        onMeasuredListener.onMeasured(topViewsTotalHeight(), bottomViewsTotalHeight());
                }
            });
        }
    }


    public void parallax(int scrollY) {
        calculateViewsTranslation(scrollY);
        translateViews();
    }

    private void calculateViewsTranslation(int scrollY) {

        // Positive deltas push the top views further up and negative ones pull them back. For
        // example, with a top height of 200, an offset of 150 and a delta of 80, the sum 230
        // clamps to 200; a later delta of -250 gives -50, which clamps to 0.
        clampedTranslationUp = Math.max(0, Math.min(topViewsTotalHeight(), clampedTranslationUp + (parallaxSpeed * scrollY)));

        int maxBottomTranslation = bottomViewsTotalHeight();
        clampedTranslationDown = Math.max(0, Math.min(maxBottomTranslation, clampedTranslationDown + (parallaxSpeed * scrollY)));

        // Once the bottom group is fully pushed out, the view with id sell_tooltip is hidden;
        // nothing in this class shows it again.
        if (clampedTranslationDown == maxBottomTranslation && activity != null) {
            View v = activity.findViewById(R.id.sell_tooltip);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

    }

    private void translateViews() {
        // Top views get a negative translation, which moves them up; bottom views get a positive
        // one, which moves them down.
        int adUp = clampedTranslationUp < 0 ? 0 : -clampedTranslationUp;
        int adDown = clampedTranslationDown < 0 ? 0 : clampedTranslationDown;
        if (topWipables != null) {
            for (View v : topWipables) {
                if (v != null) {
                    v.setTranslationY(adUp);
                }
            }
        }
        if (bottomWipables != null) {
            for (View v : bottomWipables) {
                if (v != null) {
                    v.setTranslationY(adDown);
                }
            }
        }
    }


    /**
     * Returns the visible top views' heights plus their top margins.
     */
    private int topViewsTotalHeight() {
        // A zero total counts as not yet measured, so a group that measures 0 is recomputed on
        // every call.
        if (mTopViewsTotalHeight != 0) return mTopViewsTotalHeight;
        if (topWipables != null) {
            mTopViewsTotalHeight = 0;
            // With a count of 2 and four views, only the first two are summed; null entries and
            // views that are not VISIBLE add nothing.
            int limit = firstTopViewsToHide == 0 ? topWipables.size() : Math.min(firstTopViewsToHide, topWipables.size());
            try {
                for (int i = 0; i < limit; i++) {
                    if (topWipables.get(i) != null && topWipables.get(i).getVisibility() == View.VISIBLE) {
                        // Each counted view must have MarginLayoutParams, or the cast throws.
                        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) topWipables.get(i).getLayoutParams();
                        mTopViewsTotalHeight += topWipables.get(i).getHeight() + lps.topMargin;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // On an index error, the partial sum gathered so far is returned.
                return mTopViewsTotalHeight;
            }
            return mTopViewsTotalHeight;
        } else {
            return 0;
        }
    }

    /**
     * Returns the visible bottom views' heights plus their bottom margins,
     * plus an extra 30dp.
     */
    private int bottomViewsTotalHeight() {
        if (mBottomViewsTotalHeight != 0) return mBottomViewsTotalHeight;
        if (bottomWipables != null) {
            mBottomViewsTotalHeight = 0;
            int limit = firstBottomViewsToHide == 0 ? bottomWipables.size() : Math.min(firstBottomViewsToHide, bottomWipables.size());
            try {
                for (int i = 0; i < limit; i++) {
                    if (bottomWipables.get(i) != null && bottomWipables.get(i).getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) bottomWipables.get(i).getLayoutParams();
                        mBottomViewsTotalHeight += bottomWipables.get(i).getHeight() + lps.bottomMargin;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // This early return skips the extra 30dp below.
                return mBottomViewsTotalHeight;
            }

            // extra 30dp
            mBottomViewsTotalHeight = mBottomViewsTotalHeight + UnitConverter.dpToPx(30);
        }
        return mBottomViewsTotalHeight;
    }

    /**
     * Only zeroes the stored offsets; the views keep their current translationY until the next
     * parallax call applies new values.
     */
    public void resetViewsTranslation() {
        clampedTranslationDown = 0;
        clampedTranslationUp = 0;
    }

    public void setOnParallaxHeightsMeasuredListener(OnParallaxHeightsMeasuredListener onMeasuredListener) {
        this.onMeasuredListener = onMeasuredListener;
    }

    /**
     * Receives both hide distances in pixels once, after the first layout, provided it was set
     * before that layout pass.
     */
    public interface OnParallaxHeightsMeasuredListener {
        void onMeasured(int topHeight, int bottomHeight);
    }
}
