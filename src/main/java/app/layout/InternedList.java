/*
 * Keeps a workbook's cell styles free of duplicates. intern returns the position of a matching
 * style or appends a copy owned by this workbook. internAll walks the rows of each sheet that has
 * row data and points every styled entry at its interned position.
 */
package app.layout;


public class InternedList extends AbstractItemList {
    private Workbook2 workbook;

    InternedList(Workbook2 workbook) {
        this.workbook = workbook;
    }

    /**
     * No duplicate check is made; the result is the new last position.
     */
    int add(CellStyle2 style) {
        ListUtil.add(items, style);
        // Return index of last style added.
        return getCount() - 1;
    }

    @Override
    public CellStyle2 get(int index) {
        return items.get(index);
    }

    /**
     * Styles of another workbook never match and are always copied in. Otherwise the scan runs
     * newest first, testing identity, then hash, then isSameAs.
     */
    int intern(CellStyle2 style) {
        if (style.getWorkbook() == workbook) {
            for (int i = items.size() - 1; i >= 0; --i) {
                CellStyle2 candidate = items.get(i);
                if (style == candidate || style.hash == candidate.hash && style.isSameAs(candidate)) {
                    return i;
                }
            }
        }
        CellStyle2 interned = new CellStyle2(workbook);
        interned.copyFrom(style);
        ListUtil.add(items, interned);
        return items.size() - 1;
    }

    void internAll() {
        int rowIndex;
        for (Sheet sheet2 : (Iterable<Sheet>) workbook) {
            if (sheet2.rowData == null) continue;
            for (rowIndex = 0; rowIndex < sheet2.getRows().getCount(); ++rowIndex) {
                int spanIndex;
                CellRow cellRow = sheet2.getRows().get(rowIndex);
                for (spanIndex = 0; spanIndex < cellRow.getEntryCount(); ++spanIndex) {
                    ParentEntry cellRowSpan = cellRow.getEntry(spanIndex);
                    if (cellRowSpan.style == null)
                        continue;
                    cellRowSpan.setStyleIndex(intern(cellRowSpan.style));
                }
            }
        }
    }
}
