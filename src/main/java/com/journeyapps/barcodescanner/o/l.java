/*
 * Picks a camera preview size for a viewfinder. Subclasses supply a score c and a
 * preview-to-viewfinder rectangle d. a sorts the candidate list in place by descending score, and
 * b runs that sort, logs the viewfinder and the ordered list, and returns the best candidate.
 */
package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class l {

    private static final String a = l.class.getSimpleName();

    protected abstract float c(com.journeyapps.barcodescanner.Size previewSize, com.journeyapps.barcodescanner.Size viewfinderSize);

    public abstract Rect d(com.journeyapps.barcodescanner.Size previewSize, com.journeyapps.barcodescanner.Size viewfinderSize);

    /**
     * Reorders the caller's list as a side effect and needs at least one entry, since get(0)
     * throws on an empty list.
     */
    public com.journeyapps.barcodescanner.Size b(List<com.journeyapps.barcodescanner.Size> availablePreviewSizes, com.journeyapps.barcodescanner.Size viewfinderSize) {
        a(availablePreviewSizes, viewfinderSize);
        String str = a;
        Log.i(str, "Viewfinder size: " + viewfinderSize);
        Log.i(str, "Preview in order of preference: " + availablePreviewSizes);
        return availablePreviewSizes.get(0);
    }

    public List<com.journeyapps.barcodescanner.Size> a(final List<com.journeyapps.barcodescanner.Size> availablePreviewSizes, final com.journeyapps.barcodescanner.Size viewfinderSize) {
        // Without a viewfinder there is nothing to score against, so the list keeps its given
        // order and b returns its first entry.
        if (viewfinderSize == null) {
            return availablePreviewSizes;
        }
        // Highest score first
        Collections.sort(availablePreviewSizes, new Comparator<com.journeyapps.barcodescanner.Size>() {
            @Override
            public int compare(com.journeyapps.barcodescanner.Size size1, com.journeyapps.barcodescanner.Size size2) {
                // Scores are recomputed on every comparison rather than cached; Collections.sort
                // is stable, so sizes with equal scores keep their given order.
                float score1 = l.this.c(size1, viewfinderSize);
                float score2 = l.this.c(size2, viewfinderSize);
                return Float.compare(score2, score1);
            }
        });
        return availablePreviewSizes;
    }
}
