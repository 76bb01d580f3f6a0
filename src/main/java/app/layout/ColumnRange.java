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
    boolean hasExtraStrings() {
        return this.menuText != null || this.description != null || this.helpText != null
                || this.statusText != null;
    }
}
