/*
 * Stores one sheet's ArrayValue2 elements in a growable slot array, reuses freed slots from a
 * stack, and keeps each element's index equal to its slot. Most operations walk the slots from
 * upperBound-1 down to 0 and skip empty ones. They pass bounds changes on, reject edits that cut
 * into tile or table ranges, drop matching elements, or rewrite element bytes through a
 * ChunkFilter. An optional ChunkNeighborUpdater is told about each element that leaves a slot. In
 * flushChanges it also receives the cells of dirty elements, so ensureListener must run before
 * flushChanges meets a dirty element.
 */
package app.layout;

class Chunk {
    /**
     * count is the number of live elements and upperBound is one past the highest occupied slot,
     * so upperBound minus count is the number of holes recorded in freeSlots.
     */
    int count = 0;
    int upperBound = 0;

    final Sheet owner;
    ArrayValue2[] items;
    IntStack freeSlots;
    /**
     * Stays null until ensureListener runs. It is cleared by reset and clear.
     */
    ChunkNeighborUpdater listener;

    Chunk(Sheet sheet) {
        owner = sheet;
        items = new ArrayValue2[16];
        freeSlots = new IntStack();
    }

    /**
     * With no holes, count equals upperBound and the element is appended. Otherwise the most
     * recently freed slot is reused, and upperBound is raised if that slot lies at or above it.
     */
    int add(ArrayValue2 element) {
        int slot;

        if (freeSlots.size() == 0) {
            ensureCapacity(1);
            element.index = slot = count;
            items[slot] = element;
            upperBound = ++count;
        }
        else {
            element.index = slot = freeSlots.pop();
            items[slot] = element;
            count++;

            if (slot >= upperBound) {
                upperBound = slot + 1;
            }
        }

        return element.index;
    }

    ArrayValue2 get(int index) {
        return items[index];
    }

    void ensureListener() {
        if (listener == null) {
            listener = new ChunkNeighborUpdater(this);
        }
    }

    /**
     * When count equals upperBound there are no holes, so the null checks are skipped.
     */
    void applyByte(byte b) {
        if (count == upperBound) {
            for (int i = upperBound - 1; i > -1; i--) {
                items[i].setState(b);
            }
        }
        else {
            for (int i = upperBound - 1; i > -1; i--) {
                if (items[i] != null) {
                    items[i].setState(b);
                }
            }
        }
    }

    void notifyBounds(int startRow, int startCol, int endRow, int endCol) {
        if (count < 1) return;

        ArrayValue2 t;

        for (int i = upperBound - 1; i > -1; i--) {
            if ((t = items[i]) != null) {
                t.notifyBounds(startRow, startCol, endRow, endCol);
            }
        }
    }

    /**
     * Leaves count, upperBound and freeSlots unchanged, so the counters stay consistent only when
     * index already holds an element.
     */
    void replace(int index, ArrayValue2 element) {
        if (items[index] != element) {
            if (listener != null) {
                listener.removeSlot(items[index]);
            }

            element.index = index;
            items[index] = element;
        }
    }

    /**
     * Only tile and table elements are tested. A relation code of 2 or 3 between the edited range
     * and the element's range aborts the edit with FormatException code 10, worded for a data
     * table or an array.
     */
    void checkWritable(CellRange range) {
        if (count < 1) return;

        ArrayValue2 t;

        for (int i = upperBound - 1; i > -1; i--) {
            if ((t = items[i]) != null && (t.isTile() || t.isTable())) {
                int ret = range.relationTo(((ConnectionInfo) t).getRange());
                if (ret == 3 || ret == 2) {
                      throw new FormatException(
                        10,
                        "You can not change part of " + (t.isTable() ? "a data table" : "an array")
                    );
                }
            }
        }
    }

    /**
     * Same test as checkWritable for range1, repeated for range2 unless range2 is empty.
     */
    void checkRangeWritable(CellRange range1, CellRange range2) {
        if (count < 1) return;

        ArrayValue2 t;
        CellRange range;
        int ret;

        for (int i = upperBound - 1; i > -1; i--) {
            if ((t = items[i]) != null && (t.isTile() || t.isTable())) {
                range = ((ConnectionInfo) t).getRange();
                ret = range1.relationTo(range);

                if (ret == 3 || ret == 2) {
                      throw new FormatException(
                        10,
                        "You can not change part of " + (t.isTable() ? "a data table" : "an array")
                          );
                }

                if (!range2.isEmpty()) {
                    ret = range2.relationTo(range);

                    if (ret == 3 || ret == 2) {
                          throw new FormatException(
                            10, "You can not change part of " + (t.isTable() ? "a data table" : "an array")
                              );
                    }
                }
            }
        }
    }

    /**
     * Walking downward keeps the loop valid while removeAt lowers upperBound, because trimming
     * only passes over empty slots below i.
     */
    void removeMatching(CellRange range, boolean flag) {
        if (count < 1) return;

        ArrayValue2 t;

        for (int i = upperBound - 1; i > -1; i--) {
            if ((t = items[i]) != null && t.matches(range, flag)) {
                removeAt(i);
            }
        }
    }

