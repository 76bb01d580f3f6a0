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
final class ParseContext {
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
    int kind;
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
}
