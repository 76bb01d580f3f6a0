package app.layout;

/**
 * A check box form control on a sheet (BIFF OBJ type 11): its caption (the base object's text
 * body) and its check state: 0 unchecked, 1 checked, 2 mixed (the ftCblsData fChecked values).
 */
class CheckBoxShape extends SheetContext {

    private int checkState;

    CheckBoxShape(Container container) {
        super(container, 11, container);
    }

    /** 0 unchecked, 1 checked, 2 mixed. */
    int getCheckState() {
        return this.checkState;
    }

    void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
