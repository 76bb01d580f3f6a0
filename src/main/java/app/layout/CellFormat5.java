/*
 * Keeps the position, size, lock state, title and table style of one element on a chart's sheet,
 * and turns them into a CellGroup for drawing. Offsets and width are kept in storage units and
 * converted through UnitConverter2 at the current DPI. The offset and width setters do nothing
 * while locked is true. The style lives in value as a built-in index (Integer), a style name
 * (String) or a resolved TableStyle: getCell resolves the first two on demand and caches the
 * TableStyle back into value, and getText turns any form back into a name. copyFrom clones another
 * instance into this workbook, bringing a custom table style across and re-mapping the shape
 * reference.
 */
package app.layout;

import app.core.Color2;


public class CellFormat5 {

    int rowIndex;
    /**
     * Column count of the layout; toLayout divides the usable width by it, and reset sets it to 1.
     */
    int scale;
    int styleIndex;
    Owner shape;
    String sharedName;
    /**
     * Style in one of three forms: Integer built-in index, String name or TableStyle. See getCell
     * and getText.
     */
    Object value;
    /**
     * Cell height in storage units; toLayout reads it through getWidth as cellHeight.
     */
    int baseWidth;
    boolean visible;
    /**
     * While true, setLeftOffset, setRightOffset and setBaseWidth leave their values unchanged.
     */
    boolean locked;
    int spacing;
    int topOffset;
    int bottomOffset;
    int rightOffset;
    int leftOffset;
    /**
     * Multiplied by the DPI in getLeftInset; at 96 DPI it gives 9.6.
     */
    double leftRatio;
    /**
     * Multiplied by the DPI in getRightInset; at 96 DPI it gives 2.88.
     */
    double rightRatio;
    String name;
    String caption;
    String comment;
    String label;
    SeriesCollection3 workbook;
    String styleGuid;
    /**
     * Receives the offset, lock and style-name changes made here, and supplies the caption
     * returned by getCaption.
     */
    ViewNode styleBuilder;


    CellFormat5(SeriesCollection3 workbook, ViewNode styleBuilder) {
        styleGuid = "{A8765BA9-456A-4dab-B4F3-ACF838C121DE}";
        leftRatio = 0.1;
        rightRatio = 0.03;
        reset();
        this.workbook = workbook;
        this.styleBuilder = styleBuilder;
    }

    /**
     * Builds its own ViewNode on the chart's shapes, so workbook.getChart() must be non-null when
     * this runs.
     */
    CellFormat5(SeriesCollection3 workbook) {
        styleGuid = "{A8765BA9-456A-4dab-B4F3-ACF838C121DE}";
        leftRatio = 0.1;
        rightRatio = 0.03;
        reset();
        this.workbook = workbook;
        styleBuilder = new ViewNode(workbook.getChart().getShapes(), this);
    }

    /**
     * Defaults are built-in style 0, visible, unlocked, one column and a base width of 241300
     * storage units.
     */
    private void reset() {
        value = 0;
        visible = true;
        locked = false;
        scale = 1;
        baseWidth = 241300;
    }

