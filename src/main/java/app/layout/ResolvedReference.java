package app.layout;

/**
 * The sheet part of a 3-D reference or an external name: either an index into the workbook's
 * extern-sheet table (the resolved form a BIFF token stores), or, while that entry does not exist
 * yet, the text the formula gave for it.
 * <p>
 * state() tells the forms apart: 1 resolved (an extern-sheet index, or blank: no sheet at all),
 * 2 a sheet range on a known link whose extern-sheet entry is still to be added, 3 sheet names
 * that were not found on their link, 4 a link path that is not a known link. Forms 3 and 4 keep
 * their text, so a name on them stays a name by text.
 * <p>
 * Written out, a reference takes two bytes in the token stream: the extern-sheet index, or 0xFFFF
 * for a form kept as text, whose data (see fromBytes) then goes to the extra data after the tokens.
 */
final class ResolvedReference {
    static final int RESOLVED = 1;
    static final int NEW_SHEET = 2;
    static final int UNRESOLVED = 3;
    static final int PATH = 4;

    private static final ResolvedReference EMPTY = new ResolvedReference(RESOLVED, -1, null, null, null, null, -1, -1);

    private final int state;
    /** The extern-sheet index (form 1), else the link (book) index; -1 for a path or blank. */
    private final int index;
    private final String text;
    /** The link path of form 4. */
    private final String path;
    private final String first;
    private final String second;
    private final int firstSheet;
    private final int lastSheet;

    private ResolvedReference(int state, int index, String text, String path, String first, String second, int firstSheet, int lastSheet) {
        this.state = state;
        this.index = index;
        this.text = text;
        this.path = path;
        this.first = first;
        this.second = second;
        this.firstSheet = firstSheet;
        this.lastSheet = lastSheet;
    }

    /** An extern-sheet index. */
    static ResolvedReference ofIndex(short index) {
        return new ResolvedReference(RESOLVED, index & 0xFFFF, null, null, null, null, -1, -1);
    }

    /** No sheet: a name or reference on the workbook itself. */
    static ResolvedReference empty() {
        return EMPTY;
    }

    /** Sheets firstSheet..lastSheet of link linkIndex, whose extern-sheet entry is added on demand. */
    static ResolvedReference ofNewSheet(String text, int linkIndex, int firstSheet, int lastSheet) {
        return new ResolvedReference(NEW_SHEET, linkIndex, text, null, null, null, firstSheet, lastSheet);
    }

    /** Sheet names not found on link linkIndex, kept as text; second is null for one sheet. */
    static ResolvedReference ofUnresolved(String text, int linkIndex, String first, String second) {
        return new ResolvedReference(UNRESOLVED, linkIndex, text, null, first, second, -1, -1);
    }

    /** A link path (book name) that is not a known link, with its sheet names. */
    static ResolvedReference ofPath(String text, String path, String first, String second) {
        return new ResolvedReference(PATH, -1, text, path, first, second, -1, -1);
    }

    /**
     * Reads the data writeRef put into the extra data for a form kept as text: the state byte,
     * then for form 2 the link, first and last sheet as 16-bit values, for forms 3 and 4 the link
     * and four strings (text, path, first, second: 16-bit length, 0xFFFF for none, then UTF-16LE
     * characters). Two bytes alone are an extern-sheet index.
     */
    static ResolvedReference fromBytes(byte[] data, int offset, int length) {
        if (length <= 2) {
            return ofIndex((short) readShort(data, offset));
        }
        int[] pos = {offset + 1};
        int kind = data[offset];
        int link = (short) readShort(data, pos[0]);
        pos[0] += 2;
        if (kind == NEW_SHEET) {
            int firstSheet = readShort(data, pos[0]);
            int lastSheet = readShort(data, pos[0] + 2);
            return ofNewSheet(null, link, firstSheet, lastSheet);
        }
        String text = readString(data, pos);
        String path = readString(data, pos);
        String first = readString(data, pos);
        String second = readString(data, pos);
        return new ResolvedReference(kind, link, text, path, first, second, -1, -1);
    }

