/*
 * Scores how well a camera preview size fits a viewfinder, favouring sizes close to it in both
 * scale and shape, and maps any preview onto a rectangle covering the whole viewfinder.
 */
package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;

public class j_2 extends l {
    /**
     * Folds a ratio to at least 1, so 0.5 and 2 both give 2 and shrinking counts the same as
     * enlarging.
     */
    private static float e(float f) {
        return f < 1.0f ? 1.0f / f : f;
    }

    @Override
    protected float c(com.journeyapps.barcodescanner.Size preview, com.journeyapps.barcodescanner.Size viewfinder) {
        // A non-positive preview dimension scores 0, which sorts that size behind every positively
        // scored one.
        if (preview.width <= 0 || preview.height <= 0) {
            return 0.0f;
        }
        // Penalises any scaling, and an aspect ratio mismatch three times as strongly
        float scaledWidthDiff = 1.0f / e((preview.width * 1.0f) / viewfinder.width) / e((preview.height * 1.0f) / viewfinder.height);
        float reciprocalIfBelowOne = e(((preview.width * 1.0f) / preview.height) / ((viewfinder.width * 1.0f) / viewfinder.height));
        // For a 1280x720 preview and a 640x360 viewfinder both axis ratios are 2, giving 0.25, and
        // equal aspect ratios give 1, so the score is 0.25.
        return scaledWidthDiff * (1.0f / reciprocalIfBelowOne / reciprocalIfBelowOne / reciprocalIfBelowOne);
    }

    @Override
    public Rect d(com.journeyapps.barcodescanner.Size preview, com.journeyapps.barcodescanner.Size viewfinder) {
        return new Rect(0, 0, viewfinder.width, viewfinder.height);
    }
}
