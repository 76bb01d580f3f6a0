package app.layout2;

/**
 * Mutable triple of width, height and depth doubles; each starts at 0.0 and changes only through
 * its setter, with no range checks.
 */
final class DoubleBox
{
    private double width;
    private double height;
    private double depth;

    public DoubleBox()
    {
    }

    final void setDepth(double value)
    {
        depth = value;
    }
    
    final double getDepth()
    {
        return depth;
    }
    
    final double getWidth()
    {
        return width;
    }
    
    final void setHeight(double value)
    {
        height = value;
    }
    
    final void setWidth(double value)
    {
        width = value;
    }
    
    final double getHeight()
    {
        return height;
    }
}
