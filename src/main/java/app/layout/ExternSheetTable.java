/*
 * Keeps the list of extern-sheet entries, each a TreeNode2 holding a book index, a first sheet and
 * a last sheet. Their positions are the indexes stored in formula tokens and read back with
 * getEntry. Finders scan for a matching triple and, depending on a flag or on the method, append a
 * new entry on a miss; most of them compare the fields masked to 16 bits. insertSheetRange and
 * removeSheetRef renumber sheets inside existing entries, and groupBySheet moves entries to
 * different positions.
 */
package app.layout;

import java.util.ArrayList;

class ExternSheetTable extends AbstractItemList {

    /**
     * Find index of external link. If entry not in table new link is added.
     *
     * @return external link index
     */
    int indexOfRef(int area, int firstRow, int lastRow) {
        // Compares the raw fields, unlike findRef, which masks them. The entry added on a miss is
        // stored masked to 16 bits and always goes at the end.
        for (int i = 0; i < this.getCount(); ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if (es.index == area && es.row == firstRow && es.column == lastRow) {
                return i;
            }
        }

        TreeNode2 es = new TreeNode2(area & '\uffff', firstRow & '\uffff', lastRow & '\uffff');

        ListUtil.add(this.items, es);
        return this.items.size() - 1;
    }

    /**
     * Empties the table before the references of a file are read into it.
     */
    void clear() {
        this.items.clear();
    }

    /**
     * Appends entry and returns its index.
     */
    private int append(TreeNode2 entry) {
        ListUtil.add(this.items, entry);
        return this.items.size() - 1;
    }

    /**
     * A new entry stores the values as given, unmasked; with allowCreate false a miss gives -1.
     */
    int findRef(int area, int firstRow, int lastRow, boolean allowCreate) {
        int count = this.getCount();

        for (int i = 0; i < count; ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if ((es.index & '\uffff') == area && firstRow == (es.row & '\uffff') && lastRow == (es.column & '\uffff')) {
                return i;
            }
        }

        if (allowCreate) {
            TreeNode2 es = new TreeNode2(area, firstRow, lastRow);
            ListUtil.add(this.items, es);
            return this.getCount() - 1;
        } else {
            return -1;
        }
    }

    int findSheetRef(int area, boolean allowCreate) {
        // Scans from the end, so when several entries have both sheets at 65535 the latest one is
        // returned.
        for (int i = this.getCount() - 1; i > -1; --i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if ((es.index & '\uffff') == area && (es.row & '\uffff') == 65535 && (es.column & '\uffff') == 65535) {
                return i;
            }
        }

        return allowCreate ? append(new TreeNode2(area, 65535, 65535)) : -1;
    }

