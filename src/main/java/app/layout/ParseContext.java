package app.layout;

import app.text.codec.ByteEncoder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings and state of one formula parse: how references and names are read (A1 or R1C1,
 * relative, with sheet prefixes, names allowed), the operand class the parser is working in (the
 * class byte of the tokens it writes: reference, value or array), and the first error the parser
 * reports. A parse step that fails reports its message here and returns false.
 */
final class ParseContext extends TextFormatBase {
    /** The workbook whose names, sheets and external references the formula refers to. */
    Workbook2 workbook;

    /** The sheet the formula belongs to; null for a workbook-level formula (a defined name). */
    Sheet sheet;

    /** The operand class of the current token and the class forced on it (0 none). */
    int operandClass;
    int baseClass;
    int refClass;
    int expectedClass;
    byte forcedClass;
    byte classByte;
    boolean forceArrayClass;
    boolean checkValueClass;

    /** How the formula text is read. */
    int parseMode;
    int syntaxMode;
    int fileType;
    // (kind: ValueState's -- the kind of thing the formula belongs to, 2 a defined name ...)
    int precedence;
    int dimension;
    int currentFlags;
    int sheetScope;
    int maxColumn;
    int maxRange;
    int rowOrigin;
    int colOrigin;
    boolean r1c1;
    boolean referenceMode;
    boolean relativeMode;
    boolean legacyFormat;
    boolean compactFormat;
    boolean unicodeMode;
    boolean localizedBools;
    boolean allowPrefix;
    boolean dollarSheets;
    boolean bracketRefs;
    boolean strictRefs;
    boolean useNames;
    boolean nameUsed;
    boolean lenientNames;
    boolean skipNameLookup;
    boolean allowUnknown;
    boolean tokenLookup;
    boolean trackFunctions;
    boolean arrayMode;
    boolean arrayFormula;
    boolean arrayContext;
    boolean inOperand;
    boolean traceEnabled;
    boolean cacheable;
    boolean standalone;
    boolean enabled;
    boolean active;

    /** The first error the parse reported, or null. */
    private String errorText;

    /**
     * Records a parse error; the first one is kept, as later ones usually follow from it.
     */
    /** The name of the sheet in scope, or null for a workbook-level formula. */
    String getDefaultSheetName() {
        return sheet == null ? null : sheet.getName();
    }

    /** Whether this workbook has a sheet of the given name. */
    boolean isKnownSheet(String name) {
        return workbook != null && workbook.findSheet(name) != null;
    }

    void reportError(String message) {
        if (this.errorText == null) {
            this.errorText = message;
        }
    }

    void reportError(CharSequence message) {
        reportError(message.toString());
    }

    /** R1C1 references use the German letters (Z row, S column). */
    boolean localizedR1C1;

    /** Rows in the sheet: relative rows that run past either end wrap around by this count. */
    int maxRow;

    /** The pivot field list names in a pivot formula are looked up in, or null. */
    Object contextValue;

    /** The words of the structured-reference items ([#All] ...) when useNames is on. */
    final RegionalSettings table = new RegionalSettings();

    /** Names written or resolved during this parse, by name, so each is created only once. */
    private final HashMap<String, FormulaToken> names = new HashMap<>();

    /** With traceEnabled, every defined name the formula refers to, in order. */
    private final ArrayList<String> usedNames = new ArrayList<>();

    /** The class bits (32 reference, 64 value, 96 array) for the reference token being written. */
    int getClassBits() {
        return refClass;
    }

    /** Records a defined name the formula refers to (traceEnabled). */
    void recordName(String name) {
        usedNames.add(name);
    }

    ArrayList<String> getUsedNames() {
        return usedNames;
    }

    void registerName(String name, FormulaToken token) {
        names.put(name.toUpperCase(), token);
    }

    FormulaToken findNameOperand(String name) {
        return names.get(name.toUpperCase());
    }

    /**
     * Drops what the context keeps from its compiles (ShapeCache, before it lets a cached compiler
     * go): the names it created or resolved, the names it traced, the first error and the value
     * state (reset).
     */
    void clear() {
        names.clear();
        usedNames.clear();
        errorText = null;
        reset();
    }

