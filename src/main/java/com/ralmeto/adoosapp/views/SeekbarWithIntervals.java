/*
 * Stacks a horizontal row of text labels over a seek bar inside a vertical layout. setIntervals
 * rebuilds the labels and sets the bar's range so each step matches one label, and callers read or
 * watch the value through getSeekbar.
 */
package com.ralmeto.adoosapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * A SeekBar with a row of labels above it, one per interval, spread evenly.
 */
public class SeekbarWithIntervals extends LinearLayout {
    private final LinearLayout labels;
    private final SeekBar seekBar;

    public SeekbarWithIntervals(Context context) {
        this(context, null);
    }

    public SeekbarWithIntervals(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labels = new LinearLayout(context);
        labels.setOrientation(HORIZONTAL);
        addView(labels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIntervals(List<String> intervals) {
        labels.removeAllViews();
        // One step per gap between labels: four intervals give max 3, so progress 0 to 3 picks a
        // label. An empty list gives max 0 rather than -1.
        seekBar.setMax(Math.max(0, intervals.size() - 1));
        for (int i = 0; i < intervals.size(); i++) {
            TextView label = new TextView(getContext());
            label.setText(intervals.get(i));
            // The first label hugs the start and the last the end, with the rest centred, in line
            // with the thumb at the track's ends. A single label is at the start.
            label.setGravity(i == 0 ? Gravity.START : (i == intervals.size() - 1 ? Gravity.END : Gravity.CENTER_HORIZONTAL));
            // Zero width with weight 1 gives each label an equal share of the row.
            labels.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public SeekBar getSeekbar() {
        return seekBar;
    }
}
