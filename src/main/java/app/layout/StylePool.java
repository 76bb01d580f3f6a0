package app.layout;

/**
 * The workbook's cell formats (XF records) in index order: a cell's style index points here.
 */
class StylePool extends AbstractItemList {

    @Override
    public CellStyle2 get(int index) {
        return (CellStyle2) this.items.get(index);
    }

    /**
     * Appends the style and returns its index.
     */
    int add(CellStyle2 style) {
        this.items.add(style);
        return this.items.size() - 1;
    }

    /**
     * The index of the style (the same object) in the pool, appending it when it is not there yet;
     * -1 for no style. Equal but distinct styles are not merged.
     */
    int indexOf(CellStyle2 style) {
        if (style == null) {
            return -1;
        }
        int index = this.items.indexOf(style);
        return index != -1 ? index : add(style);
    }

    /**
     * Adds a copy of source, a style of another workbook, to this pool (the pool of the mapper's
     * target workbook) and returns its index: every property is copied, and the parent style index
     * is mapped into this workbook through the mapper (which imports the parent first when needed).
     */
    int importStyle(CellStyle2 source, ReferenceMapper mapper) {
        CellStyle2 copy = new CellStyle2(mapper.rightDex.getWorkbook());
        copy.copyFrom(source);
        if (source.parentIndex >= 0 && source.parentIndex != 4095) {
            copy.parentIndex = mapper.mapStyle(source.parentIndex);
        }
        return add(copy);
    }

    /** The index of the first style with that built-in style id; -1 when there is none. */
    int indexOfBuiltIn(int id) {
        for (int i = 0; i < this.items.size(); i++) {
            if (get(i).getBuiltInId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first style of that name (compared without regard to case); -1 when there is none. */
    int indexOfName(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            if (name != null && name.equalsIgnoreCase(get(i).getName())) {
                return i;
            }
        }
        return -1;
    }
}
