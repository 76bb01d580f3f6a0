/*
 * Maps the HTML attributes of a table cell, its row and its enclosing table to CSS entries in a
 * property map. applyElementStyle first puts in the cell defaults and adds entries for hidden and
 * th cells. It then adds table entries, then row entries, then the cell's own entries, working
 * from the outermost container inward. The table pass turns border, rules, bordercolor and
 * cellpadding into per-side border and padding entries. The row and cell passes share helpers for
 * alignment and background, and the cell pass also handles height, width and nowrap.
 */
package app.layout2;

import app.core.Color2;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

import java.util.Locale;

/**
 * 表格样式处理器。
 * <p>把表格单元格及其所在行、所在表格的 HTML 属性映射为 CSS 属性。</p>
 */
final class TableStyler2 extends ElementStyleBase {
    /**
     * Shared color written on all four sides for a nonzero border attribute; color entries from
     * rules or bordercolor are added after it.
     */
    private static CssValue defaultBorderColor = new ColorValue(Color2.BORDER_DEFAULT);

    /**
     * One length of 1.0 with unit code 6, used for each default padding side.
     */
    private static CssValue pixelLength = new LengthValue(1.0, 6);

    /**
     * Baseline for each cell: table-cell display, four equal paddings and inherited
     * vertical-align. A table's cellpadding adds its own padding entries later.
     */
    private static ComputedStyle tableDefaults = new ComputedStyle(new NamedItem("display", CssValue.TABLE_CELL, (byte)0),
                                                             new NamedItem("padding-top", pixelLength, (byte)0),
                                                             new NamedItem("padding-right", pixelLength, (byte)0),
                                                             new NamedItem("padding-bottom", pixelLength, (byte)0),
                                                             new NamedItem("padding-left", pixelLength, (byte)0),
                                                             new NamedItem("vertical-align", CssValue.INHERIT,
                                                                           (byte)0));

    /**
     * Positions 0 to 4 are the case labels in applyTableAttributes; a rules value not in this list
     * matches none of them.
     */
    private static final StringIndexMap2 rulesKeywords = new StringIndexMap2("none", "groups", "rows", "cols", "all");

    /**
     * Only the value 2 has an effect, in the nowrap handling of applyCellAttributes.
     */
    private int mode;

    /**
     * Creates a table styler with the given mode.
     *
     * @param mode the table styling mode
     */
    TableStyler2(int mode) { this.mode = mode; }

    /**
     * Finds the table element {@link NamedNode} that contains the given cell.
     *
     * @param context the current cell element
     *
     * @return the table {@link NamedNode}, or null if not found
     */
    private static NamedNode findTable(NamedNode context) {
        /*
         The cell's parent is a row; the table is either the row's parent
         or, when the row sits in a thead/tbody/tfoot section, that
         section's parent.
        */
        NamedNode tableSec = context.getParent();

        if (tableSec != null && "tr".equals(tableSec.getTag())) {
            tableSec = tableSec.getParent(); // table section or the table itself

            if (tableSec != null && ("thead".equals(tableSec.getTag()) || "tbody".equals(tableSec.getTag()) ||
                                     "tfoot".equals(tableSec.getTag()))) {
                tableSec = tableSec.getParent();
            }
        }// if

        // When the cell's parent is not a tr, that parent is returned only if it is itself a
        // table, for example a td placed directly in a table.
        return (tableSec != null && "table".equals(tableSec.getTag())) ? tableSec : null;
    }

