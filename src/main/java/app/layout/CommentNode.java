package app.layout;

/**
 * The worksheet source of a pivot cache (Codec kind 1): the locator the file gives -- a range on a
 * sheet ("Sheet1!A1:D20", BIFF DCONREF; XLSX worksheetSource ref + sheet) or a defined name (BIFF
 * DCONNAME / DCONBIN; worksheetSource name) -- kept as text, and what it resolves to in the
 * workbook: the sheet range (grid), or the defined name (rowTree) whose definition gives the range,
 * and the source area with its cells (getCounter, an ObjectData) the cache's fields and records
 * are built from.
 */
class CommentNode extends Codec {
    private static final java.util.regex.Pattern RANGE = java.util.regex.Pattern.compile(
            "\\$?[A-Za-z]{1,3}\\$?[0-9]+(:\\$?[A-Za-z]{1,3}\\$?[0-9]+)?|\\$?[A-Za-z]{1,3}:\\$?[A-Za-z]{1,3}|\\$?[0-9]+:\\$?[0-9]+");

    /** The pivot cache the source belongs to. */
    final ArrayUtil2 owner;

    /** The locator as read: "Sheet!A1:C9", "A1:C9" or a defined name, qualified with its sheet or book. */
    String text;

    /** The sheet range the locator names, once resolved (complete); null for a name or unresolved. */
    CellRange grid;

    /** The defined name the locator names, once resolved; null for a range or unresolved. */
    DefinedNameRecord rowTree;

    /** The record the BIFF reader stores the source's extra (future record) bytes in. */
    AbstractPart anchor;

    /** The sheet the source area lies on, once resolved. */
    private Sheet sheet;

    /** The sheet a locator without a sheet name refers to (the context's sheet at init). */
    private Sheet defaultSheet;

    private ObjectData counter;

    CommentNode(ArrayUtil2 owner) {
        this.owner = owner;
        this.anchor = owner;
    }

    /**
     * Sets the locator: names[0] a range (with or without its sheet) or a defined name, names[1]
     * (when given) the sheet the range lies on; state is the context the locator is read in (its
     * sheet is the default sheet).
     */
    void init(String[] names, ParseContext state) {
        this.defaultSheet = state == null ? null : state.sheet;
        if (names == null || names.length == 0 || names[0] == null) {
            this.text = null;
            return;
        }
        String locator = names[0].startsWith("=") ? names[0].substring(1) : names[0];
        if (names.length > 1 && names[1] != null && names[1].length() > 0 && locator.indexOf('!') < 0) {
            locator = quoteSheet(names[1]) + "!" + locator;
        }
        this.text = locator;
    }

    /** Resolves the locator in the workbook: the range (or the name's range) and the source area. */
    void complete() {
        this.grid = null;
        this.rowTree = null;
        this.sheet = null;
        this.counter = null;
        if (this.text == null || this.text.length() == 0) {
            return;
        }
        Workbook2 workbook = workbook();
        String[] parts = splitSheet(this.text);
        if (RANGE.matcher(parts[1]).matches()) {
            resolveRange(workbook, parts[0], parts[1]);
        } else if (workbook != null) {
            this.rowTree = workbook.getNames().find(parts[1]);
            if (this.rowTree != null && this.rowTree.getFormula() != null) {
                String definition = this.rowTree.getFormula();
                if (definition.startsWith("=")) {
                    definition = definition.substring(1);
                }
                String[] def = splitSheet(definition);
                if (RANGE.matcher(def[1]).matches()) {
                    resolveRange(workbook, def[0], def[1]);
                    this.grid = null;
                }
            }
        }
    }

    private void resolveRange(Workbook2 workbook, String sheetName, String range) {
        Sheet target = sheetName == null ? this.defaultSheet : (workbook == null ? null : workbook.findSheet(sheetName));
        if (target == null && sheetName == null && workbook != null && workbook.getCount() > 0) {
            target = workbook.get(0);
        }
        CellRange area = CellRange.parse(range.replace("$", ""));
        this.grid = area;
        this.sheet = target;
        if (target != null) {
            this.counter = new ObjectData(area, target.getCells());
        }
    }

    private Workbook2 workbook() {
        if (this.owner != null && this.owner.host != null) {
            return this.owner.host.sheets;
        }
        return this.defaultSheet == null ? null : this.defaultSheet.getWorkbook();
    }

    /** { sheet name (unquoted) or null, the rest } of a locator. */
    private static String[] splitSheet(String locator) {
        int bang = locator.lastIndexOf('!');
        if (bang < 0) {
            return new String[] {null, locator.trim()};
        }
        String sheetName = locator.substring(0, bang).trim();
        if (sheetName.length() >= 2 && sheetName.startsWith("'") && sheetName.endsWith("'")) {
            sheetName = sheetName.substring(1, sheetName.length() - 1).replace("''", "'");
        }
        return new String[] {sheetName, locator.substring(bang + 1).trim()};
    }

    private static String quoteSheet(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i)) && name.charAt(i) != '_') {
                return "'" + name.replace("'", "''") + "'";
            }
        }
        return name;
    }

    /** The source area (range and cells) the cache is built from; null before complete or when unresolved. */
    ObjectData getCounter() {
        return this.counter;
    }

    /**
     * Re-resolves the source when the rewrite (a sheet renamed, moved or removed) concerns its
     * sheet: the locator is text, so it follows the workbook by being read again.
     */
    void writeTo(ChunkFilter filter) {
        if (this.sheet == null || filter.acceptsItem(this.sheet)) {
            complete();
        }
    }

    @Override
    ParseContext transform(ParseContext context, int value) {
        return context;
    }

    /** Forgets what the locator resolved to; complete reads it again. */
    @Override
    void reset() {
        this.grid = null;
        this.rowTree = null;
        this.sheet = null;
        this.counter = null;
    }

    /** The locator as init takes it: { range or name, sheet name (for a range on a named sheet) }. */
    @Override
    String[] getNames(FormulaPrinter printer) {
        if (this.text == null) {
            return null;
        }
        String[] parts = splitSheet(this.text);
        if (parts[0] == null) {
            return new String[] {parts[1]};
        }
        return new String[] {parts[1], parts[0]};
    }

    @Override
    byte getKind() {
        return 1;
    }

    /**
     * Moves the source range to start at row first, column second of sheet, keeping its size (the
     * cache re-pointed at a new area).
     */
    @Override
    void write(int first, int second, Sheet target) {
        if (this.grid == null || target == null) {
            return;
        }
        int rows = this.grid.lastRow - this.grid.firstRow;
        int columns = this.grid.lastColumn - this.grid.firstColumn;
        CellRange moved = new CellRange(first, second, first + rows, second + columns);
        this.text = quoteSheet(target.getName()) + "!" + moved.format(1048575, 16383, true);
        complete();
    }
}
