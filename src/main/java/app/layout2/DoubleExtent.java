/*
 * Holds a mutable width and height pair: add grows both by the same amount, max raises each to the
 * larger of its own and another extent's value, and copy returns a separate extent with the same
 * two values.
 */
package app.layout2;

final class DoubleExtent
{
    private double width;

    private double height;

    final void add(double value)
    {
        this.width += value;
        this.height += value;
    }

    final double getHeight()
    {
        return this.height;
    }

    final double getWidth()
    {
        return this.width;
    }

    final DoubleExtent copy()
    {
        DoubleExtent cap = new DoubleExtent();
        cap.width = this.width;
        cap.height = this.height;
        return cap;
    }

    final void max(DoubleExtent other)
    {
        this.width = Math.max(this.width, other.width);
        this.height = Math.max(this.height, other.height);
    }

    final void setHeight(double value)
    {
        this.height = value;
    }

    final void setWidth(double value)
    {
        this.width = value;
    }
}
