/*
 * Stand-in for ViewAnimator (com.github.florent37:viewanimator, not served by the registries here):
 * the builder calls the app makes (animate(view).translationX(..).interpolator(..).duration(..).start()),
 * run by one ObjectAnimator.
 */
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final View view;
    private final List<PropertyValuesHolder> values = new ArrayList<>();
    private Interpolator interpolator;
    private long duration = 3000;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator translationX(float... x) {
        values.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_X, x));
        return this;
    }

    public ViewAnimator interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator start() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(duration);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.start();
        return this;
    }
}
