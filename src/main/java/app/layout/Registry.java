package app.layout;

/**
 * The workbook's style table (Workbook2.getStyles) as a registry the readers fill: the table
 * keeps the cell style formats first (the Normal style at 0) and the cell formats after them, the
 * default cell format at 15, the places the BIFF numbering gives them (Workbook2.createDefaults).
 * The binary workbook (XLSB) style reader puts the styles it built into their places (putStyle),
 * adds the named styles (addStyle) and appends the cell formats (appendStyle).
 */
class Registry extends StylePool {
    private final Workbook2 workbook;

    Registry(Workbook2 workbook) {
        this.workbook = workbook;
    }

    /**
     * Puts style at index of the table, replacing the style there; a table still shorter than
     * index is filled up with empty cell style formats first.
     */
    void putStyle(int index, CellStyle2 style) {
        while (this.getCount() < index) {
            CellStyle2 empty = new CellStyle2(this.workbook);
            empty.parentIndex = 4095;
            this.add(empty);
        }
        if (index == this.getCount()) {
            this.add(style);
        } else {
            this.items.set(index, style);
        }
    }

    /**
     * Adds a named cell style: a style of the same name already in the table (the defaults a new
     * workbook starts with) is replaced in its place, otherwise the style is appended. Returns the
     * style's index.
     */
    int addStyle(CellStyle2 style) {
        String name = style.getName();
        if (name != null) {
            for (int i = 0; i < this.getCount(); i++) {
                if (name.equalsIgnoreCase(this.get(i).getName())) {
                    this.items.set(i, style);
                    return i;
                }
            }
        }
        return this.add(style);
    }

    /** Appends a cell format to the table and returns its index. */
    int appendStyle(CellStyle2 style) {
        return this.add(style);
    }

    /** The style at index (the readers' name). */
    CellStyle2 getAt(int index) {
        return this.get(index);
    }

    /** The style at index. */
    CellStyle2 getStyle(int index) {
        return this.get(index);
    }

    /** The style at index (an index kept boxed, as the import's name tables keep it). */
    CellStyle2 getStyle(Integer index) {
        return this.get(index.intValue());
    }

    /** The index of style in the table, appending it when it is not there yet (the same object; equal styles are not merged). */
    int getOrCreate(CellStyle2 style) {
        return this.indexOf(style);
    }

    /** Derived formats already made, by "base|format". */
    private final java.util.HashMap<String, Integer> derived = new java.util.HashMap<String, Integer>();

    /**
     * The index of the format a cell gets when a number format is applied to it: the cell's own
     * format (baseIndex; when negative the source format sourceIndex; when that is negative too
     * the default cell format, 15) with numberFormat as its number format. The base format itself
     * when numberFormat is null or already its format; otherwise a copy with the number format,
     * made once per base and format and appended to the table.
     */
    int resolve(int sourceIndex, String numberFormat, int baseIndex) {
        int base = baseIndex >= 0 ? baseIndex : sourceIndex >= 0 ? sourceIndex : 15;
        if (base >= this.getCount()) {
            base = this.getCount() > 15 ? 15 : 0;
        }
        if (numberFormat == null || this.getCount() == 0) {
            return base;
        }
        CellStyle2 style = this.get(base);
        if (numberFormat.equals(style.getNumberFormat())) {
            return base;
        }
        String key = base + "|" + numberFormat;
        Integer known = this.derived.get(key);
        if (known != null) {
            return known.intValue();
        }
        CellStyle2 copy = new CellStyle2(style);
        copy.setNumberFormat(numberFormat);
        int index = this.add(copy);
        this.derived.put(key, Integer.valueOf(index));
        return index;
    }

    /**
     * The index of the cell format that takes the named cell style at index as its parent (what a
     * cell given that style by name shows): made once per style -- a copy of the style's
     * properties, marked as a cell format, with the style as its parent -- and appended to the
     * table. options is not used by the table.
     */
    int resolveStyle(CellStyle2 namedStyle, int index, Object options) {
        String key = index + "|@";
        Integer known = this.derived.get(key);
        if (known != null) {
            return known.intValue();
        }
        CellStyle2 cellFormat = new CellStyle2(namedStyle);
        cellFormat.setName(null);
        cellFormat.setCellXf(true);
        cellFormat.parentIndex = index;
        int result = this.add(cellFormat);
        this.derived.put(key, Integer.valueOf(result));
        return result;
    }

    /**
     * Empties the table and puts back the defaults a workbook without format records has: the
     * 15 cell style formats (no parent) and the default cell format after them (parent: the Normal
     * style), as Workbook2.createDefaults makes them.
     */
    void resetDefaults() {
        this.items.clear();
        this.derived.clear();
        for (int i = 0; i < 15; i++) {
            CellStyle2 style = new CellStyle2(this.workbook);
            style.parentIndex = 4095;
            this.add(style);
        }
        CellStyle2 cellFormat = new CellStyle2(this.workbook);
        cellFormat.parentIndex = 0;
        this.add(cellFormat);
    }
}
