/*
 * Lays out one spreadsheet cell for rendering: it resolves the cell's style, merged-region
 * borders, displayed value, conditional-format images, hyperlink and text overflow, all against a
 * shared SliceLayout that holds per-row lists. Those lists (regions, hyperlinks, anchors, notes)
 * are consumed from the front as cells are laid out left to right, so cells must be built in
 * column order. layoutCell runs the steps in a fixed order because later steps read fields set by
 * earlier ones: width and renderedText from computeValue feed decorations and overflow
 * measurement. Afterwards, fitToCell and canMergeWith let the caller drop hidden cells, spill text
 * into neighbours, or merge adjacent cells that share a border.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One laid-out cell; its fields are filled by the constructor and layoutCell, then read by the
 * caller through the package-level methods.
 */
class CellLayout
{
    /**
     * Shared per-row context; every lookup of sheet, renderer, measurer and the consumable lists
     * goes through it.
     */
    private SliceLayout sheetContext = null;

    /**
     * Shared marker stored in the border cache for a style pair that can share a border but has no
     * border of its own; it is compared by identity, never by value.
     */
    private static BorderLine EMPTY_BORDER;

    Cell cell;

    int row;

    int column;

    /**
     * Number of columns covered, 1 unless an end column or a merged region widens it.
     */
    int colSpan = 1;

    int rowSpan = 1;

    /**
     * Row span after hidden rows are subtracted by fitToCell; starts equal to the default span.
     */
    int savedR = 1;

    /**
     * Column span after hidden columns are subtracted by fitToCell when hidden columns are
     * dropped.
     */
    int savedC = 1;

    /**
     * -1 means no explicit style was given, which makes layoutCell call resolveStyle.
     */
    int styleIndex = -1;

    CellStyle2 cellStyle = null;

    ColorRef mergedRegion;

    Hyperlink2 hyperlink = null;

    CellNode region;

    boolean hasHyperlink;

    /**
     * Set when the style builder could not fully resolve the style; it relaxes the same-format
     * check in tryAdoptBorder.
     */
    boolean unresolved = false;

    /**
     * Positioned images (data bars, icons, anchored items) drawn over this cell; stays null until
     * the first one is added.
     */
    ArrayList decorations = null;

    /**
     * Border adopted from a merged region or a neighbour; set only when it differs from the cell's
     * own border.
     */
    BorderLine topBorder = null;

    BorderLine bottomBorder = null;

    boolean styleApplied;

    int indent;

    String note = null;

    String address;

    String annotation;

    /**
     * Kind code chosen by computeValue; 3 is the default and is kept for empty values.
     */
    int valueType = 3;

    String formula;

    String displayText;

    String renderedText;

    ArrayList textRuns;

    /**
     * Width of the measured text: the sum of run widths for rich text, or the widest line for
     * multi-line text.
     */
    int textWidth;

    /**
     * Negative means not computed yet; getInnerWidth fills it once.
     */
    private double cachedWidth = -1;

    /**
     * Negative means not computed yet; getPaddedWidth fills it once.
     */
    private double cachedPaddedWidth = -1;

    int width;

    boolean plainIcons;

    /**
     * Set on a following cell when text from an earlier cell is spread over it.
     */
    boolean spilled;

    /**
     * Set when the text is cut to the available width or cannot overflow to the left.
     */
    boolean clipped;

    int hiddenCount;

    /**
     * Text left over after renderedText was cut to fit; null if nothing was cut.
     */
    String remainder;

    /**
     * Runs moved out of textRuns by splitRuns because they lie past the usable width.
     */
    ArrayList overflowRuns;

    /**
     * Shift applied to centred text that is wider than the cell.
     */
    int centerOffset;

    /**
     * Captures position and starting style and takes the cell's note and existing name. Example
     * span: column 2 with endCol 4 gives colSpan 3; endCol -1 keeps colSpan 1.
     */
    CellLayout(
        SliceLayout sheetContext, Cell cell, int row, int column, int styleIdx,
        int endCol)
    {
        this.sheetContext = sheetContext;
        this.cell = cell;
        this.row = row;
        this.column = column;
        Sheet sheet = sheetContext.renderer.getSheet();
        cellStyle = sheet.getWorkbook().getStyles().get(styleIdx);
        styleIndex = styleIdx;
        // The note key combines sheet name, column and row joined by '#'; the entry is removed
        // after the lookup, so each note is attached at most once.
        if(sheetContext.renderer.context.cellNotes.size() > 0)
        {
            String sheetName = sheet.getName();
            String k = sheetName + "#" + column + "#" + row;
            note = (String)sheetContext.renderer.context.cellNotes.get(k);
            sheetContext.renderer.context.cellNotes.remove(k);
        }
        address = CellReferences.format(this.row, this.column);
        if(sheetContext.renderer.existingNames != null)
        {
            annotation = (String)sheetContext.renderer.existingNames.
                get(address);
        }
        if(endCol != -1)
        {
            colSpan = (endCol - column) + 1;
        }
        valueType = 3;
    }

    /**
     * Only the first merged region in the shared list is tested, and only against this cell's
     * column.
     */
    private void applyMergedRegion()
    {
        ArrayList ranges = sheetContext.mergedRegions;
        if(ranges != null)
        {
            ColorRef r = (ColorRef)ranges.get(0);
            if(column >= r.range.startColumn &&
                column <= r.range.endColumn)
            {
                mergedRegion = r;
            }
        }
    }

    /**
     * Picks the style from the row reference when it carries one, else from the column's style.
     * Column indexes -1 and 15 return early and leave the constructor's style in place.
     */
    private void resolveStyle()
    {
        CellStyle2 style;
        CellRef cellRef = sheetContext.cellRef;
        if((cellRef != null) && (cellRef.getStyleIndex() != -1))
        {
            styleIndex = cellRef.getStyleIndex();
            style = cellRef.getStyle();
        }
        else
        {
            int idx = sheetContext.renderer.getSheet().getCells().columnStyles.get(column);
            if(idx == -1 || idx == 15)
            {
                return;
            }
            styleIndex = idx;
            Workbook2 model = sheetContext.renderer.getSheet().model;
            StylePool styles = model.getStyles();
            style = styles.get(idx);
        }
        cellStyle = style;
    }

