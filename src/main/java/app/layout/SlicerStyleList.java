package app.layout;

/**
 * The slicer styles of a workbook (Workbook2.getTableStyles): the custom styles the slicers use, in
 * the order they were added, and the built-in styles, made on first use.
 */
class SlicerStyleList extends AbstractItemList {

    private final Workbook2 workbook;

    /** The built-in styles by BuiltInStyles index; null until asked for. */
    private final TableStyle[] builtIn = new TableStyle[BuiltInStyles.NONE];

    SlicerStyleList(Workbook2 workbook) {
        this.workbook = workbook;
    }

    Workbook2 getWorkbook() {
        return this.workbook;
    }

    @Override
    public TableStyle get(int index) {
        return (TableStyle) this.items.get(index);
    }

    /** Adds a custom style and returns its position. */
    int add(TableStyle style) {
        this.items.add(style);
        return this.items.size() - 1;
    }

    /** The custom style of that name (case ignored), or null. */
    TableStyle find(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            TableStyle style = this.get(i);
            if (style.getText() != null && style.getText().equalsIgnoreCase(name)) {
                return style;
            }
        }
        return null;
    }

    /** The built-in style at BuiltInStyles index (an index outside 0..13 gives style 0). */
    TableStyle getBuiltIn(int index) {
        if (index < 0 || index >= this.builtIn.length) {
            index = 0;
        }
        if (this.builtIn[index] == null) {
            this.builtIn[index] = new TableStyle(this.workbook.getStyleSheet(), BuiltInStyles.nameOf(index), this);
        }
        return this.builtIn[index];
    }
}
