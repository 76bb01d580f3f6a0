/*
 * computeEnd returns startHeight packed with paintState; paintState2 and endHeight are ignored.
 */
package app.layout2;

import app.core.PackedPoint;

final class LongInterpolator extends FloatNodeAligner {

    @Override
    public final long computeEnd(float paintState, float paintState2, float startHeight, long endHeight) {
        return PackedPoint.pack(startHeight, paintState);
    }
}
