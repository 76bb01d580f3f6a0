package app.layout;

/**
 * A slicer style (the style a slicer, CellFormat5, is drawn with): its name, and the workbook's
 * custom table styles (RangeNode) where a custom slicer style keeps its element formats under the
 * same name. A built-in style (SlicerStyleLight1 ...) is known by its name and has no element
 * formats of its own here.
 */
class TableStyle {

    /** The custom table styles of the workbook the style belongs to. */
    private final RangeNode styleSheet;

    private String name;

    /** The list the style belongs to. */
    private final SlicerStyleList owner;

    TableStyle(RangeNode styleSheet, String name, SlicerStyleList owner) {
        this.styleSheet = styleSheet;
        this.name = name;
        this.owner = owner;
    }

    /** The style's name. */
    String getText() {
        return this.name;
    }

    SlicerStyleList getOwner() {
        return this.owner;
    }

    /**
     * The format of the style's element of the given type (the custom table style's entry at that
     * offset); null for a built-in style or an element the style does not set.
     */
    CellStyle2 getElement(int type) {
        int index = this.styleSheet == null ? -1 : this.styleSheet.indexOf(this.name);
        if (index < 0) {
            return null;
        }
        BlockList2 content = this.styleSheet.get(index).getContent();
        if (content == null) {
            return null;
        }
        for (int i = 0; i < content.getCount(); i++) {
            CellRef4 element = content.get(i);
            if (element.getOffset() == type) {
                return element.getCell();
            }
        }
        return null;
    }

    /**
     * The format of the style's slicer element of the given type (SlicerElements: 0 unselected item
     * with data, 1 selected item with data, 2 unselected item without data, 3 selected item without
     * data, 4 to 7 the hovered ones): the element of the workbook's custom slicer style of this name
     * (its x14:slicerStyle); null for a built-in style or an element the style does not set.
     */
    CellStyle2 getEntryStyle(int type) {
        if (this.owner == null || this.owner.getWorkbook() == null) {
            return null;
        }
        java.util.ArrayList styles = this.owner.getWorkbook().getSpriteEntries();
        for (int i = 0; i < styles.size(); i++) {
            SpriteEntry style = (SpriteEntry) styles.get(i);
            if (style.getName() == null || !style.getName().equalsIgnoreCase(this.name)) {
                continue;
            }
            ShapeGroup elements = style.getGroup();
            for (int j = 0; j < elements.getCount(); j++) {
                StyleRef element = elements.get(j);
                if (element.type == type) {
                    return element.style;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Takes the name of source and, when source is a custom style of another workbook, copies its
     * custom table style (the element formats, through mapper) into this style's workbook unless one
     * of that name is there already.
     */
    void copyFrom(TableStyle source, ReferenceMapper mapper) {
        this.name = source.name;
        if (source.styleSheet == null || this.styleSheet == null || source.styleSheet == this.styleSheet) {
            return;
        }
        int from = source.styleSheet.indexOf(source.name);
        if (from < 0 || this.styleSheet.indexOf(this.name) >= 0) {
            return;
        }
        int to = this.styleSheet.addElement(this.name);
        this.styleSheet.get(to).copyFrom(source.styleSheet.get(from), mapper);
    }
}
