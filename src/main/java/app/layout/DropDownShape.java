package app.layout;

/**
 * A drop-down (combo box) form control on a sheet (BIFF OBJ type 20): besides the base object's
 * list source (labels, getSourceRange) it keeps the text of the selected entry.
 */
class DropDownShape extends SheetContext {

    private String selectedText;

    DropDownShape(Container container) {
        super(container, 20, container);
    }

    /** The text of the selected entry; null when nothing is selected. */
    String getSelectedText() {
        return this.selectedText;
    }

    void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }
}