    /**
     * Matching is left to TreeNode2.sameAs, and the scan runs from the end, so the highest
     * matching position wins.
     */
    int lastIndexOfRef(TreeNode2 es) {
        for (int i = this.items.size() - 1; i > -1; --i) {
            if (es.sameAs((TreeNode2) this.items.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Appends three values per entry in table order (book, first sheet, last sheet), so two
     * entries give six elements.
     */
    void writeRefs(ArrayList a) {
        for (int i = 0; i < this.getCount(); ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            ListUtil.add(a, es.index);
            ListUtil.add(a, es.row);
            ListUtil.add(a, es.column);
        }
    }

    /**
     * Check if external link points to exactly the given sheet.
     * @return single sheet link or not
     */
    boolean isSingleCellRef(int externSheetIndex, Sheet sheetLoad) {
        // True only for an existing entry whose book is sheetLoad's workbook, whose first sheet is
        // sheetLoad's index and whose last sheet equals the first; an index past the end gives
        // false.
        TreeNode2 es = this.getEntry(externSheetIndex);
        if (es == null) {
            return false;
        } else {
            boolean sameBook = (es.index & '\uffff') == sheetLoad.workbook.getSelfIndex();
            boolean sameSheet = sameBook && (es.row & '\uffff') == sheetLoad.getIndex();
            return sameSheet && es.row == es.column;
        }
    }

    /**
     * Only the sheetId == -1 path can add an entry; when a sheet is given, a miss returns -1.
     */
    int findOrAddSingle(int area, int sheetId) {
        if (sheetId == -1) {  // -1 => no sheet given
            return this.findSheetRef(area, true);
        }
        
        for (int i = 0; i < this.getCount(); ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if ((es.index & '\uffff') == area && sheetId == (es.row & '\uffff') && sheetId == (es.column & '\uffff')) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends without searching, so duplicate triples can arise.
     */
    int addRef(int area, int firstRow, int lastRow) {
        TreeNode2 es = new TreeNode2(area, firstRow, lastRow);
        ListUtil.add(this.items, es);
        return this.getCount() - 1;
    }

    /**
     * Works like findSheetRef, but for entries whose sheets are both 65534.
     */
    int findOrAddTail(int area, boolean allowCreate) {
        for (int i = this.getCount() - 1; i > -1; --i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if ((es.index & '\uffff') == area && (es.row & '\uffff') == 65534 && (es.column & '\uffff') == 65534) {
                return i;
            }
        }

        return allowCreate ? append(new TreeNode2(area, 65534, 65534)) : -1;
    }

    /**
     * An index at or past the end gives null instead of an exception.
     */
    public TreeNode2 getEntry(int index) {
        return index >= this.items.size() ? null : (TreeNode2) this.items.get(index);
    }

    int getExternSheetOf(int index) {
        TreeNode2 es = this.getEntry(index);
        return es != null ? es.index : -1;
    }

    /**
     * For entries of this book, each sheet bound in [firstRow, lastRow) moves up by one, and then
     * a single-sheet entry for firstRow is appended. With area 0, firstRow 2 and lastRow 5:
     * (0,3,4) becomes (0,4,5), (0,5,5) is unchanged, and (0,2,2) is added.
     */
    void insertSheetRange(int area, int firstRow, int lastRow) {
        for (int i = 0; i < this.getCount(); ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if ((es.index & '\uffff') == area) {
                if ((es.row & '\uffff') < lastRow && (es.row & '\uffff') >= firstRow) {
                    ++es.row;
                }

                if ((es.column & '\uffff') < lastRow && (es.column & '\uffff') >= firstRow) {
                    ++es.column;
                }
            }
        }

        TreeNode2 es = new TreeNode2(area & '\uffff', firstRow & '\uffff', firstRow & '\uffff');
        ListUtil.add(this.items, es);
    }

    /**
     * Find all indexes matching link. If there is no hit and no sheet is given,
     * the link is added to the table.
     *
     * @return Array of matching indexes
     */
    int[] findAllRefs(int area, int firstRow) {
        // -1 is mapped to 65535 so it matches entries with both sheets at 65535; a miss for any
        // other sheet returns {-1}.
        int sheetId = firstRow == -1 ? '\uffff' : firstRow;
        
        ArrayList indexes = new ArrayList();
        
        for (int i = 0; i < this.getCount(); ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            boolean sameArea = (es.index & '\uffff') == area;
            boolean matches = sameArea && sheetId == (es.row & '\uffff');
            matches = matches && sheetId == (es.column & '\uffff');
            if (matches) {
                ListUtil.add(indexes, i);
            }
        }

        int[] arr;
        if (indexes.size() != 0) {
            arr = new int[indexes.size()];

            for (int i = 0; i < arr.length; ++i) {
                arr[i] = ((Integer) indexes.get(i)).intValue();
            }
        } else if (sheetId == 65535) {
            TreeNode2 es = new TreeNode2(area & '\uffff', sheetId & '\uffff', sheetId & '\uffff');
            arr = new int[]{append(es)};
        } else {
            arr = new int[]{-1};
        }

        return arr;
    }

    /**
     * An index past the end makes getEntry return null, so this throws a NullPointerException.
     */
    int getFirstSheet(int index) {
        return this.getEntry(index).row;
    }

    /**
     * Returns the raw first sheet only when the entry belongs to book sheetIndex;
     * CachedRefPtg.appendTo prints #REF! when it gets -1.
     */
    int getFirstSheetOf(int index, int sheetIndex) {
        TreeNode2 es = this.getEntry(index);
        return es != null && (es.index & '\uffff') == sheetIndex ? es.row : -1;
    }

    /**
     * Uses the same masked match as findRef but never adds an entry.
     */
    int indexOfRef2(int index, int value1, int value2) {
        for (int i = 0; i < this.getCount(); ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if ((es.index & '\uffff') == index && value1 == (es.row & '\uffff') && value2 == (es.column & '\uffff')) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Moves every entry of the given book to the front, keeping the order among them and among the
     * rest: books [1,0,1,0] grouped for 0 become [0,0,1,1].
     */
    void groupBySheet(int index) {
        int count = 0;

        for (int i = 0; i < this.getCount(); ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if ((es.index & '\uffff') == index) {
                int diff = i - count;
                if (diff > 0) {
                    this.items.remove(i);
                    this.items.add(count, es);
                }

                ++count;
            }
        }

    }

    /**
     * sheetIndex is the removed sheet and index is the book. An entry covering only that sheet
     * gets both fields set to 65535, and a range containing it loses one from its last sheet. An
     * entry wholly after it shifts down by one. Removing sheet 2 turns (0,4,6) into (0,3,5),
     * (0,1,3) into (0,1,2) and (0,2,2) into (0,65535,65535).
     */
    void removeSheetRef(int sheetIndex, int index) {
        for (int i = 0; i < this.getCount(); ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if ((es.index & '\uffff') == index) {
                if ((sheetIndex & '\uffff') >= (es.row & '\uffff') && (sheetIndex & '\uffff') <= (es.column & '\uffff')) {
                    if (es.row == es.column) {
                        es.row = 65535;
                        es.column = 65535;
                        continue;
                    }
                    // removed sheet lies inside the range: shrink it
                    --es.column;
                    continue;
                }

                // An entry that starts at or before the removed sheet without containing it ends
                // before that sheet, so it stays unchanged.
                if ((sheetIndex & '\uffff') >= (es.row & '\uffff')) {
                    continue;
                }

                if ((sheetIndex & '\uffff') >= (es.column & '\uffff')) {
                    continue;
                }

                // Entries holding 65534 or 65535 in a sheet field are never shifted.
                if ((es.row & '\uffff') >= 65534) {
                    continue;
                }

                if ((es.column & '\uffff') >= 65534) {
                    continue;
                }

                --es.row;
                --es.column;
            }
        }

    }

    /**
     * Goes through getEntry, so an index past the end yields null.
     */
    @Override
    public Object get(int index) {
        return this.getEntry(index);
    }

    /** The position of the entry equal to entry (book, first and last sheet), or -1; nothing is added. */
    int indexOf(TreeNode2 entry) {
        if (entry == null) {
            return -1;
        }
        for (int i = 0; i < this.getCount(); ++i) {
            TreeNode2 es = (TreeNode2) this.items.get(i);
            if (es.index == entry.index && es.row == entry.row && es.column == entry.column) {
                return i;
            }
        }
        return -1;
    }
}