    /**
     * Skips null and clean elements and polls the cancellation token before each remaining one,
     * ending the pass early when it says stop. When the filter is empty, src's line, column and
     * value are set to the element before each write.
     */
    void refresh(ChunkFilter field) {
        if (upperBound < 1) return;

        CancelToken token = owner.getWorkbook().getContext().cancellation;
        ValueState src = field.getStream();

        ArrayValue2 t;
        byte[] temp;
        ConnectionInfo n;

        boolean flag = field.isEmpty();

        for (int i = upperBound-1; i > -1; i--) {
            if ((t = items[i]) == null || t.isClean()) continue;

            if (token.shouldStop(100)) return;

            if (flag) {
                src.line = t.row;
                src.column = (short) t.column;
                src.value = t;
            }

            if (field.writeChunk(t.bytes, 0, -1)) {
                temp = t.bytes = field.getPayload();

                // A null payload with an empty filter turns the element back into a plain cell
                // value. Its type and value are copied into the cell, and type 4 values are
                // interned through the string pool. The cell is then stored again via its row
                // reader and the slot is freed. Nothing changes if the cell is missing.
                if (flag && temp == null) {
                    Cell cell = src.owner.getCells().getCell(t.row, t.column);

                    if (cell != null) {
                        CellValue3 v = cell.value;
                        v.type = t.type;

                        if (v.type == 4) {
                            v.value = src.getItems().stringPool.intern((String) t.value);
                        }
                        else {
                            v.value = t.value;
                        }

                        cell.row.reader.putCell(cell.index, cell.value);
                        removeAt(i);
                    }
                }
            }

            if (field.isComplete()) return;

            if (t.isTile()) {
                n = (ConnectionInfo) t;
                if (field.writeChunk(n.getTarget(), 0, -1)) {
                    n.setTarget(field.getPayload());

                    if (flag && n.getTarget() == null) {
                        n.bindTo(src.owner.getCells(), true);
                    }
                }

                if (field.isComplete()) return;
            }
            else if (t.isLinked()) {
                if (flag) {
                    src.complete = true;
                }

                n = (ConnectionInfo) t;
                if (field.writeChunk(n.getTarget(), 0, -1)) {
                    n.setTarget(field.getPayload());

                    if (flag && n.getTarget() == null) {
                        n.bindTo(src.owner.getCells(), true);
                    }
                }

                if (flag) {
                    src.complete = false;
                }

                if (field.isComplete()) return;
            }
        }
    }

    /**
     * Example: slots 0, 1 and 3 live, slot 2 a hole, upperBound 4, freeSlots {2}. Removing slot 3
     * drops upperBound to 3, then finds slot 2 empty, removes it from freeSlots and drops
     * upperBound to 2. This leaves count 2 equal to upperBound. Freeing a lower slot just pushes
     * it onto freeSlots.
     */
    void removeAt(int i) {
        if (listener != null) {
            listener.removeSlot(items[i]);
        }

        items[i] = null;
        count--;

        if (upperBound == i + 1) {
            upperBound--;

            int slot = i - 1;

            if (slot < 0 || items[slot] != null) return;

            int j;
            do {
                for (j = freeSlots.size() - 1; j > -1; j--) {
                    if (freeSlots.get(j) == slot) {
                        freeSlots.removeRange(j, 1);
                        break;
                    }
                }

                upperBound--;
            }
            while (--slot >= 0 && items[slot]==null);
        }
        else {
            freeSlots.push(i);
        }
    }

    void updateBounds(int startRow, int startCol, int endRow, int endCol) {
        if (count < 1) return;

        ArrayValue2 t;

        for (int i = upperBound - 1; i > -1; i--) {
            if ((t = items[i]) != null) {
                t.shiftBounds(startRow, startCol, endRow, endCol);
            }
        }
    }

