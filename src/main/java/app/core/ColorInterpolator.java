/*
 * Blends two packed colors by turning each into a three-component vector with toXyzMatrix, mixing
 * the components by weight, and packing the mixed vector back through fromXyzMatrix.
 */
package app.core;

public final class ColorInterpolator {
    private static double[] fromXyzMatrix = new double[]{3.1338561, -1.6168667, -0.4906146, -0.9787684, 1.9161415, 0.033454, 0.0719453, -0.2289914, 1.4052427};
    private static double[] toXyzMatrix = new double[]{0.4360747, 0.3850649, 0.1430804, 0.2225045, 0.7168786, 0.0606169, 0.0139322, 0.0971045, 0.7141733};

    private static Color2 fromXyz(double[] xyz) {
        return ColorMath.packColor(MathUtil.multiply(fromXyzMatrix, xyz));
    }

    public static Color2 interpolate(Color2 first, Color2 second, double weight) {
        // A weight of exactly 0 returns second and exactly 1 returns first, skipping the matrix
        // round trip.
        if (weight == 0.0) {
            return second;
        } else if (weight == 1.0) {
            return first;
        } else {
            double[] firstXyz = toVector(first);
            double[] secondXyz = toVector(second);

            for (int index = 0; index < 3; ++index) {
                // The mix overwrites secondXyz in place. For example, weight 0.25 gives 0.25 of
                // first plus 0.75 of second in each component.
                secondXyz[index] = firstXyz[index] * weight + secondXyz[index] * (1.0 - weight);
            }

            return fromXyz(secondXyz);
        }
    }

    private static double[] toVector(Color2 color) {
        return MathUtil.multiply(toXyzMatrix, ColorMath.unpackColor(color));
    }
}
