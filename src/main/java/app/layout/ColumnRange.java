package app.layout;

/**
 * A defined name of a workbook: its text, the sheet it is local to, the formula it stands for
 * (token bytes), its option flags and the optional strings of a NAME record (comment, menu text,
 * description, help text, status bar text).
 */
class ColumnRange {
    Workbook2 workbook;
    private final String name;
    /** The sheet the name is local to, counted from 1; 0 for a name of the whole workbook. */
    private final int position;
    /** The formula tokens of the definition; null while the name has none. */
    private byte[] data;
    /** The low byte of the NAME record's option flags (0x01 hidden, 0x02 function, 0x20 built-in). */
    private byte flags;
    private int id;
    private String comment;
    private String menuText;
    private String description;
    private String helpText;
    private String statusText;

    ColumnRange(Workbook2 workbook, String name, int position) {
        this.workbook = workbook;
        this.name = name;
        this.position = position;
    }

    String getName() {
        return this.name;
    }

    int getPosition() {
        return this.position;
    }

    byte[] getData() {
        return this.data;
    }

    byte getFlags() {
        return this.flags;
    }

    int getId() {
        return this.id;
    }

    /** Same as {@link #getId()}: the id other workbooks' references find the name by. */
    int getTargetId() {
        return this.id;
    }

    /**
     * The kind of the name from its option flags: 0 for a plain defined name, else the function /
     * command bits (0x02 function, 0x04 Visual Basic, 0x08 command macro).
     */
    int getType() {
        return this.flags & 0x0E;
    }

    /** Whether the name is one of the built-in names (Print_Area, _FilterDatabase ...). */
    boolean isBuiltIn() {
        return (this.flags & 0x20) != 0;
    }

    String getComment() {
        return this.comment;
    }

    String getMenuText() {
        return this.menuText;
    }

    String getDescription() {
        return this.description;
    }

    String getHelpText() {
        return this.helpText;
    }

    String getStatusText() {
        return this.statusText;
    }

    /** Whether any of the menu, description, help or status strings is set. */
    /**
     * Why text cannot be the name of a defined name (the formula parser's message for an unknown
     * function name it would otherwise turn into a name reference); null when it can. A name is 1
     * to 255 characters, starts with a letter, '_' or '\\', goes on with letters, digits, '.', '_'
     * or '\\', is none of "R", "C", "r", "c", and does not read as a cell reference (A1, XFD1048576,
     * R1C1, R[1]C ...). Qualified names ("Sheet1!Name", "Book!Name") are checked by their last
     * part. workbook may be null (it is not consulted yet).
     */
    static String check(String text, Workbook2 workbook) {
        if (text == null || text.isEmpty()) {
            return "Invalid function name()";
        }
        String name = text;
        int bang = name.lastIndexOf('!');
        if (bang >= 0) {
            name = name.substring(bang + 1);
        }
        boolean valid = !name.isEmpty() && name.length() <= 255;
        if (valid) {
            char first = name.charAt(0);
            valid = Character.isLetter(first) || first == '_' || first == '\\';
        }
        for (int i = 1; valid && i < name.length(); i++) {
            char c = name.charAt(i);
            valid = Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '\\';
        }
        if (valid && (name.equalsIgnoreCase("R") || name.equalsIgnoreCase("C") || looksLikeCell(name))) {
            valid = false;
        }
        return valid ? null : "Invalid function name(" + text + ")";
    }

    /** Whether name reads as an A1 cell (up to 3 letters, a row number) or an R1C1 one. */
    private static boolean looksLikeCell(String name) {
        String n = name.toUpperCase(java.util.Locale.ROOT);
        if (n.matches("[A-Z]{1,3}[0-9]{1,7}")) {
            return true;
        }
        return n.matches("R(\\[?-?[0-9]*\\]?)?C(\\[?-?[0-9]*\\]?)?") || n.matches("R[0-9]+") || n.matches("C[0-9]+");
    }

    boolean hasExtraStrings() {
        return this.menuText != null || this.description != null || this.helpText != null
                || this.statusText != null;
    }

    /* lay-AC s15, ring-end member (PivotFieldState is excluded until the ring enters) */
    /**
     * The name's shared evaluation state, as Key reads it for DefinedNameRecord too: the definition
     * tokens (payload) and the value cached for every reference to the name (owner).
     */
    final PivotFieldState state = new PivotFieldState(false);
}