    /**
     * Fallback owner style for toLayout when the table style has no element 0. It has a
     * transparent background and thin borders at border indexes 3, 4, 5 and 0.
     */
    private CellStyle2 buildDefaultBorders() {
        CellStyle2 style = new CellStyle2(getSheet().workbook);
        style.setFill(0, 4, 1, 0.0);
        style.setBackgroundColor(Color2.TRANSPARENT);
        style.setBorder(3, "thin", 4, 4, 0.0);
        style.setBorder(4, "thin", 4, 4, 0.0);
        style.setBorder(5, "thin", 4, 4, 0.0);
        style.setBorder(0, "thin", 4, 4, 0.0);
        return style;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getLeftOffset() {
        return UnitConverter2.fromStorage(leftOffset, UnitConverter2.getDpi());
    }

    public void setLeftOffset(int leftOffset) {
        if (!locked) {
            this.leftOffset = UnitConverter2.toStorage(leftOffset, UnitConverter2.getDpi());
            getStyleBuilder().setLeftOffset(leftOffset);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Unlike the offset setters, this applies even while locked, so it can unlock. It mirrors the
     * state into builder flags 6 and 10.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        getStyleBuilder().setFlag(6, locked);
        getStyleBuilder().setFlag(10, locked);
    }

    /**
     * Read from the style builder; the caption field is not consulted.
     */
    public String getCaption() {
        return getStyleBuilder().getCaption();
    }

    public void setStyleName(String caption) {
        getStyleBuilder().setStyleName(caption);
    }

    public int getScale() {
        return scale;
    }

    public Sheet getSheet() {
        return workbook.getChart();
    }

    public int getWidth() {
        return UnitConverter2.fromStorage(baseWidth, UnitConverter2.getDpi());
    }

    public Owner getShape() {
        return shape;
    }

    public int getRightOffset() {
        return UnitConverter2.fromStorage(rightOffset, UnitConverter2.getDpi());
    }

    public void setRightOffset(int rightOffset) {
        if (!locked) {
            this.rightOffset = UnitConverter2.toStorage(rightOffset, UnitConverter2.getDpi());
            getStyleBuilder().setRightOffset(rightOffset);
        }
    }

    ViewNode getStyleBuilder() {
        return styleBuilder;
    }

    void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Copies the scalar fields from other, then rebuilds value in this workbook, then looks up or
     * creates the shape reference here and attaches this to its host.
     */
    void copyFrom(CellFormat5 other, ReferenceMapper referenceMapper) {
        this.styleGuid = other.styleGuid;
        this.sharedName = other.sharedName;
        this.comment = other.comment;
        this.name = other.name;
        this.rowIndex = other.rowIndex;
        this.scale = other.scale;
        this.visible = other.visible;
        this.locked = other.locked;
        this.baseWidth = other.baseWidth;
        this.spacing = other.spacing;
        this.rightOffset = other.rightOffset;
        this.leftOffset = other.leftOffset;
        this.topOffset = other.topOffset;
        this.bottomOffset = other.bottomOffset;
        this.leftRatio = other.leftRatio;
        this.rightRatio = other.rightRatio;
        this.label = other.label;
        this.styleIndex = other.styleIndex;
        int ci = BuiltInStyles.indexOf(other.getText());
        if (other.getText() != null) {
            // A built-in name (any index but 14) is kept as its Integer index.
            if (ci != 14) {
                this.value = ci;
            } else if (other.workbook.getDataModel().getStyleSheet().indexOf(other.getCell().getText()) >= 0 && (this.workbook.getDataModel().getStyleSheet().getCount() == 0 || this.workbook.getDataModel().getStyleSheet().indexOf(other.getCell().getText()) < 0)) {
                this.value = (new TableStyle(workbook.getDataModel().getStyleSheet(), other.getCell().getText(), workbook.getDataModel().getTableStyles()));
                ((TableStyle) this.value).copyFrom(other.getCell(), referenceMapper);
                // Registered in this workbook's table styles so later lookups by name here find
                // the clone.
                workbook.getDataModel().getTableStyles().add((TableStyle) this.value);
            } else {
                this.value = other.getText();
            }
        } else {
            // other.getText() is null only when other.value is null or is a TableStyle without
            // text, so that reference is taken over as is.
            this.value = other.value;
        }
        // other.shape is mapped through referenceMapper into this workbook's reference table,
        // reusing an existing entry when there is one.
        this.shape = workbook.getDataModel().getReferenceTable().getOrCreate(other.shape, other.workbook.getChart(), referenceMapper);
        this.shape.getHost().attach(this);
    }

    /**
     * Built-in names are stored as their index and any other name as raw text. For example, a name
     * that BuiltInStyles.indexOf maps to 3 stores Integer 3.
     */
    void setValueText(String text) {
        int type = BuiltInStyles.indexOf(text);
        if (type != 14) {
            this.value = type;
        } else {
            this.value = text;
        }
    }

    /**
     * Resolves value into a TableStyle and stores it back into value. A String is first looked up
     * by name. If that fails, the word before the first space is tried as a built-in name, falling
     * back to built-in 0. For example, a missing "Foo Bar" tries "Foo", and gets built-in 0 if
     * "Foo" is not built in. A null value becomes built-in 0, and an Integer becomes that
     * built-in.
     */
    TableStyle getCell() {
        int type;
        if (this.value instanceof TableStyle) {
            return (TableStyle) this.value;
        }
        if (this.value != null) {
            if (this.value instanceof String) {
                TableStyle style = workbook.getDataModel().getTableStyles().find((String) this.value);
                if (style == null) {
                    String t = (String) this.value;
                    int index = t.indexOf(' ');
                    // index > 0 sends both a name without a space (-1) and one starting with a
                    // space (0) straight to built-in 0.
                    if (index > 0) {
                        t = t.substring(0, index + 0);
                        type = BuiltInStyles.indexOf(t);
                    } else {
                        type = 14;
                    }
                    // 14 marks a name that is no built-in style
                    if (type == 14) {
                        type = 0;
                    }
                    style = workbook.getDataModel().getTableStyles().getBuiltIn(type);
                }
                this.value = style;
            }
        } else {
            type = 0;
            this.value = workbook.getDataModel().getTableStyles().getBuiltIn(type);
        }
        // An Integer comes from reset, setValueText or copyFrom.
        if (this.value instanceof Integer) {
            this.value = workbook.getDataModel().getTableStyles().getBuiltIn((Integer) this.value);
        }
        return (TableStyle) this.value;
    }

    void setBaseWidth(int baseWidth) {
        if (!locked) {
            this.baseWidth = baseWidth;
        }
    }

    void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * In this class value only ever holds null, an Integer, a String or a TableStyle, so the final
     * cast covers the remaining case.
     */
    String getText() {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Integer) {
            return BuiltInStyles.nameOf((Integer) value);
        }
        return ((TableStyle) value).getText();
    }

    String getComment() {
        return comment;
    }

    int getRowIndex() {
        return rowIndex;
    }

    /**
     * Builds the drawing group: origin from the right and left offsets, and gap from the left
     * inset. Owner and title styles come from elements 0 and 9 of the table style, with fallbacks
     * when missing. The grid has scale columns, and each shape reference adds one cell entry. It
     * calls getCell, which may replace value.
     */
    CellGroup toLayout() {
        CellGroup group = new CellGroup();
        group.originX = getRightOffset();
        group.originY = getLeftOffset();
        group.gap = (float) getLeftInset();
        TableStyle cell = getCell();
        group.ownerItem = cell.getElement(0);
        if (group.ownerItem == null) {
            group.ownerItem = buildDefaultBorders();
        }
        // Title fields are only filled when visible.
        if (visible) {
            group.hasTitle = visible;
            group.title = getName();
            group.titleItem = cell.getElement(9);
            if (group.titleItem == null) {
                group.titleItem = new CellStyle2(getSheet().workbook);
            }
        }
        // Right offset less a left inset on each side and one right inset between neighbouring
        // columns, split over scale columns. Example at 96 DPI with a right offset of 200 and a
        // scale of 2: (200 - 19.2 - 2.88) / 2 = 88.96.
        group.cellWidth = (float) (getRightOffset() - getLeftInset() * 2.0 - (getScale() - 1) * getRightInset()) / getScale();
        group.cellHeight = getWidth();
        group.columns = getScale();
        if (getScale() > 1) {
            getRightInset();
        }
        // Without a shape or references the group has no cells.
        if(shape == null) return group;
        ReferenceList cells = shape.getReferences();
        if(cells == null) return group;
        int count = cells.getCount();
        for (int i = 0; i < count; i++) {
            CellValueReader value = cells.get(i);
            CellEntry2 entry = new CellEntry2();
            entry.text = value.readText();
            // Entry style index by state: flagged and present 1, flagged only 3, present only 0,
            // neither 2. A missing style becomes a blank CellStyle2.
            if(value.isFlagged())
                if (value.isPresent())
                    entry.style = cell.getEntryStyle(1);
                else entry.style = cell.getEntryStyle(3);
            else if (value.isPresent())
                entry.style = cell.getEntryStyle(0);
            else entry.style = cell.getEntryStyle(2);
            if (entry.style == null)
                entry.style = new CellStyle2(getSheet().workbook);
            ListUtil.add(group.cells, entry);
        }
        return group;
    }

    /**
     * Scales with the DPI, so leftRatio 0.1 gives 9.6 at 96 DPI.
     */
    double getLeftInset() {
        return leftRatio * UnitConverter2.getDpi();
    }

    double getRightInset() {
        return rightRatio * UnitConverter2.getDpi();
    }

    int getBaseWidth() {
        return baseWidth;
    }

    /** The extension-list URI the slicer is filed under in its sheet (SeriesCollection3.removeSeries). */
    String getStyleGuid() {
        return styleGuid;
    }
}