    int state(ParseContext context) {
        return state;
    }

    boolean isBlank() {
        return state == RESOLVED && index < 0;
    }

    /** The extern-sheet index of a resolved reference. */
    short getIndex() {
        return (short) index;
    }

    /**
     * The resolved form: a pending entry is added to the extern-sheet table, names and paths are
     * looked up again with adding allowed. A form that still cannot be resolved returns itself.
     */
    ResolvedReference resolve(ParseContext context) {
        ResolvedReference result = null;
        switch (state) {
            case NEW_SHEET:
                return ofIndex((short) context.workbook.getExternSheetTable().findRef(index, firstSheet, lastSheet, true));
            case UNRESOLVED:
                result = PtgRefCodec.resolveExternRef(context, text, index, first, second, true);
                break;
            case PATH:
                result = PtgRefCodec.resolveSheetRef(context, text, path, first, second, true);
                break;
            default:
                return this;
        }
        return result == null ? this : result;
    }

    /**
     * The entry the reference stands for: link, first and last sheet. Blank is the workbook
     * itself with no sheet (0xFFFE).
     */
    TreeNode2 toPosition(ParseContext context) {
        if (isBlank()) {
            return new TreeNode2(context.workbook.getSelfIndex(), 0xFFFE, 0xFFFE);
        }
        ResolvedReference ref = state == NEW_SHEET ? this : resolve(context);
        if (ref.state == NEW_SHEET) {
            return new TreeNode2(ref.index, ref.firstSheet, ref.lastSheet);
        }
        return context.workbook.getExternSheetTable().getEntry(ref.index);
    }

    /**
     * The form stored with array formulas, which must not depend on the extern-sheet table: an
     * extern-sheet index becomes the link and sheets of its entry. Outside array mode, and for
     * the forms kept as text, the reference stays as it is.
     */
    ResolvedReference copyFor(ParseContext context) {
        if (!context.arrayMode || state != RESOLVED || isBlank()) {
            return this;
        }
        TreeNode2 entry = context.workbook.getExternSheetTable().getEntry(index);
        return ofNewSheet(text, entry.index & 0xFFFF, entry.row & 0xFFFF, entry.column & 0xFFFF);
    }

    /**
     * Outside array mode: the reference as writeRef will write it (resolved first, adding a pending
     * entry to the extern-sheet table), with the room its text form takes in the extra data counted
     * into state.extraPos when it still cannot be resolved (a sheet the workbook does not know).
     */
    ResolvedReference measureRef(ParseContext context, ParseState2 state) {
        ResolvedReference ref = this.state == RESOLVED ? this : resolve(context);
        if (ref.state != RESOLVED) {
            ref.writeFlags(context, state);
        }
        return ref;
    }

    /** Counts the room writeRef needs in the extra data into state.extraPos. */
    void writeFlags(ParseContext context, ParseState2 state) {
        state.extraPos += 2 + dataSize();
    }

    /**
     * Writes the two token bytes at state.pos: the extern-sheet index, or 0xFFFF with the text
     * form's data at state.extraPos in array mode. Outside array mode a form kept as text is
     * resolved first. Returns the reference that was written.
     */
    ResolvedReference writeRef(ParseContext context, ParseState2 state) {
        if (this.state != RESOLVED && !context.arrayMode) {
            ResolvedReference ref = resolve(context);
            if (ref.state == RESOLVED) {
                return ref.writeRef(context, state);
            }
        }
        if (this.state == RESOLVED) {
            writeShort(state.buf, state.pos, index);
            state.pos += 2;
            return this;
        }
        writeShort(state.buf, state.pos, 0xFFFF);
        state.pos += 2;
        state.extraPos = writeData(state.buf, state.extraPos);
        return this;
    }

