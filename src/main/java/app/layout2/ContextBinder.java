package app.layout2;

import app.core.DoubleUtil;

public final class ContextBinder {
    /** Resolves the index against the table and rounds the result; the value is not kept. */
    ContextBinder(final WeightedIndex pIndex, final DefaultStyleTable pIm) {
        // Rounds to two decimals, so 1.2345 gives 1.23.
        DoubleUtil.round(pIm.weightedProgress(pIndex), 2);
    }
}
