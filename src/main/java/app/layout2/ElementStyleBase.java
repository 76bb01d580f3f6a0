/*
 * Base for mappers that turn an element's HTML presentation attributes into CSS property entries.
 * The inherited applyDefaults and applyStyle hooks cast the node to ViewState and forward to
 * applyElement and applyElementStyle. applyElement is empty unless overridden, and each subclass
 * must supply applyElementStyle. The static helpers handle the width, height and align attributes.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

abstract class ElementStyleBase extends AttributeMapper
{
    private static final StringIndexMap2 alignmentValues=new StringIndexMap2("MIDDLE",
            "CENTER","ABSMIDDLE","LEFT","RIGHT","JUSTIFY");

    protected static void applyWidth(ViewState element,
            PropertyMap2 properties)
    {
        // A width that does not parse as a number adds nothing.
        CssValue parsePixelLength = CssValue.parseNumber(element
                .getAttribute("width"));
        if (parsePixelLength != null)
        {
            properties.addEntry(new NamedItem("width", parsePixelLength, (byte) 0));
        }
    }

    protected static void applyHeight(ViewState element,
            PropertyMap2 properties)
    {
        CssValue parsePixelLength = CssValue.parseNumber(element
                .getAttribute("height"));
        if (parsePixelLength != null)
        {
            properties.addEntry(new NamedItem("height", parsePixelLength, (byte) 0));
        }
    }

    protected static void applyAlignment(NamedNode node,
            PropertyMap2 properties, boolean compatMode)
    {
        // The value is upper-cased, so alignment matching ignores ASCII case; e.g. "center"
        // becomes CENTER at position 1 and gives AW_CENTER.
        String align = StringUtils2.toUpperAscii(node
                .replaceValue("align", ""));
        NamedItem item;
        int identifier = alignmentValues.indexOf(align);
        switch(identifier)
        {
            case 0:
            case 1:
            {
                item=new NamedItem("text-align",CssValue.AW_CENTER, (byte) 0);
                properties.addEntry(item);
                break;
            }
            case 2:
            {
                // ABSMIDDLE counts only in compat mode; otherwise it is dropped like an unknown
                // value.
                if (!compatMode)
                {
                    return;
                }
                item = new NamedItem("text-align", CssValue.CENTER, (byte) 0);
                properties.addEntry(item);
                break;
            }
            case 3:
            {
                item=new NamedItem("text-align",CssValue.AW_LEFT, (byte) 0);
                properties.addEntry(item);
                break;
            }
            case 4:
            {
                item=new NamedItem("text-align",CssValue.AW_RIGHT, (byte) 0);
                properties.addEntry(item);
                break;
            }
            case 5:
            {
                // JUSTIFY adds text-align through add rather than as a NamedItem with a value.
                properties.add("text-align");
                break;
            }
            default:
        }
    }

    @Override
    protected final void applyDefaults(NamedNode node,
            PropertyMap2 properties)
    {
        // Throws ClassCastException if the node is not a ViewState.
        applyElement((ViewState) node, properties);
    }

    protected void applyElement(ViewState element,
            PropertyMap2 properties)
    {
    }

    @Override
    protected final void applyStyle(NamedNode node,
            PropertyMap2 properties)
    {
        applyElementStyle((ViewState) node, properties);
    }

    protected abstract void applyElementStyle(ViewState element,
            PropertyMap2 properties);
}
