/*
 * Repairs tables, rows and cells so that widths, heights and margins stay within 31680 twips and
 * rows within 63 cells. The process and validate methods each handle one node and return 0. The
 * constructor's flag bits turn on strict format checks, default-width stripping and automatic cell
 * fill. Tables whose width is changed are recorded in tables, so processCell fits each table at
 * most once. Rows carrying property 5015 are recorded in rows, and finishRows clears their deleted
 * flags. Warnings go to the workbook's exporter handler when one is set.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.MathUtil;
import app.core.StringUtils2;
import app.core.UniqueSet;

final class TableWidthCorrector {
    /**
     * Tables already marked processed. trackTable adds each one once, and processCell relies on
     * this to fit a table at most once.
     */
    private UniqueSet<DocumentContext3> tables = new UniqueSet<>();
    /**
     * Rows whose property 5015 was applied in trackRow; finishRows walks them.
     */
    private UniqueSet<LayoutNode> rows = new UniqueSet<>();
    private boolean strictFormat;
    private boolean stripEmpty;
    private boolean cellDefaults;
    private SheetCalcState context;
    /**
     * Slack used by adjustTableWidth: a table is shrunk only when it is wider than its reference
     * width by more than this amount, so small overshoots are left alone.
     */
    private static int widthTolerance = CoordinateCodec.encode(CoordinateCodec.scale(1.0d));

    TableWidthCorrector(int flags, SheetCalcState context) {
        // Flag bits: 0x800 enables strict format checks, 0x20 applies default widths to every cell
        // in processTable, and 0x100 gives an automatic fill to cells lacking attribute 3020.
        this.strictFormat = (flags & 0x800) != 0;
        this.stripEmpty = (flags & 0x20) != 0;
        this.cellDefaults = (flags & 0x100) != 0;
        this.context = context;
    }

    private EventHandler logger() {
        return this.context.workbook.getExporterValue();
    }

    private void logWarning(String text) {
        // With no exporter handler, the warning is dropped.
        if (logger() != null) {
            logger().handle(new FormatMapper(0x10000, 17, text));
        }
    }

    private static boolean isWidthUnset(ParseContext node) {
        // Only width type 2 can carry a usable width, and even for that type the values -1, 0 and
        // 4 count as unset.
        if (node.getWidthType() != 2) {
            return true;
        }
        return node.getWidthValue() == -1 || node.getWidthValue() == 0 || node.getWidthValue() == 4;
    }

    /** Holds a cell margin within 0 and 31680 twips, the limit used for row heights and widths. */
    private static void normalizeIntAttr(ShapeProps props, int attr) {
        // Example: a margin of -5 becomes 0 and one of 40000 becomes 31680; an absent attribute is
        // not added.
        if (!props.containsKey(attr)) {
            return;
        }
        props.setItem(attr, MathUtil.clamp((Integer) props.getOrDefault(attr), 0, 31680));
    }

    private void resizeTable(DocumentContext3 table, int width) {
        // Only shrinking is done. A target at or above the current width gives a ratio of at least
        // 1, and a zero current width gives an infinite or NaN ratio; in both cases nothing
        // changes. A table already marked width-resized is also left as is.
        double ratio = (double) width / table.getTableWidth();
        if (ratio < 1.0d) {
            if (table.isWidthResized()) {
                return;
            }
            logWarning("Table width exceed maximum allowed, table was resized.");
            for (LayoutNode row : table.getRows()) {
                int total = 0;
                for (PropertyElement cell : row.getStyles()) {
                    // Each cell width is scaled with half-even rounding. Example: shrinking 40000
                    // to 31680 gives a ratio of 0.792, so a 10000 cell becomes 7920.
                    cell.getProperties().setStyleH((int) DecimalMath.rint(cell.getProperties().getStyleH() * ratio));
                    total += cell.getProperties().getStyleH();
                }
                // Rounding loss goes to the row's last cell. Example: target 31680 and scaled
                // cells totalling 31678 add 2 there. A negative result leaves it unchanged.
                int shift = row.getLastCell().getProperties().getStyleH() + (width - total);
                if (shift >= 0) {
                    row.getLastCell().getProperties().setStyleH(shift);
                }
            }
        }
    }

    private static void removeNegativeAttr(ParseContext node, int attr) {
        Object obj = node.getValueFor(attr);
        // Only a negative Integer value is removed; a missing attribute, or a value of zero or
        // more, stays.
        if (obj == null || (Integer) obj >= 0) {
            return;
        }
        StringUtils2.format("Invalid value {0} of attribute {1} removed from a row.", obj, attr);
        node.removeAttribute(attr);
    }

    private void adjustTableWidth(DocumentContext3 table) {
        int width = table.getTableWidth();
        FieldResult firstRow = (FieldResult) table.getAncestorOfType(2);
        // The width of the section's text column (page width less margins), in twips.
        int maxRowWidth = (firstRow != null ? CoordinateCodec.toTwips(firstRow.getPageSetup().getContentWidth()) : 0);
        // First cap: any table wider than 31680 is shrunk to 31680 when strict format is on or the
        // text column is no wider than 31680. With no type-2 ancestor the column counts as 0, so
        // the cap applies.
        if ((strictFormat || maxRowWidth <= 31680) && width > 31680) {
            resizeTable(table, 31680);
            width = table.getTableWidth();
        }
        if (!needsLayout(table)) {
            return;
        }
        // A top-level table whose width type is not 2 is measured against its own width, so the
        // later check never shrinks it. Nested tables and type-2 widths use the text width that
        // RangeCounter reports for the table.
        int refWidth = (!table.isNested() && table.getProperties().getWidthType() != 2)
                ? width
                : RangeCounter.getTextWidth(table, RangeCounter.getSpaceEnd(table));
        // With auto width and a preferred width at least as large as the reference, the reference
        // becomes the table width capped at 31680.
        if (table.getProperties().hasAutoWidth() && table.getProperties().getPreferredWidth() >= refWidth) {
            refWidth = (width < 31680) ? width : 31680;
        }
        // Example: a table 10000 wide against a reference of 9000 is resized to 9000 when
        // widthTolerance is below 1000.
        if (width > refWidth + widthTolerance) {
            resizeTable(table, refWidth);
        }
    }

    /**
     * Checks whether the table width should be fitted to its reference width.
     */
    private static boolean needsLayout(DocumentContext3 table) {
        // Tables with no rows, and hidden tables, are never fitted. With an explicit width, a
        // table is fitted only for a preferred or percent width. A nested table is fitted when its
        // document is not a Document or is at compatibility 15 or later. Any other table is fitted
        // only with a preferred width.
        if (table.getRows().getCount() == 0) {
            return false;
        }
        if (table.isHidden()) {
            return false;
        }
        if (table.hasExplicitWidth()) {
            return table.getProperties().hasPreferredWidth() || table.getProperties().isPercentWidth();
        }
        if (table.isNested()) {
            Document owner = Casts.cast(table.getDocument(), Document.class);
            return owner == null || owner.getViewSettings().isCompatAtLeast15();
        }
        return table.getProperties().hasPreferredWidth();
    }

    /**
     * Sets attribute 4190 from the first row's width settings and removes attribute 4200.
     */
    private static void applyAutoLayout(DocumentContext3 table) {
        if (table.getFirstRow() == null) {
            return;
        }
        ParseContext data = table.getFirstRow().getData();
        if (isWidthUnset(data)) {
            return;
        }
        // -2 is written only when the first row's width value is 5 and the table belongs to a
        // Document whose view settings are below compatibility 15; every other case writes 0.
        Document doc = (data.getWidthValue() == 5)
                ? Casts.cast(table.getDocument(), Document.class)
                : null;
        table.setAttribute(4190, (doc == null || doc.getViewSettings().isCompatAtLeast15()) ? 0 : -2);
        table.removeAttribute(4200);
    }

    private boolean trackTable(DocumentContext3 table) {
        // Returns true only for a table not yet in tables; a table already there is neither marked
        // nor added again.
        if (tables.contains(table)) {
            return false;
        }
        table.markProcessed();
        tables.add(table);
        return true;
    }

    /**
     * When every cell is marked inserted (or deleted) but the row is not, copies the first cell's
     * mark to the row (14 insertion, 12 deletion). A cell's mark is that of its end: the run
     * properties of its last paragraph's mark.
     */
    private static void updateRowFlags(LayoutNode node2) {
        boolean widths = true;
        boolean heights = true;
        // Both flags start true and are and-ed over every cell, so a single unmarked cell keeps
        // the row from getting that mark.
        for (PropertyElement element : node2.getStyles()) {
            widths &= cellMark(element).hasInsertion();
            heights &= cellMark(element).hasDeletion();
        }
        if (widths && !node2.getData().hasInsertion()) {
            node2.getData().setProperty(14,
                    new CloneableNode(0,
                            cellMark(node2.getFirstCell()).getInsertion().getName(),
                            cellMark(node2.getFirstCell()).getInsertion().getValue()));
        }
        if (heights && !node2.getData().hasDeletion()) {
            node2.getData().setProperty(12,
                    new CloneableNode(1,
                            cellMark(node2.getFirstCell()).getDeletion().getName(),
                            cellMark(node2.getFirstCell()).getDeletion().getValue()));
        }
    }

    private static RunSource cellMark(PropertyElement cell) {
        // If getChild returns null, getStyleProps throws NullPointerException, so every cell is
        // expected to have a type-8 child.
        return ((StyledBox) cell.getChild(8, -1, false)).getStyleProps();
    }

    private boolean trackRow(LayoutNode node2) {
        if (!node2.getData().hasProperty(5015)) {
            return false;
        }
        // The third argument to the event hub is true when the type-5 ancestor above the row's
        // root is not a DocumentContext3.
        int index = (Integer) node2.getData().getValue(5015);
        node2
                .getDocument()
                .getEventHub()
                .applyTo(node2.getData(), index, !(node2.getRootNode().getAncestorOfType(5) instanceof DocumentContext3));
        rows.add(node2);
        return true;
    }

    static void cleanRowAttrs(LayoutNode node) {
        removeNegativeAttr(node.getData(), 5104);
        removeNegativeAttr(node.getData(), 5105);
    }

    private static void normalizeCellAttrs(PropertyElement node) {
        ShapeProps props = node.getProperties();
        // Clamps the four margin attributes to the 0 to 31680 range.
        normalizeIntAttr(props, 3090);
        normalizeIntAttr(props, 3100);
        normalizeIntAttr(props, 3070);
        normalizeIntAttr(props, 3080);
    }

    private static void normalizeRowAttrs(ParseContext data) {
        if (data.getHorizontalAnchor() == 1) {
            // A horizontal anchor of 1 drops attribute 4180, and a layout that is not fixed drops
            // five further attributes.
            data.removeAttribute(4180);
        }
        if (!data.isFixedLayout()) {
            data.removeAttribute(4160);
            data.removeAttribute(4210);
            data.removeAttribute(4220);
            data.removeAttribute(4270);
            data.removeAttribute(4280);
        }
    }

    final int processCell(PropertyElement node) {
        // When cellDefaults is set, a cell without attribute 3020 gets an automatic fill.
        if (cellDefaults && !node.getProperties().containsKey(3020)) {
            node.getProperties().setFillValue(PreferredWidth.AUTO);
        }
        node.refreshLayout();
        // When the cell width had to be defaulted, the owning table is fitted, but only the first
        // time trackTable sees that table.
        if (node.getProperties().applyDefaultWidth()) {
            logWarning("Invalid cell width, table layout updated.");
            if (trackTable(node.getParentLayoutNode().getRootNode())) {
                adjustTableWidth(node.getParentLayoutNode().getRootNode());
            }
        }
        normalizeCellAttrs(node);
        ColorSchemeResolver.resolveStyles(node);
        return 0;
    }

    final int processRow(LayoutNode node2) {
        // getPrevSibling serves as the row's first cell; a row without one is removed, and nothing
        // else runs for it.
        if (node2.getPrevSibling() == null) {
            logWarning("Empty table row was removed.");
            node2.remove();
            return 0;
        }
        PropertyElement first = node2.getPrevSibling();
        if (first.getProperties().getStyleA() == 2) {
            first.getProperties().setStyleE(1);
        }
        PropertyElement last = node2.getLastCell();
        if (last.getProperties().getStyleA() == 1) {
            last.getProperties().setStyleE(0);
        }
        updateRowFlags(node2);
        normalizeRowAttrs(node2.getData());
        if (trackRow(node2)) {
            this.context.active = true;
        }
        return 0;
    }

    final int validateRow(LayoutNode node) {
        // Example: in strict format, 64 cells throw before anything is changed, while exactly 63
        // cells pass this check but still log the warning below.
        if (strictFormat && node.getStyles().getCount() > 63) {
            throw new IllegalStateException("More than 63 cells per row is not supported for this file format.");
        }
        if (node.getData().getHeight() > 31680) {
            node.getData().setHeight(31680);
            DiagnosticLog.logError(logger(), 0, "Table row height exceed maximum allowed, corrected.");
        }
        if (node.getStyles().getCount() >= 63) {
            DiagnosticLog.logError(
                    logger(), 0, "Cell count per row must not exceed 63, document can have problem while opened in MS Word.");
        }
        ColorSchemeResolver.resolveBody(node);
        cleanRowAttrs(node);
        return 0;
    }

    final int removeEmptyTable(DocumentContext3 node) {
        if (node.getFirstRow() == null) {
            logWarning("Empty table was removed.");
            node.remove();
        }
        return 0;
    }

    final int processTable(DocumentContext3 node) {
        // A table is processed until it is marked processed (see trackTable).
        if (!node.isWidthResized()) {
            // The non-short-circuit |= lets applyDefaultWidth run on every cell, even after one
            // has reported a change. Every row then loses negative 5104 and 5105 values.
            if (stripEmpty) {
                boolean updated = false;
                for (LayoutNode row : node.getRows()) {
                    for (PropertyElement cell : row.getStyles()) {
                        updated |= cell.getProperties().applyDefaultWidth();
                    }
                }
                if (updated) {
                    trackTable(node);
                }
                for (LayoutNode row : node.getRows()) {
                    cleanRowAttrs(row);
                }
            } else if (new ColumnWidths(node).getColumnWidths().length == 0) {
                trackTable(node);
            }
            // Runs for every table not yet width-resized, in this order: grid update, width fit,
            // then the auto-layout attribute.
            node.updateGrid();
            adjustTableWidth(node);
            applyAutoLayout(node);
        }
        return 0;
    }

    final void finishRows() {
        // Does nothing when no row was tracked; otherwise each tracked row's data has its deleted
        // flags cleared.
        if (rows.getCount() == 0) {
            return;
        }
        for (LayoutNode element : rows) {
            element.getDocument();
            ShapeContainer3.clearDeletedFlags(element.getData());
        }
    }
}
