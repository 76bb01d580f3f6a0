package app.layout2;

import app.core.ChildList;

/**
 * A format override of a chart (c:fmtOvr): the shape properties that replace those of the series
 * or point with the given index, and the override's extensions.
 */
final class FormatOverride
{
    private int index;
    private FormatState2 shapeProperties;
    private ChildList<DocumentPart> extensions;

    final int getIndex()
    {
        return index;
    }

    final void setIndex(int index)
    {
        this.index = index;
    }

    /** The shape properties (c:spPr); null when the override has none. */
    final FormatState2 getShapeProperties()
    {
        return shapeProperties;
    }

    final void setShapeProperties(FormatState2 shapeProperties)
    {
        this.shapeProperties = shapeProperties;
    }

    final ChildList<DocumentPart> getExtensions()
    {
        return extensions;
    }

    final void setExtensions(ChildList<DocumentPart> extensions)
    {
        this.extensions = extensions;
    }

    /** A copy with its own shape properties and extensions. */
    final FormatOverride copy()
    {
        FormatOverride copy = new FormatOverride();
        copy.index = index;
        if (shapeProperties != null)
        {
            copy.shapeProperties = shapeProperties.copy();
        }
        if (extensions != null)
        {
            copy.extensions = ListHolder.copyItems(extensions);
        }
        return copy;
    }
}