    /**
     * Rebuilds cellStyle through CellStyleBuilder, from the cell when there is one or else from
     * the row (record or index) plus column. It returns the builder's conditional-style map, which
     * layoutCell passes to addConditionalDecorations when it is not null.
     */
    private HashMap buildStyleMap()
    {
        Sheet sheet = sheetContext.renderer.getSheet();
        CellStyleBuilder sb = new CellStyleBuilder(sheet.getCells());
        if(cell != null)
        {
            sb.setCell(cell);
        }
        else
        {
            CellRef cellRef = sheetContext.cellRef;
            if(cellRef != null)
            {
                sb.setRow(cellRef.rowRecord);
            }
            else
            {
                sb.setRowIndex(row);
            }
            sb.setColumn(column);
        }
        // This overwrites any style chosen earlier by the constructor or resolveStyle.
        Cell.resolveStyle(sb, true);
        cellStyle = sb.style;
        if(!sb.resolved)
        {
            unresolved = true;
        }
        HashMap styleMap = sb.conditionalStyles;
        return styleMap;
    }

    /**
     * Fills width, indent, displayText, renderedText and valueType from the cell's value. Raw
     * types 1 and 6 become kind 4, 2 becomes kind 0 with TRUE/FALSE, 3 becomes kind 2 with an
     * error name, and any other type becomes kind 5 with text.
     */
    private void computeValue()
    {
        SheetRenderer renderer = sheetContext.renderer;
        // width must be set before formatText runs, because the fitter's limit is derived from it.
        width = renderer.columnOffset(
            column, (column + colSpan) - 1);
        indent = sheetContext.measurer.measureRepeated(cellStyle);
        Cell dr = cell;
        // When the region has a following node, the value shown is read from the first cell of
        // that node's range rather than from this cell.
        if(region != null && region.next != null)
        {
            CellFactory cells = renderer.getSheet().getCells();
            CellRange r = region.next.cell;
            dr = cells.getCell(r.firstRow,
                r.firstColumn);
        }
        if(dr == null)
        {
            return;
        }
        int rawDrType = dr.value.type;
        // Raw type 5 wraps an array value: the formula text is kept only when formula export is
        // enabled, and the inner value's type drives the switch below.
        if(rawDrType == 5)
        {
            if(renderer.context.options.isExportFormulas())
            {
                formula = dr.getFormula();
            }
            rawDrType = ((ArrayValue2)dr.value.value).type;
        }
        if(rawDrType == 0)
        {
            valueType = 3;
            return;
        }
        String text;
        switch(rawDrType)
        {
            case 1:
                valueType = 4;
                displayText = dr.value.format(true,
                    dr.grid.getWorkbook().getSettings().getLocale());
                text = formatText(dr);
                break;
            case 2:
                valueType = 0;
                displayText = dr.getBoolean() ? "TRUE" : "FALSE";
                text = displayText;
                break;
            case 3:
                valueType = 2;
                displayText = "#VALUE!";
                renderedText = "#VALUE!";
                // Without an error object the placeholder text from the two lines above stays in
                // place.
                if(dr.getError() == null)
                {
                    return;
                }
                text = dr.value.errorName();
                displayText = text;
                break;
            case 6:
                valueType = 4;
                displayText = dr.value.format(true,
                    dr.grid.getWorkbook().getSettings().getLocale());
                text = formatText(dr);
                break;
            default:
                valueType = 5;
                displayText = dr.getText();
                // Rich text keeps its runs and skips formatText, so no number format or '#'
                // filling is applied to it.
                if(dr.isRichText())
                {
                    textRuns = dr.getRuns();
                    renderedText = displayText;
                    return;
                }
                text = formatText(dr);
                break;
        }
        renderedText = text;
    }

    /**
     * Computes textWidth only for text values (kind 5) of an actual cell whose style does not
     * shrink to fit; other cells keep textWidth at 0.
     */
    private void measureOverflow()
    {
        if(cell == null)
        {
            return;
        }
        if(valueType != 5)
        {
            return;
        }
        if(cellStyle.isShrinkToFit())
        {
            return;
        }
        TextMeasurer measurer = sheetContext.measurer;
        if(cell.isRichText())
        {
            ArrayList runs = cell.getRuns();
            for(int i = 0; i < runs.size(); i++)
            {
                TextRun2 run = (TextRun2)runs.get(i);
                // Each run's measured width is stored in its index field; splitRuns later sums
                // these values.
                run.index = measurer.textWidth(
                    run.style, run.text);
                textWidth += run.index;
            }
        }
        else
        {
            if(StringUtil.isEmpty(renderedText))
            {
                return;
            }
            // For multi-line text the widest line counts: lines of 40, 75 and 20 give a textWidth
            // of 75.
            if(renderedText.indexOf("\n") != -1)
            {
                String[] lines = StringUtil.split(renderedText, '\n');

                for(int i = 0; i < lines.length; i++)
                {
                    int w = measurer.measureCell(cellStyle, lines[i]);

                    if(w > textWidth)
                    {
                        textWidth = w;
                    }
                }
            }
            else
            {
                textWidth = measurer.measureCell(cellStyle, renderedText);
            }
        }
    }

