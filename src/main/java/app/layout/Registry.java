package app.layout;

/**
 * Fills a workbook's style table (Workbook2.getStyles) as the binary workbook (XLSB) style reader
 * hands it the styles it built: the table keeps the cell style formats first (the Normal style at
 * 0) and the cell formats after them, the default cell format at 15, the places the BIFF
 * numbering gives them (Workbook2.createDefaults).
 */
class Registry {
    private final Workbook2 workbook;

    Registry(Workbook2 workbook) {
        this.workbook = workbook;
    }

    /**
     * Puts style at index of the table, replacing the style there; a table still shorter than
     * index is filled up with empty cell style formats first.
     */
    void putStyle(int index, CellStyle2 style) {
        StylePool pool = this.workbook.getStyles();
        while (pool.getCount() < index) {
            CellStyle2 empty = new CellStyle2(this.workbook);
            empty.parentIndex = 4095;
            pool.add(empty);
        }
        if (index == pool.getCount()) {
            pool.add(style);
        } else {
            pool.items.set(index, style);
        }
    }

    /**
     * Adds a named cell style: a style of the same name already in the table (the defaults a new
     * workbook starts with) is replaced in its place, otherwise the style is appended. Returns the
     * style's index.
     */
    int addStyle(CellStyle2 style) {
        StylePool pool = this.workbook.getStyles();
        String name = style.getName();
        if (name != null) {
            for (int i = 0; i < pool.getCount(); i++) {
                if (name.equalsIgnoreCase(pool.get(i).getName())) {
                    pool.items.set(i, style);
                    return i;
                }
            }
        }
        return pool.add(style);
    }

    /** Appends a cell format to the table and returns its index. */
    int appendStyle(CellStyle2 style) {
        return this.workbook.getStyles().add(style);
    }
}
