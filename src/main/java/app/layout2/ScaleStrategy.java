/*
 * Picks a scale strategy: a factor MathUtil.isZero accepts gets a no-op handler, and any other
 * factor gets a ratio constraint carrying it.
 */
package app.layout2;

import app.core.MathUtil;

abstract class ScaleStrategy {
    public abstract void apply(ShadingLimit shadingLimit, ShadingLimit shadingLimit2, DocumentContext6 documentContext6);

    public abstract boolean isEmpty();

    public static ScaleStrategy forScale(float f) {
        if (MathUtil.isZero(f)) {
            return new NoOpHandler();
        }
        return new RatioConstraint(f);
    }
}
