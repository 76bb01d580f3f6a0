package app.layout;

/**
 * The caption format of a pivot table's blank items (SheetModel.format): the text shown in place
 * of an empty item; null text keeps the table's blank label.
 */
class TextFormat {

    /** The caption text; null when the file gives none. */
    String text;

    TextFormat(String text) {
        this.text = text;
    }

    /*
     * The table's extended view settings as AxisLabelRecord writes them (SXViewEx9): the option
     * bits (id), the auto-format kind and the grand total caption (name, null for the default).
     */
    int id;

    String name;

    private int kind;

    int getKind() {
        return this.kind;
    }
}
