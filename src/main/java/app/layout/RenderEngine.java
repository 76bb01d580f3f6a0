/*
 * Lays out the workbook's sheets as pages and sends them to an output device. There are two ways
 * to do this. The first streams every selected page at once: renderDocument targets a PageRenderer
 * and adds metadata, outlines and link destinations, while renderPages targets a plain
 * StreamDevice. The second is buildPages or buildPagesFor, which first fill the pages list so that
 * later calls can render one page at a time as bytes, images or measured output. Before layout,
 * sheet state is changed: row sets switch mode, a scaled column mapper is installed, wide columns
 * are narrowed for fit-to-width and control placements are forced, with each prior value stored in
 * the saved* fields. restoreAll reverses this, and most entry points run it in a finally block.
 */
package app.layout;

import app.core.Color2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import app.text.codec.ExceptionFormatter;
import app.layout.output.common.PdfDefaults;
import app.layout.output.devices.AttachmentTable;
import app.layout.output.devices.DocumentOptions;
import app.layout.output.devices.FieldAppearance;
import app.font.cff.ImageFactory;
import app.layout.output.devices.LinkAnnotation;
import app.layout.output.devices.NamedDestination;
import app.font.cff.PageRenderer;
import app.layout.output.devices.PdfDestination;
import app.layout.output.devices.PdfWriterState;
import app.layout.output.devices.StreamDevice;
import app.layout.platform.common.drawing.Bitmap;
import app.layout.platform.common.drawing.Canvas;
import app.layout.platform.common.drawing.RasterImage;

class RenderEngine {

    /**
     * Workbook whose sheets, flags, settings, calculation and cancellation state are read and
     * temporarily changed by every output path.
     */
    private Context2 context;
    /**
     * Device wrapper that receives pages. renderDocument and renderPages assign it and set it back
     * to null when they finish, but buildPages, buildPagesFor and the per-page methods only read
     * it, so it must already be set before they are called.
     */
    RenderDevice renderer = null;
    final HashMap extras = new HashMap();

    /**
     * Used-memory reading from the last forced collection. Because a collection needs usage to
     * rise more than 100000000 above this value, the first one can only happen once usage passes
     * 200000000.
     */
    private long lastMemCheck = 100000000;

    // hyperlink => target cell
    private HashMap refCache;
    /**
     * Keys map to cells here, and the same keys index fieldStyles. The map is handed to every
     * PageRecord built by renderDocument, and applyFieldNames reads it afterwards.
     */
    private HashMap refNames;
    /**
     * Cell to label text in the form "page_x_y", which applyFieldNames splits on '_' to place a
     * destination.
     */
    private HashMap refLabels;
    /**
     * Every bookmark node of the output tree is stored here as a key with a null value by
     * markVisited; PageRecords receive the map.
     */
    private HashMap visitedNodes;
    private HashMap fieldStyles;

    boolean busy = false;

    // collects the results of HYPERLINK formulas per sheet
    private class RefCollector extends Callback {

        /**
         * Indexed by sheet index. The SheetList for a sheet is created lazily the first time a
         * link result is seen on it, and the array itself is the engine's rowSets field.
         */
        private final SheetList[] targets;

        RefCollector(SheetList[] targets) {
            this.targets = targets;
        }

        /**
         * Called for every evaluated function. Only calls whose function id is 359 are handled;
         * all others return without touching the result.
         */
        @Override
        public void handle(DataCollection ctx) {
            if (ctx.getFunction().getId() != 359)
                return;

            SheetList list = targets[ctx.getSheet().getIndex()];
            if (list == null) {
                list = new SheetList(ctx.getSheet());
                targets[ctx.getSheet().getIndex()] = list;
            }

            // A cell reference argument is replaced by the cell's value before the value is
            // converted to text.
            Object arg1 = ctx.getArgument(0);
            if (arg1 instanceof CellRef)
                arg1 = ((CellRef) arg1).getValue();
            String label = "";
            String ref;
            // A null first argument gives an empty address. If the address text parses as an error
            // value, it becomes the formula result and no link is recorded.
            if (arg1 == null)
                ref = "";
            else {
                ref = BuilderResults.asString(arg1);
                if (ErrorValue.fromString(ref) != null) {
                    ctx.setResult(ref);
                    return;
                }
            }

            // With a single argument the label falls back to the address, so a call with only
            // "Sheet2!A1" both links to and shows "Sheet2!A1". If a second argument is present but
            // null, the label stays "".
            if (ctx.getArgumentCount() > 1) {
                Object arg2 = ctx.getArgument(1);
                if (arg2 instanceof CellRef)
                    arg2 = ((CellRef) arg2).getValue();
                if (arg2 != null) {
                    label = BuilderResults.asString(arg2);
                    if (ErrorValue.fromString(label) != null) {
                        ctx.setResult(label);
                        return;
                    }
                }
            } else
                label = ref;

            // The link spans exactly the formula's own cell, from (col,row) to (col,row), and the
            // formula evaluates to the label text.
            Cell cell = ctx.getCell();
            int col = cell.getColumn();
            int row = cell.getRow();
            Hyperlink2 link = new Hyperlink2(list, CellRange.of(col, row, col, row));
            list.addLink(link);
            link.setAddress(ref, true);
            link.setDisplayText(label);
            ctx.setResult(label);
        }
    }

    /**
     * Per-sheet lists of links produced by formulas. The array is only allocated when formula
     * links are exported, so collectFieldRefs checks it for null.
     */
    private SheetList[] rowSets = null;

    /**
     * Sheet index to the original placement of each control, stored by position. saveFlags writes
     * the entry and restoreFlags consumes it, then resets it to null.
     */
    private HashMap savedFlags = new HashMap();

    /**
     * Sheet index to a map of column index to original width, for columns that computeScale
     * narrowed. Any entry, even an empty one, marks the sheet as already measured.
     */
    private HashMap scaledCells = new HashMap();
    /**
     * Sheet index to the narrowed width that computeScale applies again on later calls.
     */
    private HashMap scaleByCell = new HashMap();

    /**
     * Edit mode captured at construction. prepareAll, preparePage and finalizePages turn edit mode
     * off, and restoreAll puts this value back.
     */
    private boolean savedMode;

    private RowColumnSource[] savedStates; // sheet states
    /**
     * The row-set table captured by preparePage. Only fully prepared sheets have a non-null entry,
     * and restoreAll and finalizePages use that to tell them apart from sheets that only had their
     * row mode switched.
     */
    private FontTable2[] savedEntries;
    /**
     * The ScaledCoordMapper installed as each prepared sheet's column mapper.
     */
    private CoordMapper[] scales;
    /**
     * The SparseRowIndex installed as each prepared sheet's sparse row lookup.
     */
    private StyleLookup[] savedLayouts;

    /**
     * A fresh map per sheet, created by preparePage only for sheets that have tables.
     */
    HashMap[] pageRefs;
    /**
     * Sheet index to a FontCache whose origin measurePageInto copies into its target.
     */
    HashMap boundsMap;

    /**
     * PageRecords built by buildPages or buildPagesFor and read by the per-page output methods.
     * renderTo and printTo set it to null after a successful run.
     */
    ArrayList pages;

    private int[] savedBits; // flags of each sheet, the last slot holds the workbook flags

    /**
     * Every per-sheet array is sized to the sheet count at construction, so the engine relies on
     * that count staying the same while it is in use. savedBits gets one extra slot for the
     * workbook flags.
     */
    RenderEngine(Context2 ctx) {
        context = ctx;
        savedMode = context.getSettings().isEditMode();
        pages = new ArrayList();
        refNames = new HashMap();
        refLabels = new HashMap();
        visitedNodes = new HashMap();
        fieldStyles = new HashMap();
        
        savedStates = new RowColumnSource[ctx.getSheets().getCount()];
        savedLayouts = new StyleLookup[savedStates.length];
        scales = new CoordMapper[savedStates.length];
        savedEntries = new FontTable2[savedStates.length];

        savedBits = new int[savedStates.length + 1];

        pageRefs = new HashMap[savedStates.length];
        boundsMap = new HashMap();
    }

