package app.layout;

/**
 * A defined name of a workbook or of a linked book (the NAME and EXTERNNAME records): its name,
 * the sheet it is local to (sheetIndex, 1-based; 0 for a workbook-level name), its option bits,
 * the built-in name code of a built-in name, and its definition (formula tokens or formula text).
 */
class DefinedNameRecord {

    /** Option bit of a built-in name (PRINT_AREA, _FILTERDATABASE ...). */
    static final int BUILT_IN = 0x0001;

    /** The book the name belongs to: a linked book, or null for the workbook's own names. */
    private final ExternalLink2 book;

    /** The workbook the name belongs to, or null for a linked book's name. */
    private final Workbook2 workbook;

    private String name;

    /** 1-based index of the sheet the name is local to; 0 for a workbook-level name. */
    private int sheetIndex;

    private short options;

    private int properties;

    private int id;

    /** Keyboard shortcut character of a macro name. */
    private byte scope;

    /** Code of a built-in name (0 CONSOLIDATE_AREA ... 13 _FILTERDATABASE). */
    int builtInCode;

    /** The definition as formula tokens, or null. */
    private byte[] data;

    /** The definition as formula text, or null. */
    private String formula;

    private String comment;

    private String sheetName;

    private String bookName;

    private String externalName;

    private String localName;

    /**
     * 0 for a name the workbook defines; other values for names a formula brought in: 14 for a
     * name met in a formula before any definition, 1 for a name added in sheet scope of the
     * template and add-in file types. Formulas print the prefix of a non-zero type's name away.
     */
    private int type;

    /**
     * The name's shared evaluation state (Key): its payload is the definition tokens, its owner the
     * value cached for all references to the name.
     */
    final PivotFieldState state = new PivotFieldState(false);

    /** The definition as the formula code reads it (the same state: its tokens and the value cached for it). */
    final PivotFieldState source = this.state;

    /** The definition as the copying code reads it (the same state). */
    final PivotFieldState expression = this.state;

    /** The sheet (from 0) a workbook-level name belongs to, -1 for none; no reader sets it yet. */
    private int ownerSheet = -1;

    /** The name of the function a function name (macro) stands for; null for other names. */
    private String functionName;

    /** Extern-sheet index + 1 of an add-in name the table refers to elsewhere; 0 for a local name. */
    private int sheetRef;

    DefinedNameRecord(ExternalLink2 book) {
        this.book = book;
        this.workbook = null;
    }

    DefinedNameRecord(Workbook2 workbook) {
        this.book = null;
        this.workbook = workbook;
    }

    ExternalLink2 getBook() {
        return this.book;
    }

