/*
 * Shifts four shape properties when an adjustment value changes, by the difference between the
 * offsets that the old and new values map to.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.MathUtil;

final class LayoutAdjuster {

    /**
     * Nothing changes for a null shape, for nearly equal values, or for a shape where isType202 is
     * false.
     */
    static void applyAdjustments(ShapeBase shape, double oldValue, double newValue) {
        if (shape == null || MathUtil.nearlyEqual(oldValue, newValue)) {
            return;
        }
        shape.getShapeType();
        if (shape.isType202()) {
            AdjustmentTable.applyOffsets(shape, oldValue, newValue);
        }
    }

    private static final class AdjustmentTable {
        private static int[] zeros;
        private static int[] defaults;

        /**
         * NaN maps to zeros and values up to 2 map to defaults; above 2, each started step of 1.5
         * adds 19050 to all four entries. For example, 4.0 gives 2.0 / 1.5 truncated to 1, plus 1
         * for the remainder, so 38100 is added: 57150, 57150, 66675, 57150.
         */
        private static int[] computeOffsets(double adjustment) {
            if (MathUtil.isNaNValue(adjustment)) {
                return zeros;
            } else if (adjustment < 2.0 || MathUtil.nearlyEqual(adjustment, 2.0)) {
                return defaults;
            } else {
                double adj = adjustment - 2.0;
                int factor = 19050;
                int initialInteger = (int) DecimalMath.truncate(adj / 1.5);
                int frac = 0;
                if (!MathUtil.nearlyEqual(adj % 1.5, 0.0)) {
                    frac = 1;
                }
                int extra = (initialInteger + frac) * factor;
                int[] arr = new int[4];
                arr[0] = defaults[0] + extra;
                arr[1] = defaults[1] + extra;
                arr[2] = defaults[2] + extra;
                arr[3] = defaults[3] + extra;
                return arr;
            }
        }

        static void applyOffsets(ShapeBase shape, double oldValue, double newValue) {
            if (shape != null) {
                shape.isType202();
            }
            int[] offsetsNew = computeOffsets(newValue);
            int[] offsetsOld = computeOffsets(oldValue);
            // Properties 4143 to 4146 pair with offset indexes 0 to 3 and must hold Integer
            // values. A negative result becomes the new offset when that offset is positive, and 0
            // otherwise.
            for (int prop = 4143; prop <= 4146; prop++) {
                int currentVal = (Integer) shape.getProperty(prop);
                int adj = prop - 4143;
                int newVal = currentVal + (offsetsNew[adj] - offsetsOld[adj]);
                if (newVal < 0 && offsetsNew[adj] > 0) {
                    newVal = offsetsNew[adj];
                }
                if (newVal < 0) {
                    newVal = 0;
                }
                shape.setProperty(prop, newVal);
            }
        }

        static {
            zeros = new int[] { 0, 0, 0, 0 };
            defaults = new int[] { 19050, 19050, 28575, 19050 };
        }
    }

}
