/*
 * Returns the absolute value of a double by negating negative inputs.
 */
package app.layout2;

final class AbsFunction implements DoubleFunction {

    @Override
    public final double apply(double n) {
        return (n < 0.0) ? (n * -1.0) : n;
    }

}
