/*
 * Animates a view by setting its x, y and rotation directly on each frame, moving linearly with
 * interpolatedTime from the start values to the end values over 300 ms. Because the view's own
 * properties change, it keeps its final position and angle.
 */
package com.telvinor.android.externals;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Moves a view from one position to another (view coordinates), turning it between two angles. */
public class TranslationAnimation extends Animation {

    private final View view;
    private final float fromX, fromY, toX, toY;
    private final int fromDegrees, toDegrees;

    public TranslationAnimation(View view, float fromX, float fromY, float toX, float toY, int fromDegrees, int toDegrees) {
        this.view = view;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        setDuration(300);
        setFillAfter(true);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear step: with fromX 0, toX 200 and interpolatedTime 0.5, x becomes 100.
        view.setX(fromX + (toX - fromX) * interpolatedTime);
        view.setY(fromY + (toY - fromY) * interpolatedTime);
        view.setRotation(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
    }
}