    /**
     * Compiles a token tree to the stored formula bytes; null when a token cannot be measured or
     * written. The sizes are counted first (token bytes in pos, extra bytes such as array
     * constants in extraPos), then the tokens are written after the length field and the extra
     * data after the tokens. compactFormat (the 65536 x 256 grid) gives a 2-byte token length and
     * the extra bytes without a length of their own; otherwise the token length takes 4 bytes (the
     * upper two zero) and a 4-byte extra length follows the tokens. A formula entered over several rows is written
     * as an array formula. state, when given, receives the written buffer.
     */
    byte[] encodeToken(FormulaToken root, ParseState2 state, boolean multipleRows) {
        boolean savedArray = this.arrayFormula;
        if (multipleRows) {
            this.arrayFormula = true;
        }
        try {
            ParseState2 sizes = new ParseState2();
            FormulaToken measured = root.measure(null, this, sizes);
            if (measured == null) {
                return null;
            }
            int tokenSize = sizes.pos;
            int extraSize = sizes.extraPos;
            int head = this.compactFormat ? 2 : 4;
            int extraHead = this.compactFormat ? 0 : 4;
            byte[] buf = new byte[head + tokenSize + extraHead + extraSize];
            ParseState2 out = state != null ? state : new ParseState2();
            out.buf = buf;
            out.pos = head;
            out.extraPos = head + tokenSize + extraHead;
            if (measured.encode(null, this, out) == null) {
                return null;
            }
            ByteEncoder.writeShort(out.buf, 0, (short) tokenSize);
            if (extraHead != 0) {
                ByteEncoder.writeInt(out.buf, head + tokenSize, extraSize);
            }
            return out.buf;
        } finally {
            this.arrayFormula = savedArray;
        }
    }

    /**
     * encodeToken for a tree read from formula text (PtgTextParser): the same layout, with the
     * text handed to every token, as its unresolved operands (TextOperand spans, unresolved calls)
     * are looked up in it while they are measured and written.
     */
    byte[] encodeToken(char[] formula, FormulaToken root, ParseState2 state, boolean multipleRows) {
        boolean savedArray = this.arrayFormula;
        if (multipleRows) {
            this.arrayFormula = true;
        }
        try {
            ParseState2 sizes = new ParseState2();
            FormulaToken measured = root.measure(formula, this, sizes);
            if (measured == null) {
                return null;
            }
            int tokenSize = sizes.pos;
            int extraSize = sizes.extraPos;
            int head = this.compactFormat ? 2 : 4;
            int extraHead = this.compactFormat ? 0 : 4;
            byte[] buf = new byte[head + tokenSize + extraHead + extraSize];
            ParseState2 out = state != null ? state : new ParseState2();
            out.buf = buf;
            out.pos = head;
            out.extraPos = head + tokenSize + extraHead;
            if (measured.encode(formula, this, out) == null) {
                return null;
            }
            ByteEncoder.writeShort(out.buf, 0, (short) tokenSize);
            if (extraHead != 0) {
                ByteEncoder.writeInt(out.buf, head + tokenSize, extraSize);
            }
            return out.buf;
        } finally {
            this.arrayFormula = savedArray;
        }
    }

    /**
     * The formula of a data-table cell: the single token ptg (ptgTbl, 0x02) pointing at the table's
     * top-left cell (row, col). The compact layout writes a 2-byte row and a 2-byte column (5
     * bytes, as the BIFF8 token); the large-grid layout a 4-byte row and a 2-byte column (7 bytes),
     * as the reference tokens are written there.
     */
    static byte[] create(int row, int col, boolean compact, byte ptg) {
        byte[] bytes = new byte[compact ? 5 : 7];
        bytes[0] = ptg;
        if (compact) {
            ByteEncoder.writeShort(bytes, 1, (short) row);
            ByteEncoder.writeShort(bytes, 3, (short) col);
        } else {
            ByteEncoder.writeInt(bytes, 1, row);
            ByteEncoder.writeShort(bytes, 5, (short) col);
        }
        return bytes;
    }

    // (lay-MR, ring-end members: ParseContext is the formula COMPILER context beside FormulaPrinter, a TextFormatBase)