    /**
     * For each linked element anchored inside layoutMap, swaps a fresh ArrayValue2 copy into the
     * same slot, with the element's target as the copy's bytes. When the sheet's options are
     * disabled, the cell entry that pointed at the old element is repointed at the copy. If no
     * such entry is found, the slot is freed instead.
     */
    void copyElements(CellRange layoutMap) {
        if (count < 1) return;

        CellFactory sheet = owner.getCells();
        boolean flag = !sheet.getOptions().isEnabled();

        ArrayValue2 t;
        ArrayValue2 t2;
        ArrayValue2 t3;

        CellValue3 val = new CellValue3();
        CellValue3 lookup2;
        CodeCursor es3;

        int index;

        for (int i = upperBound - 1; i > -1; i--) {
            if ((t = items[i]) == null) continue;

            if (!t.isLinked() || !layoutMap.contains(t.row, t.column)) continue;

            // Codes 1 and 4 fall through to the copy below the switch. Codes 2 and 3 run
            // ContourSet.emitSingle first and copy the element chosen there. Any other code leaves
            // the element alone.
            switch (layoutMap.relationTo(((ConnectionInfo) t).getRange())) {
                case 1:
                case 4:
                    break;
                case 2:
                case 3:
                    es3 = owner.getWorkbook().getContext().createCursor();
                    ContourSet.emitSingle(sheet, (ConnectionInfo) t, es3, layoutMap);

                    t2 = items[i];
                    lookup2 = null;

                    // A non-transient element goes on only if its bytes load as exactly one token
                    // whose pointer target is not its own cell. The code-4 entry findValue returns
                    // for its row and column must also exist, must not be of type 5, and must hold
                    // a transient ArrayValue2 inside layoutMap; that element is the one copied.
                    if (!t2.isTransient()) {
                        es3.load(t2.bytes, 0, -1);

                        if (es3.tokenCount() != 1) {
                            continue;
                        }

                        Reference ref = es3.pointerTarget();
                          if (ref.getRow() == t2.row && ref.getColumn() == t2.column) continue;

                        val.code = (short) t2.column;
                        lookup2 = sheet.findValue(t2.row, val, 4);

                        if (lookup2 == null || lookup2.type == 5) {
                            continue;
                        }

                        t2 = (ArrayValue2) lookup2.value;
                        if (!t2.isTransient()
                            || !layoutMap.contains(t2.row, t2.column)) {
                            continue;
                        }
                    }

                    t3 = new ArrayValue2(t2.row, t2.column);
                    t3.copyFrom(t2);

                    t3.bytes = ((ConnectionInfo) t2).getTarget();
                    // The copy takes t2's slot, which differs from i when t2 came from the cell
                    // lookup.
                    index = t3.index = t2.index;
                    items[index] = t3;

                    if (flag) {
                        if (lookup2 == null) {
                            val.code = (short) t2.column;
                            lookup2 = sheet.findValue(t2.row, val, 4);
                            if (lookup2 == null || lookup2.value != t2) {
                                removeAt(t2.index);
                                continue;
                            }
                        }

                        lookup2.value = t3;
                    }

                    continue;
                default:
                    continue;
            }

            t2 = new ArrayValue2(t.row, t.column);
            t2.copyFrom(t);

            t2.bytes = ((ConnectionInfo) t).getTarget();
            t2.index = i;
            items[i] = t2;

            if (flag) {
                val.code = (short) t.column;
                CellValue3 entry = sheet.findValue(t.row, val, 4);
                if (entry != null && entry.value == t) {
                    entry.value = t2;
                }
                else {
                    removeAt(i);
                }
            }
        }
    }

    /**
     * Returns true if any element has a zero count or is dirty, and zero-count elements affect
     * only that result. Each dirty element is set to state 0 and its cell is added to the list.
     * Each range the list yields goes to the listener, a single cell through processChunk and
     * wider ranges through notifyChanged.
     */
    boolean flushChanges() {
        IntSegmentList list = new IntSegmentList(16);
        // This local shadows the field, holding the top slot index and later the list size.
        int count = this.upperBound - 1;
        boolean flag = false;

        ArrayValue2 t;

        for (int i=count; i > -1; i--) {
            if ((t = items[i]) == null) continue;

            if (t.getCount() == 0) {
                flag = true;
                continue;
            }

            if (!t.isDirty()) continue;

            flag = true;
            t.setState((byte) 0);
            int smRow = t.row;
            int smCol = t.column;
            list.addRange(new CellRange(smRow, smCol, smRow, smCol));
        }

        if (flag) {
            count = list.size();

            if (count > 0) {
                for (CellRange range : (Iterable<CellRange>) list) {
                    if (range.isSingleCell()) {
                        listener.processChunk(range.firstRow, range.firstColumn);
                    }
                    else {
                        listener.notifyChanged(range);
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Puts every element into state 0, the same state flushChanges gives the dirty elements it
     * handles.
     */
    void reset() {
        listener = null;
        applyByte((byte) 0);
    }

    /**
     * Grows to double the current length, or to count + n if that is larger, e.g. 16 slots with
     * count 16 and n 1 grow to 32. Sizing from count holds because add calls it only when there
     * are no holes.
     */
    void ensureCapacity(int n) {
        int minCapacity = count + n;

        if (minCapacity > items.length) {
            int oldCapacity = items.length << 1;
            ArrayValue2[] newArr = new ArrayValue2[oldCapacity < minCapacity ? minCapacity : oldCapacity];
            System.arraycopy(items, 0, newArr, 0, items.length);
            items = newArr;
        }
    }

    /**
     * Drops all elements and the listener, then asks the workbook context to refresh its layout.
     */
    void clear() {
        items = new ArrayValue2[16];
        freeSlots = new IntStack();
        listener = null;
        count = 0;
        upperBound = 0;

        owner.getWorkbook().getContext().refreshLayout();
    }
}
