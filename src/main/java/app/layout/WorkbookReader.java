/*
 * Carries the state of reading one workbook package. That state covers the sheet parts (kept both
 * by id and in id order), the maps from file sheet and style indexes to workbook indexes, row
 * marks, pivot caches, and the row limit and flags taken from the load options. registerPart and
 * updatePart derive each part's relationships path and directory from its path. initIndexes must
 * run before setIndex or markRow, because it creates the arrays they write. writePart creates its
 * ParseContext on first use and reuses it. dispose drops the part maps, index arrays, options and
 * context.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

class WorkbookReader implements ImageAccess {

    ArrayList sheetEntries;
    RecordSource options;
    boolean useOptions;
    int maxRows;
    Context2 context;
    HashMap cellMetadata;
    boolean preserveFormats;
    boolean readDefaults;
    private HashMap sheetNameMap;
    HashMap tableMap;
    CodeTable externalLinks;
    ArrayList loadedParts;
    String stylesPath;
    /**
     * The workbook style index of each cell format (XF) index of the file, filled when the styles
     * part is read; null while the indexes are taken over unchanged.
     */
    int[] styleMap;
    String sharedStringsPath;
    ArrayList themePaths;
    ArrayList linkedParts;
    String calcChainPath;
    HashMap sheetRels;
    ArrayList sheetPartNames;
    /**
     * The same parts keyed by id, for getSheetByLocalId and updatePart.
     */
    HashMap partsById;
    boolean hasExternals;
    ArrayList definedNames;
    ArrayList printTitles;
    String workbookPath;
    String corePath;
    String appPath;
    ParseContext writer;

    /**
     * The load's data mask: bits 0-5 the kinds of cell values read, 0x4000000 the formulas; a sheet
     * reader skips the cell data when none of them is set. Everything is read by default.
     */
    int features = 0x400003F;

    /** The rows whose formulas are flagged for recalculation (the calc chain); null when none are known. */
    IndexSet markedRows;
    boolean hasSheets;
    private HashMap pivotCaches;
    private BitArray bitSet;
    HashMap sheetLookup;
    /**
     * Parts in ascending id order for those added by registerPart or updatePart; addSheet appends
     * at the end instead.
     */
    ArrayList partOrder;
    /**
     * Workbook sheet index per file sheet, -1 when unmapped; created by initIndexes.
     */
    int[] sheetIndexes;

    WorkbookReader(Context2 context2) {
        this(context2, null);
    }

    WorkbookReader(Context2 context2, RecordSource options2) {
        this.workbookPath = "xl/workbook.xml";
        this.sheetEntries = new ArrayList();
        this.readDefaults = true;
        this.preserveFormats = true;
        this.cellMetadata = new HashMap();
        this.pivotCaches = new HashMap();
        this.loadedParts = new ArrayList();
        this.context = context2;
        this.partOrder = new ArrayList();
        this.partsById = new HashMap();
        this.sheetLookup = new HashMap();
        this.options = options2;
        // Without options there is no row limit and no filter. With options the row limit comes
        // from their limits, a non-null filter turns on useOptions, and preserveFormats follows
        // the options instead of staying true.
        if (options2 == null) {
            this.maxRows = Integer.MAX_VALUE;
            this.useOptions = false;
        } else {
            this.maxRows = options2.getLimits().getMaxRows();
            this.useOptions = options2.getFilter() == null ? false : true;
            this.preserveFormats = options2.isPreserveFormats();
        }
        this.tableMap = new HashMap();
    }

    /**
     * bitSet is null until initIndexes runs and again after dispose.
     */
    void markRow(int rowIndex, boolean used) {
        this.bitSet.set(rowIndex, used);
    }

    /**
     * Replaces any existing writer; writePart only calls this when none exists.
     */
    void ensureWriter() {
        Context2 context2 = this.context;
        this.writer = new ParseContext(context2, 1, false);
        this.writer.standalone = false;
    }

    /**
     * The workbook style index for a cell format index of the file: the mapped index, or the
     * index itself when there is no map or it lies outside it.
     */
    int mapStyle(int index) {
        if (this.styleMap == null || index < 0 || index >= this.styleMap.length) {
            return index;
        }
        return this.styleMap[index];
    }

    /**
     * Derives the part's own path, its relationships file and its directory from one path. For
     * example, "xl/workbook.xml" gives "xl/_rels/workbook.xml.rels" and "xl". The path must
     * contain '/' (char 47), or substring throws.
     */
    void registerPart(int id, String path) {
        SheetPart part = new SheetPart(this, null);
        part.id = id;
        part.paths = new String[3];
        part.paths[0] = path;
        int index = path.lastIndexOf(47);
        String directory = path.substring(0, index + 0);
        part.paths[1] = directory + "/_rels/" + path.substring(index + 1) + ".rels";
        part.paths[2] = directory;
        // keep the parts ordered by id
        int size = this.partOrder.size() - 1;
        while (size >= 0 && ((SheetPart) this.partOrder.get(size)).id > id) {
            size--;
        }
        this.partOrder.add(size + 1, part);
        this.partsById.put(id, part);
    }

    /**
     * Needs initIndexes first, and i must lie inside the array it created.
     */
    void setIndex(int i, int sheetIndex) {
        this.sheetIndexes[i] = sheetIndex;
    }

    void setPivotCaches(HashMap hashMap) {
        this.pivotCaches = hashMap;
    }

    /**
     * An id that was never registered throws FormatException with code 6.
     */
    Sheet getSheetByLocalId(int i) {
        if (this.partsById.containsKey(i)) {
            return ((SheetPart) this.partsById.get(i)).worksheet;
        }
        throw new FormatException(6, "Invalid localSheetId");
    }

    HashMap getSheetNames() {
        return this.sheetNameMap;
    }

    public void release() {
        dispose();
    }

    HashMap getPivotCaches() {
        return this.pivotCaches;
    }

    /**
     * Nulls the maps, lists and arrays used for parts and indexes; styleMap, tableMap and writer
     * are left as they are.
     */
    @Override
    public void dispose() {
        this.sheetNameMap = null;
        this.options = null;
        this.sheetEntries = null;
        this.sheetLookup = null;
        this.loadedParts = null;
        this.pivotCaches = null;
        this.bitSet = null;
        this.partsById = null;
        this.partOrder = null;
        this.definedNames = null;
        this.printTitles = null;
        this.context = null;
        this.sheetIndexes = null;
        this.cellMetadata = null;
        ViewUtil.suppressFinalize(this);
    }

    /**
     * Sizes the sheet index map and the row bit set for i sheets. Every entry starts at -1, the
     * same value getIndex returns for an out-of-range index.
     */
    void initIndexes(int i) {
        this.sheetIndexes = new int[i];
        this.bitSet = BitArray.create(i);
        for (int i2 = 0; i2 < i; i2++) {
            this.sheetIndexes[i2] = -1;
        }
    }

    int getIndex(int i) {
        int[] indexes;
        if (i < 0 || (indexes = this.sheetIndexes) == null || i >= indexes.length) {
            return -1;
        }
        return indexes[i];
    }

    /**
     * Like registerPart, but reuses an existing part with the same id, replacing its paths and
     * keeping its place in partOrder. Only a new part is inserted in id order.
     */
    void updatePart(int id, String path) {
        boolean created;
        SheetPart part = (SheetPart) this.partsById.get(id);
        if (part == null) {
            part = new SheetPart(this, null);
            created = true;
        } else {
            created = false;
        }
        part.id = id;
        part.paths = new String[3];
        part.paths[0] = path;
        int index = path.lastIndexOf(47);
        String directory = path.substring(0, index + 0);
        part.paths[1] = directory + "/_rels/" + path.substring(index + 1) + ".rels";
        part.paths[2] = directory;
        if (created) {
            int size = this.partOrder.size() - 1;
            while (size >= 0 && ((SheetPart) this.partOrder.get(size)).id > id) {
                size--;
            }
            this.partOrder.add(size + 1, part);
            this.partsById.put(id, part);
        }
    }

    /**
     * Appends the part at the end of partOrder without the id ordering. An empty relation id marks
     * the sheet unlinked.
     */
    void addSheet(Sheet sheet, int id, String sheetIdText, String relationId) {
        int parsedId = -1 + 1;
        if (!StringUtil.isEmpty(sheetIdText)) {
            parsedId = ColorFormat.parseIndex(sheetIdText);
        }
        if (parsedId < 1) {
            this.partOrder.size();
        }
        if (StringUtil.isEmpty(relationId)) {
            sheet.setUnlinked(true);
        }
        SheetPart part = new SheetPart(this, sheet);
        part.id = id;
        part.relationId = relationId;
        ListUtil.add(this.partOrder, part);
        this.partsById.put(id, part);
    }

    void setSheetNames(HashMap hashMap) {
        this.sheetNameMap = hashMap;
    }

    /**
     * Returns null when StringUtil.isEmpty reports the text empty. Otherwise one writer is reused
     * across calls, with its settings and attached context reset from sheetContext before
     * serializing.
     */
    byte[] writePart(SheetContext sheetContext, String str) {
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        if (this.writer == null) {
            ensureWriter();
        }
        this.writer.setSettings(sheetContext.getSettings());
        this.writer.attach(sheetContext);
        return this.writer.serialize(str, true);
    }
}