    /**
     * Hands page output for this page index to a TiffExporter, passing this engine as the page
     * source.
     */
    private void delegateRender(int pageIndex, RenderSettings settings, ByteStream str) {
        TiffExporter pdfr = new TiffExporter();
        pdfr.process(str, settings, pageIndex, this);
        throw null;
    }

    /**
     * Turns off edit mode, then prepares each sheet according to the rule below. Finally it stores
     * the workbook flags in the last savedBits slot before overwriting them, so restoreAll can
     * bring them back.
     */
    private void prepareAll(RenderSettings settings) {
        context.getSettings().setEditMode(false);
        // Visible sheets get full preparation. Hidden sheets only have their row mode switched and
        // their source and flags recorded, so they have no saved table and restoreAll skips the
        // table reset for them.
        for (int i = 0; i < savedStates.length; i++) {
            Sheet sheet = context.getSheets().get(i);
            // rest is false here, so preparePage touches only this sheet; this loop already covers
            // the other sheets.
            if (sheet.isVisible())
                preparePage(sheet, settings, false);
            else {
                CellFactory grid = sheet.getCells();
                grid.getRowSet().setMode(16);
                savedStates[i] = grid.getRowSet().source;
                savedBits[i] = sheet.flags.getFlags();
            }
        }
        // Captured only after every sheet has been prepared, which replaces the values preparePage
        // stored in the same slot along the way.
        savedBits[savedStates.length] = context.flags.getFlags();
        context.flags.setFlags(FlagUtil.make(25165825, 0), 2);
    }