    /**
     * Width is parsed once here and reused by the nowrap check below.
     */
    private void applyCellAttributes(ViewState context, PropertyMap2 propsHash) {
        AttributeMapper.applyVerticalAlign(context, propsHash);
        AttributeMapper.applyBgColor(context, propsHash);
        ElementStyleBase.applyAlignment(context, propsHash, true);
        ElementStyleBase.applyHeight(context, propsHash);

        CssValue width = CssValue.parseNumber(context.getAttribute("width"));

        if (width != null) {
            propsHash.addEntry(new NamedItem("width", width, (byte)0));
        }

        if (context.getAttribute("nowrap") != null) {
            // In mode 2, a nowrap cell whose width value has type 4 keeps normal wrapping; any
            // other nowrap cell gets white-space nowrap.
            if (mode == 2 && width != null && width.getType() == 4) {
                propsHash.addEntry(new NamedItem("white-space", CssValue.NORMAL, (byte)0));
            } else {
                propsHash.addEntry(new NamedItem("white-space", CssValue.NOWRAP, (byte)0));
            }
        }
    }

    private static void applyRowAttributes(ViewState context, PropertyMap2 propsHash) {
        NamedNode table = context.getParent();
        // Row attributes come only from a direct tr parent; the local named table holds that row,
        // and a cell outside a tr gets nothing from this pass.
        if (table != null && !"tr".equals(table.getTag())) {
            table = null;
        }

        if (table == null) {
            return;
        }

        AttributeMapper.applyVerticalAlign(table, propsHash);
        AttributeMapper.applyBgColor(table, propsHash);
        ElementStyleBase.applyAlignment(table, propsHash, true);
    }

