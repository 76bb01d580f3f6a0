/*
 * Turns the presentational attributes of an HTML table element into CSS property entries.
 * applyElementStyle loads a fixed set of defaults. It then adds entries for align, rules, border,
 * frame, cellpadding, cellspacing, hspace, vspace, height, width, background and bordercolor, in
 * that order. Each keyword attribute is matched case-insensitively against one shared keyword
 * list. A table kind of 2 also resets font and text properties to their initial values, in both
 * apply methods.
 */
package app.layout2;

import app.core.Color2;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class TableStyleMapper extends ElementStyleBase {
    /**
     * Index order matters: LEFT to CENTER (0 to 2) serve align, NONE to ALL (3 to 7) serve rules,
     * and VOID to BORDER (8 to 16) serve frame. The switches below match on these positions.
     */
    private static final StringIndexMap2 tableKeywords = new StringIndexMap2("LEFT", "RIGHT", "CENTER", "NONE", "GROUPS", "ROWS", "COLS", "ALL", "VOID", "ABOVE", "BELOW", "HSIDES", "LHS", "RHS", "VSIDES", "BOX", "BORDER");
    /**
     * One shared length value used for all four default paddings.
     */
    private static CssValue defaultPadding = new LengthValue(1.0d, 6);
    private static CssValue defaultBorderColor = new ColorValue(Color2.DEFAULT_BORDER);
    /**
     * Defaults each table starts from: defaultPadding on all four sides, display table, and
     * border-spacing of 2 with the same unit code as the padding. It also sets separate borders
     * and defaultBorderColor on all four sides.
     */
    private static ComputedStyle cellDefaults = new ComputedStyle(new NamedItem("padding-top", defaultPadding, (byte) 0), new NamedItem("padding-right", defaultPadding, (byte) 0), new NamedItem("padding-bottom", defaultPadding, (byte) 0), new NamedItem("padding-left", defaultPadding, (byte) 0), new NamedItem("display", CssValue.TABLE, (byte) 0), new NamedItem("border-spacing", new LengthValue(2.0d, 6), (byte) 0), new NamedItem("border-collapse", CssValue.SEPARATE, (byte) 0), new NamedItem("border-top-color", defaultBorderColor, (byte) 0), new NamedItem("border-right-color", defaultBorderColor, (byte) 0), new NamedItem("border-bottom-color", defaultBorderColor, (byte) 0), new NamedItem("border-left-color", defaultBorderColor, (byte) 0));
    /**
     * Set once by the constructor; the value 2 turns on the initial-value resets in both apply
     * methods.
     */
    private int tableKind;

    TableStyleMapper(int tableKind) {
        this.tableKind = tableKind;
    }

    @Override
    protected final void applyElement(ViewState context, PropertyMap2 style) {
        if (this.tableKind == 2) {
            style.addEntry(new NamedItem("font-weight", CssValue.INITIAL, (byte) 0));
            style.addEntry(new NamedItem("font-style", CssValue.INITIAL, (byte) 0));
            style.addEntry(new NamedItem("font-variant", CssValue.INITIAL, (byte) 0));
            style.addEntry(new NamedItem("font-size", CssValue.INITIAL, (byte) 0));
        }
    }

    @Override
    protected final void applyElementStyle(ViewState context, PropertyMap2 style) {
        // Loads cellDefaults into the map before any attribute entry is added.
        style.replaceAll(cellDefaults);
        StringIndexMap2 keywords = tableKeywords;
        // The value is upper-cased with ASCII rules, so align="Center" matches CENTER (index 2)
        // and centers the table with auto left and right margins.
        String align = StringUtils2.toUpperAscii(context.getAttributeOrDefault("align", ""));
        switch (keywords.indexOf(align)) {
            case 0:
                style.addEntry(new NamedItem("float", CssValue.LEFT, (byte) 0));
                break;
            case 1:
                style.addEntry(new NamedItem("float", CssValue.RIGHT, (byte) 0));
                break;
            case 2:
                style.addEntry(new NamedItem("margin-left", CssValue.AUTO, (byte) 0));
                style.addEntry(new NamedItem("margin-right", CssValue.AUTO, (byte) 0));
                break;
        }
        // rules is read and upper-cased the same way as align.
        String rules = StringUtils2.toUpperAscii(context.getAttributeOrDefault("rules", ""));
        // Any rules keyword from NONE to ALL gives the same result: all four borders hidden,
        // collapsed and colored gray.
        switch (keywords.indexOf(rules)) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                style.addEntry(new NamedItem("border-top-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-right-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-left-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-collapse", CssValue.COLLAPSE, (byte) 0));
                // A new gray ColorValue is made on each call and shared by the four sides.
                ColorValue gray = new ColorValue(Color2.GRAY);
                style.addEntry(new NamedItem("border-top-color", gray, (byte) 0));
                style.addEntry(new NamedItem("border-right-color", gray, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-color", gray, (byte) 0));
                style.addEntry(new NamedItem("border-left-color", gray, (byte) 0));
                break;
        }
        String border = context.getAttribute("border");
        // A border that parses to a nonzero integer gives outset borders on all four sides, while
        // border="0" adds no style entries.
        if (border != null && OoxmlValues.parseNonNegativeInt(border) != 0) {
            style.addEntry(new NamedItem("border-top-style", CssValue.OUTSET, (byte) 0));
            style.addEntry(new NamedItem("border-right-style", CssValue.OUTSET, (byte) 0));
            style.addEntry(new NamedItem("border-bottom-style", CssValue.OUTSET, (byte) 0));
            style.addEntry(new NamedItem("border-left-style", CssValue.OUTSET, (byte) 0));
        }
        // Any present border attribute sets all four widths. For example, border="3" uses the
        // value from parseInteger, and a value it cannot parse falls back to a length of 1 with
        // the padding's unit code.
        if (border != null) {
            CssValue borderWidth = CssValue.parseInteger(border);
            if (borderWidth == null) {
                borderWidth = new LengthValue(1.0d, 6);
            }
            style.addEntry(new NamedItem("border-top-width", borderWidth, (byte) 0));
            style.addEntry(new NamedItem("border-right-width", borderWidth, (byte) 0));
            style.addEntry(new NamedItem("border-bottom-width", borderWidth, (byte) 0));
            style.addEntry(new NamedItem("border-left-width", borderWidth, (byte) 0));
        }
        String frame = StringUtils2.toUpperAscii(context.getAttributeOrDefault("frame", ""));
        // Frame styles are added after the border ones. So border="1" frame="above" first gets
        // four outset entries, then an outset top with hidden right, bottom and left.
        switch (keywords.indexOf(frame)) {
            case 8:
                style.addEntry(new NamedItem("border-top-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-right-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-left-style", CssValue.HIDDEN, (byte) 0));
                break;
            // ABOVE, BELOW, HSIDES, LHS, RHS and VSIDES keep outset only on the named sides (top,
            // bottom, top and bottom, left, right, left and right) and hide the rest.
            case 9:
                style.addEntry(new NamedItem("border-top-style", CssValue.OUTSET, (byte) 0));
                style.addEntry(new NamedItem("border-right-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-left-style", CssValue.HIDDEN, (byte) 0));
                break;
            case 10:
                style.addEntry(new NamedItem("border-top-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-right-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-style", CssValue.OUTSET, (byte) 0));
                style.addEntry(new NamedItem("border-left-style", CssValue.HIDDEN, (byte) 0));
                break;
            case 11:
                style.addEntry(new NamedItem("border-top-style", CssValue.OUTSET, (byte) 0));
                style.addEntry(new NamedItem("border-right-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-style", CssValue.OUTSET, (byte) 0));
                style.addEntry(new NamedItem("border-left-style", CssValue.HIDDEN, (byte) 0));
                break;
            case 12:
                style.addEntry(new NamedItem("border-top-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-right-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-left-style", CssValue.OUTSET, (byte) 0));
                break;
            case 13:
                style.addEntry(new NamedItem("border-top-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-right-style", CssValue.OUTSET, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-left-style", CssValue.HIDDEN, (byte) 0));
                break;
            case 14:
                style.addEntry(new NamedItem("border-top-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-right-style", CssValue.OUTSET, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-style", CssValue.HIDDEN, (byte) 0));
                style.addEntry(new NamedItem("border-left-style", CssValue.OUTSET, (byte) 0));
                break;
            // BOX and BORDER both give outset borders on all four sides.
            case 15:
            case 16:
                style.addEntry(new NamedItem("border-top-style", CssValue.OUTSET, (byte) 0));
                style.addEntry(new NamedItem("border-right-style", CssValue.OUTSET, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-style", CssValue.OUTSET, (byte) 0));
                style.addEntry(new NamedItem("border-left-style", CssValue.OUTSET, (byte) 0));
                break;
        }
        // Every frame keyword, VOID included, also sets all four border colors to gray.
        switch (keywords.indexOf(frame)) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                ColorValue gray2 = new ColorValue(Color2.GRAY);
                style.addEntry(new NamedItem("border-top-color", gray2, (byte) 0));
                style.addEntry(new NamedItem("border-right-color", gray2, (byte) 0));
                style.addEntry(new NamedItem("border-bottom-color", gray2, (byte) 0));
                style.addEntry(new NamedItem("border-left-color", gray2, (byte) 0));
                break;
        }
        String cellpadding = context.getAttribute("cellpadding");
        // Entries are added only when parseInteger yields a value; cellpadding="4" adds that
        // padding on all four sides after the defaults.
        CssValue cellpadding2 = CssValue.parseInteger(cellpadding);
        if (cellpadding2 != null) {
            style.addEntry(new NamedItem("padding-top", cellpadding2, (byte) 0));
            style.addEntry(new NamedItem("padding-right", cellpadding2, (byte) 0));
            style.addEntry(new NamedItem("padding-bottom", cellpadding2, (byte) 0));
            style.addEntry(new NamedItem("padding-left", cellpadding2, (byte) 0));
        }
        String cellspacing = context.getAttribute("cellspacing");
        CssValue cellspacing2 = CssValue.parseInteger(cellspacing);
        if (cellspacing2 != null) {
            // Adds the parsed cellspacing after the default border-spacing of 2.
            style.addEntry(new NamedItem("border-spacing", cellspacing2, (byte) 0));
        }
        String hspace = context.getAttribute("hspace");
        // hspace and vspace use parseNumber rather than parseInteger. They give left and right,
        // and top and bottom margins, added after any auto margins from align.
        CssValue hspace2 = CssValue.parseNumber(hspace);
        if (hspace2 != null) {
            style.addEntry(new NamedItem("margin-left", hspace2, (byte) 0));
            style.addEntry(new NamedItem("margin-right", hspace2, (byte) 0));
        }
        String vspace = context.getAttribute("vspace");
        CssValue vspace2 = CssValue.parseNumber(vspace);
        if (vspace2 != null) {
            style.addEntry(new NamedItem("margin-top", vspace2, (byte) 0));
            style.addEntry(new NamedItem("margin-bottom", vspace2, (byte) 0));
        }
        ElementStyleBase.applyHeight(context, style);
        ElementStyleBase.applyWidth(context, style);
        AttributeMapper.applyBgColor(context, style);
        String borderColor = context.getAttribute("bordercolor");
        // bordercolor is added after the gray colors from rules and frame, and only when
        // parseColor accepts the value.
        CssValue borderColorValue = CssValue.parseColor(borderColor);
        if (borderColorValue != null) {
            style.addEntry(new NamedItem("border-top-color", borderColorValue, (byte) 0));
            style.addEntry(new NamedItem("border-right-color", borderColorValue, (byte) 0));
            style.addEntry(new NamedItem("border-bottom-color", borderColorValue, (byte) 0));
            style.addEntry(new NamedItem("border-left-color", borderColorValue, (byte) 0));
        }
        // For table kind 2, line-height, white-space and text-align are also reset to initial,
        // after all attribute entries.
        if (this.tableKind == 2) {
            style.addEntry(new NamedItem("line-height", CssValue.INITIAL, (byte) 0));
            style.addEntry(new NamedItem("white-space", CssValue.INITIAL, (byte) 0));
            style.addEntry(new NamedItem("text-align", CssValue.INITIAL, (byte) 0));
        }
    }
}
