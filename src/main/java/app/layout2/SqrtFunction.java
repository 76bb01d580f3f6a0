/*
 * Square root of the magnitude, so -9 and 9 both give 3.
 */
package app.layout2;

final class SqrtFunction implements DoubleFunction
{
    @Override
    public final double apply(double value)
    {
        return Math.sqrt(Math.abs(value));
    }
}
