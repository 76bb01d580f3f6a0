package app.layout2;

/**
 * Assigns style properties of VIDEO elements: an inline block sized by the width and height
 * attributes, 300 by 150 pixels where an attribute is missing (the size of a video without
 * intrinsic dimensions).
 */
final class VideoStyle extends ElementStyleBase
{
    @Override
    protected final void applyElementStyle(final ViewState element, final PropertyMap2 properties)
    {
        properties.addEntry(new NamedItem("display", CssValue.INLINE_BLOCK, (byte) 0));

        if (element.getAttribute("width") != null)
        {
            ElementStyleBase.applyWidth(element, properties);
        }
        else
        {
            properties.addEntry(new NamedItem("width", new LengthValue(300.0, 6), (byte) 0));
        }

        if (element.getAttribute("height") != null)
        {
            ElementStyleBase.applyHeight(element, properties);
        }
        else
        {
            properties.addEntry(new NamedItem("height", new LengthValue(150.0, 6), (byte) 0));
        }
    }
}
