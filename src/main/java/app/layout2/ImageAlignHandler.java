/*
 * Turns presentational attributes into CSS entries. align becomes a float for LEFT or RIGHT and a
 * vertical-align for the other known keywords. Height and width go through the base class, and
 * hspace and vspace become equal margins on both opposite sides.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

/**
 * Maps the align, hspace and vspace attributes of an element to CSS properties.
 */
final class ImageAlignHandler extends ElementStyleBase {

    /**
     * A keyword's position here is the index the STYLE_ALIGN_ constants below match, so the two
     * must change together.
     */
    private static final StringIndexMap2 ALIGN_VALUES = new StringIndexMap2("LEFT", "RIGHT", "TOP", "BASELINE", "TEXTTOP", "CENTER",
            "MIDDLE", "ABSMIDDLE", "ABSCENTER", "BOTTOM");

    @Override
    protected final void applyElementStyle(final ViewState element, final PropertyMap2 properties) {
        NamedItem item;

        // Matching ignores ASCII case through upper-casing; a value not in the list matches no
        // case and adds no alignment entry.
        switch (ALIGN_VALUES.indexOf(StringUtils2.toUpperAscii(element.getAttributeOrDefault("align", "")))) {
        case STYLE_ALIGN_LEFT:
            item = new NamedItem("float", CssValue.LEFT, (byte) 0);
            properties.addEntry(item);
            break;
        case STYLE_ALIGN_RIGHT:
            item = new NamedItem("float", CssValue.RIGHT, (byte) 0);
            properties.addEntry(item);
            break;
        // MIDDLE, CENTER, ABSMIDDLE and ABSCENTER all give middle.
        case STYLE_ALIGN_MIDDLE:
        case STYLE_ALIGN_CENTER:
        case STYLE_ALIGN_CENTER_ALTERNATE:
        case STYLE_ALIGN_ABSCENTER:
            item = new NamedItem("vertical-align", CssValue.MIDDLE, (byte) 0);
            properties.addEntry(item);
            break;
        case STYLE_ALIGN_BASELINE:
            item = new NamedItem("vertical-align", CssValue.BASELINE, (byte) 0);
            properties.addEntry(item);
            break;
        case STYLE_ALIGN_BOTTOM:
            item = new NamedItem("vertical-align", CssValue.BOTTOM, (byte) 0);
            properties.addEntry(item);
            break;
        case STYLE_ALIGN_TEXT_TOP:
            item = new NamedItem("vertical-align", CssValue.TEXT_TOP, (byte) 0);
            properties.addEntry(item);
            break;
        case STYLE_ALIGN_TOP:
            item = new NamedItem("vertical-align", CssValue.TOP, (byte) 0);
            properties.addEntry(item);
            break;
        }

        // Apply the height and width attributes.
        ElementStyleBase.applyHeight(element, properties);
        ElementStyleBase.applyWidth(element, properties);
        
        // Apply hspace and vspace to the margins.
        CssValue value = CssValue.parseNumber(element.getAttribute("hspace"));

        // An unparsable or absent hspace adds nothing; otherwise one value sets both sides, so
        // hspace=5 gives margin-left and margin-right of 5.
        if (value != null) {
            properties.addEntry(new NamedItem("margin-left", value, (byte) 0));
            properties.addEntry(new NamedItem("margin-right", value, (byte) 0));
        }

        value = CssValue.parseNumber(element.getAttribute("vspace"));

        // vspace works like hspace but sets margin-top and margin-bottom.
        if (value != null) {
            properties.addEntry(new NamedItem("margin-top", value, (byte) 0));
            properties.addEntry(new NamedItem("margin-bottom", value, (byte) 0));
        }
    }

    /**
     * These indices mirror ALIGN_VALUES; for instance 7 is ABSMIDDLE.
     */
    private static final int STYLE_ALIGN_LEFT=0;
    
    private static final int STYLE_ALIGN_RIGHT=1;
    
    private static final int STYLE_ALIGN_TOP=2;
    
    private static final int STYLE_ALIGN_BASELINE=3;
    
    private static final int STYLE_ALIGN_TEXT_TOP=4;
    
    private static final int STYLE_ALIGN_CENTER=5;
    
    private static final int STYLE_ALIGN_MIDDLE=6;
    
    private static final int STYLE_ALIGN_CENTER_ALTERNATE=7;
    
    private static final int STYLE_ALIGN_ABSCENTER=8;
    
    private static final int STYLE_ALIGN_BOTTOM=9;
}