    /** A compiler context for the formulas of settings' workbook (TextFormatBase's arguments). */
    ParseContext(Context2 settings, int mode, boolean symbolic, int code, boolean vertical) {
        super(settings, mode, symbolic, code, vertical);
        this.workbook = settings.getWorkbook();
        this.compactFormat = vertical;
        // The token layout follows the workbook's file format, as the evaluator reads it back
        // (EvalContext.isResolved: format 5 -> ByteDecoder, 16-bit rows; else StreamDecoder, 32-bit
        // rows): the older format is the 65536 x 256 grid with the short length field.
        boolean legacy = settings.getFileFormat() == 5;
        this.legacyFormat = legacy;
        this.compactFormat = legacy;
        // The grid's last row and column index: references past them are not cell references;
        // relative ones wrap by them.
        this.maxRow = legacy ? 65535 : 1048575;
        this.maxRange = this.maxRow;
        this.maxColumn = legacy ? 255 : 16383;
    }

    /** The same with the document's own code and limits (FormulaPrinter's defaults). */
    ParseContext(Context2 settings, int mode, boolean symbolic) {
        this(settings, mode, symbolic, 255, !settings.isCompact());
    }

    /**
     * The same with the document's formula options (ChartDocument): structured (table) references
     * are read and written as such when the options say so.
     */
    ParseContext(Context2 settings, int mode, boolean symbolic, Context2.FormulaOptions options) {
        this(settings, mode, symbolic);
        this.useNames = options != null && options.isStructured();
    }

    /** A compiler context for the formulas of sheet. */
    ParseContext(Sheet sheet, int mode, boolean symbolic) {
        this(sheet.getWorkbook().getContext(), mode, symbolic);
        setOwner(sheet);
        this.sheet = sheet;
    }

    /** 1: the compiler (FormulaPrinter 2, EvalContext 3). */
    @Override
    public int countChildren() {
        return 1;
    }

    /** Starts a compile: the state and the formula position are reset. */
    void begin() {
        reset();
        line = 0;
        column = 0;
    }

    /**
     * The extern-sheet reference to the workbook itself without a sheet (0xFFFE), used by
     * workbook-level formulas. Without put, a missing entry is not added but kept pending.
     */
    ResolvedReference externRefFor(boolean put) {
        int self = workbook.getSelfIndex();
        ExternSheetTable table = workbook.getExternSheetTable();
        if (put) {
            return ResolvedReference.ofIndex((short) table.findSheetRef(self, true));
        }
        int ref = table.indexOfRef2(self, 0xFFFE, 0xFFFE);
        return ref < 0 ? ResolvedReference.ofNewSheet(null, self, 0xFFFE, 0xFFFE) : ResolvedReference.ofIndex((short) ref);
    }

    /**
     * The extern-sheet reference to the sheet in scope (the workbook itself when there is none).
     * Without put, a missing entry is not added but kept pending.
     */
    ResolvedReference resolveUnknown(boolean put) {
        if (sheet == null) {
            return externRefFor(put);
        }
        return findExternRef(sheet.getIndex(), put);
    }

    ResolvedReference currentSheetRef() {
        return resolveUnknown(true);
    }

    /** The reference a name without a sheet of its own is written with. */
    ResolvedReference getDefaultRef() {
        return externRefFor(true);
    }

    /** The extern-sheet reference to sheet sheetIndex of this workbook. */
    ResolvedReference findExternRefAt(int sheetIndex) {
        return findExternRef(sheetIndex, true);
    }

    private ResolvedReference findExternRef(int sheetIndex, boolean put) {
        int self = workbook.getSelfIndex();
        ExternSheetTable table = workbook.getExternSheetTable();
        if (put) {
            return ResolvedReference.ofIndex((short) table.findRef(self, sheetIndex, sheetIndex, true));
        }
        int ref = table.indexOfRef2(self, sheetIndex, sheetIndex);
        return ref < 0 ? ResolvedReference.ofNewSheet(null, self, sheetIndex, sheetIndex) : ResolvedReference.ofIndex((short) ref);
    }

    /**
     * A sheet ("Sheet1") or sheet range ("Sheet1:Sheet3") of this workbook as an extern-sheet
     * reference; null when a sheet is not in the workbook.
     */
    ResolvedReference lookupExternal(String name) {
        int colon = name.indexOf(':');
        String firstName = colon < 0 ? name : name.substring(0, colon);
        String lastName = colon < 0 ? name : name.substring(colon + 1);
        Sheet first = workbook.findSheet(firstName);
        Sheet last = colon < 0 ? first : workbook.findSheet(lastName);
        if (first == null || last == null) {
            return null;
        }
        return ResolvedReference.ofIndex((short) workbook.getExternSheetTable().findRef(workbook.getSelfIndex(),
                first.getIndex(), last.getIndex(), true));
    }