    /**
     * Writes back the original widths that computeScale recorded. The entry in scaledCells is
     * kept, so a later computeScale on this sheet reapplies the narrowed width without measuring
     * again.
     */
    private void restoreScales(Sheet sheet) {
        CellFactory grid = sheet.getCells();

        HashMap map = (HashMap) scaledCells.get(sheet.getIndex());
        if (map != null && map.size() > 0) {
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                grid.setColumnWidth((Integer) key, (Double) map.get(key));
            }
        }
    }

    /**
     * On the first call for a sheet, this measures the printable width and narrows wider columns.
     * Later calls skip the measuring and just reapply the stored width to the same columns.
     */
    private void computeScale(Sheet sheet, RenderSettings settings) {
        CellFactory grid = sheet.getCells();
        HashMap map = (HashMap) scaledCells.get(sheet.getIndex());
        if (map != null) {
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                // The loop only runs when the map has entries. Entries are only added after
                // scaleByCell has been set for the sheet, so this lookup is not null inside the
                // loop.
                double scale = (Double) scaleByCell.get(sheet.getIndex());
                grid.setColumnWidth((Integer) it.next(), scale);
            }
            return;
        }
        else {
            map = new HashMap();
            // The empty map is registered before the checks below. As a result, a sheet that is
            // not fit-to-width, or has no print area, is still marked as handled and is not
            // checked again.
            scaledCells.put(sheet.getIndex(), map);
        }

        HeaderFooterInfo info = sheet.getPageSetup();
        boolean forced = shouldScale(info, settings);
        if (!forced)
            return;

        // Narrowing applies only within the print area. With no print area, the map stays empty
        // and no column changes.
        AreaRef area = grid.getPrintArea();
        if (area == null)
            return;
        CellRange range = area.getRange();

        // Example: if computeMarginScale returns 468, colWidth is 6.5. A column of width 8 is then
        // recorded as 8 and set to 6.5, while a column of width 5 is left alone.
        double colWidth = computeMarginScale(sheet, range) / 72;
        scaleByCell.put(sheet.getIndex(), colWidth);

        // narrow the columns that are wider than the printable width
        for (int i = range.firstColumn; i <= range.lastColumn; i++) {
            double oldWidth = grid.getColumnWidth(i);
            if (oldWidth > colWidth) {
                map.put(i, oldWidth);
                grid.setColumnWidth(i, colWidth);
            }
        }
    }

    /**
     * Scaling needs fit-to-width in the page setup. Null settings count as yes; otherwise
     * read-only, show-all and compressed must all be off.
     */
    private static boolean shouldScale(HeaderFooterInfo info, RenderSettings settings) {
        if (!info.isFitToWidth())
            return false;
        if (settings == null)
            return true;
        return settings.isReadOnly() == false && settings.isShowAll() == false
            && settings.isCompressed() == false;
    }

    /**
     * Returns the printable width divided by the effective zoom, minus the width of the row
     * headings when headings are printed.
     */
    private static double computeMarginScale(Sheet sheet, CellRange range) {
        HeaderFooterInfo info = sheet.getPageSetup();
        // Effective zoom is the sheet's first scale value times the page setup zoom, divided by
        // 100. For example, 1.0 × 80 / 100 gives 0.8.
        double zoom = PageSetupUtil.getScale(sheet)[0];
        zoom *= info.getZoom();
        zoom /= 100.0;

        double rowWidth = 0;
        // The heading width is measured for the 1-based number of the last row in the range, so it
        // grows with the number of digits that have to fit.
        if (info.isPrintHeadings()) {
            rowWidth = RowHeaderUtil.getHeaderSize(range.lastRow + 1, sheet.workbook.getFontSettings()).getWidth();
        }

        // Single-element arrays act as out-parameters for the PageSetupUtil calls.
        double[] paperWidth = new double[]{0.0,}, paperHeight = new double[]{0.0,};
        PageSetupUtil.getPaperSize(info, paperWidth, paperHeight);
        double width = paperWidth[0];
        double height = paperHeight[0];

        double[] printWidth = new double[]{0.0,}, printHeight = new double[]{0.0,};
        PageSetupUtil.getPrintableSize(sheet, printWidth, printHeight, width, height);
        double availWidth = printWidth[0], availHeight = printHeight[0];

        // A negative printable size means the margins take up more than the paper, and this is
        // reported as FormatException code 11 with both margins in the message.
        if (availWidth < 0)
            throw new FormatException(11, "Invalid left or right margin, Left margin in inch: " + info.getLeftMargin() + ", Right margin in inch: " + info.getRightMargin());
        if (availHeight < 0)
            throw new FormatException(11, "Invalid top or bottom margin, Top margin in inch: " + info.getTopMargin() + ", Bottom margin in inch: " + info.getBottomMargin());

        // Example: an available width of 500 at zoom 0.8 gives 625; subtracting 30 for headings
        // leaves 595.
        double res = availWidth / zoom;
        res -= rowWidth;
        return res;
    }

    /**
     * Prepares sheet state again before output from a prebuilt pages list. It narrows columns and
     * forces control placement once per run of pages from the same sheet, then reinstalls the
     * saved row-set sources, tables, mappers and sparse rows. Callers pair it with
     * restoreAll(false) in finally.
     */
    private void finalizePages(RenderSettings settings) {
        context.getSettings().setEditMode(false);
        if (pages != null && pages.size() > 0) {
            int sheetId = -1;
            Iterator it = pages.iterator();
            PageRecord page;
            while (it.hasNext()) {
                page = (PageRecord) it.next();
                // Pages with no sheet, such as the blank default page, are skipped. Consecutive
                // pages of one sheet trigger only a single computeScale and saveFlags call.
                if (page.sheet != null && page.sheet.getIndex() != sheetId) {
                    sheetId = page.sheet.getIndex();
                    computeScale(page.sheet, settings);
                    saveFlags(page.sheet);
                }
            }
        }

        for (int i = 0; i < savedStates.length; ++i) {
            Sheet sheet = context.getSheets().get(i);
            CellFactory grid = sheet.getCells();
            grid.getRowSet().source = savedStates[i];
            // Only fully prepared sheets get their table, column mapper and sparse rows
            // reinstalled; the others get just their row-set source back.
            if (savedEntries[i] != null) {
                grid.getRowSet().table = savedEntries[i];
                grid.columnMapper = scales[i];
                grid.sparseRows = savedLayouts[i];
            }

            SheetFlags state2 = sheet.flags;
            // The current flags are stored before the bit is added. restoreAll then removes every
            // bit that was not set at this point, including the added one.
            savedBits[i] = state2.getFlags();
            state2.addFlags(FlagUtil.make(1 << 24, 0));

            TableList arr = sheet.getTables();
            if (arr != null && arr.getCount() > 0)
                arr.resetHandler();
        }
        // The workbook flags are captured and overwritten exactly as in prepareAll.
        savedBits[savedStates.length] = context.flags.getFlags();
        context.flags.setFlags(FlagUtil.make(25165825, 0), 2);
    }

    /**
     * Builds a blank page for when nothing was laid out. It starts from the fixed width and height
     * below and takes the first sheet's paper size when the workbook has any sheets.
     */
    private PageRecord defaultPageSize() {
        PageRecord page;
        double width = 8.267716535433072;
        double height = 11.692913385826772;
        if (context != null && context.getSheets().getCount() > 0) {
            HeaderFooterInfo info = context.getSheets().get(0).getPageSetup();

            // The arrays are pre-filled with the defaults, so these are the values passed into
            // getPaperSize.
            double[] arr = new double[]{width,}, arr2 = new double[]{height,};
            PageSetupUtil.getPaperSize(info, arr, arr2);
            width = arr[0];
            height = arr2[0];
        }
        page = PageRecord.createBlank(width, height);
        return page;
    }

    /**
     * Fully prepares one sheet. It narrows columns, forces control placement, sets row-set mode 17
     * with option 2, captures the table and installs a scaled column mapper and a sparse row
     * index. When rest is true, it also switches the other sheets to row mode 16 and captures the
     * workbook flags.
     */
    private void preparePage(Sheet sheet, RenderSettings settings, boolean rest) {
        context.getSettings().setEditMode(false);

        computeScale(sheet, settings);
        saveFlags(sheet);

        CellFactory grid = sheet.getCells();
        int id = sheet.getIndex();

        // The mode is set before the source is read, so savedStates holds the source that exists
        // under the new mode.
        grid.getRowSet().setMode(17);
        savedStates[id] = grid.getRowSet().source;
        grid.getRowSet().setOption(2, true);
        savedEntries[id] = grid.getRowSet().table;
        // Both the mapper and the sparse index are stored in the saved arrays as well as
        // installed, so finalizePages can put the same instances back.
        scales[id] = new ScaledCoordMapper(grid, 16383);
        grid.columnMapper = scales[id];
        savedLayouts[id] = new SparseRowIndex(grid, -1, -1);
        grid.sparseRows = savedLayouts[id];

        // Stores the workbook flags here as well. prepareAll and the rest branch overwrite this
        // slot later.
        savedBits[savedStates.length] = context.flags.getFlags();
        SheetFlags state = sheet.flags;

        savedBits[id] = state.getFlags();
        state.addFlags(FlagUtil.make(1 << 24, 0));

        TableList arr = sheet.getTables();
        if (arr != null && arr.getCount() > 0) {
            // Only sheets that have tables get a pageRefs map, and their tables are refreshed
            // before layout.
            pageRefs[id] = new HashMap();
            arr.refresh();
        }

        // Used by buildPagesFor, which lays out one sheet but still needs the state of every other
        // sheet recorded for restoreAll.
        if (rest) {
            for (int i = 0; i < savedStates.length; i++) {
                if (i == id)
                    continue;

                Sheet sheet2 = context.getSheets().get(i);
                savedBits[i] = sheet2.flags.getFlags();
                // Flags are recorded before the skip, so restoreAll has a valid saved value for
                // every sheet, even ones that keep their row mode.
                if (sheet2.flags.matchesLowFlags(9))
                    continue;

                CellFactory grid2 = context.getSheets().get(i).getCells();
                grid2.getRowSet().setMode(16);
                savedStates[i] = grid2.getRowSet().source;
            }

            savedBits[savedStates.length] = context.flags.getFlags();
            context.flags.setFlags(FlagUtil.make(25165825, 0), 2);
        }
    }

    /**
     * Stores each control's placement by position and forces placement 2. restoreFlags must run
     * before the next saveFlags on the same sheet; otherwise the saved values would already be the
     * forced ones.
     */
    private void saveFlags(Sheet sheet) {
        Container arr = sheet.getControls();
        if (arr != null) {
            int[] flags = new int[arr.getCount()];
            savedFlags.put(sheet.getIndex(), flags);

            for (int n = 0; n < arr.getCount(); ++n) {
                SheetContext ctx = arr.get(n);
                flags[n] = ctx.getPlacement();
                // Placement 2 is applied to every control for the duration of output.
                ctx.setPlacement(2);
            }
        }
    }

    /**
     * Puts the saved placements back by position and then clears the entry, so calling it again
     * does nothing.
     */
    private void restoreFlags(Sheet sheet) {
        int[] flags = (int[]) savedFlags.get(sheet.getIndex());
        if (flags != null) {
            for (int i = 0; i < flags.length; i++) {
                sheet.getControlList().get(i).setPlacement(flags[i]);
            }

        }
        savedFlags.put(sheet.getIndex(), null);
    }

    /**
     * Writes the bookmark tree into the document outline, starting the root at level 0.
     */
    private void writeOutput(DocumentOptions output) {
        if (output.getBookmarks() == null)
            return;
        writeNodes(output.getBookmarks(), 0);
    }

    /**
     * The second parameter is the nesting level handed to addItem. A titled, valid node adds an
     * outline item, and its children go one level deeper.
     */
    private void writeNodes(BookmarkNode node, int pageIndex) {
        if (node == null)
            return;

        // An untitled node adds no item and lowers the level first, so its children end up at its
        // own level. For example, an untitled root at 0 drops to -1, and its children are written
        // at 0.
        if (StringUtil.isEmpty(node.getTitle()))
            pageIndex--;
        else {
            // An invalid titled node stops here, and its whole subtree is left out of the outline.
            if (!node.isValid())
                return;

            PageRenderer pdf = (PageRenderer) renderer.getDevice();
            PdfWriterState state = pdf.getState();
            PdfDestination offset = new PdfDestination(node.page, node.position, state.getDocument());

            // Without a destination name, the item points directly at the page position. With one,
            // it points at the named destination, and the catalog maps that name to the position.
            if (StringUtil.isEmpty(node.getDestinationName()))
                state.getOutlines().addItem(node.getTitle(), pageIndex, offset, node.isOpen());
            else {
                NamedDestination dest = new NamedDestination(state.getDocument(), node.getDestinationName());
                state.getOutlines().addItem(node.getTitle(), pageIndex, dest, node.isOpen());
                state.getCatalog().getDestinations().put(node.getDestinationName(), offset);
            }

        }

        // Children are visited depth first, in list order.
        if (node.getChildren() != null && node.getChildren().size() > 0) {
            pageIndex++;
            Iterator it = node.getChildren().iterator();
            while (it.hasNext()) {
                writeNodes((BookmarkNode) it.next(), pageIndex);
            }
        }
    }

    /**
     * Adds the node and all of its descendants, depth first, as keys of visitedNodes. A null node
     * does nothing.
     */
    private void markVisited(BookmarkNode node) {
        if (node == null)
            return;

        visitedNodes.put(node, null);
        if (node != null && node.getChildren() != null && node.getChildren().size() > 0) {
            Iterator it = node.getChildren().iterator();
            while (it.hasNext()) {
                BookmarkNode child = (BookmarkNode) it.next();
                markVisited(child);
            }
        }
    }

    /**
     * Resets refCache and resolves link targets for each selected sheet of type 1. It covers the
     * sheet's own hyperlinks, the links produced by formulas and the links on controls.
     */
    private void collectFieldRefs(ParagraphFormat opts) {
        HashMap hash = new HashMap();
        Iterator it = context.getSheets().getNames().iterator();
        while (it.hasNext()) {
            NamedRange name = (NamedRange) it.next();
            hash.put(name.getName(), name);
        }

        // The same selection call is used in renderDocument to choose which sheets have their
        // charts updated.
        IntStack sheetIndices = opts.select(context.getSheets());
        refCache = new HashMap();

        for (int i = 0; i < context.getSheets().getCount(); i++) {
            Sheet sheet = context.getSheets().get(i);
            // Sheets of any other type, or sheets outside the selection, are skipped entirely.
            if (sheet.getType() != 1 || !sheetIndices.contains(i))
                continue;

            for (int j = 0; j < sheet.getHyperlinks().getCount(); j++) {
                resolveRef(hash, sheet.getHyperlinks().get(j), sheet, false);
            }

            if (rowSets != null) {
                SheetList formulaRefs = rowSets[i];
                if (formulaRefs != null) {
                    for (int j = 0; j < formulaRefs.getCount(); j++) {
                        resolveRef(hash, formulaRefs.get(j), sheet, true);
                    }
                }
            }

            // Control links are resolved with no source sheet, so they only receive a cache entry
            // and are never inserted into cells.
            if (sheet.getControls() != null) {
                it = sheet.getControlList().iterator();
                while (it.hasNext()) {
                    SheetContext ctx = (SheetContext) it.next();
                    Hyperlink2 link = ctx.getHyperlink();
                    if (link != null)
                        resolveRef(hash, link, null, false);
                }
            }
        }
    }

    /**
     * Finds the cell a link points to and caches it once per link. An address of the form
     * sheet!cell on a known sheet is parsed directly. Anything else is looked up as a defined
     * name, and the target is the first cell of that name's first area.
     */
    private void resolveRef(HashMap hash, Hyperlink2 link, Sheet sheet, boolean insert) {
        Cell cell;

        if (refCache.get(link) != null)
            return;
        if (link.getAddress() == null)
            return;

        // Matching is done on the lowercased address, so sheet and name lookups receive lowercase
        // text.
        String ref = link.getAddress().toLowerCase();
        int sheetIndex = -1;

        int ix = ref.indexOf("!");
        // The text after '!' becomes the name to look up if the direct cell parse does not apply.
        // For example, "data!total" looks up "total" in the scope of the sheet named "data".
        if (ix > 0) {
            String[] tmp = StringUtil.split(ref, '!');
            String name = tmp[0];
            ref = ref.substring(ix + 1);
            // A quoted sheet name has its first and last characters removed.
            if (name.charAt(0) == '\'')
                name = name.substring(1, name.length() - 2 + 1);
            Sheet targetSheet = context.getSheets().findSheet(name);
            sheetIndex = (targetSheet != null) ? targetSheet.getIndex() : -1;

            // Only a single-cell reference with no ':' on an existing sheet is parsed here. Dollar
            // signs are removed first, so "$b$3" and "b3" resolve to the same cell.
            if (!StringUtil.isEmpty(tmp[1]) && tmp[1].indexOf(":") == -1
                && targetSheet != null && (FormulaUtil.isCellReference(tmp[1])) 
                    && targetSheet != null) {
                // cell ref
                try {
                    tmp[1] = StringUtil.replace(tmp[1], "$", "");
                    int[] row = new int[]{0,}, col = new int[]{0,};
                    CellReferences.parse(tmp[1], row, col);
                    cell = targetSheet.getCells().getCell(row[0], col[0], false);
                    refCache.put(link, cell);
                    
                    // When insert is true (formula links), the link is inserted into every cell of
                    // its own range on the source sheet. A parse failure is swallowed, and control
                    // falls through to the name lookup.
                    if (sheet != null) {
                        RowSet rowset = sheet.getCells().getRows();
                        CellRange targetRef = link.getCellRef();
                        int bottom = targetRef.lastRow, left = targetRef.firstColumn, right = targetRef.lastColumn;
                    
                        for (row[0] = targetRef.firstRow; row[0] <= bottom; row[0]++) {
                            RowRange sr = rowset.getRow(row[0], false, true, false);
                            for (col[0] = left; col[0] <= right; col[0]++) {
                                cell = sr.cellAt(col[0]);
                                if (insert)
                                    link.insertInto(cell);
                            }
                        }
                    }

                    return;
                }
                catch (Exception ex) { // ignore
                }
            }
        }

        // sheetIndex is -1 when there is no sheet prefix or the sheet is unknown, and that value
        // is passed as the scope of the name lookup.
        ix = context.getSheets().getNames().indexOf(ref, sheetIndex, true);
        if (ix == -1)
            return;
        NamedRange name = context.getSheets().getNames().get(ix);

        AreaRef[] exprs = name.getAreas();
        if (exprs == null || exprs.length == 0)
            return;
        // A name with no areas leaves the link unresolved.
        AreaRef first = exprs[0];
        sheetIndex = first.getSheet().getIndex();
        cell = context.getSheets().get(sheetIndex).getCells().getCell(first.getFirstRow(), first.getFirstColumn(), false);

        // Only the first resolution is kept for a link.
        if (refCache.get(link) == null)
            refCache.put(link, cell);
    }

    /**
     * Streams all selected pages into str through a PageRenderer. The order matters: formulas are
     * optionally re-evaluated to collect links, then metadata is set, link targets are resolved,
     * charts are updated, sheets are prepared and pages are laid out. Each page is added and its
     * bytes flushed, and at the end field names and outlines are written before the renderer
     * finishes.
     */
    private void renderDocument(ByteStream str, PdfSaveSettings pdf) throws IOException {
        // The calculation option is turned off for the evaluation and then set back to its
        // previous value. RefCollector fills rowSets, which collectFieldRefs reads later on.
        if (pdf.isExportFormulaLinks()) {
            rowSets = new SheetList[savedStates.length];
            boolean tp = context.calculation.options.isEnabled();
            context.calculation.options.setEnabled(false);
            EvalFlags flg = new EvalFlags();
            flg.enabled = true;
            flg.callback = new RefCollector(rowSets);
            context.calculate(flg);
            context.calculation.options.setEnabled(tp);
        }

        DocumentOptions output = pdf.documentOptions;
        BookProperties dm = context.getDocumentProperties();
        output.setTitle(dm.getTitle());
        output.setAuthor(dm.getAuthor()); output.setSubject(dm.getSubject());
        output.setKeywords(dm.getKeywords()); output.setCreator(dm.getCreator());

        // If the first result of HostCheck is true, the default open action is used even when one
        // was configured.
        boolean inline = new HostCheck().check(context)[0];
        String defaultDocAction = (pdf.getOpenAction() == null || inline) ? 
            PdfDefaults.getOpenAction() : pdf.getOpenAction();
        output.setOpenAction(defaultDocAction);

        // Custom properties are copied as label to formatted value, but only when the mode is
        // non-zero and the workbook has a property list.
        if ((output.getCustomPropertiesMode() != 0) && ((context.getSheets().getCustomProperties()) != null)) {
            output.setCustomProperties(new HashMap());
            Iterator it = context.getSheets().getCustomProperties().iterator();
            while (it.hasNext()) {
                NodeValue prop = (NodeValue) it.next();
                output.getCustomProperties().put(prop.getLabel(), prop.formatValue());
            }
        }

        // The PageRenderer writes into this buffer, which is copied to str after each page and
        // once more after finishing.
        BufferedOutput os = new BufferedOutput();

        RenderSettings settings = pdf.renderSettings;
        settings.setClipRegion(pdf.getClipRegion());

        FontSubstitution fs = new FontSubstitution(settings.isWrapText() ? context.getSheets().getFontSettings().getFontList() : null,
            settings.getTitle());
        PageRenderer g2 = new PageRenderer(fs, os, output);

        renderer = new RenderDevice(g2);
        // getStartPage() is used as the index of the first page to output. Pages before it are
        // still laid out and added, and the renderer decides from the start page what to emit.
        renderer.setStartPage(settings.getStartPage());

        // Link targets are resolved before prepareAll changes the sheets' row sets and column
        // mappers.
        collectFieldRefs(settings.getColorSpace());
        IntStack sheetIndices = settings.getColorSpace().select(context.getSheets());

        for (int i = 0; i < savedStates.length; i++) {
            Sheet sheet = context.getSheets().get(i);
            if (!sheetIndices.contains(sheet.getIndex()))
                continue;
            // Charts that are not yet updated are refreshed, and only for sheets in the selection.
            if (sheet.getCharts() != null && sheet.getCharts().getCount() > 0) {
                for (int j = 0; j < sheet.getCharts().getCount(); j++) {
                    if (!sheet.getCharts().get(j).updated)
                    sheet.getCharts().get(j).update();
                }
            }
        }

        // Layout has to follow prepareAll, because the Paginator measures the prepared grids.
        prepareAll(settings);
        markVisited(output.getBookmarks());
        // Attachments are written before any page is added.
        if (output.getAttachments() != null) {
            output.setAttachmentTable(new AttachmentTable(g2.getState(), output.getAttachments()));
            output.getAttachmentTable().write();
        }

        // The Paginator is given the device so it can measure with that device.
        Paginator layouter = new Paginator(context, this, settings);
        layouter.device = renderer.getDevice();
        layouter.paginate();

        FormatContext2 ctx = new FormatContext2();
        ctx.setLocale(context.getSettings().getCulture());
        ctx.setFitter(new TextFitter(context, true, true, true));

        TextSink seg;
        // seg is the segment at the start page, but only when the start page lies strictly between
        // 0 and total. It is used to drop pages from sheets before the start page's sheet.
        int total = layouter.segments.size();
        int res;
        if (settings.getStartPage() <= 0 || settings.getStartPage() >= total)
            seg = null;
        else
            seg = (TextSink) layouter.segments.get(settings.getStartPage());
        int page = 1;
        PageRecord record;
        int groupId;
        int sheetId = -1, groupId2 = -1;
        for (res = 0; res < total; ++res)
        {
            // Output stops after getPageLimit() pages counted from the start page. For example,
            // start 3 and maximum 2 write pages 3 and 4 and stop at 5.
            if (res - settings.getStartPage() >= settings.getPageLimit())
                break;

            // For example, if the start page is 5 and its segment belongs to sheet 2, pages of
            // sheets 0 and 1 are skipped unless includeAll is set. Earlier pages of sheet 2 are
            // still added, and the renderer's start page decides what is emitted.
            TextSink cur = (TextSink) layouter.segments.get(res);
            if (seg != null && cur.sheetIndex < seg.sheetIndex && !layouter.includeAll)
                continue;

            if (settings.getPageCallback() != null)
            {
                if (res >= settings.getStartPage())
                {
                    PageStartEvent pri = new PageStartEvent(res, total);
                    settings.getPageCallback().onPageStart(pri);
                    if (!pri.shouldOutput())
                    {
                        renderer.setStartPage(res + 1);
                    }
                }
            }
            // A new section starts at each change of sheet.
            if (cur.sheetIndex != sheetId && sheetId != -1)
                renderer.startSection();
            // Within one sheet, a new section also starts when the group id changes and both the
            // old and the new id differ from -1.
            if (cur.sheetIndex == sheetId && groupId2 != -1)
            {
                groupId = cur.groupId;
                if (groupId != -1 && groupId != groupId2)
                    renderer.startSection();
            }
            // periodically release memory on large outputs
            if (res % 200 == 0 && res != 0)
            {
                // The check runs every 200 pages. For example, at page 200 with usage at 250000000
                // and lastMemCheck at 100000000, the difference of 150000000 triggers a collection
                // and lastMemCheck becomes 250000000.
                long totalMemory = ViewUtil.getUsedMemory(false);
                if ((totalMemory - lastMemCheck) > 100000000)
                {
                    lastMemCheck = totalMemory;
                    ViewUtil.collectGarbage();
                    ViewUtil.runFinalization();
                }
            }

            Sheet sheet = context.getSheets().get(cur.sheetIndex);
            // When the sheet changes and auto numbering is off, numbering restarts at the sheet's
            // first page number; otherwise the count simply continues across sheets.
            if (cur.sheetIndex != sheetId && !sheet.getPageSetup().isAutoPageNumber())
                page = sheet.getPageSetup().getFirstPageNumber();

            // page is the printed page number, while res is the position of the page in the
            // layout.
            record = new PageRecord(sheet, cur, page, layouter.segments.size(), layouter.segments, settings, this, res, ctx);
            page++;
            // Each record shares the engine's maps, so whatever it registers while rendering is
            // visible to applyFieldNames afterwards.
            record.refCache = refCache;
            record.visitedNodes = visitedNodes;
            record.refNames = refNames;
            record.refLabels = refLabels;
            record.fieldStyles = fieldStyles;
            renderer.addPage(record);

            sheetId = cur.sheetIndex;
            groupId2 = cur.groupId;

            // Flushing after each page means str receives output page by page instead of all at
            // the end.
            os.copyTo(str);
            os.clear();

            // On cancellation the method returns without finishing the renderer; the caller's
            // finally still restores sheet state.
            if (context.cancellation.isCancelled())
                return;

            if (settings.getPageCallback() != null && res >= settings.getStartPage())
            {
                if (renderer.getStartPage() > settings.getStartPage())
                {
                    renderer.setStartPage(settings.getStartPage());
                }
                PageEndEvent act = new PageEndEvent(res, total);
                settings.getPageCallback().onPageEnd(act);
                if (!act.shouldContinue())
                    break;
            }
        }

        // When nothing was laid out, a blank default page is added only if isKeepAspect() is true;
        // otherwise FormatException code 6 is thrown.
        if (layouter.segments.size() == 0)
        {
            if (!settings.isKeepAspect()) {
                throw new FormatException(6, "There is nothing to output/print.");
            }
            record = defaultPageSize();
            renderer.addPage(record);
        }

        // Destinations and outlines are added to the writer state before finish, so they are part
        // of what finish writes.
        applyFieldNames();
        writeOutput(output);
        renderer.finish();

        os.copyTo(str);
        os.close();
        renderer = null;
    }

    /**
     * Runs only when the device is a PageRenderer and refNames has entries. Each label "page_x_y",
     * such as "3_72.5_540", is split into page 3 at point (72.5, 540). Annotations named like the
     * field style get the label as their destination, and an explicit destination is registered
     * under the style's name unless one already exists.
     */
    private void applyFieldNames() {
        if (!(renderer.getDevice() instanceof PageRenderer))
            return;

        if (refNames == null || refNames.size() == 0)
            return;

        PageRenderer pdf = (PageRenderer) renderer.getDevice();
        PdfWriterState state = pdf.getState();
        for (Iterator it = refNames.keySet().iterator(); it.hasNext();)
        {
            Object key = it.next();
            Cell cell3 = (Cell) refNames.get(key);
            String val = ((String)refLabels.get(cell3));
            if (val == null || val.length() <= 0)
                continue;

            // The label has to contain at least three '_'-separated parts that parse as an integer
            // and two floats.
            String[] tmp = StringUtil.split(val, '_');
            int pageIndex = IntParser.parse(tmp[0]);
            float x = Float.parseFloat(tmp[1]);
            float y = Float.parseFloat(tmp[2]);

            // A style is looked up for every key that has a non-empty label.
            FieldAppearance style = (FieldAppearance) fieldStyles.get(key);

            ArrayList<LinkAnnotation> annotations = (ArrayList<LinkAnnotation>) state.getLinks().annotations;
            for (LinkAnnotation annotation : annotations)
            {
                // Names are compared with StringUtil.equalsText, and every matching annotation is
                // updated, not just the first.
                if (StringUtil.equalsText(annotation.getName(), style.getName()))
                {
                    annotation.setDestination((String) refLabels.get(cell3));
                }
            }

            style.setDestination((String) refLabels.get(cell3));
            // An existing destination under the same name is kept.
            if (state.getLinks().destinations.get(style.getName()) == null)
            {
                state.getLinks().destinations.put(style.getName(), new PdfDestination(pageIndex, new Point(x, y), state.getDocument()));
            }
        }
    }


    /**
     * Follows the same page loop as renderDocument but writes through a StreamDevice straight into
     * str. It has no formula re-evaluation, metadata, bookmarks, link targets, attachments or
     * buffering.
     */
    private void renderPages(ByteStream str, DefaultSheetSettings settings) {
        RenderSettings pdfSettings = settings.renderSettings;
        pdfSettings.setClipRegion(settings.getClipRegion());

        FontSubstitution fs = new FontSubstitution(pdfSettings.isWrapText() ? context.getSheets().getFontSettings().getFontList() : null, pdfSettings.getTitle());
        StreamDevice g2 = new StreamDevice(fs, str);

        // The renderer's start page comes from the settings, and the page callback can move it
        // during the loop.
        renderer = new RenderDevice(g2);
        renderer.setStartPage(pdfSettings.getStartPage());

        IntStack sheetIndices = pdfSettings.getColorSpace().select(context.getSheets());
        for (int i = 0; i < savedStates.length; i++) {
            Sheet sheet = context.getSheets().get(i);
            if (!sheetIndices.contains(sheet.getIndex()))
                continue;
            if (sheet.getCharts() != null && sheet.getCharts().getCount() > 0) {
                for (int j = 0; j < sheet.getCharts().getCount(); j++) {
                    if (!sheet.getCharts().get(j).updated)
                    sheet.getCharts().get(j).update();
                }
            }
        }

        prepareAll(pdfSettings);

        Paginator layouter = new Paginator(context, this, pdfSettings);
        layouter.device = renderer.getDevice();
        layouter.paginate();

        FormatContext2 ctx = new FormatContext2();
        ctx.setLocale(context.getSettings().getCulture());
        ctx.setFitter(new TextFitter(context, true, true, true));

        TextSink seg;
        int total = layouter.segments.size();
        int groupId;
        int sheetId = -1;
        int page = 1;
        if (pdfSettings.getStartPage() <= 0 || pdfSettings.getStartPage() >= total)
            seg = null;
        else
            seg = (TextSink) layouter.segments.get(pdfSettings.getStartPage());
        // groupId2 holds the previous page's group id and starts at -1, so the first page never
        // starts a section.
        for (int res = 0, groupId2 = -1; res < total; ++res) {

            if (res - pdfSettings.getStartPage() >= pdfSettings.getPageLimit())
                break;

            TextSink cur = (TextSink) layouter.segments.get(res);
            if (seg != null && cur.sheetIndex < seg.sheetIndex && !layouter.includeAll)
                continue;

            if (pdfSettings.getPageCallback() != null) {
                if (res >= pdfSettings.getStartPage()) {
                    PageStartEvent pri = new PageStartEvent(res, total);
                    pdfSettings.getPageCallback().onPageStart(pri);
                    if (!pri.shouldOutput())
                        renderer.setStartPage(res + 1);
                }
            }

            if (cur.sheetIndex != sheetId && sheetId != -1)
                renderer.startSection();
            if (cur.sheetIndex == sheetId && groupId2 != -1) {
                groupId = cur.groupId;
                if (groupId != -1 && groupId != groupId2) {
                    renderer.startSection();
                }
            }

            // periodically release memory on large outputs
            if (res % 200 == 0 && res != 0)
            {
                long totalMemory = ViewUtil.getUsedMemory(false);
                if ((totalMemory - lastMemCheck) > 100000000)
                {
                    lastMemCheck = totalMemory;
                    ViewUtil.collectGarbage();
                    ViewUtil.runFinalization();
                }
            }

            Sheet sheet = context.getSheets().get(cur.sheetIndex);

            if (cur.sheetIndex != sheetId && !sheet.getPageSetup().isAutoPageNumber())
                page = sheet.getPageSetup().getFirstPageNumber();

            PageRecord record = new PageRecord(sheet, cur, page, layouter.segments.size(), layouter.segments, pdfSettings, this, res, ctx);
            page++;
            renderer.addPage(record);

            sheetId = cur.sheetIndex;
            groupId2 = cur.groupId;

            if (context.cancellation.isCancelled())
                return;

            if (pdfSettings.getPageCallback() != null) {
                if (res >= pdfSettings.getStartPage()) {
                    if (renderer.getStartPage() > pdfSettings.getStartPage())
                        renderer.setStartPage(pdfSettings.getStartPage());

                    PageEndEvent act = new PageEndEvent(res, total);
                    pdfSettings.getPageCallback().onPageEnd(act);
                    if (!act.shouldContinue())
                        break;
                }
            }
        }

        if (layouter.segments.size() == 0) {
            if (!pdfSettings.isKeepAspect())
                throw new FormatException(6, "There is nothing to output/print.");
            PageRecord record = defaultPageSize();
            renderer.addPage(record);
        }
        renderer.finish();
        renderer = null;
    }


    /**
     * Prepares all sheets, lays them out and turns each segment into a PageRecord with page
     * numbers, then restores sheet state. renderer must already be set, because its device is
     * handed to the Paginator.
     */
    void buildPages(RenderSettings settings) {
        prepareAll(settings);

        Paginator layouter = new Paginator(context, this, settings);
        // The Paginator measures with the current renderer's device.
        layouter.device = renderer.getDevice();
        layouter.paginate();

        FormatContext2 ctx = new FormatContext2();
        ctx.setLocale(context.getSettings().getCulture());
        ctx.setFitter(new TextFitter(context, true, true, true));

        int page = 1;
        int sheetId = -1;

        // Any earlier list is replaced. Numbering follows the same rules as the render loops.
        pages = new ArrayList();
        for (int i = 0; i < layouter.segments.size(); i++) {
            TextSink cur = (TextSink) layouter.segments.get(i);
            Sheet sheet = context.getSheets().get(cur.sheetIndex);
            if (sheet.getIndex() != sheetId && !sheet.getPageSetup().isAutoPageNumber())
                page = sheet.getPageSetup().getFirstPageNumber();

            PageRecord rec = new PageRecord(sheet, cur, page, layouter.segments.size(), layouter.segments,
                settings, this, i, ctx);
            page++;
            sheetId = sheet.getIndex();
            ListUtil.add(pages, rec);
        }

        // With no segments, the list stays empty unless isKeepAspect() is true; unlike the render
        // paths, no exception is thrown here.
        if (layouter.segments.size() == 0 && settings.isKeepAspect()) {
            PageRecord rec = defaultPageSize();
            ListUtil.add(pages, rec);
        }

        // The per-page output methods reapply the preparation with finalizePages, so state is
        // restored here right after building.
        restoreAll(true);
    }

    /**
     * Builds the page list for a single sheet. A hidden target gets an empty selection, so nothing
     * is laid out for it and only the optional blank page can result.
     */
    void buildPagesFor(Sheet target, RenderSettings settings)
    {
        int[] sheetIndices = new int[] { target.getIndex(), };
        int[] dummy = new int[0];
        ParagraphFormat selected = new ParagraphFormat(sheetIndices);
        ParagraphFormat none = new ParagraphFormat(dummy);
        // preparePage with rest set to true also records the other sheets' state for restoreAll.
        ParagraphFormat opts = (target.isVisible()) ? selected : none;
        
        preparePage(target, settings, true);
        Paginator layouter = new Paginator(context, this, settings);
        layouter.device = renderer.getDevice();
        layouter.paginateSheets(opts);

        FormatContext2 ctx = new FormatContext2();
        ctx.setLocale(context.getSettings().getCulture());
        ctx.setFitter(new TextFitter(context, true, true, true));

        int page = 1;
        int sheetId = -1;

        pages = new ArrayList();
        for (int i = 0; i < layouter.segments.size(); i++) {
            TextSink cur = (TextSink) layouter.segments.get(i);
            Sheet sheet = context.getSheets().get(cur.sheetIndex);
            
            if (sheet.getIndex() != sheetId && !sheet.getPageSetup().isAutoPageNumber())
                page = sheet.getPageSetup().getFirstPageNumber();

            PageRecord rec = new PageRecord(sheet, cur, page, layouter.segments.size(), layouter.segments,
                settings, this, i, ctx);
            page++;
            sheetId = sheet.getIndex();
            ListUtil.add(pages, rec);
        }

        if (layouter.segments.size() == 0 && settings.isKeepAspect()) {
            PageRecord rec = defaultPageSize();
            ListUtil.add(pages, rec);
        }

        restoreAll(true);
    }

    /**
     * Accepts any Config and wraps it in PdfSaveSettings when needed. A FormatException is
     * rethrown unchanged; any other exception becomes FormatException code 4 carrying its message.
     * Sheet state is restored whether or not output succeeds.
     */
    void renderTo(ByteStream str, Config settings) {
        PdfSaveSettings g2 = (settings instanceof PdfSaveSettings)
            ? (PdfSaveSettings) settings : new PdfSaveSettings(settings);

        try {
            renderDocument(str, g2);
            pages = null;
        }
        catch (FormatException e) {
            ExceptionFormatter.ignore(e);
            throw e;
        }
        catch (Exception e) {
            ExceptionFormatter.ignore(e);
            throw new FormatException(4, e.getMessage());
        }
        finally {
            restoreAll(true);
        }
    }

    /**
     * Same error handling and restore as renderTo, but uses the stream path through renderPages
     * with DefaultSheetSettings.
     */
    void printTo(ByteStream str, Config settings) {
        DefaultSheetSettings s2 = (settings instanceof DefaultSheetSettings) ?
            (DefaultSheetSettings) settings :
            DefaultSheetSettings.create(settings);

        try {
            renderPages(str, s2);
            pages = null;
        }
        catch (FormatException e) {
            ExceptionFormatter.ignore(e);
            throw e;
        }
        catch (Exception e) {
            ExceptionFormatter.ignore(e);
            throw new FormatException(4, e.getMessage());
        }
        finally {
            restoreAll(true);
        }
    }

    /**
     * Draws one prebuilt page into a new raster image. If the index is at or past the end of
     * pages, null is returned. Restoring in finally happens before the optional black-and-white
     * conversion, which needs only the finished image.
     */
    RasterImage renderImage(int page, RenderSettings settings) {
        int[] imgRes = new int[] { 1, 1 };
        RasterImage img;
        PageRecord record;
        try {
            // Only indexes at or past the end are caught here; a negative index reaches pages.get.
            if (page >= pages.size())
                return null;

            finalizePages(settings);

            record = (PageRecord) pages.get(page);

            double pageSize = record.width * record.height;
            if (pageSize < 0.001)
                throw new FormatException(6, "The width or height of the output image is zero.");

            float hFactor, vFactor;

            // With an explicit pixel size, the scale is pixels divided by the page size times the
            // default DPI. For example, 1000 pixels for a width of 8.5 at 96 DPI gives 1000 / 816,
            // about 1.225.
            if (settings.imageWidth > 0
                && settings.imageHeight > 0) {
                int w = settings.imageWidth;
                int h = settings.imageHeight;
                img = ImageFactory.create(w, h, settings.getPixelFormat());

                hFactor = (float)(settings.imageWidth / (record.width * NumberUtil5.getDpi()));
                vFactor = (float)(settings.imageHeight / (record.height * NumberUtil5.getDpi()));
            } else {
                // Otherwise the pixel size is the page size times the resolution, rounded up. For
                // example, 8.5 × 150 gives 1275.
                int w = (int) Math.ceil(record.width * settings.getHorizontalResolution());
                int h = (int) Math.ceil(record.height * settings.getVerticalResolution());
                img = ImageFactory.create(w, h, settings.getPixelFormat());
                // When the image does not have the default resolution, the scale is taken relative
                // to the image's own DPI; otherwise it is taken relative to NumberUtil5.getDpi().
                if (!CellReferences.hasDefaultResolution(img))
                {
                    hFactor = settings.getHorizontalResolution() / img.getHorizontalDpi();
                    vFactor = (float) settings.getVerticalResolution() / img.getVerticalDpi();
                }
                else
                {
                    hFactor = (float) settings.getHorizontalResolution() / NumberUtil5.getDpi();
                    vFactor = (float) settings.getVerticalResolution() / NumberUtil5.getDpi();
                }
            }

            imgRes[0] = img.getSize().getWidth();
            imgRes[1] = img.getSize().getHeight();

            Canvas g = Canvas.fromImage(img);
            g.setRenderingMode(2);
            // isLandscape() decides the background here: true clears to transparent, false to
            // white.
            g.clear((settings.isLandscape()) ? Color2.TRANSPARENT : Color2.WHITE);
            g.scale(hFactor, vFactor);
            renderer.drawPage(record, g);

            renderer.finish();
            g.dispose();
            img.setResolution(settings.getHorizontalResolution(), settings.getVerticalResolution());
        } finally {
            restoreAll(false);
        }

        // Conversion is skipped for forced settings and empty pages. When it happens, the colour
        // image is disposed and the monochrome one is returned.
        if (!settings.forced && !record.isEmptyPage) {
            if (record.sheet.getPageSetup().isBlackAndWhite()) {
                RasterImage sub = MonochromeConverter.convert(img);
                img.dispose();
                return sub;
            }
        }

        return img;
    }

    /**
     * Writes one prebuilt page with PageWriter, between finalizePages and restoreAll(false), using
     * the same error wrapping as renderTo. An index at or past the end writes nothing.
     */
    void outputPageBytes(int page, ByteStream str, RenderSettings settings) {
        try {
            if (page >= pages.size())
                return;

            finalizePages(settings);

            PageRecord record = (PageRecord) pages.get(page);

            PageWriter.write(record, str, renderer, settings);
        } catch (FormatException e) {
            ExceptionFormatter.ignore(e);
            throw e;
        } catch (Exception e) {
            ExceptionFormatter.ignore(e);
            throw new FormatException(4, e.getMessage());
        } finally {
            restoreAll(false);
        }
    }

    /**
     * Routes one prebuilt page by format code. Save format 20 goes straight to a StreamDevice
     * without finalizePages or restoreAll. All other output is chosen by getMargin(), and codes
     * outside the listed cases write nothing.
     */
    void outputPage(int page, RenderSettings settings, ByteStream str) {
        // This branch does not check the index against pages.size().
        if (settings.getSaveFormat() == 20) {

            FontSubstitution fs = new FontSubstitution(settings.isWrapText() ? context.getSheets().getFontSettings().getFontList() : null,
                settings.getTitle());
            StreamDevice oc = new StreamDevice(fs, str);
            oc.addPage((PageRecord) pages.get(page));
            oc.finish();
            return;
        }

        // The format code is read from getMargin(), and for cases 7, 6 and 66 the same value is
        // passed on to ImageUtils.getFormat.
        int format = settings.getMargin();
        switch (format) {
            case 2:
            case 71:
            case 3:
                outputPageBytes(page, str, settings);
                break;
            // Code 5 encodes the rendered image as JPEG with the configured quality. A null image,
            // meaning the page index was out of range, writes nothing.
            case 5:
                Bitmap img2 = renderImage(page, settings);
                if (img2 == null)
                    return;
                ImageFactory.saveJpeg(img2, str, settings.getQuality());
                img2.dispose();
                break;
            case 7:
            case 6:
            case 66:
                Bitmap img = renderImage(page, settings);
                if (img == null)
                    return;
                img.save(str, ImageUtils.getFormat(format));
                img.dispose();
                break;
            // Code 67 hands the page to TiffExporter through delegateRender.
            case 67:
                delegateRender(page, settings, str);
                throw null;
            // Code 68 lets the renderer save the page with the configured render options.
            case 68:
                renderSinglePage(page, settings, str);
                break;
        }
    }

    /**
     * Runs without finalizePages or restoreAll, so sheet state is whatever is current when it is
     * called.
     */
    private void renderSinglePage(int page, RenderSettings settings, ByteStream str) {
        PageRecord record = (PageRecord) pages.get(page);
        renderer.savePage(record, str, settings.getRenderOptions());
        renderer.finish();
    }

    /**
     * Undoes the preparation on every sheet: resets row sets, restores the tables, mappers and row
     * lookups of fully prepared sheets, clears added flag bits, then restores column widths,
     * control placements and edit mode. dirty is passed through to the workbook flag clear.
     */
    void restoreAll(boolean dirty) {
        for (int i = 0; i < savedStates.length; ++i) {
            Sheet sheet = context.getSheets().get(i);
            CellFactory grid = sheet.getCells();
            // Every sheet's row set is reset, while tables, mappers and row lookups are restored
            // only for sheets whose table was captured.
            grid.getRowSet().reset();
            if (savedEntries[i] != null) {
                grid.getRowSet().restoreTable();
                grid.resetColumnMapper();
                grid.resetRowLookup();
            }
            // Bits missing from the saved value are removed. For example, saved 0101 and current
            // 1101 removes 1000 and keeps 0101.
            sheet.flags.removeFlags(~savedBits[i]);
        }
        // The last savedBits slot holds the workbook flags captured by prepareAll, preparePage or
        // finalizePages.
        context.flags.clearFlags(~savedBits[savedStates.length], dirty);

        // Widths and placements are restored for every sheet, and sheets with nothing saved are
        // left unchanged.
        Iterator it = context.getSheets().iterator();
        Sheet sheet2;
        while (it.hasNext()) {
            sheet2 = (Sheet) it.next();
            restoreScales(sheet2);
            restoreFlags(sheet2);
        }

        context.getSettings().setEditMode(savedMode);
    }


    /**
     * Outputs the prebuilt pages list as one stream. Code 67 goes to TiffExporter, save format 20
     * goes to a StreamDevice page by page, and any other combination returns false with no output.
     * It returns true after finishing and false on cancellation.
     */
    boolean printPages(ByteStream stream, RenderSettings settings) {
        PageRecord record;
        int margin = settings.getMargin();

        try {
            finalizePages(settings);

            if (margin != 67) {
                if (settings.getSaveFormat() == 20) {
                    FontSubstitution fs = new FontSubstitution(settings.isWrapText() ? context.getSheets().getFontSettings().getFontList() : null,
                        settings.getTitle());
                    StreamDevice g2 = new StreamDevice(fs, stream);
                    RenderDevice sub = new RenderDevice(g2);
                    sub.setStartPage(settings.getStartPage());
                    int sheetId = -1;
                    // The page limit is counted from the start page, just as in the render loops.
                    for (int i = 0; i < pages.size(); i++) {
                        if (i - settings.getStartPage() >= settings.getPageLimit())
                            break;

                        record = (PageRecord) pages.get(i);
                        if (record.sheet.getIndex() != sheetId && sheetId != -1)
                            sub.startSection();

                        // periodically release memory on large outputs
                        if (i % 200 == 0 && i != 0)
                        {
                            long totalMemory = ViewUtil.getUsedMemory(false);
                            if ((totalMemory - lastMemCheck) > 100000000) {
                                lastMemCheck = totalMemory;
                                ViewUtil.collectGarbage();
                                ViewUtil.runFinalization();
                            }
                        }
                        // A failure on one page is swallowed, so the remaining pages are still
                        // added.
                        try {
                            sub.addPage(record);
                        } catch (Exception e) {
                            ExceptionFormatter.ignore(e);
                        }
                        sheetId = record.sheet.getIndex();

                        // On cancellation, false is returned without finishing the device; finally
                        // still restores sheet state.
                        if (context.cancellation.isCancelled())
                            return false;
                    }

                    sub.finish();
                    return true;
                }
                return false;
            }

            TiffExporter tExp = new TiffExporter();
            tExp.writeTiffList(stream, settings, pages, this);
            throw null;
        } finally {
            restoreAll(false);
        }
    }

    /**
     * Exports one prebuilt page through PageExporter, which writes its output size into dim. dim
     * starts as {1, 1}. An index at or past the end returns null.
     */
    int[] measurePage(int page, ByteStream stream,
                      RunSplitter handler, RenderSettings settings) {
        int[] dim = new int[]{1, 1};
        PageRecord record;
        try {
            if (page >= pages.size())
                return null;

            finalizePages(settings);

            record = (PageRecord) pages.get(page);
            // The handler is stored on the record before export, so PageExporter can reach it
            // through the record.
            record.runHandler = handler;
            PageExporter.export(record, stream, renderer, settings, dim);
        } catch (FormatException e) {
            ExceptionFormatter.ignore(e);
            throw e;
        } catch (Exception e) {
            ExceptionFormatter.ignore(e);
            throw new FormatException(4, e.getMessage());
        } finally {
            restoreAll(false);
        }

        return dim;
    }

    /**
     * Copies the page segment's bounds, first and last values, the sheet's origin and the page
     * scale into subj, links subj to the record and then renders the page. A boundsMap entry must
     * exist for the page's sheet.
     */
    int[] measurePageInto(int page, ByteStream stream,
                          PageTarget subj, RenderSettings settings) {
        int[] dim = new int[]{1, 1};
        PageRecord record;
        try {
            if (page >= pages.size())
                return null;

            finalizePages(settings);

            record = (PageRecord) pages.get(page);
            TextSink seg = record.segment;

            subj.top = seg.bounds.minY;
            subj.bottom = seg.bounds.maxY;
            subj.left = seg.bounds.minX;
            subj.right = seg.bounds.maxX;
            subj.first = seg.first;
            subj.last = seg.last;

            // The local variable named context shadows the engine's workbook field within this
            // block.
            FontCache context = (FontCache) boundsMap.get(record.sheet.getIndex());
            subj.origin[0] = context.origin[0];
            subj.origin[1] = context.origin[1];
            record.target = subj;
            subj.scale = record.scale;

            LineStyles.renderToImage(record, stream, renderer, settings, dim);
        } catch (FormatException e) {
            ExceptionFormatter.ignore(e);
            throw e;
        } catch (Exception e) {
            ExceptionFormatter.ignore(e);
            throw new FormatException(4, e.getMessage());
        } finally {
            restoreAll(false);
        }

        return dim;
    }

}
