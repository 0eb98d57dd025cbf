/*
 * Lets an animator move a view inside a FrameLayout by writing its left and top margins instead of
 * its translation, then reapplies the shared layout params so the next layout pass places the view
 * at the new margins.
 */
package com.vallavan.lib.leto.utils;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Moves a view by its layout margins, so an ObjectAnimator on "translationX" slides it.
 */
public class MarginLayoutAnimator {
    private final View view;
    private final FrameLayout.LayoutParams layoutParams;

    public MarginLayoutAnimator(View view, FrameLayout.LayoutParams layoutParams) {
        this.view = view;
        this.layoutParams = layoutParams;
    }

    public void setTranslation(float x, float y) {
        // The int cast drops fractions, so 12.7 becomes a 12 px margin.
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        view.setLayoutParams(layoutParams);
    }

    public void setTranslationX(float x) {
        layoutParams.leftMargin = (int) x;
        view.setLayoutParams(layoutParams);
    }
}