    /**
     * The link (book) index for a book name: this workbook for no name, the link whose path
     * matches otherwise, -2 for a path that is not a known link.
     */
    int findSheetIndex(String name, boolean put, String firstSheet) {
        if (name == null || name.isEmpty()) {
            return workbook.getSelfIndex();
        }
        int count = workbook.getExternalBooks().getCount();
        for (int i = 0; i < count; i++) {
            ExternalLink2 link = workbook.getExternalBooks().get(i);
            String path = link.getPathPart();
            if (path != null && path.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -2;
    }

    /**
     * Reference text with a sheet separator at sheetSep (-1 for none) as an extern-sheet
     * reference; see PtgRefCodec.resolveRefString.
     */
    ResolvedReference resolveWithIndex(String name, int sheetSep, boolean put) {
        return PtgRefCodec.resolveRefString(this, name, sheetSep, put);
    }

    /** Reference text whose sheet separator is the first ':' after the book part. */
    ResolvedReference resolveSheetName(String name, boolean put) {
        return resolveWithIndex(name, name.indexOf(':', name.lastIndexOf(']') + 1), put);
    }

    /** Set when the formula calls one of the functions that need the special compile (FuncToken: ids 148, 221, 464). */
    boolean usesSpecialFunction;

    /** A compiler context for the workbook-level formulas of workbook (ArrayUtil2). */
    ParseContext(Workbook2 workbook, int mode, boolean symbolic) {
        this(workbook.getContext(), mode, symbolic);
    }

    /** Puts the formulas compiled next in the scope of the sheet of sheet context sc (WorkbookReader.writePart). */
    void attach(SheetContext sc) {
        this.sheet = sc.getSheet();
    }

    /**
     * The extern-sheet reference to link bookIndex without a sheet (0xFFFE), the book a table
     * reference's table belongs to (TableReference's named form). A missing entry is kept pending;
     * resolve(context) adds it.
     */
    ResolvedReference resolveTable(int bookIndex) {
        int ref = workbook.getExternSheetTable().indexOfRef2(bookIndex, 0xFFFE, 0xFFFE);
        return ref < 0 ? ResolvedReference.ofNewSheet(null, bookIndex, 0xFFFE, 0xFFFE) : ResolvedReference.ofIndex((short) ref);
    }

    /** Takes the reference style (A1 or R1C1) of the workbook settings the formulas are compiled with (WorkbookReader.writePart). */
    void setSettings(SectionInfo settings) {
        this.r1c1 = settings.isR1C1();
    }

    /**
     * Sheet references are kept in the extern-sheet table against the workbook's own link (the
     * self SUPBOOK entry). A workbook made in memory has none yet (self index -1): the first link
     * that is the workbook itself is taken, else a new one (kind 1) is added, as the BIFF reader
     * does when it meets the first reference to the book's own sheets.
     */
    private void ensureSelfLink() {
        if (workbook == null || workbook.getSelfIndex() >= 0) {
            return;
        }
        SheetOwner links = workbook.getExternalBooks();
        for (int i = 0; i < links.getCount(); i++) {
            if (links.get(i).isWorkbookLink()) {
                workbook.setSelfIndex(i);
                return;
            }
        }
        workbook.setSelfIndex(links.getCount());
        links.add(new ExternalLink2(1));
    }

    /**
     * Compiles formula text (a leading '=' is skipped) to the stored formula bytes, in the scope of
     * the attached sheet: PtgTextParser reads the token tree, its names and references are looked
     * up, and encodeToken writes it; multipleRows writes it as an array formula (as encodeToken and
     * FormulaTokenHandler.encode take it). null when the text does not parse or a token cannot be
     * written (the message is reported in the context).
     */
    byte[] serialize(String formula, boolean multipleRows) {
        char[] chars = formula.toCharArray();
        // The formula's own class is the reference class (a lone reference stays one); operators
        // and calls ask their operands for values (Bounds3.encode, FuncToken).
        this.refClass = 32;
        this.baseClass = 32;
        this.operandClass = 32;
        this.forcedClass = -1;
        this.classByte = -1;
        this.checkValueClass = true;
        ensureSelfLink();
        FormulaToken root = PtgTextParser.parse(chars, this);
        if (root == null) {
            return null;
        }
        root = root.resolve(chars, this);
        if (root == null) {
            return null;
        }
        return encodeToken(chars, root, null, multipleRows);
    }
}