    /**
     * Adds nothing unless findTable finds an enclosing table.
     */
    private static void applyTableAttributes(ViewState context, PropertyMap2 propsHash) {
        NamedNode event = findTable(context);

        if (event == null) {
            return;
        }

        AttributeMapper.applyBgColor(event, propsHash);

        // Every border width written here is this fixed length, whatever number border holds:
        // border="3" gives the same width as border="1".
        CssValue        bwidth = new LengthValue(1.0, 6);
        CssValue         bclr = null;
        String           rules;

        String border = event.replaceValue("border", null);

        // A missing border, or one that parses to 0, adds no entries here; any other value adds
        // inset borders in the default color on all four sides.
        if (border != null && OoxmlValues.parseNonNegativeInt(border) != 0) {
            propsHash.addEntry(new NamedItem("border-top-width", bwidth, (byte)0));
            propsHash.addEntry(new NamedItem("border-right-width", bwidth, (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-width", bwidth,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-left-width", bwidth, (byte)0));

            propsHash.addEntry(new NamedItem("border-top-color", defaultBorderColor,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-right-color", defaultBorderColor,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-color", defaultBorderColor,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-left-color", defaultBorderColor,
                                             (byte)0));

            propsHash.addEntry(new NamedItem("border-top-style",
                                             CssValue.INSET, (byte)0));
            propsHash.addEntry(new NamedItem("border-right-style",
                                             CssValue.INSET, (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-style",
                                             CssValue.INSET, (byte)0));
            propsHash.addEntry(new NamedItem("border-left-style",
                                             CssValue.INSET, (byte)0));
        }// if

        // The rules value is lower-cased before the keyword lookup.
        rules = event.replaceValue("rules", "").toLowerCase(Locale.ROOT);

        // none, groups and rows set every side's style to none; cols makes only left and right
        // solid; all makes every side solid. Each case writes the widths again, after any border
        // entries above.
        switch (rulesKeywords.indexOf(rules)) {
        case 0:
        case 1:
        case 2:
            propsHash.addEntry(new NamedItem("border-top-width", bwidth, (byte)0));
            propsHash.addEntry(new NamedItem("border-right-width", bwidth,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-width", bwidth,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-left-width", bwidth, (byte)0));
            propsHash.addEntry(new NamedItem("border-top-style", CssValue.NONE,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-right-style", CssValue.NONE,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-style",
                                             CssValue.NONE,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-left-style", CssValue.NONE,
                                             (byte)0));

            break;
        case 3:
            propsHash.addEntry(new NamedItem("border-top-width", bwidth, (byte)0));
            propsHash.addEntry(new NamedItem("border-right-width", bwidth,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-width", bwidth,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-left-width", bwidth, (byte)0));
            propsHash.addEntry(new NamedItem("border-top-style", CssValue.NONE,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-right-style", CssValue.SOLID,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-style",
                                             CssValue.NONE,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-left-style", CssValue.SOLID,
                                             (byte)0));

            break;
        case 4:
            propsHash.addEntry(new NamedItem("border-top-width", bwidth, (byte)0));
            propsHash.addEntry(new NamedItem("border-right-width", bwidth,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-width", bwidth,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-left-width", bwidth, (byte)0));
            propsHash.addEntry(new NamedItem("border-top-style", CssValue.SOLID,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-right-style", CssValue.SOLID,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-style",
                                             CssValue.SOLID,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-left-style", CssValue.SOLID,
                                             (byte)0));
        }// switch

        // bordercolor is parsed once here and used by both branches below.
        bclr = CssValue.parseColor(event.replaceValue("bordercolor", null));

        // With one of the five keywords, color entries are always written, falling back to a
        // default gray; rules="ROWS" also matches because the value was lower-cased. Without a
        // keyword, colors are added only for an explicit bordercolor, so a plain border keeps the
        // default border color.
        if ("none".equals(rules) || "groups".equals(rules) || "rows".equals(rules) ||
            "cols".equals(rules) || "all".equals(rules)) {
            if (bclr == null) {
                bclr = new ColorValue(Color2.DEFAULT_GRAY);
            }

            propsHash.addEntry(new NamedItem("border-top-color", bclr,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-right-color", bclr,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-bottom-color", bclr,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("border-left-color", bclr,
                                             (byte)0));
        } else {
            if (bclr != null) {
                propsHash.addEntry(new NamedItem("border-top-color", bclr,
                                                 (byte)0));
                propsHash.addEntry(new NamedItem("border-right-color", bclr,
                                                 (byte)0));
                propsHash.addEntry(new NamedItem("border-bottom-color", bclr,
                                                 (byte)0));
                propsHash.addEntry(new NamedItem("border-left-color", bclr,
                                                 (byte)0));
            }
        }// else

        // cellpadding gives all four padding sides one value, added after the defaults; when
        // parseInteger yields null, nothing is added.
        CssValue cellpadding = CssValue.parseInteger(event.replaceValue("cellpadding", null));

        if (cellpadding != null) {
            propsHash.addEntry(new NamedItem("padding-top", cellpadding,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("padding-right", cellpadding,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("padding-bottom", cellpadding,
                                             (byte)0));
            propsHash.addEntry(new NamedItem("padding-left", cellpadding,
                                             (byte)0));
        }// if

        // apply nowrap attribute if any
        if (context.getAttribute("nowrap") != null) {
            propsHash.addEntry(new NamedItem("white-space", CssValue.NOWRAP, (byte)0));
        }
    }

    /**
     * Always returns <code>false</code> for table cells.
     *
     * @return always <code>false</code>
     */
    @Override
    protected final boolean shouldApply() { return false; }

    /**
     * Applies table-related styles to the given property hash based on the
     * element context.
     *
     * @param e the current element context
     * @param hash   the property hash to update with table-related style entries
     */
    @Override
    protected final void applyElementStyle(ViewState e, PropertyMap2 hash) {
        // Defaults go in before any attribute, so every later entry is added on top of them.
        hash.replaceAll(tableDefaults);

        // Presence of hidden is enough, whatever its value.
        if (e.getAttribute("hidden") != null) {
            hash.addEntry(new NamedItem("visibility", CssValue.COLLAPSE, (byte)0));
        }

        // Only th cells get a font-weight entry here.
        if ("th".equals(e.getTag())) {
            hash.addEntry(new NamedItem("font-weight", CssValue.BOLD, (byte)0));
        }

        // apply <table> container attributes to all the child cells
        TableStyler2.applyTableAttributes(e, hash);
        // apply <tr> container attributes to all the child cells
        TableStyler2.applyRowAttributes(e, hash);
        // apply attributes of the current cell
        applyCellAttributes(e, hash);
    }
}
