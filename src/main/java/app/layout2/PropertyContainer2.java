/*
 * Keeps a style level, frame properties and border properties on top of a ListHolder item list;
 * copy starts from a shallow clone and then replaces the two property objects and the item list
 * with copies, so the result shares none of them with the source.
 */
package app.layout2;

final class PropertyContainer2 extends ListHolder implements Cloneable
{
	PropertyContainer2()
	{
	}
	
    private Object cloneSafely()
    {
        try
        {
            return clone();
		}
		catch (CloneNotSupportedException ex)
		{
            throw new IllegalStateException(ex);
		}
    }

    final int getStyleLevel()
    {
        return styleLevel;
    }

    final void setStyleLevel(int value)
    {
        styleLevel = value;
    }

    final FlagSettings getFrameProperties()
    {
        return frameProperties;
    }

    final FormatState2 getBorderProperties()
    {
        // Border properties are created on first access, so this getter never returns null,
        // whereas getFrameProperties can.
        if (borderProperties == null)
            borderProperties = new FormatState2();
        return borderProperties;
    }

    final void setFrameProperties(FlagSettings value)
    {
        frameProperties = value;
    }

    final PropertyContainer2 copy()
    {
        // clone shares references to both property objects and the items; the lines below replace
        // each of them.
        PropertyContainer2 result = (PropertyContainer2)cloneSafely();

        if (borderProperties != null)
            result.borderProperties = borderProperties.copy();
        if (frameProperties != null)
            result.frameProperties = frameProperties.copy();

        result.setItems(copyOfItems());

        return result;
    }

    private FlagSettings frameProperties;

    private FormatState2 borderProperties;
    private int styleLevel;
}
