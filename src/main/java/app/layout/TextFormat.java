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
}