    /**
     * Walks the shared region list from the front: regions ending left of this column are
     * discarded, and a region starting right of it stops the walk. The first region covering the
     * column becomes this cell's region and is removed after processing. For the region's anchor
     * cell it finds border index 2 along the last column and border index 8 along the last row,
     * and records them when they differ from the cell's own.
     */
    private void resolveRegionBorders()
    {
        SliceLayout ctx = sheetContext;
        ArrayList allRegions = ctx.regions;
        Sheet sheet = ctx.renderer.getSheet();

        while(allRegions.size() > 0)
        {
            CellNode node = (CellNode)allRegions.get(0);
            CellRange data = node.cell;

            if(column < data.firstColumn)
            {
                break;
            }

            if(column > data.lastColumn)
            {
                allRegions.remove(0);

                continue;
            }

            region = node;
            colSpan = (data.lastColumn - data.firstColumn) + 1;
            BorderLine bl = null;
            boolean h = false;

            // Span and border work happens only for the cell that matches the region; other
            // covered cells only get the region and colSpan.
            if(isInRange())
            {
                CellFactory cells = sheet.getCells();
                rowSpan = ((data.lastRow - data.firstRow) + 1);
                colSpan = (data.lastColumn - data.firstColumn) + 1;

                // A block larger than one row and one column that has a visible border index 8 of
                // its own sets h, so a bottom line of style 0 is written later if none is found
                // along the last row.
                if((rowSpan > 1) &&
                    (colSpan > 1))
                {
                    bl = cellStyle.peekBorders() == null ? null :
                        cellStyle.getBorders().get(8);

                    if((bl != null) && (bl.getLineStyle() != 0))
                    {
                        h = true;
                    }
                }

                // cindex tracks the position in the row-reference list for findCellRef; idx keeps
                // the field row because the loop variable below shadows it.
                int cindex = ctx.cellIndex;
                int idx = row;
                BorderLine top = null;

                // The last column of the region must show a right border on every row
                for(int row = data.firstRow; row <= data.lastRow;
                    row++)
                {
                    CellStyle2 style;

                    if((row == idx) && (data.lastColumn == column))
                    {
                        style = cellStyle;
                    }
                    else
                    {
                        CellRef ref;

                        if(row == idx)
                        {
                            ref = ctx.cellRef;
                        }
                        else
                        {
                            ref = ctx.findCellRef(cindex, row);
                        }

                        // The position advances for each row other than this one that has a
                        // reference, so the next lookup starts after it.
                        if((row != this.row) && (ref != null) &&
                            (cindex != -1))
                        {
                            cindex++;
                        }

                        style = cells.resolveStyle(ref, row, data.lastColumn,
                            false);
                    }
                    // A single row without a visible border index 2 in the last column cancels the
                    // adopted top border; otherwise the first row's border is the one used.
                    if(!hasVisibleFill(style, 2))
                    {
                        top = null;

                        break;
                    }

                    if(top == null)
                    {
                        top = style.getBorders().get(2);
                    }
                }

                CellRef rf = data.lastRow == data.firstRow ?
                    ctx.cellRef : ctx.findCellRef(cindex, data.lastRow);

                boolean c = true;
                CellRef rf2 = null;
                BorderLine bottom = null;

                // Scans the last row from right to left. The first visible border index 8 is kept,
                // and the scan stops at a cell lacking it unless the cell in the row below shows a
                // visible border index 4.
                for(int col = data.lastColumn; col >= data.firstColumn;
                    col--)
                {
                    CellStyle2 style;

                    if((col == column) && (data.lastRow == idx))
                    {
                        style = cellStyle;
                    }
                    else
                    {
                        style = cells.resolveStyle(rf,
                            data.lastRow, col, false);
                    }

                    if(hasVisibleFill(style, 8))
                    {
                        if(bottom == null)
                        {
                            bottom = style.getBorders().get(8);
                        }
                    }
                    else
                    {
                        if(bottom == null)
                        {
                            break;
                        }

                        // The reference for the row below the region is looked up once, on the
                        // first cell without the border.
                        if(c)
                        {
                            rf2 = ctx.findCellRef(cindex,
                                (data.lastRow + 1));
                            c = false;
                        }

                        if(!hasVisibleFill(
                            cells.resolveStyle(rf2,
                            (data.lastRow + 1), col, false), 4))
                        {
                            break;
                        }
                    }
                }

                if((top != null) && (top.getLineStyle() != 0))
                {
                    BorderLine l = cellStyle.peekBorders() == null ? null :
                        cellStyle.getBorders().get(2);

                    // The region border is adopted only when the cell's own border index 2 is
                    // missing or differs, so an identical border is not written twice.
                    if((l == null) || ((l != top) && (!l.equals(top))))
                    {
                        topBorder = top;
                    }
                }

                // This line is a copy of the cell's own borders reduced to line style 0, stored as
                // the bottom border.
                if(h && (bottom == null))
                {
                    bottomBorder = new BorderLine(cellStyle.peekBorders(), 8);
                    bottomBorder.setLineStyle(0);
                }
                else
                {
                    if((bottom != null) && (bottom.getLineStyle() != 0))
                    {
                        BorderLine l = cellStyle.peekBorders() == null ? null :
                            cellStyle.getBorders().get(8);

                        if((l == null) || ((l != bottom) && (!l.equals(bottom))))
                        {
                            bottomBorder = bottom;
                        }
                    }
                }
            }

            allRegions.remove(0);

            break;
        }
    }

