package com.ralmeto.adoosapp.activities;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralmeto.adoosapp.R;

/**
 * Prototype screen for keyframe animations: an image moves, turns and scales through a few
 * keyframes, over and over.
 */
public class KeyframeTestActivity extends TrackedActivity {

    private ObjectAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyframe_test);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        View target = findViewById(R.id.keyframe_target);
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.5f, 180f), Keyframe.ofFloat(1f, 360f));
        PropertyValuesHolder scale = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(0.3f, 1.5f), Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder move = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.5f, -200f), Keyframe.ofFloat(1f, 0f));
        animator = ObjectAnimator.ofPropertyValuesHolder(target, rotation, scale, move);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    protected void onDestroy() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDestroy();
    }
}
