package app.layout;

import java.util.ArrayList;

/**
 * The custom table styles of a workbook (TABLESTYLES / BrtBeginTableStyles and the table styles that
 * follow): the styles by position, each a ShapeOptionsImpl, and the names of the default table style
 * and the default pivot table style.
 */
class RangeNode {

    /** The workbook the styles belong to (their elements' formats are its differential formats). */
    private final Workbook2 workbook;

    private final ArrayList<ShapeOptionsImpl> styles = new ArrayList<ShapeOptionsImpl>();

    RangeNode(Workbook2 workbook) {
        this.workbook = workbook;
    }

    Workbook2 getSheetModel() {
        return this.workbook;
    }

    /** The name of the default table style (rgchDefTableStyle); null for the built-in default. */
    private String styleId;

    /** The name of the default pivot table style (rgchDefPivotStyle); null for the built-in default. */
    private String styleName;

    int getCount() {
        return this.styles.size();
    }

    ShapeOptionsImpl get(int index) {
        return this.styles.get(index);
    }

    /** Adds a table style of the given name and returns its position. */
    int addElement(String name) {
        this.styles.add(new ShapeOptionsImpl(this, name));
        return this.styles.size() - 1;
    }

    /** The position of the style of the given name (table style names compare without regard to case); -1 when none. */
    int indexOf(String name) {
        for (int i = 0; i < this.styles.size(); i++) {
            if (this.styles.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    String getStyleId() {
        return this.styleId;
    }

    void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    String getStyleName() {
        return this.styleName;
    }

    void setStyleName(String styleName) {
        this.styleName = styleName;
    }
}
