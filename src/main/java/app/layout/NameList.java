package app.layout;

import java.util.List;

/**
 * The defined names of a workbook (its NAME records) in record order. A name is local to a sheet
 * or belongs to the workbook; the lookups here take the sheet as a 0-based index with -1 for the
 * workbook level (DefinedNameRecord keeps it 1-based with 0 for the workbook). Names compare
 * without regard to case, as the application treats them.
 */
class NameList extends AbstractItemList {

    /** The workbook the names belong to. */
    private final Workbook2 workbook;

    NameList(Workbook2 workbook) {
        this.workbook = workbook;
    }

    @Override
    public DefinedNameRecord get(int index) {
        return (DefinedNameRecord) this.items.get(index);
    }

    /** The names as a list, in record order. */
    @SuppressWarnings("unchecked")
    List<DefinedNameRecord> list() {
        return this.items;
    }

    /**
     * The index of the name local to sheet sheetIndex (-1: the workbook-level name), -1 when
     * there is none. With fallback, a sheet that has no such name of its own gives the
     * workbook-level name of that text, and -1 for the sheet gives a name of any scope.
     */
    int indexOf(String name, int sheetIndex, boolean fallback) {
        int global = -1;
        int any = -1;
        for (int i = 0; i < this.items.size(); i++) {
            DefinedNameRecord record = this.get(i);
            if (!name.equalsIgnoreCase(record.getName())) {
                continue;
            }
            int scope = record.getSheetIndex() - 1;
            if (scope == sheetIndex) {
                return i;
            }
            if (scope == -1 && global < 0) {
                global = i;
            }
            if (any < 0) {
                any = i;
            }
        }
        if (!fallback) {
            return -1;
        }
        return sheetIndex == -1 ? any : global;
    }

    /**
     * The name a name token numbers: index counts from 1, as name tokens number the NAME records
     * (CodeCursor.readName); null when there is no such name. The token's extra byte (second
     * argument) does not take part in the lookup.
     */
    DefinedNameRecord findName(int index, int extra) {
        return index < 1 || index > this.items.size() ? null : this.get(index - 1);
    }

    /** The first name of that text in any scope, or null. */
    DefinedNameRecord find(String name) {
        int index = this.indexOf(name, -1, true);
        return index < 0 ? null : this.get(index);
    }

    /**
     * The name local to sheet sheetIndex (0-based; -1 the workbook level) of that text, without
     * falling back to another scope; null when there is none (the readers look up a sheet's hidden
     * _FilterDatabase name this way).
     */
    DefinedNameRecord find(String name, int sheetIndex) {
        int index = this.indexOf(name, sheetIndex, false);
        return index < 0 ? null : this.get(index);
    }

    /** Adds a workbook-level name without a definition. */
    int add(String name) {
        return this.add(-1, name);
    }

    /**
     * Appends a name local to sheet sheetIndex (-1: the workbook level) without a definition;
     * returns its index.
     */
    int add(int sheetIndex, String name) {
        DefinedNameRecord record = new DefinedNameRecord(this.workbook);
        record.setName(name);
        record.setSheetIndex(sheetIndex + 1);
        this.items.add(record);
        return this.items.size() - 1;
    }

    /** The index of the name in exactly that scope, added when it is not there yet. */
    int findOrAdd(int sheetIndex, String name) {
        int index = this.indexOf(name, sheetIndex, false);
        return index >= 0 ? index : this.add(sheetIndex, name);
    }

    /** Same as findOrAdd: the index of the name in that scope, a new name when there is none. */
    int addName(int sheetIndex, String name) {
        return this.findOrAdd(sheetIndex, name);
    }

    /**
     * The index of the name a formula refers to from sheet sheetIndex (-1: workbook level), the
     * same lookup as indexOf; -1 when there is none.
     */
    int findNameIndex(String name, int sheetIndex, boolean fallback) {
        return this.indexOf(name, sheetIndex, fallback);
    }

    /**
     * Appends a name record (a name read from the file, or one a formula brings in) and returns
     * its index. With reuse, a name of the same text in the same scope is kept and its index
     * returned instead; a reader passes false, as record order is the name index.
     */
    int addName(DefinedNameRecord record, boolean reuse) {
        if (reuse && record.getName() != null) {
            int index = this.indexOf(record.getName(), record.getSheetIndex() - 1, false);
            if (index >= 0) {
                return index;
            }
        }
        this.items.add(record);
        return this.items.size() - 1;
    }
}