    /**
     * Appends the sheet part as formula text ("Sheet1", "Sheet1:Sheet3", "[2]Sheet1" for another
     * link), quoted where a name needs it. False when there is nothing to append (blank).
     */
    boolean appendSheet(ParseContext context, StringBuilder sb) {
        if (isBlank()) {
            return false;
        }
        if (state == UNRESOLVED || state == PATH) {
            if (text != null) {
                sb.append(text);
                return true;
            }
            appendNames(sb, state == PATH ? "[" + path + "]" : null, first, second);
            return true;
        }
        TreeNode2 entry = toPosition(context);
        int link = entry.index & 0xFFFF;
        ExternalLink2 column = context.workbook.getExternalBooks().get(link);
        String[] names = column == null ? null : column.getSheetNames();
        String book = link == context.workbook.getSelfIndex() ? null : String.valueOf(link);
        int firstIndex = entry.row & 0xFFFF;
        int lastIndex = entry.column & 0xFFFF;
        String firstName = sheetName(names, firstIndex);
        String lastName = lastIndex == firstIndex ? null : sheetName(names, lastIndex);
        if (book != null) {
            book = "[" + book + "]";
        }
        appendNames(sb, book, firstName, lastName);
        return true;
    }

    private static String sheetName(String[] names, int index) {
        if (names == null || index < 0 || index >= names.length) {
            return "#REF";
        }
        return names[index];
    }

    private static void appendNames(StringBuilder sb, String book, String firstName, String lastName) {
        String joined = (book == null ? "" : book) + (firstName == null ? "" : firstName)
                + (lastName == null ? "" : ":" + lastName);
        if (needsQuotes(joined)) {
            sb.append('\'').append(joined.replace("'", "''")).append('\'');
        } else {
            sb.append(joined);
        }
    }

    /** Sheet names with anything but letters, digits, '_' and '.', or starting with a digit. */
    private static boolean needsQuotes(String name) {
        if (name.isEmpty() || Character.isDigit(name.charAt(0))) {
            return true;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != ':' && c != '[' && c != ']') {
                return true;
            }
        }
        return false;
    }

    private int dataSize() {
        if (state == RESOLVED) {
            return 0;
        }
        if (state == NEW_SHEET) {
            return 7;
        }
        return 3 + stringSize(text) + stringSize(path) + stringSize(first) + stringSize(second);
    }

    private int writeData(byte[] buf, int pos) {
        buf[pos++] = (byte) state;
        writeShort(buf, pos, index);
        pos += 2;
        if (state == NEW_SHEET) {
            writeShort(buf, pos, firstSheet);
            writeShort(buf, pos + 2, lastSheet);
            return pos + 4;
        }
        pos = writeString(buf, pos, text);
        pos = writeString(buf, pos, path);
        pos = writeString(buf, pos, first);
        return writeString(buf, pos, second);
    }

    private static int stringSize(String s) {
        return 2 + (s == null ? 0 : s.length() * 2);
    }

    private static int writeString(byte[] buf, int pos, String s) {
        if (s == null) {
            writeShort(buf, pos, 0xFFFF);
            return pos + 2;
        }
        writeShort(buf, pos, s.length());
        pos += 2;
        for (int i = 0; i < s.length(); i++) {
            writeShort(buf, pos, s.charAt(i));
            pos += 2;
        }
        return pos;
    }

    private static String readString(byte[] data, int[] pos) {
        int length = readShort(data, pos[0]);
        pos[0] += 2;
        if (length == 0xFFFF) {
            return null;
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) readShort(data, pos[0]);
            pos[0] += 2;
        }
        return new String(chars);
    }

    private static void writeShort(byte[] buf, int pos, int value) {
        buf[pos] = (byte) value;
        buf[pos + 1] = (byte) (value >> 8);
    }

    private static int readShort(byte[] data, int pos) {
        return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
    }

    @Override
    public String toString() {
        switch (state) {
            case NEW_SHEET:
                return "link " + index + " sheets " + firstSheet + ".." + lastSheet;
            case UNRESOLVED:
                return "link " + index + " '" + first + (second == null ? "" : ":" + second) + "'";
            case PATH:
                return "'" + path + "' '" + first + (second == null ? "" : ":" + second) + "'";
            default:
                return isBlank() ? "-" : "ixti " + index;
        }
    }
}
