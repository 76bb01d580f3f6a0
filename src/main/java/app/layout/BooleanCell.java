package app.layout;

/**
 * An option (radio) button form control on a sheet (BIFF OBJ type 12): its caption (the base
 * object's text body) and whether it is the selected button of its group.
 */
class BooleanCell extends SheetContext {

    /** Whether the button is selected (the BIFF reader sets it from the object's check flag). */
    boolean checked;

    BooleanCell(Container container) {
        super(container, 12, container);
    }

    boolean isChecked() {
        return this.checked;
    }

    void setChecked(boolean checked) {
        this.checked = checked;
    }
}