    Workbook2 getWorkbook() {
        return this.workbook;
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    int getSheetIndex() {
        return this.sheetIndex;
    }

    void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    /** A name local to a sheet. */
    boolean isLocal() {
        return this.sheetIndex > 0;
    }

    short getFlags() {
        return this.options;
    }

    void setOptions(short options) {
        this.options = options;
    }

    void setProperties(int properties) {
        this.properties = properties;
    }

    void setId(int id) {
        this.id = id;
    }

    void setScope(byte scope) {
        this.scope = scope;
    }

    boolean isBuiltIn() {
        return (this.options & BUILT_IN) != 0;
    }

    int getType() {
        return this.type;
    }

    int getOwnerSheet() {
        return this.ownerSheet;
    }

    String getFunctionName() {
        return this.functionName;
    }

    int getSheetRef() {
        return this.sheetRef;
    }

    /**
     * Whether the definition starts with a cell, area or 3-D reference token (the name stands for a
     * range rather than a value).
     */
    boolean isRangeReference() {
        byte[] tokens = this.data;
        if (tokens == null || tokens.length == 0) {
            return false;
        }
        int id = tokens[0] & 0xFF;
        if (id < 0x20) {
            return false;
        }
        id = (id & 0x1F) | 0x20;
        return id == 0x24 || id == 0x25 || id == 0x3A || id == 0x3B;
    }

    /**
     * The range the definition refers to when it is one cell, area or 3-D reference token (the
     * _FILTERDATABASE name's area is read this way), else null. Rows take the size of the
     * workbook's formula tokens (2 bytes in BIFF8, 4 in XLSB; 2 without a workbook), columns 2
     * bytes with their relative flags masked off; a 3-D token has its 2-byte sheet index first.
     */
    CellRange getRange() {
        if (!this.isRangeReference()) {
            return null;
        }
        byte[] tokens = this.data;
        int id = (tokens[0] & 0x1F) | 0x20;
        int rowSize = this.workbook != null ? this.workbook.getContext().createCursor().getRowSize() : 2;
        int pos = (id == 0x3A || id == 0x3B) ? 3 : 1;
        if (id == 0x24 || id == 0x3A) {
            if (tokens.length < pos + rowSize + 2) {
                return null;
            }
            int row = readRow(tokens, pos, rowSize);
            int column = app.text.codec.ByteEncoder.readUInt16(tokens, pos + rowSize) & 0x3FFF;
            return new CellRange(row, column, row, column);
        }
        if (tokens.length < pos + 2 * rowSize + 4) {
            return null;
        }
        int firstRow = readRow(tokens, pos, rowSize);
        int lastRow = readRow(tokens, pos + rowSize, rowSize);
        int firstColumn = app.text.codec.ByteEncoder.readUInt16(tokens, pos + 2 * rowSize) & 0x3FFF;
        int lastColumn = app.text.codec.ByteEncoder.readUInt16(tokens, pos + 2 * rowSize + 2) & 0x3FFF;
        return new CellRange(firstRow, firstColumn, lastRow, lastColumn);
    }

    private static int readRow(byte[] tokens, int pos, int rowSize) {
        return rowSize == 2 ? app.text.codec.ByteEncoder.readUInt16(tokens, pos) : app.text.codec.ByteEncoder.readInt(tokens, pos);
    }

    void setType(int type) {
        this.type = type;
    }

    /** Whether formulas that use the name report it to the key tracker: names of type 0 only. */
    boolean isTracked() {
        return this.type == 0;
    }

    byte[] getData() {
        return this.data;
    }

    void setData(byte[] data) {
        this.data = data;
        this.state.payload = data;
    }

    /** The definition as formula tokens (the token bytes). */
    byte[] getTokens() {
        return this.data;
    }

    String getFormula() {
        return this.formula;
    }

    void setFormula(String formula) {
        this.formula = formula;
    }

    String getComment() {
        return this.comment;
    }

    void setComment(String comment) {
        this.comment = comment;
    }

    void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    void setBookName(String bookName) {
        this.bookName = bookName;
    }

    void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    void setLocalName(String localName) {
        this.localName = localName;
    }

    /**
     * Copies other's name, scope and definition into this record (of another book); the mapper
     * translates sheet references between the two books and is not needed for the plain fields.
     */
    void copyFrom(DefinedNameRecord other, ReferenceMapper mapper) {
        this.name = other.name;
        this.sheetIndex = other.sheetIndex;
        this.options = other.options;
        this.properties = other.properties;
        this.id = other.id;
        this.scope = other.scope;
        this.builtInCode = other.builtInCode;
        this.data = other.data == null ? null : other.data.clone();
        this.formula = other.formula;
        this.comment = other.comment;
        this.sheetName = other.sheetName;
        this.bookName = other.bookName;
        this.externalName = other.externalName;
        this.localName = other.localName;
        this.type = other.type;
        this.state.payload = this.data;
        this.ownerSheet = other.ownerSheet;
        this.functionName = other.functionName;
        this.sheetRef = other.sheetRef;
    }

    /**
     * The book a definition copied from another workbook refers to (ReferenceMapper's book index of
     * that workbook in the target), -1 for a definition of the name's own workbook; and the workbook
     * its tokens were written in.
     */
    private int externalBook = -1;
    private Workbook2 definitionWorkbook;

    /**
     * Takes over the definition of a name of another workbook (source): the tokens the cursor is
     * loaded with become this record's definition as they stand, read in source's workbook, and the
     * record keeps externalBook, the book its references point into (the evaluator resolves them
     * there, as evaluateExternal does for a linked book's name).
     */
    void resolve(int externalBook, CodeCursor cursor, NamedObject source) {
        byte[] tokens = cursor.getBytes();
        this.setData(tokens == null ? null : tokens.clone());
        this.externalBook = externalBook;
        this.definitionWorkbook = source.getWorkbook();
    }

    /** The name as a formula writes it. */
    String getText() {
        return this.name;
    }

    /**
     * Takes over other's definition (of another book): its tokens are walked with the mapper's
     * formula converter, which moves references to the target book's sheets and names and
     * re-encodes what changed; the formula text, comment, type and function name are copied.
     */
    void copyDefinition(DefinedNameRecord other, ReferenceMapper mapper) {
        this.formula = other.formula;
        this.comment = other.comment;
        this.type = other.type;
        this.functionName = other.functionName;
        this.builtInCode = other.builtInCode;
        byte[] tokens = other.data;
        if (tokens == null || tokens.length == 0) {
            this.setData(tokens == null ? null : new byte[0]);
            return;
        }
        FormulaTokenHandler handler = mapper.getTokenHandler();
        handler.cursor.load(tokens, 0, -1);
        handler.reset();
        handler.cursor.run(handler);
        byte[] encoded = handler.encode(false);
        this.setData(encoded == null ? tokens.clone() : tokensOf(encoded, handler.context.compactFormat));
    }

    /**
     * The tokens (and the extra data right after them) of an encoded formula: a 16-bit token length
     * then the tokens and the extra data in the compact form; in the other form two more header
     * bytes and a 32-bit extra-data length.
     */
    private static byte[] tokensOf(byte[] encoded, boolean compact) {
        int length = app.text.codec.ByteEncoder.readUInt16(encoded, 0);
        int start = compact ? 2 : 4;
        int extraStart = compact ? start + length : start + length + 4;
        int extraLength = Math.max(0, encoded.length - extraStart);
        byte[] result = new byte[length + extraLength];
        System.arraycopy(encoded, start, result, 0, Math.min(length, encoded.length - start));
        if (extraLength > 0) {
            System.arraycopy(encoded, extraStart, result, length, extraLength);
        }
        return result;
    }

    /**
     * The value of an external name's definition tokens evaluated in context (Key's fallback when
     * the linked book's name is not loaded); #REF! when they do not evaluate. baseXti is the
     * extern-sheet entry the name was reached through (the caller points a resulting range at it).
     */
    static Operand evaluateExternal(byte[] tokens, EvalContext context, int baseXti) {
        if (tokens == null || tokens.length == 0) {
            return ErrorValue.REF;
        }
        Operand expression = FrameAnalyzer.analyzeWithFlag(context, tokens, 0, -1, false);
        if (expression == null) {
            return ErrorValue.REF;
        }
        return ArgumentHelper.resolveFully(expression, context);
    }

    /**
     * The first record of names whose name equals name, ignoring case as workbook names do, whatever its scope; null when
     * none does (ReferenceMapper: a copied name already taken in the target workbook).
     */
    static DefinedNameRecord find(String name, java.util.List<DefinedNameRecord> names) {
        if (name == null || names == null) {
            return null;
        }
        for (DefinedNameRecord record : names) {
            if (record != null && name.equalsIgnoreCase(record.getName())) {
                return record;
            }
        }
        return null;
    }

    /** The built-in names by code (MS-XLS: 0 Consolidate_Area ... 13 _FilterDatabase). */
    private static final String[] BUILT_IN_NAMES = {"Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database",
            "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate",
            "Sheet_Title", "_FilterDatabase"};

    /**
     * The message for a formula that names a built-in name (Print_Area ..., with or without its
     * "_xlnm." prefix, any case) the workbook does not define: such a name cannot be made by a
     * formula. null for any other name (the formula then refers to it by name).
     */
    static String findBuiltin(String name, Workbook2 workbook) {
        if (name == null) {
            return null;
        }
        String plain = name.regionMatches(true, 0, "_xlnm.", 0, 6) ? name.substring(6) : name;
        for (String builtIn : BUILT_IN_NAMES) {
            if (builtIn.equalsIgnoreCase(plain)) {
                return "Built-in name is not defined: " + name;
            }
        }
        return null;
    }

    /**
     * The one-byte code (0 Consolidate_Area ... 13 _FilterDatabase) of a built-in name, spelled
     * with or without its "_xlnm." prefix in any case; -1 for any other name. A formula's name
     * token stores a built-in name by that code (code + 1) and an empty text, as the NAME record
     * stores it by its code instead of its text.
     */
    static int localSheetIndex(String name) {
        if (name == null) {
            return -1;
        }
        String plain = name.regionMatches(true, 0, "_xlnm.", 0, 6) ? name.substring(6) : name;
        for (int code = 0; code < BUILT_IN_NAMES.length; code++) {
            if (BUILT_IN_NAMES[code].equalsIgnoreCase(plain)) {
                return code;
            }
        }
        return -1;
    }
}
