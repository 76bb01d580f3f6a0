package app.layout2;

/**
 * Holds a shape list made with the holder; the title and timeout setters accept values but store
 * nothing.
 */
final class DataHolder
{
    private ShapeList data = new ShapeList();

    public DataHolder()
    {
    }

    public final void setTitle(String value)
    {
        // Ignored.
    }
    
    public final void setTimeout(long value)
    {
        // Ignored.
    }
    
    public final ShapeList getData()
    {
        return data;
    }

}