    /**
     * Text may spread into neighbours only when shrink-to-fit is off, rotation is 0, the alignment
     * is not code 1821, and wrap text is paired with alignment code 1286.
     */
    private boolean canSpill()
    {
        if(cellStyle.isShrinkToFit())
        {
            return false;
        }

        if(cellStyle.getHorizontalAlignment() == 1821)
        {
            return false;
        }

        if(cellStyle.isWrapText())
        {
            if(cellStyle.getHorizontalAlignment() != 1286)
            {
                return false;
            }
        }

        if(cellStyle.getRotation() != 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Adds up the point sizes from the slice's start row across rowSpan rows; getInnerWidth and
     * getPaddedWidth build on this sum.
     */
    private double baseWidth()
    {
        SliceLayout ctx = sheetContext;
        int endRow = (ctx.startRow + rowSpan) - 1;
        return ctx.renderer.getSheet().getCells().getRows().heights.sumPoints(
            ctx.startRow, endRow);
    }

    /**
     * Sums the widths for the line styles of border indexes 4 and 8.
     */
    private int marginWidth()
    {
        Row3 row = cellStyle.getBorders();
        int left = row.getBorder(4).getLineStyle();
        int right = row.getBorder(8).getLineStyle();

        return CharUtils.borderWidth(left) +
            CharUtils.borderWidth(right);
    }

    /**
     * Formats the value to fit the cell width less the indent. When an indent level or number
     * format is set, one digit width is reserved. Numbers whose result still exceeds the width
     * become a row of '#': with w 50 and a '#' 7 wide, 50 / (7 + 0.5) = 6.67 gives 6 characters.
     */
    private String formatText(Cell cell)
    {
        String s = null;
        int offset = width - indent;
        int hAlign = cellStyle.getIndent();
        boolean b = hAlign != 0 ||
            !StringUtil.isEmpty(cellStyle.getNumberFormat());
        float w = offset;

        if(b)
        {
            w -= sheetContext.measurer.digitWidth(
                cellStyle.getFont());
        }

        // With no positive room left the cell's plain text is returned without formatting.
        if(w > 0f)
        {
            FormatContext2 ctx = sheetContext.renderer.context.
                getFormatContext();
            TextFitter fitter = (TextFitter)ctx.getFitter();
            // The fitter is shared through the format context, so its limit and active style index
            // are set again on every call.
            fitter.setMaxWidth(w);
            fitter.setActiveIndex(styleIndex);
            CellValue3 vn = cell.value.toCellValue();
            FormattedValue fv = Cell.formatValue(vn, ctx,
                cellStyle, cell.grid);
            s = Cell.render(fv, fitter,
                cellStyle, false);

            if(b && !cellStyle.isShrinkToFit())
            {
                // Numbers that do not fit are shown as a row of '#'
                if(((vn.type != 4) || (fv.isNumeric())) &&
                    (sheetContext.measurer.measureCell(
                    cellStyle, s) > offset))
                {
                    int numDecChars = (int)(w /
                        (sheetContext.measurer.measureCell(
                        cellStyle, "#") + 0.5F));
                    StringBuilder sb = new StringBuilder(
                        numDecChars + 1);

                    for(int i = 0; i < numDecChars; i++)
                    {
                        sb.append('#');
                    }

                    s = BuilderResults.asString(
                        sb);
                }
            }
        }
        else
        {
            s = cell.getText();
        }

        // Rotation 255 stacks characters vertically by putting a carriage return between them.
        if(cellStyle.getRotation() == 255)
        {
            s = insertCarriageReturns(s);
        }

        return s;
    }

    /**
     * Renders the renderer's image for bounds. createPath returns the buffer followed by its width
     * and height, and the width and height are written into dimensions. The result is either data
     * encoded inline, when embedding is enabled, or the URL of a resource file named from cfrKey.
     * It returns null when no image is produced.
     */
    private String loadIconImage(BaseRenderer2 cfr,
        Rect3 bounds, String cfrKey, int[] dimensions)
    {
        ArrayList imgList = cfr.createPath(bounds);

        if(imgList == null)
        {
            return null;
        }

        ByteBuffer2 buff = (ByteBuffer2)imgList.get(0);

        if(buff == null)
        {
            return null;
        }

        dimensions[0] = (Integer)imgList.get(1);
        dimensions[1] = (Integer)imgList.get(2);
        // The buffer is rewound so the whole image is copied out.
        buff.seek(0, 0);
        RenderContext ctx = sheetContext.renderer.context;
        String imgUrl;

        if(ctx.options.isEmbedImages())
        {
            imgUrl = AngleMath.encode(
                buff.getBuffer(), 0, (int)buff.getLength());
        }
        else
        {
            HyperlinkInfo li = new HyperlinkInfo();
            li.binary = true;
            li.name = ctx.
                createResourceName(cfrKey);
            ctx.resources.open(li);
            imgUrl = ctx.getResourceUrl(li);
            li.stream.write(buff.getBuffer(), 0,
            (int)buff.getLength());
            ctx.resources.close(li);
        }

        return imgUrl;
    }

    /**
     * Scans every value range of the data bar's formatting for its largest and smallest values.
     * The pair [max, min] is returned only when some value is negative and the minimum type is not
     * 2; otherwise null, so the bar is not shifted.
     */
    private ArrayList dataBarExtremes(DataBarRule ctx)
    {
        IntervalList cfValues = ctx.dataBar.condition.formatting.ranges;
        int valCount = cfValues.size();
        CellFactory cells = ctx.dataBar.condition.formatting.sheet.getCells();
        ExtentCollector extentsCollector = new ExtentCollector();

        for(int i = 0; i < valCount; i++)
        {
            cells.visitValues(cfValues.get(i),
                extentsCollector, false, false);
        }

        if((extentsCollector.minValue < 0) &&
            (ctx.dataBar.getMinType() != 2))
        {
            ArrayList extremes = new ArrayList();
            ListUtil.add(
                extremes, extentsCollector.maxValue);
            ListUtil.add(
                extremes, extentsCollector.minValue);

            return extremes;
        }

        return null;
    }

    /**
     * Adds one data-bar or icon image as a positioned item; an empty image URL adds nothing. Icons
     * are cached by key across cells, while data-bar images are keyed per sheet, row and column
     * and are always rendered again.
     */
    private void addDecoration(Rect3 bounds,
        BaseRenderer2 cfr, int order)
    {
        RenderContext ctx = sheetContext.renderer.context;
        Node icsRenderer = ObjectLookup.castOrNull(
            cfr, Node.class);
        DataBarRule cdbr = ObjectLookup.castOrNull(
            cfr, DataBarRule.class);
        // The default 21 x 21 size is replaced by the image's reported size in loadIconImage.
        int[] decRect = new int[] { 21, 21 };
        String cfrKey;
        int top = 0;
        String imgUrl = null;

        if(icsRenderer != null)
        {
            cfrKey = CharUtils.iconKey(
                icsRenderer) + ".png";
            imgUrl = (String)ctx.imageCache.get(cfrKey);

            if(imgUrl == null)
            {
                imgUrl = loadIconImage(icsRenderer, bounds, cfrKey,
                        decRect);
                if(imgUrl != null)
                {
                    ctx.imageCache.put(cfrKey, imgUrl);
                }
            }

            // Icons are then sized square from the font size, at least 8, scaled to the current
            // DPI.
            double d = cellStyle.getFont().getSize();
            int px = UnitConverter2.scaleToDpi(
                    (d < 8D) ? 8D : d, UnitConverter2.getDpi());
            decRect[0] = px;
            decRect[1] = px;
        }
        else
        {
            if(cdbr != null)
            {
                cfrKey = "DataBar_" + Cell.cellKey(
                        sheetContext.renderer.getSheet().getIndex(), row, column) +
                        ".png";
                imgUrl = loadIconImage(cdbr, bounds, cfrKey, decRect);
            }
        }

        if(StringUtil.isEmpty(imgUrl))
        {
            return;
        }

        int width = decRect[0];
        int height = decRect[1];
        int left = 0;

        if(icsRenderer != null)
        {
            // Vertically centres the icon: an inner width of 15 gives 15 * 4 / 3 = 20, and with
            // height 16 the top is (20 - 16) / 2 = 2.
            top = (int)(((getInnerWidth() * 4D) / 3D - height) / 2D);

            // Icons are moved horizontally only when no value text is shown beside them.
            if(plainIcons)
            {
                if(cellStyle.getHorizontalAlignment() == 1802)
                {
                    left += (int)((bounds.getWidth() - width) / 2F);
                }
                else if(cellStyle.getHorizontalAlignment() == 259)
                {
                    left += (int)(bounds.getWidth() - width) - 3;
                }
            }
        }
        else
        {
            DataBarRule cfr2 = (DataBarRule)cfr;
            ArrayList ext = dataBarExtremes(cfr2);

            if(ext != null)
            {
                // The bar starts at the zero point: with max 30, min -10 and bounds 80 wide, the
                // offset is 10 * 80 / 40 = 20.
                int totalExtent = ((Integer)ext.get(0)).intValue() -
                    ((Integer)ext.get(1)).intValue();

                int centerOffset = (int)((Math.abs(
                        ((Integer)ext.get(1)).intValue()) *
                        bounds.getWidth()) / totalExtent);

                left += centerOffset;
            }

            // Direction 2 anchors the bar to the cell's right edge; it uses the field width, not
            // the local image width.
            if(cfr2.dataBar.getDirection() == 2)
            {
                left = (this.width - width);
            }
        }

        PositionedItem drawItem = new PositionedItem(order, imgUrl);
        drawItem.setRow(row);
        drawItem.setColumn(column);
        drawItem.setLeft(left);
        drawItem.setTop(top);
        drawItem.setHeight(height);
        drawItem.setWidth(width);
        drawItem.detached = true;

        if(this.decorations == null)
        {
            this.decorations = new ArrayList();
        }

        ListUtil.add(
            this.decorations, drawItem);
    }

    /**
     * Adds the data bar (order -2) and then the icon (order -1) from the conditional-style map.
     * plainIcons is true only when every renderer present shows its value; when neither is present
     * it is also true.
     */
    private void addConditionalDecorations(HashMap cfRenderers)
    {
        this.styleApplied = true;
        Rect3 bounds = new Rect3(0F, 1F,
            this.width, (float)((getInnerWidth() * 4D) / 3D - 2D));
        boolean ics = false;
        BaseRenderer2 cfr = (BaseRenderer2)cfRenderers.get(
                "DataBarStyle");

        if(cfr != null)
        {
            ics = ics | !cfr.showsValue();
            addDecoration(bounds, cfr, -2);
        }

        cfr = (BaseRenderer2)cfRenderers.get("IconSetStyle");

        if(cfr != null)
        {
            ics = ics | !cfr.showsValue();
            addDecoration(bounds, cfr, -1);
        }

        plainIcons = (!ics);
    }

    /**
     * True when the given border side has a non-zero line style and a colour whose RGB bits are
     * not all set, that is, not white. Styles without a border set always give false.
     */
    private static boolean hasVisibleFill(CellStyle2 style,
        int side)
    {
        Row3 row = style.peekBorders();

        if(row == null)
        {
            return false;
        }

        BorderLine bl = row.getBorder(side);

        return (bl.getLineStyle() != 0) &&
            ((bl.getColor().getArgb() & 0xFFFFFF) != 0xFFFFFF);
    }

    /**
     * Decides whether this cell can share a border with a neighbour's style and, if so, stores the
     * shared border in topBorder. With b false the same text checks as canSpill apply. With b true
     * an already adopted border or a non-mergeable border refuses. A resolved style must also
     * share the neighbour's format.
     */
    private boolean tryAdoptBorder(CellStyle2 style,
        boolean b)
    {
        if(!b)
        {
            if(cellStyle.isShrinkToFit())
            {
                return false;
            }

            if(cellStyle.getHorizontalAlignment() == 1821)
            {
                return false;
            }
            if(cellStyle.isWrapText() &&
                (cellStyle.getHorizontalAlignment() != 1286))
            {
                return false;
            }
            if(cellStyle.getRotation() != 0)
            {
                return false;
            }
        }

        StyleDiff sd = new StyleDiff(
            sheetContext.renderer.context.getStyleContext(),
            cellStyle, style);

        if(b)
        {
            if(topBorder != null)
            {
                return false;
            }
            if(!sd.isBorderMergeable())
            {
                return false;
            }
        }
        if(!sd.isCompatible())
        {
            return false;
        }

        if((!unresolved) && (!sd.isSameFormat()))
        {
            return false;
        }

        topBorder = sd.getSharedBorder();

        return true;
    }

    /**
     * Cached wrapper around tryAdoptBorder. Unresolved styles skip the cache, and identical style
     * indexes for a text merge only need canSpill. Otherwise the key joins both indexes and the
     * flag, for example "7_9_true", so repeated pairs reuse the first answer. A failed check is
     * never cached.
     */
    private boolean tryShareBorder(
        CellLayout c, boolean b)
    {
        if(unresolved)
        {
            return tryAdoptBorder(c.cellStyle, b);
        }
        if((styleIndex == c.styleIndex) && (!b))
        {
            return canSpill();
        }

        boolean canShare;
        // Results are cached per style pair; EMPTY_BORDER marks a match without a border
        String k = styleIndex + "_" + c.styleIndex +
            "_" + b;
        HashMap cm = sheetContext.renderer.context.borderCache;
        BorderLine bl = ObjectLookup.castOrNull(
            cm.get(k), BorderLine.class);

        if(bl != null)
        {
            if(bl != EMPTY_BORDER)
            {
                topBorder = bl;
            }

            return true;
        }
        else
        {
            if(tryAdoptBorder(c.cellStyle, b))
            {
                bl = topBorder;

                if(bl == null)
                {
                    bl = EMPTY_BORDER;
                }

                cm.put(k, bl);

                return true;
            }

            canShare = false;
        }

        return canShare;
    }

    /**
     * Parses a cell reference and returns the text of that cell on the current sheet, or null when
     * no cell exists there.
     */
    private String resolveReference(String ref)
    {
        int[] outRow = new int[] { 
                0
            };
        int[] outCol = new int[] { 
                0
            };
        CellReferences.parse(ref, outRow, outCol);
        int row = outRow[0];
        int column = outCol[0];
        Cell cell = sheetContext.renderer.getSheet().getCells().getCell(
            row, column);

        if(cell == null)
        {
            return null;
        }

        return cell.getText();
    }

    /**
     * Keeps the runs that fit in usableWidth and moves the rest to overflowRuns. With run widths
     * 30, 40 and 50 and a limit of 60, the second run is cut to fit 30 more units, its tail
     * becomes a new overflow run, and the third run is moved whole. A run that starts at or past
     * the limit is moved without cutting.
     */
    private void splitRuns(int usableWidth)
    {
        TextMeasurer measurer = sheetContext.measurer;
        int currentWidth = 0;
        int i = 0;

        while(i < textRuns.size())
        {
            TextRun2 run = (TextRun2)textRuns.get(i);
            currentWidth += run.index;

            if(currentWidth <= usableWidth)
            {
                i++;
            }
            else
            {
                int runStart = currentWidth - run.index;
                overflowRuns = new ArrayList();
                String s = run.text;
                String s2 = null;

                if(runStart <= 0)
                {
                    ListUtil.add(
                        overflowRuns,
                        run);

                    textRuns.remove(i);
                }
                else
                {
                    String[] split = measurer.splitToWidth(
                        cellStyle.getTextRun(), run.text,
                        usableWidth - runStart);

                    if(split != null)
                    {
                        s = split[0];
                        s2 = split[1];
                    }

                    run.text = s;
                    TextRun2 newRun = new TextRun2();
                    newRun.text = s2;
                    newRun.style = run.style;
                    ListUtil.add(
                        overflowRuns, newRun);
                    i++;
                }

                for(; i < textRuns.size();)
                {
                    ListUtil.add(
                        overflowRuns,
                        textRuns.get(i));
                    textRuns.remove(i);
                }

                return;
            }
        }
    }

    /**
     * A cell is clipped either by overflow handling or because it is narrower than the measured
     * width of "1".
     */
    boolean needsClip()
    {
        if(clipped)
        {
            return true;
        }

        int minWidth = sheetContext.renderer.context.
            getMeasurer().measureCell(cellStyle, "1");

        if(width < minWidth)
        {
            return true;
        }

        return false;
    }

    /**
     * Moves every anchored item whose column lies within this cell's span from the shared list to
     * decorations; the index is stepped back after each removal so no item is skipped.
     */
    void collectDecorations()
    {
        ArrayList cfItems = sheetContext.anchors;

        for(int i = 0; i < cfItems.size(); i++)
        {
            PositionedItem ho = 
                (PositionedItem)cfItems.get(i);

            if((ho.getColumn() >= column) &&
                (ho.getColumn() < (column + colSpan)))
            {
                if(decorations == null)
                {
                    decorations = new ArrayList();
                }

                ListUtil.add(
                    decorations, ho);
                cfItems.remove(i--);
            }
        }
    }

    /**
     * Reads the first two arguments of a HYPERLINK formula. The substring ends at the first ')',
     * and each quoted argument loses its first and last character. A cell-reference argument is
     * replaced by that cell's text, and a reference to a missing cell discards the whole
     * hyperlink.
     */
    void parseHyperlink()
    {
        if(formula.startsWith("=HYPERLINK("))
        {
            String s = formula.substring(
                11, formula.indexOf(')') -
                11 + 11);
            String[] parts = StringUtil.split(s, ',');
            hyperlink = new Hyperlink2();

            if(CharUtils.isCellReference(parts[0]))
            {
                String l = resolveReference(parts[0]);
                if(l == null)
                {
                    hyperlink = null;

                    return;
                }
                else
                {
                    hyperlink.address = l.trim();
                }
            }
            else
            {
                hyperlink.address = parts[0
                    ].substring(1, parts[0].
                    length() - 2 + 1);
            }

            if(parts.length > 1)
            {
                if(CharUtils.isCellReference(parts[1]))
                {
                    String r = resolveReference(parts[1]);
                    if(r == null)
                    {
                        hyperlink = null;
                        return;
                    }
                    else
                    {
                        hyperlink.setDisplayText(r);
                    }
                }
                else
                {
                    hyperlink.setDisplayText(parts[1
                        ].substring(1, parts[1].
                        length() - 2 + 1));
                }
            }
        }
    }

    /**
     * Treats the shared hyperlink list as ordered by column. Links ending before this column are
     * removed, a link starting after it stops the scan, and the last link covering the column
     * wins.
     */
    void findHyperlink()
    {
        ArrayList links = sheetContext.hyperlinks;
        for(int i = 0; i < links.size(); i++)
        {
            Hyperlink2 link = 
                (Hyperlink2)links.get(i);
            CellRange dataRange = link.getRange();

            if(column < dataRange.firstColumn)
            {
                break;
            }

            if(column > dataRange.lastColumn)
            {
                links.remove(i--);

                continue;
            }

            hyperlink = link;
        }

        links.size();

        // hasHyperlink is set only when a link was found and the font has underline value 0 and a
        // text run.
        if((hyperlink != null) &&
            (cellStyle != null) &&
            (cellStyle.getTextRun() != null) &&
            (cellStyle.getFont().getUnderline() == 0))
        {
            hasHyperlink = true;
        }
    }

    /**
     * Marks cells that start a new group: the first column, cells with decorations, and cells
     * spanning several rows.
     */
    boolean startsNewGroup()
    {
        return (column == 0) || (decorations != null) || (rowSpan > 1);
    }

    boolean hasExtra()
    {
        return (hyperlink != null)
            || (note != null) ||
            (annotation != null);
    }

    /**
     * Row-height sum plus one when an actual cell has borders with non-zero width; it is computed
     * once and cached.
     */
    double getPaddedWidth()
    {
        if(cachedPaddedWidth < 0)
        {
            cachedPaddedWidth = baseWidth();

            if((cell != null) && (marginWidth() > 0))
            {
                cachedPaddedWidth += 1;
            }
        }

        return cachedPaddedWidth;
    }

    /**
     * Row-height sum less the border widths converted from pixels at 96 DPI; it is computed once
     * and cached.
     */
    double getInnerWidth()
    {
        if(cachedWidth < 0)
        {
            cachedWidth = baseWidth();

            if(cell != null)
            {
                int marginW = marginWidth();
                cachedWidth -= CharUtils.pixelsToPoints(
                    96, marginW);
            }
        }

        return cachedWidth;
    }

    /**
     * Same row range as baseWidth but summed in pixels.
     */
    int getPixelWidth()
    {
        SliceLayout ctx = sheetContext;
        int endRow = (ctx.startRow + rowSpan) - 1;

        return ctx.renderer.getSheet().getCells().getRows().heights.sumPixels(
            ctx.startRow, endRow);
    }

    boolean hasDecorations()
    {
        return (decorations != null) && (decorations.size() > 0);
    }

    /**
     * For a merged cell the address is extended by the end cell at row + rowSpan - 1 and column +
     * colSpan - 1, so row 0, column 0 with spans 2 and 3 ends at row 1, column 2.
     */
    String getRangeAddress()
    {
        if(!isMerged())
        {
            return address;
        }
        String end = CellReferences.format(
            (row + rowSpan) - 1,
            (column + colSpan) - 1);

        return address + ":" + end;
    }

    /**
     * True when the cell font is bold and at least one rich-text run is not bold.
     */
    boolean hasMixedRuns()
    {
        if((textRuns != null) && cellStyle.getFont().isBold())
        {
            for(int k = 0; k < textRuns.size(); k++)
            {
                TextRun2 run = 
                    (TextRun2)textRuns.get(k);

                if(!run.style.isBold())
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the style index to write. Indexes -1 and 15 pass through unchanged. A print request
     * on a style with print borders gets a copy with cleared borders. Rotation 90 with wrap moves
     * vertical code 528 to horizontal 257 and 512 to 259, then sets vertical 528. A modified copy
     * is added to the pool and marked as used when its index lies inside the used-style bits.
     */
    int resolveStyleIndex(boolean forcePrint)
    {
        int cellStyleIndex = styleIndex;
        if((cellStyleIndex == -1) || (cellStyleIndex == 15))
        {
            return cellStyleIndex;
        }
        Workbook2 mSh = sheetContext.renderer.getSheet().model;
        StylePool styleRepos = mSh.getStyles();
        CellStyle2 oStyle = null;
        if(forcePrint && cellStyle.hasPrintBorders())
        {
            oStyle = new CellStyle2(mSh);
            oStyle.copyFrom(cellStyle);
            oStyle.getBorders().setLineStyle(0);
            oStyle.getBorders().setColor(Color2.TRANSPARENT);
        }
        if(cellStyle.getRotation() == 90)
        {
            if(cellStyle.isWrapText())
            {
                if(oStyle == null)
                {
                    oStyle = new CellStyle2(mSh);
                    oStyle.copyFrom(cellStyle);
                }

                if(cellStyle.getVerticalAlignment() == 528)
                {
                    oStyle.setHorizontalAlignment(257);
                }
                else if(cellStyle.getVerticalAlignment() == 512)
                {
                    oStyle.setHorizontalAlignment(259);
                }

                oStyle.setVerticalAlignment(528);
            }
        }
        if(oStyle != null)
        {
            int newIdx = styleRepos.add(oStyle);
            BitArray styles = sheetContext.renderer.
                context.usedStyles;

            if((styles != null) && (newIdx < styles.size()))
            {
                styles.set(newIdx, true);
            }

            return newIdx;
        }

        return styleIndex;
    }

    /**
     * Puts a carriage return after every character except the last: "abc" becomes "a\rb\rc", and
     * an empty string stays empty.
     */
    String insertCarriageReturns(String s)
    {
        StringBuilder modStr = new StringBuilder(50);

        for(int k = 0; k < s.length(); k++)
        {
            if(k == (s.length() - 1))
            {
                modStr.append(s.charAt(k));
            }
            else
            {
                modStr.append(s.charAt(k));
                modStr.append("\r");
            }
        }

        s = BuilderResults.asString(
            modStr);

        return s;
    }

    /**
     * True only for the cell that the assigned region reports as matching this row and column.
     */
    boolean isInRange()
    {
        return (region != null) && region.matches(
            row, column);
    }

    /**
     * Computes the visible spans and decides whether the cell is output; false means it is
     * skipped. When hidden columns are dropped, a span of 3 with one zero-width column leaves
     * savedC 2, and 0 skips the cell. Hidden rows count the slice's row when its reference is
     * hidden, plus zero-height rows below it. Cells covered by an earlier spill skip
     * applyOverflow.
     */
    boolean fitToCell(int cellIdx)
    {
        savedR = rowSpan;
        savedC = colSpan;
        if((region != null) && (!region.matches(row,
            column)))
        {
            return false;
        }
        SheetRenderer renderer = sheetContext.renderer;
        int hiddenCols = 0;

        for(int i = 0; i < colSpan; i++)
        {
            if(renderer.getSheet().getCells().columnWidths.get(
                ((column + i))) == 0)
            {
                hiddenCols++;
            }
        }

        hiddenCount = hiddenCols;

        if(renderer.context.options.getHiddenColumnMode() == 1)
        {
            savedC -= hiddenCols;

            if(savedC <= 0)
            {
                return false;
            }
        }

        int hiddenRows = 0;
        // The slice's own row is hidden when its row reference says so; the loop below checks only
        // the rows after it.
        boolean isSingleRow = sheetContext.cellRef != null &&
            sheetContext.cellRef.isHidden();

        if(isSingleRow)
        {
            hiddenRows++;
        }

        if((rowSpan - hiddenRows) > 0)
        {
            for(int i = 1; i < rowSpan; i++)
            {
                if(renderer.getSheet().getCells().getRows().
                    heights.getSize((row + i)) == 0)
                {
                    hiddenRows++;
                }
            }
        }

        savedR -= hiddenRows;

        if((savedR <= 0) &&
            (renderer.context.options.getHiddenRowMode() == 1))
        {
            return false;
        }

        if(spilled)
        {
            return true;
        }
        applyOverflow(cellIdx);
        return true;
    }

    /**
     * Decides whether this cell and the next one can be joined. Kinds 0, 1 and 4 never join. Two
     * empty cells join when both widths are zero or both non-zero and a border can be shared,
     * unless empty cells are preserved. A text cell joins an empty neighbour only when its text
     * overflows (or alignment is code 1286), overflow mode is not 4, and a border can be shared.
     */
    boolean canMergeWith(CellLayout c)
    {
        if((valueType == 0) || (valueType == 1) ||
            (valueType == 4))
        {
            return false;
        }
        if(isDetached())
        {
            return c.isDetached();
        }
        if(c.isDetached())
        {
            return false;
        }
        if(isMerged() || c.isMerged())
        {
            return false;
        }
        if(isEmpty())
        {
            if(!c.isEmpty())
            {
                return false;
            }
            if(sheetContext.renderer.context.options.isPreserveEmptyCells())
            {
                return false;
            }
            if((width == 0) != (c.width == 0))
            {
                return false;
            }

            return tryShareBorder(c, true);
        }
        if(!c.isEmpty())
        {
            return false;
        }
        if((width == 0) && (c.width != 0))
        {
            return false;
        }
        if(sheetContext.renderer.context.options.getOverflowMode() ==
            4)
        {
            return false;
        }
        if((width > textWidth) && (cellStyle.getHorizontalAlignment() != 1286))
        {
            return false;
        }
        if(valueType != 5)
        {
            return false;
        }
        if(!tryShareBorder(c, false))
        {
            return false;
        }
        return true;
    }

    /**
     * Handles text wider than the cell. Unrotated text gets extra room from neighbours according
     * to the overflow mode, otherwise it is cut to the width and marked clipped. Rotation 255 only
     * stacks the characters. Other rotations, wrapped text, zero width and text that fits are left
     * unchanged.
     */
    void applyOverflow(int cellIdx)
    {
        if(valueType != 5)
        {
            return;
        }

        int wrapCode = cellStyle.getRotation();

        switch(wrapCode)
        {
            case 0:
                break;
            case 255:
                renderedText = insertCarriageReturns(renderedText);

                return;
            default:
                return;
        }

        if(width == 0)
        {
            return;
        }
        if(cellStyle.isWrapText())
        {
            return;
        }

        if(width > textWidth)
        {
            return;
        }

        // Alignment 1802 with an empty previous cell centres the text across both sides with an
        // offset, and alignment 259 clips when there is no previous cell or it has text; other
        // codes fall through to the mode handling.
        switch(cellStyle.getHorizontalAlignment())
        {
            case 1802:

                CellLayout prevCell;

                if(column != sheetContext.renderer.
                    getLastRow())
                {
                    if(cellStyle.getRotation() == 0)
                    {
                        if(cellIdx <= 0)
                        {
                            prevCell = null;
                        }
                        else
                        {
                            prevCell = (CellLayout)sheetContext.cells.
                                get(cellIdx - 1);
                        }
                        if((prevCell != null) && (!prevCell.hasDisplayText()))
                        {
                            // For example textWidth 100 and width 40 give (100 - 40) / 2 - 10 =
                            // 20.
                            centerOffset = ((textWidth - width) /
                                    2) - 10;
                            return;
                        }
                    }
                }
                break;
            case 259:
                if(cellIdx <= 0)
                {
                    prevCell = null;
                }
                else
                {
                    prevCell = (CellLayout)sheetContext.cells.
                        get(cellIdx - 1);
                }
                if((prevCell == null) || (prevCell.hasDisplayText()))
                {
                    clipped = true;
                    return;
                }
        }

        int maxWidth = width;
        int infCol = sheetContext.renderer.context.
            options.getOverflowMode();

        switch(infCol)
        {
            case 2:
                return;
            // Modes 0 and 1 let the text run its full width only when the next cell is the last in
            // the row list and empty; otherwise it is cut to the cell width.
            case 1:
            case 0:
                int target = cellIdx + 1;
                if(target == (sheetContext.cells.size() -
                    1))
                {
                    CellLayout c = (CellLayout)sheetContext.cells.
                        get(target);

                    if(c.isEmpty())
                    {
                        maxWidth = textWidth;
                    }
                }
                break;
            case 3:
                // Following cells are marked as covered until the text fits
                int w = width;
                while(true)
                {
                    cellIdx++;
                    if(cellIdx >= sheetContext.cells.size())
                    {
                        return;
                    }
                    CellLayout c = (CellLayout)sheetContext.cells.
                        get(cellIdx);
                    // When hidden columns are dropped, zero-width cells are removed from the list,
                    // and the index is stepped back so the next cell is read.
                    if((c.width == 0) &&
                        (sheetContext.renderer.
                        context.options.getHiddenColumnMode() == 1))
                    {
                        sheetContext.cells.remove(
                            cellIdx);
                        cellIdx--;
                        continue;
                    }
                    c.spilled = true;
                    w += c.width;
                    // Example: width 40 followed by cells 30 and 50 wide with textWidth 100 marks
                    // both as spilled; 40 + 30 = 70 is short, 70 + 50 = 120 fits.
                    if(w >= textWidth)
                    {
                        return;
                    }
                }
        }

        if(maxWidth >= textWidth)
        {
            return;
        }
        clipped = true;
        if(textRuns != null)
        {
            splitRuns(maxWidth);
        }
        else
        {
            // Plain text is cut at maxWidth, and the cut-off tail is kept in remainder.
            String[] split = sheetContext.measurer.splitToWidth(
                cellStyle.getTextRun(), renderedText, maxWidth);
            if(split != null)
            {
                renderedText = split[0];
                remainder = split[1];
            }
        }
    }

    boolean isMerged()
    {
        return region != null;
    }

    /**
     * A cell is detached when its region does not report it as matching, or when hidden columns
     * are dropped and it has zero width.
     */
    boolean isDetached()
    {
        if((region != null) && (!region.matches(
            row, column)))
        {
            return true;
        }
        if(sheetContext.renderer.context.options.getHiddenColumnMode() ==
            1)
        {
            return width == 0;
        }
        return false;
    }

    boolean hasDisplayText()
    {
        return !StringUtil.isEmpty(
            displayText);
    }

    /**
     * Empty means no display text, formula, region, decorations, note or hyperlink; a style alone
     * does not count.
     */
    boolean isEmpty()
    {
        return StringUtil.isEmpty(
            displayText) && (
            StringUtil.isEmpty(
            formula)) &&
            (region == null)
            && (decorations == null)
            && (note == null) &&
            (hyperlink == null);
    }

    /**
     * True only for a row reference with a positive value, no custom height and a height below 10.
     */
    boolean isTinyScale()
    {
        CellRef cellRef = sheetContext.cellRef;
        if((cellRef != null) && (cellRef.getDouble() > 0))
        {
            return (!sheetContext.cellRef.isCustomHeight()) &&
                (sheetContext.cellRef.getHeight() < 10f);
        }
        return false;
    }

    /**
     * True for a real cell holding text (kind 5) whose alignment is code 259.
     */
    boolean isStringFormula()
    {
        return (cellStyle != null) &&
            (cellStyle.getHorizontalAlignment() == 259)
            && (cell != null) &&
            (valueType == 5);
    }

    /**
     * Runs every layout step in dependency order. Style first, because borders and formatting read
     * cellStyle. Region borders come before the value, since the region chooses which cell
     * supplies it. The value comes before hyperlink parsing, decorations and measurement, which
     * need formula, width and renderedText. Steps whose shared lists are null are skipped.
     */
    void layoutCell()
    {
        if(styleIndex == -1)
        {
            resolveStyle();
        }

        HashMap cfStyle = buildStyleMap();
        if(sheetContext.regions != null)
        {
            resolveRegionBorders();
        }

        computeValue();
        if(formula != null)
        {
            parseHyperlink();
        }

        if(cfStyle != null)
        {
            addConditionalDecorations(cfStyle);
        }

        applyMergedRegion();
        measureOverflow();
        if(sheetContext.hyperlinks != null)
        {
            findHyperlink();
        }
        if(sheetContext.anchors != null)
        {
            collectDecorations();
        }
    }

    static
    {
        EMPTY_BORDER = new BorderLine(null);
    }

    /**
     * Collects the largest and smallest value of the visited cells. Both start at 0, so the
     * collected range always includes zero, and values are cut to int. A value raising the maximum
     * is at least 0 and so cannot lower the minimum, which lets the else skip that check.
     */
    private class ExtentCollector implements
        RowMatcher
    {
        int maxValue = 0;

        int minValue = 0;

        private final CellValue3 cv = new CellValue3();

        @Override
        public boolean matches(ChunkReader cf,
            int recordIdx)
        {
            // The value is read into the reused holder and its double is truncated to int.
            int val = (int)cf.cellAt(
                recordIdx, this.cv, 5).doubleValue();

            if(val > maxValue)
            {
                maxValue = val;
            }
            else
            {
                if(val < minValue)
                {
                    minValue = val;
                }
            }

            return false;
        }
    }
}
