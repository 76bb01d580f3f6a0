package app.layout;

import java.util.Iterator;

/**
 * List of cell ranges. Each entry holds a first and last row (starts, ends) and a
 * packed column range: first column in the high 16 bits, last column in the low 16 bits.
 * Entries that are moved past {@code count} during an edit are appended again by
 * {@link #flushOverflow(int)}.
 */
class IntervalList implements Iterable {

    /**
     * First row of each entry. Slots below count are live; during an edit, the slots from count up
     * to the method's oldCount hold staged pieces waiting for flushOverflow.
     */
    protected int[] starts;
    /**
     * Last row of each entry, inclusive; the insert-style edits cap a moved last row at their
     * limit argument.
     */
    protected int[] ends;
    /**
     * Packed columns built by pack; a last column must lie in 0..65535 and a first column in
     * 0..32767 for high and low to give them back unchanged.
     */
    protected int[] values;
    /**
     * Number of live entries; staged pieces sit above it only while an edit method runs.
     */
    protected int count;

    /**
     * Walks the live slots by index and rereads owner.count on each check, so entries appended
     * during a walk are visited too.
     */
    private class EntryIterator implements Iterator {

        private int cursor;
        private final IntervalList owner;

        EntryIterator(IntervalList list) {
            this.owner = list;
            this.cursor = -1;
        }

        @Override
        public boolean hasNext() {
            // hasNext itself advances the cursor, so a caller must call it exactly once before
            // each next; a second call would step past an entry. The cursor starts at -1, so the
            // first call lands on slot 0.
            return ++cursor < owner.count;
        }

        @Override
        public Object next() {
            // Builds a new CellRange from the slot the last hasNext moved to, without advancing.
            return owner.get(cursor);
        }
    }

    /**
     * A capacity below 1 is raised to 1. Every allocation path keeps the arrays at least one slot
     * long, which lets grow double count without reaching zero and lets addEntry write slot 0 of
     * an empty list directly.
     */
    IntervalList(int capacity) {
        if (capacity < 1) {
            capacity = 1;
        }
        starts = new int[capacity];
        ends = new int[capacity];
        values = new int[capacity];
        count = 0;
    }

    /**
     * With shared true, both lists write to the same arrays but keep separate counts, until either
     * list replaces its arrays by growing. With shared false, the arrays are sized to count, but
     * hold at least one slot.
     */
    IntervalList(IntervalList other, boolean shared) {
        count = other.count;
        if (shared) {
            starts = other.starts;
            ends = other.ends;
            values = other.values;
        } else {
            // Math.max keeps the one-slot minimum even when other is empty.
            starts = new int[Math.max(count, 1)];
            ends = new int[Math.max(count, 1)];
            values = new int[Math.max(count, 1)];
            // Only other's live slots are copied; any slots past its count are not.
            System.arraycopy(other.starts, 0, starts, 0, count);
            System.arraycopy(other.ends, 0, ends, 0, count);
            System.arraycopy(other.values, 0, values, 0, count);
        }
    }

    /**
     * Arithmetic shift: a first column of 32768 or more sets bit 31 when packed and reads back
     * negative here.
     */
    protected static int high(int packed) {
        return packed >> 16;
    }

    /**
     * Masks the low 16 bits, so the result is never negative.
     */
    protected static int low(int packed) {
        return packed & 0xffff;
    }

    /**
     * ORs lo in without masking, so a negative lo sets every high bit and wipes out hi; pack(3,
     * -1) is -1. Example: pack(2, 5) = 2 * 65536 + 5 = 131077, and high and low give back 2 and 5.
     */
    protected static int pack(int hi, int lo) {
        return (hi << 16) | lo;
    }

    /**
     * Grows to the larger of twice count and minCap but copies only the live slots, so it must not
     * run while staged pieces sit past count. Example: count 4, length 5, minCap 7 gives a new
     * length of max(8, 7) = 8.
     */
    public void ensureCapacity(int minCap) {
        if (minCap <= starts.length) {
            return;
        }
        int newCap = Math.max(count << 1, minCap);
        int[] tmp = new int[newCap];
        System.arraycopy(starts, 0, tmp, 0, count);
        starts = tmp;
        tmp = new int[newCap];
        System.arraycopy(ends, 0, tmp, 0, count);
        ends = tmp;
        tmp = new int[newCap];
        System.arraycopy(values, 0, tmp, 0, count);
        values = tmp;
    }

    /**
     * Drops slots begin through begin + span - 1 by position, with no regard to rows or columns.
     * Example: with count 5, removeRange(1, 2) moves slots 3 and 4 down to 1 and 2 and leaves
     * count 3, while removeRange(3, 5) reaches past the end and just cuts count to 3.
     */
    public void removeRange(int begin, int span) {
        // A begin at or past count leaves the list unchanged.
        if (begin >= count) {
            return;
        }
        int end = begin + span;
        if (end >= count) {
            count = begin;
            return;
        }
        // count is lowered first so that count - begin equals the number of slots after the
        // removed block; with count 5, begin 1 and span 2, that is 3 - 1 = 2 slots to move.
        count -= span;
        System.arraycopy(starts, end, starts, begin, count - begin);
        System.arraycopy(ends, end, ends, begin, count - begin);
        System.arraycopy(values, end, values, begin, count - begin);
    }

    /**
     * Opens a gap at index by moving slots index..count-1 up one place, then fills it; index equal
     * to count appends. The shift writes slot count, so a staged piece sitting there is
     * overwritten.
     */
    protected void insertEntry(int index, int start, int end, int value) {
        // When the arrays are full, they are copied into arrays twice as long, and the gap is left
        // during that copy instead of shifting afterwards.
        if (count == starts.length) {
            int newCap = count << 1;
            int[] newStarts = new int[newCap];
            int[] newEnds = new int[newCap];
            int[] newValues = new int[newCap];
            // Each copy is skipped when its range is empty: the first copies the slots before
            // index, the second places the rest one slot higher.
            if (index > 0) {
                System.arraycopy(starts, 0, newStarts, 0, index);
                System.arraycopy(ends, 0, newEnds, 0, index);
                System.arraycopy(values, 0, newValues, 0, index);
            }
            if (index < count) {
                System.arraycopy(starts, index, newStarts, index + 1, count - index);
                System.arraycopy(ends, index, newEnds, index + 1, count - index);
                System.arraycopy(values, index, newValues, index + 1, count - index);
            }
            starts = newStarts;
            ends = newEnds;
            values = newValues;
        } else if (index < count) {
            System.arraycopy(starts, index, starts, index + 1, count - index);
            System.arraycopy(ends, index, ends, index + 1, count - index);
            System.arraycopy(values, index, values, index + 1, count - index);
        }
        ++count;
        setEntry(index, start, end, value);
    }

    /**
     * Hook read by mergeWith, mergeInto and findContaining. True keeps scanning every entry after
     * a cut. False lets those loops shrink the query by what a cut covered and stop once it is
     * covered; that relies on no other entry holding the same cells.
     */
    public boolean allowsContinue() {
        return true;
    }

    /**
     * Deletes span rows starting at begin from every entry, scanning from the last slot down so
     * that removals and moves to staging never shift a slot that is still to be visited. Example
     * with begin 3 and span 2 (rows 3 and 4 go): rows 6..9 become 4..7, rows 4..8 become 3..6,
     * rows 3..4 are removed, rows 1..8 become 1..6. Returns whether any entry was touched.
     */
    public boolean removeSpan(int begin, int span, int limit) {
        if (count < 1) {
            return false;
        }
        // end is the first row after the deleted block.
        int end = begin + span;
        // oldCount marks the top of the staged area: removals lower it together with count, and
        // staged pieces sit between count and oldCount.
        int oldCount = count;
        boolean changed = false;
        for (int i = count - 1; i > -1; --i) {
            int iEnd = ends[i];
            // Entries that end before the deleted block keep their rows.
            if (iEnd < begin) {
                continue;
            }
            int iStart = starts[i];
            // An entry that starts at row 0 and reaches at least limit is skipped and keeps its
            // rows.
            if (iStart == 0 && iEnd >= limit) {
                continue;
            }
            changed = true;
            // Entry lies wholly after the block, so both of its bounds move up by span.
            if (iStart > end) {
                starts[i] -= span;
                ends[i] -= span;
            } else if (iStart > begin) {
                if (iEnd < end) {
                    --oldCount;
                    // removeAt also shifts the staged slots above, so oldCount is lowered first to
                    // keep pointing at their top.
                    removeAt(i, oldCount);
                } else if (isMerging() || isSplitting()) {
                    // In merging or splitting mode a changed entry is staged rather than edited in
                    // place. If it is the last live slot, count just drops below it. Otherwise
                    // removeEntry closes its slot and the changed entry is written at the new
                    // count, just under the staged area, to be re-added by flushOverflow.
                    if (i + 1 == count) {
                        --count;
                        starts[i] = begin;
                        ends[i] = iEnd - span;
                    } else {
                        int v = values[i];
                        removeEntry(i);
                        setEntry(count, begin, iEnd - span, v);
                    }
                } else {
                    starts[i] = begin;
                    ends[i] = iEnd - span;
                }
            } else if (iStart == begin && iEnd < end) {
                --oldCount;
                removeAt(i, oldCount);
            } else if (isSplitting()) {
                if (i + 1 == count) {
                    --count;
                    ends[i] = iEnd > end ? iEnd - span : begin;
                } else {
                    int v = values[i];
                    removeEntry(i);
                    setEntry(count, iStart, iEnd > end ? iEnd - span : begin, v);
                }
            } else {
                ends[i] = iEnd > end ? iEnd - span : begin;
            }
        }
        if (!changed) {
            return false;
        }
        // Staged pieces exist only when count fell below oldCount; flushOverflow re-adds them.
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return true;
    }

    /**
     * Deletes span columns starting at begin, but only within rows limit through limitType; the
     * parts of an entry outside that row band keep their columns, so entries crossing the band are
     * split by rows. Example: band rows 10..20, begin 3, span 2, entry rows 5..25 columns 6..9 in
     * plain mode becomes rows 10..20 columns 4..7 in place, with rows 21..25 columns 6..9 and rows
     * 5..9 columns 6..9 appended.
     */
    public boolean removeSpanValued(int begin, int span, int limit, int limitType, int limitHigh) {
        int oldCount = count;
        if (oldCount < 1) {
            return false;
        }
        int end = begin + span;
        boolean changed = false;
        // Scans upward. In merging mode entries are sorted by first row, so the first entry
        // starting past limitType ends the scan.
        for (int i = 0; i < count; i++) {
            int iStart = starts[i];
            if (iStart > limitType) {
                if (isMerging()) {
                    break;
                }
                continue;
            }
            int iEnd = ends[i];
            // Entries that end before the band, or whose columns lie wholly before begin, are
            // untouched.
            if (iEnd < limit) {
                continue;
            }
            int packed = values[i];
            int iLo = low(packed);
            if (iLo < begin) {
                continue;
            }
            int iHi = high(packed);
            // Entries whose columns run from 0 to at least limitHigh are skipped whole.
            if (iHi == 0 && iLo >= limitHigh) {
                continue;
            }
            // Entry starts inside the band.
            if (iStart >= limit) {
                // Entry lies wholly inside the band, so only its columns change, in the same way
                // as in trimValues.
                if (iEnd <= limitType) {
                    // Columns wholly after the block move left by span; with begin 3 and span 2,
                    // columns 6..9 become 4..7.
                    if (iHi > end) {
                        values[i] = pack(iHi - span, iLo - span);
                    } else if (iHi > begin) {
                        if (iLo >= end) {
                            if (!isMerging() && !isSplitting()) {
                                values[i] = pack(begin, iLo - span);
                            } else {
                                if (i + 1 == count) {
                                    --count;
                                    values[i] = pack(begin, iLo - span);
                                    changed = true;
                                    break;
                                }
                                // Staged as in removeSpan. Because this scan runs upward, --i
                                // rereads slot i, which now holds the entry that followed.
                                removeEntry(i);
                                --i;
                                setEntryPacked(count, iStart, begin, iEnd, iLo - span);
                            }
                        } else {
                            // removeAt shifts the staged slots as well, so oldCount drops first;
                            // --i rereads the slot the next entry moved into.
                            --oldCount;
                            removeAt(i, oldCount);
                            --i;
                        }
                    } else if (iHi != begin || iLo >= end) {
                        if (isSplitting()) {
                            if (i == count) {
                                --count;
                                values[i] = pack(iHi, iLo > end ? iLo - span : begin);
                                changed = true;
                                break;
                            }
                            removeEntry(i);
                            --i;
                            setEntryPacked(count, iStart, iHi, iEnd, iLo > end ? iLo - span : begin);
                        } else {
                            values[i] = pack(iHi, iLo > end ? iLo - span : begin);
                        }
                    } else {
                        --oldCount;
                        removeAt(i, oldCount);
                        --i;
                    }
                } else if (allowsSplit()) {
                    // Columns start before begin: the band part keeps iHi and ends at begin - 1
                    // when its last column falls inside the block, or at iLo - span otherwise.
                    if (iHi < begin) {
                        if (!isSplitting()) {
                            if (isMerging()) {
                                ends[i] = limitType;
                                values[i] = pack(iHi, iLo < end ? begin - 1 : iLo - span);
                                // Merging mode stages the lower piece at oldCount instead of
                                // appending it, so the sorted live range is not disturbed
                                // mid-scan.
                                ensureSpare(oldCount, 1);
                                setEntry(oldCount, limitType + 1, iEnd, packed);
                                oldCount++;
                            } else {
                                ends[i] = limitType;
                                values[i] = pack(iHi, iLo < end ? begin - 1 : iLo - span);
                                appendEntry(limitType + 1, iEnd, packed);
                            }
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntry(oldCount++, limitType + 1, iEnd, packed);
                            if (i == count) {
                                --count;
                                ends[i] = limitType;
                                values[i] = pack(iHi, iLo < end ? begin - 1 : iLo - span);
                                changed = true;
                                break;
                            }
                            removeEntry(i);
                            --i;
                            setEntryPacked(count, iStart, iHi, limitType, iLo < end ? begin - 1 : iLo - span);
                        }
                    } else {
                        // Columns start at or after begin.
                        boolean merging = isMerging();
                        // Last column inside the block: every column of the band part is deleted,
                        // so the entry keeps only rows limitType + 1 onward.
                        if (iLo < end) {
                            if (!merging && !isSplitting()) {
                                starts[i] = limitType + 1;
                            } else {
                                if (i == count) {
                                    --count;
                                    starts[i] = limitType + 1;
                                    changed = true;
                                    break;
                                }
                                removeEntry(i);
                                --i;
                                setEntry(count, limitType + 1, iEnd, packed);
                            }
                        } else if (!merging && !isSplitting()) {
                            ends[i] = limitType;
                            values[i] = pack(iHi >= end ? iHi - span : begin, iLo - span);
                            appendEntry(limitType + 1, iEnd, packed);
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntry(oldCount++, limitType + 1, iEnd, values[i]);
                            if (i == count) {
                                --count;
                                ends[i] = limitType;
                                values[i] = pack(iHi >= end ? iHi - span : begin, iLo - span);
                                changed = true;
                                break;
                            }
                            removeEntry(i);
                            --i;
                            setEntryPacked(count, iStart, iHi >= end ? iHi - span : begin, limitType, iLo - span);
                        }
                    }
                }
            } else if (allowsSplit()) {
                int newHi;
                int newLo;
                // With begin 3 and span 2: columns 1..8 give 1..6, columns 1..4 give 1..2, columns
                // 4..8 give 3..6, columns 3..4 give -1, and columns 6..9 give 4..7.
                if (iHi < begin) {
                    newHi = iHi;
                    newLo = iLo < end ? begin - 1 : iLo - span;
                } else if (iHi < end) {
                    if (iLo >= end) {
                        newLo = iLo - span;
                        newHi = begin;
                    } else {
                        newLo = -1;
                        newHi = -1;
                    }
                } else {
                    newHi = iHi - span;
                    newLo = iLo - span;
                }
                // Entry also runs past the band: up to three pieces, namely rows iStart..limit - 1
                // and limitType + 1..iEnd with the old columns, and the band rows with the new
                // ones.
                if (iEnd > limitType) {
                    if (newHi > -1) {
                        if (isSplitting()) {
                            ensureSpare(oldCount, 2);
                            setEntryPacked(oldCount++, limit, newHi, limitType, newLo);
                            setEntry(oldCount++, limitType + 1, iEnd, packed);
                            if (i + 1 == count) {
                                --count;
                                ends[i] = limit - 1;
                                changed = true;
                                break;
                            }
                            removeEntry(i);
                            --i;
                            setEntry(count, iStart, limit - 1, packed);
                        } else {
                            if (isMerging()) {
                                ensureSpare(oldCount, 2);
                                setEntryPacked(oldCount++, limit, newHi, limitType, newLo);
                                setEntry(oldCount++, limitType + 1, iEnd, packed);
                            } else {
                                // Plain mode appends the two outer pieces and rewrites slot i as
                                // the band piece; it sets changed itself because the continue
                                // skips the end of the loop body.
                                appendEntry(limitType + 1, iEnd, packed);
                                addRaw(iStart, iHi, limit - 1, iLo);
                                setEntryPacked(i, limit, newHi, limitType, newLo);
                                changed = true;
                                continue;
                            }
                            // Merging mode keeps the top piece in slot i by cutting its last row
                            // to limit - 1; the two staged pieces carry the rest.
                            ends[i] = limit - 1;
                        }
                    } else if (isSplitting()) {
                        ensureSpare(oldCount, 1);
                        setEntry(oldCount++, limitType + 1, iEnd, packed);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = limit - 1;
                            changed = true;
                            break;
                        }
                        removeEntry(i);
                        --i;
                        setEntry(count, iStart, limit - 1, packed);
                    } else {
                        if (isMerging()) {
                            ensureSpare(oldCount, 1);
                            setEntry(oldCount++, limitType + 1, iEnd, packed);
                        } else {
                            appendEntry(limitType + 1, iEnd, packed);
                        }
                        ends[i] = limit - 1;
                    }
                } else if (newHi > -1) {
                    if (isSplitting()) {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, limit, newHi, iEnd, newLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = limit - 1;
                            changed = true;
                            break;
                        }
                        removeEntry(i);
                        --i;
                        setEntry(count, iStart, limit - 1, packed);
                    } else {
                        if (isMerging()) {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, limit, newHi, iEnd, newLo);
                        } else {
                            addRaw(limit, newHi, iEnd, newLo);
                        }
                        ends[i] = limit - 1;
                    }
                } else if (isSplitting()) {
                    if (i + 1 == count) {
                        --count;
                        ends[i] = limit - 1;
                        changed = true;
                        break;
                    }
                    removeEntry(i);
                    --i;
                    setEntry(count, iStart, limit - 1, packed);
                } else {
                    ends[i] = limit - 1;
                }
            }
            changed = true;
        }
        if (!changed) {
            return false;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return true;
    }

    /**
     * Re-adds staged slots count..oldCount - 1 through addEntry. Outside merging mode, each call
     * writes slot i onto itself and raises count by one, so the staged slots simply become live.
     * In merging mode addSorted inserts each piece at its sorted place and drops one that overlaps
     * a live entry; its shift writes nothing above slot count, and every slot from count up to i
     * has already been read.
     */
    protected void flushOverflow(int oldCount) {
        for (int i = count; i < oldCount; i++) {
            addEntry(starts[i], ends[i], values[i]);
        }
    }

    /**
     * Writes one slot without touching count; callers use it both for live slots and for staging
     * slots at or above count.
     */
    protected void setEntry(int index, int start, int end, int value) {
        starts[index] = start;
        ends[index] = end;
        values[index] = value;
    }

    /**
     * Inserts at index directly, so sort order is not checked even in merging mode.
     */
    public void insertPacked(int index, int start, int hi, int end, int lo) {
        insertEntry(index, start, end, pack(hi, lo));
    }

    /**
     * Hook. True switches addEntry to sorted insertion and lets the ascending scans stop at the
     * first entry that starts past the query's last row; new pieces are then staged and added at
     * the end of the edit.
     */
    public boolean isMerging() {
        return false;
    }

    // Removes span columns starting at begin from the packed column ranges.
    public boolean trimValues(int begin, int span, int limit) {
        // Works like removeSpan on the packed columns, scanning downward with the same staging;
        // limit plays the same role for entries whose columns start at 0. Example with begin 3 and
        // span 2: columns 6..9 become 4..7, columns 4..8 become 3..6, columns 3..4 are removed,
        // and columns 1..8 become 1..6.
        int oldCount = count;
        if (oldCount < 1) {
            return false;
        }
        int end = begin + span;
        boolean changed = false;
        for (int i = oldCount - 1; i > -1; --i) {
            int packed = values[i];
            int iLo = low(packed);
            if (iLo < begin) {
                continue;
            }
            int iHi = high(packed);
            if (iHi == 0 && iLo >= limit) {
                continue;
            }
            // Wholly after the block: both columns move left by span.
            if (iHi > end) {
                values[i] = pack(iHi - span, iLo - span);
            } else if (iHi > begin) {
                if (iLo >= end) {
                    if (!isMerging() && !isSplitting()) {
                        values[i] = pack(begin, iLo - span);
                    } else if (i + 1 == count) {
                        --count;
                        values[i] = pack(begin, iLo - span);
                    } else {
                        // The rows are read before removeEntry shifts another entry into slot i.
                        int iStart = starts[i];
                        int iEnd = ends[i];
                        removeEntry(i);
                        setEntryPacked(count, iStart, begin, iEnd, iLo - span);
                    }
                } else {
                    // removeAt shifts the staged slots too, so oldCount drops first.
                    --oldCount;
                    removeAt(i, oldCount);
                }
            } else if (iHi != begin || iLo >= end) {
                if (isSplitting()) {
                    if (i + 1 == count) {
                        --count;
                        values[i] = pack(iHi, iLo > end ? iLo - span : begin);
                    } else {
                        int iStart = starts[i];
                        int iEnd = ends[i];
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, iEnd, iLo > end ? iLo - span : begin);
                    }
                } else {
                    values[i] = pack(iHi, iLo > end ? iLo - span : begin);
                }
            } else {
                --oldCount;
                removeAt(i, oldCount);
            }
            changed = true;
        }
        if (!changed) {
            return false;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return true;
    }

    /**
     * Makes room for count more slots above size and copies the first size slots; callers pass
     * oldCount so that staged pieces survive the copy. Example: live count 3, two staged pieces
     * (size 5), two more wanted, length 5: needed is 7 and the new length is max(6, 7) = 7.
     */
    protected void ensureSpare(int size, int count) {
        int needed = size + count;
        if (needed <= starts.length) {
            return;
        }
        // The parameter count hides the field, so the field is read as this.count here.
        int newCap = Math.max(this.count << 1, needed);
        int[] tmp = new int[newCap];
        System.arraycopy(starts, 0, tmp, 0, size);
        starts = tmp;
        tmp = new int[newCap];
        System.arraycopy(ends, 0, tmp, 0, size);
        ends = tmp;
        tmp = new int[newCap];
        System.arraycopy(values, 0, tmp, 0, size);
        values = tmp;
    }

    protected void appendEntry(int start, int end, int value) {
        // Appends without sorting, even in merging mode. Growth happens only when count equals the
        // length, and then no slot exists above count, so grow's copy of the live slots loses
        // nothing.
        if (count == starts.length) {
            grow();
        }
        setEntry(count, start, end, value);
        ++count;
    }

    protected void setEntryPacked(int index, int start, int hi, int end, int lo) {
        starts[index] = start;
        ends[index] = end;
        values[index] = pack(hi, lo);
    }

    /**
     * Doubles from count; since the arrays always have at least one slot, the new length is at
     * least 2.
     */
    protected void grow() {
        int newCap = count << 1;
        int[] tmp = new int[newCap];
        System.arraycopy(starts, 0, tmp, 0, count);
        starts = tmp;
        tmp = new int[newCap];
        System.arraycopy(ends, 0, tmp, 0, count);
        ends = tmp;
        tmp = new int[newCap];
        System.arraycopy(values, 0, tmp, 0, count);
        values = tmp;
    }

    /**
     * Deletes slot i for good, moving the live slots and the staged slots above it down one. The
     * caller has already lowered oldCount by one, so slots i + 1 through oldCount move. Example:
     * live 0..3, staged 4..5; removing slot 1 with oldCount lowered to 5 moves slots 2..5 to 1..4,
     * leaving live 0..2 and staged 3..4.
     */
    protected void removeAt(int i, int oldCount) {
        --count;
        // i equal to oldCount means the top slot was removed, with nothing above it to move.
        if (i == oldCount) {
            return;
        }
        System.arraycopy(starts, i + 1, starts, i, oldCount - i);
        System.arraycopy(ends, i + 1, ends, i, oldCount - i);
        System.arraycopy(values, i + 1, values, i, oldCount - i);
    }

    /**
     * Builds a one-cell entry: the same row for both bounds and value packed as both columns, so
     * value 7 gives 7 * 65536 + 7.
     */
    protected void setSingle(int index, int start, int value) {
        starts[index] = start;
        ends[index] = start;
        values[index] = value | (value << 16);
    }

    public int size() {
        return count;
    }

    /**
     * Returns the slot the entry landed in. In merging mode it can instead return a negative
     * number from addSorted, when the entry overlaps a live one and is not stored.
     */
    protected int addEntry(int start, int end, int value) {
        // An empty list always has slot 0, since the arrays are never shorter than one slot, so no
        // growth check is needed.
        if (count < 1) {
            starts[0] = start;
            ends[0] = end;
            values[0] = value;
            count = 1;
            return 0;
        }
        if (isMerging()) {
            return addSorted(start, end, value);
        }
        // Only the plain append can fill the arrays; grow then doubles them.
        if (count == starts.length) {
            grow();
        }
        int out = count;
        starts[out] = start;
        ends[out] = end;
        values[out] = value;
        count = out + 1;
        return out;
    }

    /**
     * addEntry in sorted mode (isMerging): live entries stay in ascending order of first row, then
     * first column. An entry whose rows and columns intersect a live entry is not stored; -i - 1
     * is returned for the first such entry i, so a subclass can resolve the overlap. Otherwise the
     * entry is inserted at its place and its slot is returned. Only live slots are read, and the
     * insert moves slots up to count, so a piece staged at count must have been read already.
     */
    private int addSorted(int start, int end, int value) {
        int hi = high(value);
        int lo = low(value);
        int at = count;
        for (int i = 0; i < count; i++) {
            int v = values[i];
            // Rows intersect, and columns intersect: the live entry's first column is not past the
            // new last column, and its last column is not before the new first column.
            if (starts[i] <= end && ends[i] >= start && high(v) <= lo && low(v) >= hi) {
                return -i - 1;
            }
            // at settles on the first live entry that sorts after the new one, but the loop keeps
            // going so that every entry is still checked for overlap. Example: first rows 1, 3, 3,
            // 7 with first columns 0, 1, 5, 0, and a new entry at row 3, column 2, give at = 2.
            if (at == count && (starts[i] > start || (starts[i] == start && high(v) > hi))) {
                at = i;
            }
        }
        insertEntry(at, start, end, value);
        return at;
    }

    /**
     * Cuts the rectangle of rows start..hi and columns end..lo out of every entry it meets, keeps
     * the remainders as entries, and hands each cut piece to onSplit when it is not null. Returns
     * the slot where the first meeting entry sat when it was found, or -1. Example in plain mode:
     * entry rows 2..9 columns 1..8 and query rows 4..6 columns 3..5 leave rows 2..3 columns 1..8
     * in place and append rows 4..6 columns 1..2, rows 4..6 columns 6..8 and rows 7..9 columns
     * 1..8; onSplit gets rows 4..6 columns 3..5.
     */
    public int mergeWith(int start, int end, int hi, int lo, IntervalList onSplit) {
        int oldCount = count;
        int index = -1;
        if (oldCount < 1) {
            return -1;
        }
        // A one-cell query goes to findContaining, which carves the cell out itself; onSplit then
        // receives the cell as a one-cell entry when any entry held it.
        if (start == hi && end == lo) {
            int found = findContaining(start, end);
            if (found > -1 && onSplit != null) {
                onSplit.addSingle(start, end);
            }
            return found;
        }
        boolean callback = onSplit != null;
        for (int i = 0; i < count; i++) {
            int iStart = starts[i];
            // Skips entries that miss the query: rows wholly after hi (in merging mode this ends
            // the scan, since entries are sorted by first row), rows before start, columns ending
            // before end, or columns starting after lo.
            if (iStart > hi) {
                if (isMerging()) {
                    break;
                }
                continue;
            }
            int iEnd = ends[i];
            if (iEnd < start) {
                continue;
            }
            int packed = values[i];
            int iLo = low(packed);
            if (iLo < end) {
                continue;
            }
            int iHi = high(packed);
            if (iHi > lo) {
                continue;
            }
            // index keeps the position of the first hit, taken before any change moves entries
            // around.
            if (index < 0) {
                index = i;
            }
            // The entry's first row lies inside the query rows, so none of its rows come before
            // the query; the branches below differ by whether its columns also start inside and
            // whether it runs past hi or past lo.
            if (iStart >= start) {
                // Columns start inside too, so the remainders are at most the part after lo and
                // the part after hi.
                if (iHi >= end) {
                    if (iEnd > hi) {
                        // Without allowsSplit, an entry that would have to be cut into pieces is
                        // left as it is.
                        if (!allowsSplit()) {
                            continue;
                        }
                        // Runs past both hi and lo: the entry keeps rows iStart..hi with columns
                        // lo + 1..iLo, and a new piece takes rows hi + 1..iEnd with all its
                        // columns.
                        if (iLo > lo) {
                            if (callback) {
                                onSplit.addRaw(iStart, iHi, hi, lo);
                            }
                            if (!isMerging() && !isSplitting()) {
                                ends[i] = hi;
                                values[i] = pack(lo + 1, iLo);
                                addRaw(hi + 1, iHi, iEnd, iLo);
                            } else {
                                ensureSpare(oldCount, 1);
                                setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                                if (i + 1 == count) {
                                    --count;
                                    ends[i] = hi;
                                    values[i] = pack(lo + 1, iLo);
                                    break;
                                }
                                removeEntry(i);
                                setEntryPacked(count, iStart, lo + 1, hi, iLo);
                                --i;
                            }
                            // This narrowing is not gated by allowsContinue. With iStart at start,
                            // the cut covered all query rows, so the query's columns from iHi on
                            // are done and lo drops to iHi - 1; if iHi is also at end, the whole
                            // query is done.
                            if (iStart == start) {
                                if (iHi == end) {
                                    break;
                                }
                                lo = iHi - 1;
                            } else if (iHi == end) {
                                hi = iStart - 1;
                            }
                            continue;
                        }
                        // Runs past hi only: the entry keeps rows hi + 1..iEnd, and the cut
                        // covered columns iHi..iLo of the query.
                        if (callback) {
                            onSplit.addRaw(iStart, iHi, hi, iLo);
                        }
                        if (!isMerging() && !isSplitting()) {
                            starts[i] = hi + 1;
                        } else {
                            if (i + 1 == count) {
                                --count;
                                starts[i] = hi + 1;
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, hi + 1, iHi, iEnd, iLo);
                            --i;
                        }
                        // With allowsContinue false, a cut that spans the query on one side
                        // shrinks it: a cut over all query rows that reaches lo pulls lo back to
                        // iHi - 1, a cut over all query columns pulls hi back to iStart - 1, and a
                        // cut covering everything stops the loop.
                        if (!allowsContinue()) {
                            if (iStart == start) {
                                if (iHi == end) {
                                    if (iLo == lo) {
                                        break;
                                    }
                                } else if (iLo == lo) {
                                    lo = iHi - 1;
                                }
                            } else if (iHi == end && iLo == lo) {
                                hi = iStart - 1;
                            }
                        }
                        continue;
                    }
                    // Runs past lo only: the entry keeps columns lo + 1..iLo over its own rows.
                    if (iLo > lo) {
                        if (!allowsSplit()) {
                            continue;
                        }
                        if (callback) {
                            onSplit.addRaw(iStart, iHi, iEnd, lo);
                        }
                        if (!isMerging() && !isSplitting()) {
                            values[i] = pack(lo + 1, iLo);
                        } else {
                            if (i + 1 == count) {
                                --count;
                                values[i] = pack(lo + 1, iLo);
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, iStart, lo + 1, iEnd, iLo);
                            --i;
                        }
                        // A cut over all query columns that reaches hi stops the loop or moves
                        // start past iEnd; a cut over all rows pulls lo back.
                        if (!allowsContinue()) {
                            if (iStart == start) {
                                if (iHi == end) {
                                    if (iEnd == hi) {
                                        break;
                                    }
                                    start = iEnd + 1;
                                } else if (iEnd == hi) {
                                    lo = iHi - 1;
                                }
                            } else if (iHi == end && iEnd == hi) {
                                hi = iStart - 1;
                            }
                        }
                        continue;
                    }
                    // Entry lies wholly inside the query: it is removed, and sent whole to
                    // onSplit.
                    if (callback) {
                        onSplit.addRaw(iStart, iHi, iEnd, iLo);
                    }
                    // removeAt shifts the staged slots as well, so oldCount drops by one first;
                    // --i rereads the slot the next entry moved into.
                    --oldCount;
                    removeAt(i, oldCount);
                    --i;
                    if (!allowsContinue()) {
                        if (iStart == start) {
                            if (iHi == end) {
                                if (iEnd == hi) {
                                    if (iLo == lo) {
                                        break;
                                    }
                                    end = iLo + 1;
                                } else if (iLo == lo) {
                                    start = iEnd + 1;
                                }
                            } else if (iEnd == hi && iLo == lo) {
                                lo = iHi - 1;
                            }
                        } else if (iHi == end && iEnd == hi && iLo == lo) {
                            hi = iStart - 1;
                        }
                    }
                    continue;
                }
                // Columns start before end, so the strip before the query's first column has to
                // survive as its own piece.
                if (!allowsSplit()) {
                    continue;
                }
                // Runs past hi: slot i keeps rows iStart..hi with columns iHi..end - 1; a piece
                // keeps columns lo + 1..iLo for those rows when iLo > lo, and another keeps rows
                // hi + 1..iEnd with all columns.
                if (iEnd > hi) {
                    if (iLo > lo) {
                        if (callback) {
                            onSplit.addRaw(iStart, end, hi, lo);
                        }
                        // Splitting mode stages every piece, including the changed entry itself.
                        if (isSplitting()) {
                            ensureSpare(oldCount, 2);
                            setEntryPacked(oldCount++, iStart, lo + 1, hi, iLo);
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            if (i + 1 == count) {
                                --count;
                                ends[i] = hi;
                                values[i] = pack(iHi, end - 1);
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, iStart, iHi, hi, end - 1);
                            --i;
                        } else {
                            ends[i] = hi;
                            values[i] = pack(iHi, end - 1);
                            if (isMerging()) {
                                ensureSpare(oldCount, 2);
                                setEntryPacked(oldCount++, iStart, lo + 1, hi, iLo);
                                setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            } else {
                                addRaw(iStart, lo + 1, hi, iLo);
                                addRaw(hi + 1, iHi, iEnd, iLo);
                            }
                        }
                        if (allowsContinue()) {
                            continue;
                        }
                        // With allowsContinue false, this cut spanned all query columns from
                        // iStart to hi: starting at start it covers the whole query, otherwise hi
                        // drops to iStart - 1.
                        if (iStart == start) {
                            break;
                        }
                        hi = iStart - 1;
                        continue;
                    }
                    if (callback) {
                        onSplit.addRaw(iStart, end, hi, iLo);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = hi;
                            values[i] = pack(iHi, end - 1);
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, hi, end - 1);
                        --i;
                    } else {
                        ends[i] = hi;
                        values[i] = pack(iHi, end - 1);
                        if (!isMerging()) {
                            addRaw(hi + 1, iHi, iEnd, iLo);
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        }
                    }
                    if (allowsContinue()) {
                        continue;
                    }
                    // The cut spanned all query rows, so a cut ending at lo covers the query;
                    // otherwise end moves past iLo.
                    if (iStart == start) {
                        if (iLo == lo) {
                            break;
                        }
                        end = iLo + 1;
                        continue;
                    }
                    if (iLo != lo) {
                        continue;
                    }
                    hi = iStart - 1;
                    continue;
                }
                // Ends by hi: only the columns change. The entry keeps iHi..end - 1, and when it
                // runs past lo, a piece keeps lo + 1..iLo.
                if (iLo <= lo) {
                    if (callback) {
                        onSplit.addRaw(iStart, end, iEnd, iLo);
                    }
                    if (isSplitting()) {
                        if (i + 1 == count) {
                            --count;
                            values[i] = pack(iHi, end - 1);
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, iEnd, end - 1);
                        --i;
                    } else {
                        values[i] = pack(iHi, end - 1);
                    }
                    if (!allowsContinue()) {
                        if (iStart == start) {
                            if (iEnd == hi) {
                                if (iLo == lo) {
                                    break;
                                }
                                end = iLo + 1;
                            } else if (iLo == lo) {
                                start = iEnd + 1;
                            }
                        } else if (iEnd == hi && iLo == lo) {
                            hi = iStart - 1;
                        }
                    }
                    continue;
                }
                // Runs past lo: besides the shrunk entry, the columns after lo become a piece over
                // the entry's own rows.
                if (callback) {
                    onSplit.addRaw(iStart, end, iEnd, lo);
                }
                if (isSplitting()) {
                    ensureSpare(oldCount, 1);
                    setEntryPacked(oldCount++, iStart, lo + 1, iEnd, iLo);
                    if (i + 1 == count) {
                        --count;
                        values[i] = pack(iHi, end - 1);
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, iEnd, end - 1);
                    --i;
                } else {
                    values[i] = pack(iHi, end - 1);
                    if (isMerging()) {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, iStart, lo + 1, iEnd, iLo);
                    } else {
                        addRaw(iStart, lo + 1, iEnd, iLo);
                    }
                }
                if (allowsContinue()) {
                    continue;
                }
                if (iStart != start) {
                    if (iEnd != hi) {
                        continue;
                    }
                    hi = iStart - 1;
                    continue;
                }
                if (iEnd == hi) {
                    break;
                }
                start = iEnd + 1;
                continue;
            }
            // Entry starts before the start row: the rows before the query stay in slot i (its
            // last row becomes start - 1), and the query rows are rebuilt as pieces before end,
            // after lo and after hi.
            if (!allowsSplit()) {
                continue;
            }
            // Columns also start before end, so a left strip over the query rows is needed.
            if (iHi < end) {
                if (iEnd > hi) {
                    // The entry contains the whole query, so up to four pieces remain around it.
                    if (iLo > lo) {
                        if (callback) {
                            onSplit.addRaw(start, end, hi, lo);
                        }
                        if (isSplitting()) {
                            ensureSpare(oldCount, 3);
                            setEntryPacked(oldCount++, start, iHi, hi, end - 1);
                            setEntryPacked(oldCount++, start, lo + 1, hi, iLo);
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            if (i + 1 == count) {
                                --count;
                                ends[i] = start - 1;
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, iStart, iHi, start - 1, iLo);
                            --i;
                        } else {
                            if (isMerging()) {
                                ensureSpare(oldCount, 3);
                                setEntryPacked(oldCount++, start, iHi, hi, end - 1);
                                setEntryPacked(oldCount++, start, lo + 1, hi, iLo);
                                setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            } else {
                                addRaw(start, iHi, hi, end - 1);
                                addRaw(start, lo + 1, hi, iLo);
                                addRaw(hi + 1, iHi, iEnd, iLo);
                            }
                            ends[i] = start - 1;
                        }
                        // This cut held the whole query, so with allowsContinue false the loop
                        // ends.
                        if (!allowsContinue()) {
                            break;
                        }
                        continue;
                    }
                    // Runs past hi but not past lo: no right strip.
                    if (callback) {
                        onSplit.addRaw(start, end, hi, iLo);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, 2);
                        setEntryPacked(oldCount++, start, iHi, hi, end - 1);
                        setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = start - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, start - 1, iLo);
                        --i;
                    } else {
                        if (isMerging()) {
                            ensureSpare(oldCount, 2);
                            setEntryPacked(oldCount++, start, iHi, hi, end - 1);
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        } else {
                            addRaw(start, iHi, hi, end - 1);
                            addRaw(hi + 1, iHi, iEnd, iLo);
                        }
                        ends[i] = start - 1;
                    }
                    // The cut spanned all query rows, so it covers the query when it reaches lo;
                    // otherwise end moves past iLo.
                    if (!allowsContinue()) {
                        if (iLo == lo) {
                            break;
                        }
                        end = iLo + 1;
                    }
                    continue;
                }
                // Ends by hi: no rows after hi to keep.
                if (iLo > lo) {
                    if (callback) {
                        onSplit.addRaw(start, end, iEnd, lo);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, 2);
                        setEntryPacked(oldCount++, start, iHi, iEnd, end - 1);
                        setEntryPacked(oldCount++, start, lo + 1, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = start - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, start - 1, iLo);
                        --i;
                    } else {
                        ends[i] = start - 1;
                        if (isMerging()) {
                            ensureSpare(oldCount, 2);
                            setEntryPacked(oldCount++, start, iHi, iEnd, end - 1);
                            setEntryPacked(oldCount++, start, lo + 1, iEnd, iLo);
                        } else {
                            addRaw(start, iHi, iEnd, end - 1);
                            addRaw(start, lo + 1, iEnd, iLo);
                        }
                    }
                    if (allowsContinue()) {
                        continue;
                    }
                    if (iEnd == hi) {
                        break;
                    }
                    start = iEnd + 1;
                    continue;
                }
                // Ends by hi and by lo: only the top rows and the left strip remain.
                if (callback) {
                    onSplit.addRaw(start, end, iEnd, iLo);
                }
                if (isSplitting()) {
                    ensureSpare(oldCount, 1);
                    setEntryPacked(oldCount++, start, iHi, iEnd, end - 1);
                    if (i + 1 == count) {
                        --count;
                        ends[i] = start - 1;
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, start - 1, iLo);
                    --i;
                } else {
                    ends[i] = start - 1;
                    if (!isMerging()) {
                        addRaw(start, iHi, iEnd, end - 1);
                    } else {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, start, iHi, iEnd, end - 1);
                    }
                }
                if (allowsContinue()) {
                    continue;
                }
                if (iEnd == hi) {
                    if (iLo == lo) {
                        break;
                    }
                    end = iLo + 1;
                    continue;
                }
                if (iLo != lo) {
                    continue;
                }
                start = iEnd + 1;
                continue;
            }
            // Columns start inside the query, so no left strip: slot i keeps the rows before
            // start, and pieces keep the columns after lo and the rows after hi.
            if (iEnd > hi) {
                if (iLo > lo) {
                    if (callback) {
                        onSplit.addRaw(start, iHi, hi, lo);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, 2);
                        setEntryPacked(oldCount++, start, lo + 1, hi, iLo);
                        setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = start - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, start - 1, iLo);
                        --i;
                    } else {
                        ends[i] = start - 1;
                        if (isMerging()) {
                            ensureSpare(oldCount, 2);
                            setEntryPacked(oldCount++, start, lo + 1, hi, iLo);
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        } else {
                            addRaw(start, lo + 1, hi, iLo);
                            addRaw(hi + 1, iHi, iEnd, iLo);
                        }
                    }
                    if (!allowsContinue()) {
                        if (iHi == end) {
                            break;
                        }
                        lo = iHi - 1;
                    }
                    continue;
                }
                if (callback) {
                    onSplit.addRaw(start, iHi, hi, iLo);
                }
                if (isSplitting()) {
                    ensureSpare(oldCount, 1);
                    setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                    if (i + 1 == count) {
                        --count;
                        ends[i] = start - 1;
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, start - 1, iLo);
                    --i;
                } else {
                    ends[i] = start - 1;
                    if (!isMerging()) {
                        addRaw(hi + 1, iHi, iEnd, iLo);
                    } else {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                    }
                }
                // With allowsContinue false, only a cut covering all query columns ends the loop,
                // since here it also spans every query row.
                if (allowsContinue() || iHi != end || iLo != lo) {
                    continue;
                }
                if (iHi == end) {
                    if (iLo == lo) {
                        break;
                    }
                    end = iLo + 1;
                    continue;
                }
                if (iLo != lo) {
                    continue;
                }
                lo = iHi - 1;
                continue;
            }
            // Ends by hi but runs past lo: the top rows stay in slot i and the columns after lo
            // become one piece from start to iEnd.
            if (iLo > lo) {
                if (callback) {
                    onSplit.addRaw(start, iHi, iEnd, lo);
                }
                if (isSplitting()) {
                    ensureSpare(oldCount, 1);
                    setEntryPacked(oldCount++, start, lo + 1, iEnd, iLo);
                    if (i + 1 == count) {
                        --count;
                        ends[i] = start - 1;
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, start - 1, iLo);
                    --i;
                } else {
                    ends[i] = start - 1;
                    if (!isMerging()) {
                        addRaw(start, lo + 1, iEnd, iLo);
                    } else {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, start, lo + 1, iEnd, iLo);
                    }
                }
                if (!allowsContinue() && iEnd == hi) {
                    break;
                }
                continue;
            }
            // Nothing of the entry reaches past the query except its top rows, which stay in slot
            // i.
            if (callback) {
                onSplit.addRaw(start, iHi, iEnd, iLo);
            }
            if (isSplitting()) {
                if (i + 1 == count) {
                    --count;
                    ends[i] = start - 1;
                    break;
                }
                removeEntry(i);
                setEntryPacked(count, iStart, iHi, start - 1, iLo);
                --i;
            } else {
                ends[i] = start - 1;
            }
            if (allowsContinue()) {
                continue;
            }
            if (iHi != end) {
                if (iEnd != hi || iLo != lo) {
                    continue;
                }
                lo = iHi - 1;
                continue;
            }
            if (iEnd == hi) {
                if (iLo == lo) {
                    break;
                }
                end = iLo + 1;
                continue;
            }
            if (iLo != lo) {
                continue;
            }
            start = iEnd + 1;
        }
        // No entry met the query, so nothing changed or was staged.
        if (index < 0) {
            return index;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return index;
    }

    /**
     * Copies to onSplit, without changing this list, the part of each entry that falls within rows
     * begin..end, keeping its packed columns. onSplit must not be null once an entry matches.
     * Returns the first matching slot or -1. Example: entry rows 2..9 with begin 5 and end 12
     * yields rows 5..9.
     */
    public int collectRange(int begin, int end, IntervalList onSplit) {
        if (count < 1) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < count; i++) {
            int iStart = starts[i];
            if (iStart > end) {
                // Entries are sorted by first row in merging mode, so the first one starting after
                // end ends the scan.
                if (isMerging()) {
                    break;
                }
                continue;
            }
            int iEnd = ends[i];
            if (iEnd < begin) {
                continue;
            }
            if (index < 0) {
                index = i;
            }
            onSplit.appendEntry(iStart > begin ? iStart : begin, iEnd < end ? iEnd : end, values[i]);
        }
        return index;
    }

    /**
     * Maps a CellRange onto a slot: rows to starts and ends, first and last column packed into
     * values; it goes through addEntry, so merging mode sorts it in.
     */
    public int addRange(CellRange range) {
        return addEntry(range.firstRow, range.lastRow, pack(range.firstColumn, range.lastColumn));
    }

    /**
     * Empties the list. New arrays are made only for a positive newCap that differs from the
     * current length; otherwise the old contents past count stay in place and are never read.
     */
    public void reset(int newCap) {
        count = 0;
        if (newCap > 0 && newCap != starts.length) {
            starts = new int[newCap];
            ends = new int[newCap];
            values = new int[newCap];
        }
    }

    public void addAll(IntervalList other) {
        // Reserves room for all of other's entries up front, so plain appends do not regrow one at
        // a time.
        ensureCapacity(count + other.count);
        // Each entry goes through addEntry, so in merging mode an entry overlapping one already
        // here is dropped and the rest are sorted in.
        for (int i=0; i < other.count; i++) {
            addEntry(other.starts[i], other.ends[i], other.values[i]);
        }
    }

    /**
     * Inserts span rows at row begin within the column band limitType..limitHigh. Entries starting
     * at or after begin move down by span, entries ending at begin - 1 or later grow by span, rows
     * are capped at limit, and an entry pushed past limit is removed; parts outside the band keep
     * their rows, so crossing entries are split by columns. Example with band 0..10, begin 5, span
     * 2, limit 100, and entries in columns 2..4: rows 6..8 become 8..10, rows 1..4 become 1..6,
     * rows 1..2 stay.
     */
    public boolean adjustBounds(int begin, int span, int limitType, int limitHigh, int limit) {
        int oldCount = count;
        if (oldCount < 1) {
            return false;
        }
        boolean changed = false;
        for (int i = oldCount - 1; i > -1; --i) {
            int packed = values[i];
            int iLo = low(packed);
            // Only entries whose columns meet the band are considered. The scan runs downward, so
            // removals need no index fix-up.
            if (iLo < limitType) {
                continue;
            }
            int iHi = high(packed);
            if (iHi > limitHigh) {
                continue;
            }
            int iStart = starts[i];
            int iEnd = ends[i];
            // Columns start inside the band.
            if (iHi >= limitType) {
                if (iLo <= limitHigh) {
                    // Columns lie wholly inside the band and the entry starts at or after begin,
                    // so the whole entry moves.
                    if (iStart >= begin) {
                        iStart += span;
                        // Pushed past limit: dropped. removeAt also shifts staged slots, hence the
                        // oldCount decrement.
                        if (iStart > limit) {
                            --oldCount;
                            removeAt(i, oldCount);
                        } else if (isMerging() || isSplitting()) {
                            if (i + 1 < count) {
                                removeEntry(i);
                                setEntry(count, iStart, Math.min(iEnd + span, limit), packed);
                            } else {
                                --count;
                                starts[i] = iStart;
                                ends[i] = Math.min(iEnd + span, limit);
                            }
                        } else {
                            starts[i] = iStart;
                            ends[i] = Math.min(iEnd + span, limit);
                        }
                    } else {
                        // Starts before begin: it grows only when it ends at begin - 1 or later
                        // and before limit, so an entry ending right before the inserted rows is
                        // stretched across them.
                        if (iEnd + 1 < begin || iEnd >= limit) {
                            continue;
                        }
                        if (!isSplitting()) {
                            ends[i] = Math.min(iEnd + span, limit);
                        } else {
                            removeEntry(i);
                            setEntry(count, iStart, Math.min(iEnd + span, limit), packed);
                        }
                    }
                } else {
                    // Columns run past limitHigh: the band part moves or grows, and the part after
                    // limitHigh keeps its rows.
                    if (!allowsSplit()) {
                        continue;
                    }
                    if (iStart >= begin) {
                        int moved = iStart + span;
                        // The moved band part is added as rows moved..min(iEnd + span, limit) with
                        // columns iHi..limitHigh, while slot i keeps columns limitHigh + 1..iLo
                        // over its old rows.
                        if (moved <= limit) {
                            if (!isMerging() && !isSplitting()) {
                                addRaw(moved, iHi, Math.min(iEnd + span, limit), limitHigh);
                                values[i] = pack(limitHigh + 1, iLo);
                            } else {
                                ensureSpare(oldCount, 1);
                                setEntryPacked(oldCount++, moved, iHi, Math.min(iEnd + span, limit), limitHigh);
                                if (i + 1 < count) {
                                    removeEntry(i);
                                    setEntryPacked(count, iStart, limitHigh + 1, iEnd, iLo);
                                } else {
                                    --count;
                                    values[i] = pack(limitHigh + 1, iLo);
                                }
                            }
                        } else if (isMerging() || isSplitting()) {
                            if (i + 1 < count) {
                                removeEntry(i);
                                setEntryPacked(count, iStart, limitHigh + 1, iEnd, iLo);
                            } else {
                                --count;
                                values[i] = pack(limitHigh + 1, iLo);
                            }
                        } else {
                            values[i] = pack(limitHigh + 1, iLo);
                        }
                    } else {
                        // Starts before begin: the entry stays, and a new piece adds the grown
                        // rows iEnd + 1..min(iEnd + span, limit) for the band columns only.
                        if (iEnd < begin || iEnd >= limit) {
                            continue;
                        }
                        if (!isMerging() && !isSplitting()) {
                            addRaw(iEnd + 1, iHi, Math.min(iEnd + span, limit), limitHigh);
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, iEnd + 1, iHi, Math.min(iEnd + span, limit), limitHigh);
                        }
                    }
                }
            } else {
                // Columns start before the band, which needs a split by columns.
                if (!allowsSplit()) {
                    continue;
                }
                // Columns run past both band edges: slot i keeps columns iHi..limitType - 1 and,
                // when the moved band part still starts by limit, the part after limitHigh and the
                // moved band part are added.
                if (iLo > limitHigh) {
                    if (iStart >= begin) {
                        int moved = iStart + span;
                        if (moved <= limit) {
                            if (!isMerging() && !isSplitting()) {
                                addRaw(iStart, limitHigh + 1, iEnd, iLo);
                                addRaw(moved, limitType, Math.min(iEnd + span, limit), limitHigh);
                            } else {
                                ensureSpare(oldCount, 2);
                                setEntryPacked(oldCount++, iStart, limitHigh + 1, iEnd, iLo);
                                setEntryPacked(oldCount++, moved, limitType, Math.min(iEnd + span, limit), limitHigh);
                            }
                        }
                        if (isSplitting()) {
                            if (i + 1 < count) {
                                removeEntry(i);
                                setEntryPacked(count, iStart, iHi, iEnd, limitType - 1);
                            } else {
                                --count;
                                values[i] = pack(iHi, limitType - 1);
                            }
                        } else {
                            values[i] = pack(iHi, limitType - 1);
                        }
                    } else {
                        if (iEnd < begin || iEnd >= limit) {
                            continue;
                        }
                        if (!isMerging() && !isSplitting()) {
                            addRaw(iEnd + 1, limitType, Math.min(iEnd + span, limit), limitHigh);
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, iEnd + 1, limitType, Math.min(iEnd + span, limit), limitHigh);
                        }
                    }
                } else if (iStart >= begin) {
                    int moved = iStart + span;
                    if (moved <= limit) {
                        if (!isMerging() && !isSplitting()) {
                            addRaw(moved, limitType, Math.min(iEnd + span, limit), iLo);
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, moved, limitType, Math.min(iEnd + span, limit), iLo);
                        }
                    }
                    if (isSplitting()) {
                        if (i + 1 < count) {
                            removeEntry(i);
                            setEntryPacked(count, iStart, iHi, iEnd, limitType - 1);
                        } else {
                            --count;
                            values[i] = pack(iHi, limitType - 1);
                        }
                    } else {
                        values[i] = pack(iHi, limitType - 1);
                    }
                } else {
                    if (iEnd < begin || iEnd >= limit) {
                        continue;
                    }
                    if (!isMerging() && !isSplitting()) {
                        addRaw(iEnd + 1, limitType, Math.min(iEnd + span, limit), iLo);
                    } else {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, iEnd + 1, limitType, Math.min(iEnd + span, limit), iLo);
                    }
                }
            }
            changed = true;
        }
        if (!changed) {
            return false;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return true;
    }

    /**
     * Removes the single cell at row begin, column end from each entry that holds it, rebuilding
     * the rest from up to four pieces: rows before begin kept in slot i, row begin before the
     * column, row begin after it, and rows after begin. Example: entry rows 2..6 columns 1..4 and
     * cell (4, 3) leave rows 2..3 columns 1..4 in place and append row 4 columns 1..2, row 4
     * column 4, and rows 5..6 columns 1..4. Returns the first holding slot or -1.
     */
    public int findContaining(int begin, int end) {
        int oldCount = count;
        int index = -1;
        if (oldCount < 1) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            int iStart = starts[i];
            // Only entries whose rows and columns both contain the cell go on; in merging mode the
            // first entry starting after row begin ends the scan.
            if (iStart > begin) {
                if (isMerging()) {
                    break;
                }
                continue;
            }
            int iEnd = ends[i];
            if (iEnd < begin) {
                continue;
            }
            int packed = values[i];
            int iLo = low(packed);
            if (iLo < end) {
                continue;
            }
            int iHi = high(packed);
            if (iHi > end) {
                continue;
            }
            if (index < 0) {
                index = i;
            }
            // The entry starts on the cell's row, so it has no upper part; the branches differ by
            // whether it also ends there and whether the cell is its first or last column.
            if (iStart == begin) {
                if (iHi != end) {
                    // Single-row entry: slot i keeps the columns before the cell, and the columns
                    // after it, when there are any, become a new piece.
                    if (iEnd == begin) {
                        boolean splitting = isSplitting();
                        if (iLo != end) {
                            if (!splitting) {
                                values[i] = pack(iHi, end - 1);
                                if (isMerging()) {
                                    ensureSpare(oldCount, 1);
                                    setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                                } else {
                                    addRaw(begin, end + 1, begin, iLo);
                                }
                            } else {
                                ensureSpare(oldCount, 1);
                                setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                                if (i + 1 == count) {
                                    --count;
                                    values[i] = pack(iHi, end - 1);
                                    break;
                                }
                                removeEntry(i);
                                setEntryPacked(count, begin, iHi, begin, end - 1);
                                --i;
                            }
                        } else if (!splitting) {
                            values[i] = pack(iHi, end - 1);
                        } else {
                            if (i + 1 == count) {
                                --count;
                                values[i] = pack(iHi, end - 1);
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, begin, iHi, begin, end - 1);
                            --i;
                        }
                    } else if (iLo == end) {
                        if (!isSplitting()) {
                            ends[i] = begin;
                            values[i] = pack(iHi, end - 1);
                            if (isMerging()) {
                                ensureSpare(oldCount, 1);
                                setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                            } else {
                                addRaw(begin + 1, iHi, iEnd, iLo);
                            }
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                            if (i + 1 == count) {
                                --count;
                                ends[i] = begin;
                                values[i] = pack(iHi, end - 1);
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, begin, iHi, begin, end - 1);
                            --i;
                        }
                    } else if (!isSplitting()) {
                        ends[i] = begin;
                        values[i] = pack(iHi, end - 1);
                        if (isMerging()) {
                            ensureSpare(oldCount, 2);
                            setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                            setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                        } else {
                            addRaw(begin, end + 1, begin, iLo);
                            addRaw(begin + 1, iHi, iEnd, iLo);
                        }
                    } else {
                        ensureSpare(oldCount, 2);
                        setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                        setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = begin;
                            values[i] = pack(iHi, end - 1);
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, begin, iHi, begin, end - 1);
                        --i;
                    }
                } else if (iEnd == begin) {
                    // A one-cell entry is removed whole.
                    if (iLo == end) {
                        --oldCount;
                        removeAt(i, oldCount);
                        --i;
                    } else if (!isMerging() && !isSplitting()) {
                        values[i] = pack(end + 1, iLo);
                    } else {
                        if (i + 1 == count) {
                            --count;
                            values[i] = pack(end + 1, iLo);
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, begin, end + 1, begin, iLo);
                        --i;
                    }
                } else {
                    boolean merging = isMerging();
                    if (iLo == end) {
                        if (!merging && !isSplitting()) {
                            starts[i] = begin + 1;
                        } else {
                            if (i + 1 == count) {
                                --count;
                                starts[i] = begin + 1;
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, begin + 1, end, iEnd, iLo);
                            --i;
                        }
                    } else if (!merging && !isSplitting()) {
                        ends[i] = begin;
                        values[i] = pack(end + 1, iLo);
                        addRaw(begin + 1, iHi, iEnd, iLo);
                    } else {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = begin;
                            values[i] = pack(end + 1, iLo);
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, begin, end + 1, begin, iLo);
                        --i;
                    }
                }
            } else if (iEnd == begin) {
                if (iHi == end) {
                    boolean splitting = isSplitting();
                    if (iLo == end) {
                        if (splitting) {
                            if (i + 1 == count) {
                                --count;
                                ends[i] = begin - 1;
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, iStart, iHi, begin - 1, iLo);
                            --i;
                        } else {
                            ends[i] = begin - 1;
                        }
                    } else if (!splitting) {
                        ends[i] = begin - 1;
                        if (isMerging()) {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                        } else {
                            addRaw(begin, end + 1, begin, iLo);
                        }
                    } else {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = begin - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, begin - 1, iLo);
                        --i;
                    }
                } else if (iLo != end) {
                    if (isSplitting()) {
                        ensureSpare(oldCount, 2);
                        setEntryPacked(oldCount++, begin, iHi, begin, end - 1);
                        setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = begin - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, begin - 1, iLo);
                        --i;
                    } else {
                        ends[i] = begin - 1;
                        if (isMerging()) {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, begin, iHi, begin, end - 1);
                            setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                        } else {
                            addRaw(begin, iHi, begin, end - 1);
                            addRaw(begin, end + 1, begin, iLo);
                        }
                    }
                } else if (!isSplitting()) {
                    ends[i] = begin - 1;
                    if (isMerging()) {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, begin, iHi, begin, end - 1);
                    } else {
                        addRaw(begin, iHi, begin, end - 1);
                    }
                } else {
                    ensureSpare(oldCount, 1);
                    setEntryPacked(oldCount++, begin, iHi, begin, end - 1);
                    if (i + 1 == count) {
                        --count;
                        ends[i] = begin - 1;
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, begin - 1, iLo);
                    --i;
                }
            } else if (iHi == end) {
                if (iLo != end) {
                    if (isSplitting()) {
                        ensureSpare(oldCount, 2);
                        setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                        setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = begin - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, begin - 1, iLo);
                        --i;
                    } else {
                        ends[i] = begin - 1;
                        if (isMerging()) {
                            ensureSpare(oldCount, 2);
                            setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                            setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                        } else {
                            addRaw(begin, end + 1, begin, iLo);
                            addRaw(begin + 1, iHi, iEnd, iLo);
                        }
                    }
                } else if (!isSplitting()) {
                    ends[i] = begin - 1;
                    if (isMerging()) {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                    } else {
                        addRaw(begin + 1, iHi, iEnd, iLo);
                    }
                } else {
                    ensureSpare(oldCount, 1);
                    setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                    if (i + 1 == count) {
                        --count;
                        ends[i] = begin - 1;
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, begin - 1, iLo);
                    --i;
                }
            } else if (iLo == end) {
                if (isSplitting()) {
                    ensureSpare(oldCount, 2);
                    setEntryPacked(oldCount++, begin, iHi, begin, end - 1);
                    setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                    if (i + 1 == count) {
                        --count;
                        ends[i] = begin - 1;
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, begin - 1, iLo);
                    --i;
                } else {
                    ends[i] = begin - 1;
                    if (isMerging()) {
                        ensureSpare(oldCount, 2);
                        setEntryPacked(oldCount++, begin, iHi, begin, end - 1);
                        setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                    } else {
                        addRaw(begin, iHi, begin, end - 1);
                        addRaw(begin + 1, iHi, iEnd, iLo);
                    }
                }
            } else if (!isSplitting()) {
                ends[i] = begin - 1;
                if (isMerging()) {
                    ensureSpare(oldCount, 3);
                    setEntryPacked(oldCount++, begin, iHi, begin, end - 1);
                    setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                    setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                } else {
                    addRaw(begin, iHi, begin, end - 1);
                    addRaw(begin, end + 1, begin, iLo);
                    addRaw(begin + 1, iHi, iEnd, iLo);
                }
            } else {
                ensureSpare(oldCount, 3);
                setEntryPacked(oldCount++, begin, iHi, begin, end - 1);
                setEntryPacked(oldCount++, begin, end + 1, begin, iLo);
                setEntryPacked(oldCount++, begin + 1, iHi, iEnd, iLo);
                if (i + 1 == count) {
                    --count;
                    ends[i] = begin - 1;
                    break;
                }
                removeEntry(i);
                setEntryPacked(count, iStart, iHi, begin - 1, iLo);
                --i;
            }
            // With allowsContinue false the scan stops after the first entry that held the cell.
            if (allowsContinue()) {
                continue;
            }
            break;
        }
        if (index < 0) {
            return index;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return index;
    }

    /**
     * Packs hi and lo as the first and last column and goes through addEntry, so merging mode
     * sorts and checks for overlap.
     */
    public int addRangeValued(int start, int hi, int end, int lo) {
        return addEntry(start, end, pack(hi, lo));
    }

    /**
     * Each call starts a fresh walk from slot 0.
     */
    @Override
    public Iterator iterator() {
        return new ListIteratorAdapter(new EntryIterator(this));
    }

    /**
     * Splits every entry meeting the rectangle rows start..hi, columns end..lo along the
     * rectangle's edges. The part inside goes to onSplit when it is a different list; when onSplit
     * is null or this list, it stays here as its own entry. Returns the first meeting slot or -1.
     * Example in plain mode with no other list: entry rows 2..9 columns 1..8 and query rows 4..6
     * columns 3..5 keep rows 2..3 columns 1..8 and append rows 4..6 columns 1..2, rows 4..6
     * columns 3..5, rows 4..6 columns 6..8 and rows 7..9 columns 1..8.
     */
    public int mergeInto(int start, int end, int hi, int lo, IntervalList onSplit) {
        int oldCount = count;
        int index = -1;
        if (oldCount < 1) {
            return -1;
        }
        // One cell: findContaining carves it out, then it is added back as a one-cell entry, to
        // onSplit or to this list when onSplit is null.
        if (start == hi && end == lo) {
            int found = findContaining(start, end);
            if (found > -1) {
                if (onSplit != null) {
                    onSplit.addSingle(start, end);
                } else {
                    addSingle(start, end);
                }
            }
            return found;
        }
        // onSplit equal to this is treated like null, so the inside piece is kept here through the
        // staging path rather than appended mid-scan.
        boolean callback = onSplit != null && onSplit != this;
        for (int i = 0; i < count; i++) {
            int iStart = starts[i];
            if (iStart > hi) {
                if (isMerging()) {
                    break;
                }
                continue;
            }
            int iEnd = ends[i];
            if (iEnd < start) {
                continue;
            }
            int packed = values[i];
            int iLo = low(packed);
            if (iLo < end) {
                continue;
            }
            int iHi = high(packed);
            if (iHi > lo) {
                continue;
            }
            if (index < 0) {
                index = i;
            }
            // Entry starts before the start row: slot i keeps the rows before start, and the query
            // rows are rebuilt around the rectangle.
            if (iStart < start) {
                if (!allowsSplit()) {
                    continue;
                }
                if (iHi < end) {
                    if (iEnd > hi) {
                        if (iLo > lo) {
                            if (callback) {
                                onSplit.addRaw(start, end, hi, lo);
                            }
                            if (isSplitting()) {
                                // Without a separate onSplit, one more slot is reserved for the
                                // piece inside the rectangle, which stays in this list.
                                ensureSpare(oldCount, callback ? 3 : 4);
                                setEntryPacked(oldCount++, start, iHi, hi, end - 1);
                                if (!callback) {
                                    setEntryPacked(oldCount++, start, end, hi, lo);
                                }
                                setEntryPacked(oldCount++, start, lo + 1, hi, iLo);
                                setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                                if (i + 1 == count) {
                                    --count;
                                    ends[i] = start - 1;
                                    break;
                                }
                                removeEntry(i);
                                setEntryPacked(count, iStart, iHi, start - 1, iLo);
                                --i;
                            } else {
                                if (isMerging()) {
                                    ensureSpare(oldCount, callback ? 3 : 4);
                                    setEntryPacked(oldCount++, start, iHi, hi, end - 1);
                                    if (!callback) {
                                        setEntryPacked(oldCount++, start, end, hi, lo);
                                    }
                                    setEntryPacked(oldCount++, start, lo + 1, hi, iLo);
                                    setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                                } else {
                                    addRaw(start, iHi, hi, end - 1);
                                    if (!callback) {
                                        addRaw(start, end, hi, lo);
                                    }
                                    addRaw(start, lo + 1, hi, iLo);
                                    addRaw(hi + 1, iHi, iEnd, iLo);
                                }
                                ends[i] = start - 1;
                            }
                            // This entry held the whole query, so with allowsContinue false the
                            // loop ends.
                            if (!allowsContinue()) {
                                break;
                            }
                            continue;
                        }
                        if (callback) {
                            onSplit.addRaw(start, end, hi, iLo);
                        }
                        if (isSplitting()) {
                            ensureSpare(oldCount, callback ? 2 : 3);
                            setEntryPacked(oldCount++, start, iHi, hi, end - 1);
                            if (!callback) {
                                setEntryPacked(oldCount++, start, end, hi, iLo);
                            }
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            if (i + 1 == count) {
                                --count;
                                ends[i] = start - 1;
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, iStart, iHi, start - 1, iLo);
                            --i;
                        } else {
                            if (isMerging()) {
                                ensureSpare(oldCount, callback ? 2 : 3);
                                setEntryPacked(oldCount++, start, iHi, hi, end - 1);
                                if (!callback) {
                                    setEntryPacked(oldCount++, start, end, hi, iLo);
                                }
                                setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            } else {
                                addRaw(start, iHi, hi, end - 1);
                                if (!callback) {
                                    addRaw(start, end, hi, iLo);
                                }
                                addRaw(hi + 1, iHi, iEnd, iLo);
                            }
                            ends[i] = start - 1;
                        }
                        if (allowsContinue()) {
                            continue;
                        }
                        if (iLo == lo) {
                            break;
                        }
                        end = iLo + 1;
                        continue;
                    }
                    // Ends by hi but runs past lo: the rows from start to iEnd are rebuilt as
                    // left, inside and right pieces.
                    if (iLo > lo) {
                        if (callback) {
                            onSplit.addRaw(start, end, iEnd, lo);
                        }
                        if (isSplitting()) {
                            ensureSpare(oldCount, callback ? 2 : 3);
                            setEntryPacked(oldCount++, start, iHi, iEnd, end - 1);
                            if (!callback) {
                                setEntryPacked(oldCount++, start, end, iEnd, lo);
                            }
                            setEntryPacked(oldCount++, start, lo + 1, iEnd, iLo);
                            if (i + 1 == count) {
                                --count;
                                ends[i] = start - 1;
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, iStart, iHi, start - 1, iLo);
                            --i;
                        } else {
                            ends[i] = start - 1;
                            if (isMerging()) {
                                ensureSpare(oldCount, callback ? 2 : 3);
                                setEntryPacked(oldCount++, start, iHi, iEnd, end - 1);
                                if (!callback) {
                                    setEntryPacked(oldCount++, start, end, iEnd, lo);
                                }
                                setEntryPacked(oldCount++, start, lo + 1, iEnd, iLo);
                            } else {
                                addRaw(start, iHi, iEnd, end - 1);
                                if (!callback) {
                                    addRaw(start, end, iEnd, lo);
                                }
                                addRaw(start, lo + 1, iEnd, iLo);
                            }
                        }
                        if (allowsContinue()) {
                            continue;
                        }
                        if (iEnd == hi) {
                            break;
                        }
                        start = iEnd + 1;
                        continue;
                    }
                    if (callback) {
                        onSplit.addRaw(start, end, iEnd, iLo);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, callback ? 1 : 2);
                        setEntryPacked(oldCount++, start, iHi, iEnd, end - 1);
                        if (!callback) {
                            setEntryPacked(oldCount++, start, end, iEnd, iLo);
                        }
                        if (i + 1 == count) {
                            --count;
                            ends[i] = start - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, start - 1, iLo);
                        --i;
                    } else {
                        ends[i] = start - 1;
                        if (!isMerging()) {
                            addRaw(start, iHi, iEnd, end - 1);
                            if (!callback) {
                                addRaw(start, end, iEnd, iLo);
                            }
                        } else {
                            ensureSpare(oldCount, callback ? 1 : 2);
                            setEntryPacked(oldCount++, start, iHi, iEnd, end - 1);
                            if (!callback) {
                                setEntryPacked(oldCount++, start, end, iEnd, iLo);
                            }
                        }
                    }
                    if (allowsContinue()) {
                        continue;
                    }
                    if (iEnd == hi) {
                        if (iLo == lo) {
                            break;
                        }
                        end = iLo + 1;
                        continue;
                    }
                    if (iLo != lo) {
                        continue;
                    }
                    start = iEnd + 1;
                    continue;
                }
                // Columns start inside the query and the entry runs past hi: pieces are the inside
                // part, the columns after lo, and the rows after hi.
                if (iEnd > hi) {
                    if (iLo > lo) {
                        if (callback) {
                            onSplit.addRaw(start, iHi, hi, lo);
                        }
                        if (isSplitting()) {
                            ensureSpare(oldCount, callback ? 2 : 3);
                            if (!callback) {
                                setEntryPacked(oldCount++, start, iHi, hi, lo);
                            }
                            setEntryPacked(oldCount++, start, lo + 1, hi, iLo);
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            if (i + 1 == count) {
                                --count;
                                ends[i] = start - 1;
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, iStart, iHi, start - 1, iLo);
                            --i;
                        } else {
                            ends[i] = start - 1;
                            if (isMerging()) {
                                ensureSpare(oldCount, callback ? 2 : 3);
                                if (!callback) {
                                    setEntryPacked(oldCount++, start, iHi, hi, lo);
                                }
                                setEntryPacked(oldCount++, start, lo + 1, hi, iLo);
                                setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            } else {
                                if (!callback) {
                                    addRaw(start, iHi, hi, lo);
                                }
                                addRaw(start, lo + 1, hi, iLo);
                                addRaw(hi + 1, iHi, iEnd, iLo);
                            }
                        }
                        if (allowsContinue()) {
                            continue;
                        }
                        if (iHi == end) {
                            break;
                        }
                        lo = iHi - 1;
                        continue;
                    }
                    if (callback) {
                        onSplit.addRaw(start, iHi, hi, iLo);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, callback ? 1 : 2);
                        if (!callback) {
                            setEntryPacked(oldCount++, start, iHi, hi, iLo);
                        }
                        setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = start - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, start - 1, iLo);
                        --i;
                    } else {
                        ends[i] = start - 1;
                        if (isMerging()) {
                            ensureSpare(oldCount, callback ? 1 : 2);
                            if (!callback) {
                                setEntryPacked(oldCount++, start, iHi, hi, iLo);
                            }
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        } else {
                            if (!callback) {
                                addRaw(start, iHi, hi, iLo);
                            }
                            addRaw(hi + 1, iHi, iEnd, iLo);
                        }
                    }
                    if (allowsContinue() || iHi != end || iLo != lo) {
                        continue;
                    }
                    if (iHi == end) {
                        if (iLo == lo) {
                            break;
                        }
                        end = iLo + 1;
                        continue;
                    }
                    if (iLo != lo) {
                        continue;
                    }
                    lo = iHi - 1;
                    continue;
                }
                // Ends by hi but runs past lo: the inside part and the columns after lo become
                // pieces from start to iEnd.
                if (iLo > lo) {
                    if (callback) {
                        onSplit.addRaw(start, iHi, iEnd, lo);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, callback ? 1 : 2);
                        if (!callback) {
                            setEntryPacked(oldCount++, start, iHi, iEnd, lo);
                        }
                        setEntryPacked(oldCount++, start, lo + 1, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = start - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, start - 1, iLo);
                        --i;
                    } else {
                        ends[i] = start - 1;
                        if (isMerging()) {
                            ensureSpare(oldCount, callback ? 1 : 2);
                            if (!callback) {
                                setEntryPacked(oldCount++, start, iHi, iEnd, lo);
                            }
                            setEntryPacked(oldCount++, start, lo + 1, iEnd, iLo);
                        } else {
                            if (!callback) {
                                addRaw(start, iHi, iEnd, lo);
                            }
                            addRaw(start, lo + 1, iEnd, iLo);
                        }
                    }
                    if (!allowsContinue() && iEnd == hi) {
                        break;
                    }
                    continue;
                }
                // Reaches past the query only in its top rows: those stay in slot i and the rest
                // is the inside piece.
                if (callback) {
                    onSplit.addRaw(start, iHi, iEnd, iLo);
                }
                if (isSplitting()) {
                    if (!callback) {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, start, iHi, iEnd, iLo);
                    }
                    if (i + 1 == count) {
                        --count;
                        ends[i] = start - 1;
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, start - 1, iLo);
                    --i;
                } else {
                    ends[i] = start - 1;
                    if (!callback) {
                        if (isMerging()) {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, start, iHi, iEnd, iLo);
                        } else {
                            addRaw(start, iHi, iEnd, iLo);
                        }
                    }
                }
                if (allowsContinue()) {
                    continue;
                }
                if (iHi == end) {
                    if (iEnd == hi) {
                        if (iLo == lo) {
                            break;
                        }
                        end = iLo + 1;
                        continue;
                    }
                    if (iLo != lo) {
                        continue;
                    }
                    start = iEnd + 1;
                    continue;
                }
                if (iEnd != hi || iLo != lo) {
                    continue;
                }
                lo = iHi - 1;
                continue;
            }
            // Starts inside the query rows but its columns start before end: slot i becomes the
            // left strip, and the inside part and any right or lower parts become pieces.
            if (iHi < end) {
                if (!allowsSplit()) {
                    continue;
                }
                if (iEnd > hi) {
                    if (iLo > lo) {
                        if (callback) {
                            onSplit.addRaw(iStart, end, hi, lo);
                        }
                        if (isSplitting()) {
                            ensureSpare(oldCount, callback ? 2 : 3);
                            if (!callback) {
                                setEntryPacked(oldCount++, iStart, end, hi, lo);
                            }
                            setEntryPacked(oldCount++, iStart, lo + 1, hi, iLo);
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            if (i + 1 == count) {
                                --count;
                                ends[i] = hi;
                                values[i] = pack(iHi, end - 1);
                                break;
                            }
                            removeEntry(i);
                            setEntryPacked(count, iStart, iHi, hi, end - 1);
                            --i;
                        } else {
                            ends[i] = hi;
                            values[i] = pack(iHi, end - 1);
                            if (isMerging()) {
                                ensureSpare(oldCount, callback ? 2 : 3);
                                if (!callback) {
                                    setEntryPacked(oldCount++, iStart, end, hi, lo);
                                }
                                setEntryPacked(oldCount++, iStart, lo + 1, hi, iLo);
                                setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                            } else {
                                if (!callback) {
                                    addRaw(iStart, end, hi, lo);
                                }
                                addRaw(iStart, lo + 1, hi, iLo);
                                addRaw(hi + 1, iHi, iEnd, iLo);
                            }
                        }
                        if (allowsContinue()) {
                            continue;
                        }
                        if (iStart == start) {
                            break;
                        }
                        hi = iStart - 1;
                        continue;
                    }
                    if (callback) {
                        onSplit.addRaw(iStart, end, hi, iLo);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, callback ? 1 : 2);
                        if (!callback) {
                            setEntryPacked(oldCount++, iStart, end, hi, iLo);
                        }
                        setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = hi;
                            values[i] = pack(iHi, end - 1);
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, hi, end - 1);
                        --i;
                    } else {
                        ends[i] = hi;
                        values[i] = pack(iHi, end - 1);
                        if (!isMerging()) {
                            if (!callback) {
                                addRaw(iStart, end, hi, iLo);
                            }
                            addRaw(hi + 1, iHi, iEnd, iLo);
                        } else {
                            ensureSpare(oldCount, callback ? 1 : 2);
                            if (!callback) {
                                setEntryPacked(oldCount++, iStart, end, hi, iLo);
                            }
                            setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                        }
                    }
                    if (allowsContinue()) {
                        continue;
                    }
                    if (iStart != start) {
                        if (iLo != lo) {
                            continue;
                        }
                        hi = iStart - 1;
                        continue;
                    }
                    if (iLo == lo) {
                        break;
                    }
                    end = iLo + 1;
                    continue;
                }
                if (iLo > lo) {
                    if (callback) {
                        onSplit.addRaw(iStart, end, iEnd, lo);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, callback ? 1 : 2);
                        if (!callback) {
                            setEntryPacked(oldCount++, iStart, end, iEnd, lo);
                        }
                        setEntryPacked(oldCount++, iStart, lo + 1, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            values[i] = pack(iHi, end - 1);
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, iEnd, end - 1);
                        --i;
                    } else {
                        values[i] = pack(iHi, end - 1);
                        if (!isMerging()) {
                            if (!callback) {
                                addRaw(iStart, end, iEnd, lo);
                            }
                            addRaw(iStart, lo + 1, iEnd, iLo);
                        } else {
                            ensureSpare(oldCount, callback ? 1 : 2);
                            if (!callback) {
                                setEntryPacked(oldCount++, iStart, end, iEnd, lo);
                            }
                            setEntryPacked(oldCount++, iStart, lo + 1, iEnd, iLo);
                        }
                    }
                    if (allowsContinue()) {
                        continue;
                    }
                    if (iStart != start) {
                        if (iEnd != hi) {
                            continue;
                        }
                        hi = iStart - 1;
                        continue;
                    }
                    if (iEnd == hi) {
                        break;
                    }
                    start = iEnd + 1;
                    continue;
                }
                if (callback) {
                    onSplit.addRaw(iStart, end, iEnd, iLo);
                }
                if (isSplitting()) {
                    if (!callback) {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, iStart, end, iEnd, iLo);
                    }
                    if (i + 1 == count) {
                        --count;
                        values[i] = pack(iHi, end - 1);
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, iEnd, end - 1);
                    --i;
                } else {
                    if (!callback) {
                        if (isMerging()) {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, iStart, end, iEnd, iLo);
                        } else {
                            addRaw(iStart, end, iEnd, iLo);
                        }
                    }
                    values[i] = pack(iHi, end - 1);
                }
                if (allowsContinue()) {
                    continue;
                }
                if (iStart != start) {
                    if (iEnd != hi || iLo != lo) {
                        continue;
                    }
                    hi = iStart - 1;
                    continue;
                }
                if (iEnd == hi) {
                    if (iLo == lo) {
                        break;
                    }
                    end = iLo + 1;
                    continue;
                }
                if (iLo != lo) {
                    continue;
                }
                start = iEnd + 1;
                continue;
            }
            // Columns start inside and rows end by hi, so the entry's rows lie within the query's.
            if (iEnd <= hi) {
                if (iLo > lo) {
                    if (!allowsSplit()) {
                        continue;
                    }
                    if (callback) {
                        onSplit.addRaw(iStart, iHi, iEnd, lo);
                    }
                    if (!isMerging() && !isSplitting()) {
                        if (!callback) {
                            addRaw(iStart, iHi, iEnd, lo);
                        }
                        values[i] = pack(lo + 1, iLo);
                    } else {
                        if (!callback) {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, iStart, iHi, iEnd, lo);
                        }
                        if (i + 1 == count) {
                            --count;
                            values[i] = pack(lo + 1, iLo);
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, lo + 1, iEnd, iLo);
                        --i;
                    }
                    if (allowsContinue()) {
                        continue;
                    }
                    if (iStart == start) {
                        if (iHi == end) {
                            if (iEnd == hi) {
                                break;
                            }
                            start = iEnd + 1;
                            continue;
                        }
                        if (iEnd == hi) {
                            lo = iHi - 1;
                        }
                        continue;
                    }
                    if (iHi != end || iEnd != hi) {
                        continue;
                    }
                    hi = iStart - 1;
                    continue;
                }
                // The entry lies wholly inside: with a separate onSplit it moves there, otherwise
                // it needs no split and stays as it is.
                if (callback) {
                    onSplit.addRaw(iStart, iHi, iEnd, iLo);
                    --oldCount;
                    removeAt(i, oldCount);
                    --i;
                }
                if (allowsContinue()) {
                    continue;
                }
                if (iStart == start) {
                    if (iHi == end) {
                        if (iEnd == hi) {
                            if (iLo == lo) {
                                break;
                            }
                            end = iLo + 1;
                            continue;
                        }
                        if (iLo == lo) {
                            start = iEnd + 1;
                        }
                        continue;
                    }
                    if (iEnd == hi && iLo == lo) {
                        lo = iHi - 1;
                    }
                    continue;
                }
                if (iHi != end || iEnd != hi || iLo != lo) {
                    continue;
                }
                hi = iStart - 1;
                continue;
            }
            // Runs past hi: split at hi.
            if (!allowsSplit()) {
                continue;
            }
            // Also runs past lo: slot i keeps columns lo + 1..iLo over rows iStart..hi, and the
            // rows after hi become a piece.
            if (iLo > lo) {
                if (callback) {
                    onSplit.addRaw(iStart, iHi, hi, lo);
                }
                if (!isMerging() && !isSplitting()) {
                    if (!callback) {
                        addRaw(iStart, iHi, hi, lo);
                    }
                    ends[i] = hi;
                    values[i] = pack(lo + 1, iLo);
                    addRaw(hi + 1, iHi, iEnd, iLo);
                } else {
                    ensureSpare(oldCount, callback ? 1 : 2);
                    if (!callback) {
                        setEntryPacked(oldCount++, iStart, iHi, hi, lo);
                    }
                    setEntryPacked(oldCount++, hi + 1, iHi, iEnd, iLo);
                    if (i + 1 == count) {
                        --count;
                        ends[i] = hi;
                        values[i] = pack(lo + 1, iLo);
                        break;
                    }
                    removeEntry(i);
                    setEntryPacked(count, iStart, lo + 1, hi, iLo);
                    --i;
                }
                if (iStart != start) {
                    if (iHi != end) {
                        continue;
                    }
                    hi = iStart - 1;
                    continue;
                }
                if (iHi == end) {
                    break;
                }
                lo = iHi - 1;
                continue;
            }
            // Ends by lo: only the rows after hi stay in slot i, and the rows up to hi are the
            // inside part.
            if (callback) {
                onSplit.addRaw(iStart, iHi, hi, iLo);
            }
            if (!isMerging() && !isSplitting()) {
                if (!callback) {
                    addRaw(iStart, iHi, hi, iLo);
                }
                starts[i] = hi + 1;
            } else {
                if (!callback) {
                    ensureSpare(oldCount, 1);
                    setEntryPacked(oldCount++, iStart, iHi, hi, iLo);
                }
                if (i + 1 == count) {
                    --count;
                    starts[i] = hi + 1;
                    break;
                }
                removeEntry(i);
                setEntryPacked(count, hi + 1, iHi, iEnd, iLo);
                --i;
            }
            if (allowsContinue()) {
                continue;
            }
            if (iStart != start) {
                if (iHi != end || iLo != lo) {
                    continue;
                }
                hi = iStart - 1;
                continue;
            }
            if (iHi == end) {
                if (iLo == lo) {
                    break;
                }
                continue;
            }
            if (iLo != lo) {
                continue;
            }
            lo = iHi - 1;
        }
        if (index < 0) {
            return index;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return index;
    }

    /**
     * Cuts rows begin..end out of every entry whose rows meet them, whatever its columns, and,
     * when onSplit is not null, appends each cut part there with the entry's columns. Example:
     * entry rows 2..9 with begin 4 and end 6: onSplit gets rows 4..6, and the entry becomes rows
     * 2..3 plus a new entry for rows 7..9. Returns the first meeting slot or -1.
     */
    public int collectBelow(int begin, int end, IntervalList onSplit) {
        int oldCount = count;
        int index = -1;
        if (oldCount < 1) {
            return -1;
        }
        boolean callback = onSplit != null;
        for (int i = 0; i < count; i++) {
            int iStart = starts[i];
            if (iStart > end) {
                if (isMerging()) {
                    break;
                }
                continue;
            }
            int iEnd = ends[i];
            if (iEnd < begin) {
                continue;
            }
            if (index < 0) {
                index = i;
            }
            // Starts before begin: the top rows stay; if it also runs past end, the rows after end
            // become a new entry.
            if (iStart < begin) {
                if (iEnd > end) {
                    int v = values[i];
                    if (callback) {
                        onSplit.appendEntry(begin, end, v);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, 1);
                        setEntry(oldCount++, end + 1, iEnd, v);
                        if (i + 1 == count) {
                            --count;
                            ends[i] = begin - 1;
                            break;
                        }
                        removeEntry(i);
                        setEntry(count, iStart, begin - 1, v);
                        --i;
                        continue;
                    }
                    ends[i] = begin - 1;
                    if (isMerging()) {
                        ensureSpare(oldCount, 1);
                        setEntry(oldCount++, end + 1, iEnd, v);
                        continue;
                    }
                    appendEntry(end + 1, iEnd, v);
                    continue;
                }
                if (callback) {
                    onSplit.appendEntry(begin, iEnd, values[i]);
                }
                if (!isSplitting()) {
                    ends[i] = begin - 1;
                    continue;
                }
                if (i + 1 == count) {
                    --count;
                    ends[i] = begin - 1;
                    break;
                }
                int kept = values[i];
                removeEntry(i);
                setEntry(count, iStart, begin - 1, kept);
            } else if (iEnd > end) {
                if (callback) {
                    onSplit.appendEntry(iStart, end, values[i]);
                }
                if (!isMerging() && !isSplitting()) {
                    starts[i] = end + 1;
                    continue;
                }
                if (i + 1 == count) {
                    --count;
                    starts[i] = end + 1;
                    break;
                }
                int kept = values[i];
                removeEntry(i);
                setEntry(count, end + 1, iEnd, kept);
            } else {
                if (callback) {
                    onSplit.appendEntry(iStart, iEnd, values[i]);
                }
                --oldCount;
                removeAt(i, oldCount);
            }
            // Reached after a removal or a move to staging; either way the next entry now sits in
            // slot i, so the upward scan reads it again.
            --i;
        }
        if (index < 0) {
            return index;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return index;
    }

    /**
     * Unpacks slot i into a new CellRange, using the same shift and mask as high and low.
     */
    public CellRange get(int i) {
        int hl = values[i];
        return CellRange.of(starts[i], hl >> 16, ends[i], hl & 0xffff);
    }

    /**
     * Overwrites slot i in place, without checking sort order or count.
     */
    public void set(int i, CellRange range) {
        setFromRange(i, range);
    }

    /**
     * Appends the range as a new entry at count, without sorting or an overlap check; existing
     * entries are kept.
     */
    public void replaceWith(CellRange range) {
        addRaw(range.firstRow, range.firstColumn, range.lastRow, range.lastColumn);
    }

    /**
     * Hook. False makes removeSpanValued, mergeWith, mergeInto, adjustBounds and shiftRange leave
     * alone an entry that would have to be cut into pieces.
     */
    protected boolean allowsSplit() {
        return true;
    }

    /**
     * Hook. True makes edits stage each changed entry past count and re-add it through
     * flushOverflow, rather than change it in place.
     */
    protected boolean isSplitting() {
        return false;
    }

    /**
     * Inserts by rows at row at, across all columns. With at 5, by 3 and limit 100: rows 5..7
     * become 8..10, rows 2..4 become 2..7 because they end right before the insertion, and rows
     * 2..3 stay. The scan runs downward, so removeEntry needs no index fix-up; nothing is staged
     * or re-added here.
     */
    public boolean shiftStarts(int at, int by, int limit) {
        if (count < 1) {
            return false;
        }
        int i = count - 1;
        boolean changed = false;
        // With at 0 or below, every entry starts at or after the insertion, so all of them shift
        // except entries covering rows 0 through at least limit.
        if (at < 1) {
            while (i > -1) {
                int hm = starts[i];
                int iEnd = ends[i];
                if (hm == 0 && iEnd >= limit) {
                    --i;
                    continue;
                }
                changed = true;
                hm += by;
                // A start shifted past limit drops the entry; otherwise its end moves too, capped
                // at limit.
                if (hm > limit) {
                    removeEntry(i);
                } else {
                    starts[i] = hm;
                    ends[i] = Math.min(iEnd + by, limit);
                }
                --i;
            }
            return changed;
        }
        for ( ; i > -1; --i) {
            int hm = starts[i];
            if (hm >= at) {
                changed = true;
                if ((hm += by) > limit) {
                    removeEntry(i);
                    continue;
                }
                starts[i] = hm;
                hm = ends[i];
                // An end already at or past limit is not moved.
                if (hm < limit) {
                    ends[i] = Math.min(hm + by, limit);
                }
                continue;
            }
            hm = ends[i];
            // Starts before at: it grows when its end is at - 1 or later and before limit.
            if (hm + 1 >= at && hm < limit) {
                ends[i] = Math.min(hm + by, limit);
            }
        }
        return changed;
    }

    /**
     * Inserts by columns at column at, but only within rows begin..end; entries crossing the row
     * band are split by rows, so only the band part moves. Example with at 4, by 2, band rows
     * 0..10 and limit 100: rows 2..5 columns 4..6 become columns 6..8, and columns 1..3 grow to
     * 1..5.
     */
    public boolean shiftRange(int at, int by, int begin, int end, int limit) {
        int oldCount = count;
        if (oldCount < 1) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < count; i++) {
            int iStart = starts[i];
            // In merging mode entries are sorted by first row, so the first one starting after end
            // ends the scan.
            if (iStart > end) {
                if (isMerging()) {
                    break;
                }
                continue;
            }
            int iEnd = ends[i];
            if (iEnd < begin) {
                continue;
            }
            int packed = values[i];
            int iLo = low(packed);
            int iHi = high(packed);
            // Entry starts in the band.
            if (iStart >= begin) {
                // Wholly in the band rows.
                if (iEnd <= end) {
                    boolean merging;
                    if (iHi >= at) {
                        iHi += by;
                        if (iHi > limit) {
                            --oldCount;
                            removeAt(i, oldCount);
                            --i;
                            changed = true;
                            continue;
                        }
                        merging = isMerging();
                    } else {
                        // First column before at: it grows only when its last column is at - 1 or
                        // later and before limit. merging stays false because only the last column
                        // changes, and addSorted orders by first row and first column.
                        if (iLo + 1 < at || iLo >= limit) {
                            continue;
                        }
                        merging = false;
                    }
                    if (merging || isSplitting()) {
                        if (i + 1 < count) {
                            removeEntry(i);
                            setEntryPacked(count, iStart, iHi, iEnd, Math.min(iLo + by, limit));
                            --i;
                        } else {
                            --count;
                            values[i] = pack(iHi, Math.min(iLo + by, limit));
                        }
                    } else {
                        values[i] = pack(iHi, Math.min(iLo + by, limit));
                    }
                } else {
                    if (!allowsSplit()) {
                        continue;
                    }
                    if (iHi >= at) {
                        int shifted = iHi + by;
                        // The band part's first column would pass limit: only the rows after the
                        // band survive, starting at end + 1.
                        if (shifted > limit) {
                            if (isMerging() || isSplitting()) {
                                if (i + 1 < count) {
                                    removeEntry(i);
                                    setEntry(count, end + 1, iEnd, packed);
                                    --i;
                                } else {
                                    --count;
                                    starts[i] = end + 1;
                                }
                            } else {
                                starts[i] = end + 1;
                            }
                        } else if (!isMerging() && !isSplitting()) {
                            ends[i] = end;
                            values[i] = pack(shifted, Math.min(iLo + by, limit));
                            appendEntry(end + 1, iEnd, packed);
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, iStart, shifted, end, Math.min(iLo + by, limit));
                            if (i + 1 >= count) {
                                --count;
                                starts[i] = end + 1;
                            } else {
                                removeEntry(i);
                                setEntry(count, end + 1, iEnd, packed);
                                --i;
                            }
                        }
                    } else {
                        // First column before at: the band rows get an extra piece for the added
                        // columns iLo + 1..min(iLo + by, limit), and the entry stays.
                        if (iLo < at || iLo >= limit) {
                            continue;
                        }
                        if (!isMerging() && !isSplitting()) {
                            addRaw(iStart, iLo + 1, end, Math.min(iLo + by, limit));
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, iStart, iLo + 1, end, Math.min(iLo + by, limit));
                        }
                    }
                }
            } else {
                // Entry starts before the band.
                if (!allowsSplit()) {
                    continue;
                }
                // Also runs past the band: the entry is split into rows before begin, band rows
                // and rows after end.
                if (iEnd > end) {
                    if (iHi >= at) {
                        int shifted = iHi + by;
                        if (shifted <= limit) {
                            if (!isMerging() && !isSplitting()) {
                                appendEntry(end + 1, iEnd, packed);
                                addRaw(iStart, iHi, begin - 1, iLo);
                                // Plain mode appends the lower part and the upper part, then
                                // rewrites slot i as the shifted band part.
                                setEntryPacked(i, begin, shifted, end, Math.min(iLo + by, limit));
                                changed = true;
                                continue;
                            } else {
                                ensureSpare(oldCount, 2);
                                setEntryPacked(oldCount++, begin, shifted, end, Math.min(iLo + by, limit));
                                setEntry(oldCount++, end + 1, iEnd, packed);
                            }
                        }
                        if (isSplitting()) {
                            if (i + 1 < count) {
                                removeEntry(i);
                                setEntry(count, iStart, begin - 1, packed);
                                --i;
                            } else {
                                --count;
                                ends[i] = begin - 1;
                            }
                        } else {
                            ends[i] = begin - 1;
                        }
                    } else {
                        if (iLo < at || iLo >= limit) {
                            continue;
                        }
                        if (!isMerging() && !isSplitting()) {
                            addRaw(begin, iLo + 1, end, Math.min(iLo + by, limit));
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, begin, iLo + 1, end, Math.min(iLo + by, limit));
                        }
                    }
                } else if (iHi >= at) {
                    int shifted = iHi + by;
                    if (shifted <= limit) {
                        if (!isMerging() && !isSplitting()) {
                            addRaw(begin, shifted, iEnd, Math.min(iLo + by, limit));
                        } else {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, begin, shifted, iEnd, Math.min(iLo + by, limit));
                        }
                    }
                    if (isSplitting()) {
                        if (i + 1 < count) {
                            removeEntry(i);
                            setEntry(count, iStart, begin - 1, packed);
                            --i;
                        } else {
                            --count;
                            ends[i] = begin - 1;
                        }
                    } else {
                        ends[i] = begin - 1;
                    }
                } else {
                    if (iLo < at || iLo >= limit) {
                        continue;
                    }
                    if (!isMerging() && !isSplitting()) {
                        addRaw(begin, iLo + 1, iEnd, Math.min(iLo + by, limit));
                    } else {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, begin, iLo + 1, iEnd, Math.min(iLo + by, limit));
                    }
                }
            }
            changed = true;
        }
        if (!changed) {
            return false;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return true;
    }

    /**
     * Equal when counts match and each live slot holds the same rows and packed columns in the
     * same order; array length and slots past count are not compared.
     */
    public boolean sameAs(IntervalList other) {
        if (count != other.count) {
            return false;
        }
        int i = count - 1;
        for ( ; i > -1; --i) {
            if (starts[i] != other.starts[i] || ends[i] != other.ends[i]
                    || values[i] != other.values[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Closes slot i by shifting only the live slots above it. The old last live slot, now at
     * count, is left as a copy of the entry below it, which the staging code overwrites right
     * after; staged slots above are not moved.
     */
    public void removeEntry(int i) {
        --count;
        if (i == count) {
            return;
        }
        System.arraycopy(starts, i + 1, starts, i, count - i);
        System.arraycopy(ends, i + 1, ends, i, count - i);
        System.arraycopy(values, i + 1, values, i, count - i);
    }

    /**
     * Appends a one-cell entry at count without sorting or an overlap check, also in merging mode.
     */
    public void addSingle(int begin, int position) {
        if (count == starts.length) {
            grow();
        }
        setSingle(count, begin, position);
        ++count;
    }

    /**
     * Appends at count without sorting or an overlap check, also in merging mode; the edit methods
     * use it to add pieces directly in plain mode.
     */
    public void addRaw(int start, int hi, int end, int lo) {
        if (count == starts.length) {
            grow();
        }
        setEntryPacked(count, start, hi, end, lo);
        ++count;
    }

    /**
     * Same packing as pack(range.firstColumn, range.lastColumn).
     */
    protected void setFromRange(int i, CellRange range) {
        starts[i] = range.firstRow;
        ends[i] = range.lastRow;
        values[i] = range.lastColumn | (range.firstColumn << 16);
    }

    /**
     * Inserts by columns at column at, across all rows. Example with at 4, by 2 and limit 100:
     * columns 4..6 become 6..8, columns 1..3 grow to 1..5, and columns 1..2 stay.
     */
    public boolean shiftValues(int at, int by, int limit) {
        if (count < 1) {
            return false;
        }
        int i = count - 1;
        boolean changed = false;
        // With at 0 or below, every entry shifts, except entries covering columns 0 through at
        // least limit.
        if (at < 1) {
            while (i > -1) {
                int iLo = values[i];
                int iHm = low(iLo);
                int iHi = high(iLo);
                if (iHi == 0 && iHm >= limit) {
                    --i;
                    continue;
                }
                changed = true;
                if ((iHi += by) > limit) {
                    removeEntry(i);
                } else {
                    values[i] = pack(iHi, Math.min(iHm + by, limit));
                }
                --i;
            }
            return changed;
        }
        for ( ; i > -1; --i) {
            int iLo = values[i];
            int iHm = low(iLo);
            int iHi = high(iLo);
            // First column at or after at: it moves by by, and the entry is dropped if it passes
            // limit; otherwise control falls through so the last column moves as well, capped at
            // limit.
            if (iHi >= at) {
                changed = true;
                if ((iHi += by) > limit) {
                    removeEntry(i);
                    continue;
                }
            } else if (iHm + 1 < at || iHm >= limit) {
                continue;
            }
            changed = true;
            values[i] = pack(iHi, Math.min(iHm + by, limit));
        }
        return changed;
    }

    /**
     * Deletes by rows starting at begin, but only within the column band limitType..limitHigh;
     * parts of an entry outside the band keep their rows, so crossing entries are split by columns
     * at the band edges. Example with begin 4, by 2 and band columns 3..7: rows 2..9 columns 3..7
     * become rows 2..7, while rows 2..9 columns 1..10 in plain mode keep columns 1..2 in slot i
     * and append rows 2..7 columns 3..7 and rows 2..9 columns 8..10.
     */
    public boolean replaceRange(int begin, int by, int limitType, int limitHigh, int limit) {
        int oldCount = count;
        if (oldCount < 1) {
            return false;
        }
        // end is the first row after the deleted block.
        int end = begin + by;
        boolean did = false;
        for (int i = oldCount - 1; i > -1; --i) {
            int iEnd = ends[i];
            if (iEnd < begin) {
                continue;
            }
            int packed = values[i];
            int iLo = low(packed);
            if (iLo < limitType) {
                continue;
            }
            int iHi = high(packed);
            if (iHi > limitHigh) {
                continue;
            }
            int iStart = starts[i];
            // Columns start before the band: newStart and newEnd are the band part's rows after
            // the deletion, -1 when all of them are deleted, and slot i keeps columns
            // iHi..limitType - 1 with its old rows.
            if (iHi < limitType) {
                int newStart;
                int newEnd;
                if (iStart < begin) {
                    newEnd = iEnd < end ? begin - 1 : iEnd - by;
                    newStart = iStart;
                } else if (iStart >= end) {
                    newStart = iStart - by;
                    newEnd = iEnd - by;
                } else if (iEnd >= end) {
                    newEnd = iEnd - by;
                    newStart = begin;
                } else {
                    newEnd = -1;
                    newStart = -1;
                }
                // Columns also run past limitHigh, so a third piece keeps the columns after the
                // band with the old rows.
                if (iLo > limitHigh) {
                    if (newStart > -1) {
                        if (isSplitting()) {
                            ensureSpare(oldCount, 2);
                            if (newStart < iStart) {
                                removeEntry(i);
                                setEntryPacked(count, newStart, limitType, newEnd, limitHigh);
                                setEntryPacked(oldCount++, iStart, iHi, iEnd, limitType - 1);
                            } else {
                                if (i + 1 == count) {
                                    --count;
                                    values[i] = pack(iHi, limitType - 1);
                                } else {
                                    removeEntry(i);
                                    setEntryPacked(count, iStart, iHi, iEnd, limitType - 1);
                                }
                                setEntryPacked(oldCount++, newStart, limitType, newEnd, limitHigh);
                            }
                            setEntryPacked(oldCount++, iStart, limitHigh + 1, iEnd, iLo);
                        } else {
                            values[i] = pack(iHi, limitType - 1);
                            if (!isMerging()) {
                                addRaw(newStart, limitType, newEnd, limitHigh);
                                addRaw(iStart, limitHigh + 1, iEnd, iLo);
                            } else {
                                ensureSpare(oldCount, 2);
                                setEntryPacked(oldCount++, newStart, limitType, newEnd, limitHigh);
                                setEntryPacked(oldCount++, iStart, limitHigh + 1, iEnd, iLo);
                            }
                        }
                    } else if (!isSplitting()) {
                        values[i] = pack(iHi, limitType - 1);
                    } else if (i + 1 == count) {
                        --count;
                        values[i] = pack(iHi, limitType - 1);
                    } else {
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, iEnd, limitType - 1);
                    }
                } else if (newStart > -1) {
                    if (isSplitting()) {
                        if (newStart < iStart) {
                            removeEntry(i);
                            setEntryPacked(count, newStart, limitType, newEnd, iLo);
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, iStart, iHi, iEnd, limitType - 1);
                        } else {
                            if (i + 1 == count) {
                                --count;
                                values[i] = pack(iHi, limitType - 1);
                            } else {
                                removeEntry(i);
                                setEntryPacked(count, iStart, iHi, iEnd, limitType - 1);
                            }
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, newStart, limitType, newEnd, iLo);
                        }
                    } else {
                        if (isMerging()) {
                            ensureSpare(oldCount, 1);
                            setEntryPacked(oldCount++, newStart, limitType, newEnd, iLo);
                        } else {
                            addRaw(newStart, limitType, newEnd, iLo);
                        }
                        values[i] = pack(iHi, limitType - 1);
                    }
                } else if (!isSplitting()) {
                    values[i] = pack(iHi, limitType - 1);
                } else if (i + 1 == count) {
                    --count;
                    values[i] = pack(iHi, limitType - 1);
                } else {
                    removeEntry(i);
                    setEntryPacked(count, iStart, iHi, iEnd, limitType - 1);
                }
            } else if (iLo <= limitHigh) {
                if (iStart > begin) {
                    if (iEnd >= end) {
                        if (!isMerging() && !isSplitting()) {
                            starts[i] = iStart > end ? iStart - by : begin;
                            ends[i] = iEnd - by;
                        } else {
                            if (i + 1 == count) {
                                --count;
                            } else {
                                removeEntry(i);
                                values[count] = packed;
                            }
                            starts[count] = iStart > end ? iStart - by : begin;
                            ends[count] = iEnd - by;
                        }
                    } else {
                        --oldCount;
                        removeAt(i, oldCount);
                    }
                } else if (iStart != begin || iEnd >= end) {
                    if (isSplitting()) {
                        if (i + 1 == count) {
                            --count;
                        } else {
                            removeEntry(i);
                            values[count] = packed;
                        }
                        starts[count] = iStart;
                        ends[count] = iEnd > end ? iEnd - by : begin;
                    } else {
                        ends[i] = iEnd > end ? iEnd - by : begin;
                    }
                } else {
                    --oldCount;
                    removeAt(i, oldCount);
                }
            } else if (iStart < begin) {
                if (isSplitting()) {
                    removeEntry(i);
                    ends[count] = iEnd < end ? begin - 1 : iEnd - by;
                    values[count] = pack(iHi, limitHigh);
                    if (i < count) {
                        starts[count] = iStart;
                    }
                    ensureSpare(oldCount, 1);
                    setEntryPacked(oldCount++, iStart, limitHigh + 1, iEnd, iLo);
                } else if (!isMerging()) {
                    addRaw(iStart, iHi, iEnd < end ? begin - 1 : iEnd - by, limitHigh);
                    values[i] = pack(limitHigh + 1, iLo);
                } else {
                    ends[i] = iEnd < end ? begin - 1 : iEnd - by;
                    values[i] = pack(iHi, limitHigh);
                    ensureSpare(oldCount, 1);
                    setEntryPacked(oldCount++, iStart, limitHigh + 1, iEnd, iLo);
                }
            } else if (iEnd < end) {
                if (!isMerging() && !isSplitting()) {
                    values[i] = pack(limitHigh + 1, iLo);
                } else {
                    removeEntry(i);
                    values[count] = pack(limitHigh + 1, iLo);
                    if (i < count) {
                        starts[count] = iStart;
                        ends[count] = iEnd;
                    }
                }
            } else if (!isMerging() && !isSplitting()) {
                addRaw(iStart >= end ? iStart - by : begin, iHi, iEnd - by, limitHigh);
                values[i] = pack(limitHigh + 1, iLo);
            } else {
                removeEntry(i);
                setEntryPacked(count, iStart >= end ? iStart - by : begin, iHi, iEnd - by, limitHigh);
                ensureSpare(oldCount, 1);
                setEntryPacked(oldCount++, iStart, limitHigh + 1, iEnd, iLo);
            }
            did = true;
        }
        if (!did) {
            return false;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return true;
    }

    /**
     * Cuts columns begin..end out of every entry whatever its rows, scanning downward, and reports
     * each cut part to onSplit when it is not null. Example: entry columns 2..9 with begin 4 and
     * end 6: onSplit gets columns 4..6, the entry keeps 2..3, and a new entry takes 7..9. Returns
     * the last meeting slot found, since the scan runs downward, or -1.
     */
    public int collectAbove(int begin, int end, IntervalList onSplit) {
        int oldCount = count;
        if (oldCount < 1) {
            return -1;
        }
        boolean callback = onSplit != null;
        int index = -1;
        for (int i = oldCount - 1; i > -1; --i) {
            int packed = values[i];
            int iLo = low(packed);
            if (iLo < begin) {
                continue;
            }
            int iHi = high(packed);
            if (iHi > end) {
                continue;
            }
            if (index < 0) {
                index = i;
            }
            // Columns start before begin: the left part stays; if they run past end, the part
            // after end becomes a new entry.
            if (iHi < begin) {
                if (iLo > end) {
                    int iStart = starts[i];
                    int iEnd = ends[i];
                    if (callback) {
                        onSplit.addRaw(iStart, begin, iEnd, end);
                    }
                    if (isSplitting()) {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, iStart, end + 1, iEnd, iLo);
                        if (i + 1 == count) {
                            --count;
                            values[i] = pack(iHi, begin - 1);
                            break;
                        }
                        removeEntry(i);
                        setEntryPacked(count, iStart, iHi, iEnd, begin - 1);
                        // Scanning downward, the entry that moved into slot i was already handled,
                        // so no index fix-up is needed.
                        continue;
                    }
                    values[i] = pack(iHi, begin - 1);
                    if (isMerging()) {
                        ensureSpare(oldCount, 1);
                        setEntryPacked(oldCount++, iStart, end + 1, iEnd, iLo);
                        continue;
                    }
                    addRaw(iStart, end + 1, iEnd, iLo);
                    continue;
                }
                if (callback) {
                    onSplit.addRaw(starts[i], begin, ends[i], iLo);
                }
                if (!isSplitting()) {
                    values[i] = pack(iHi, begin - 1);
                    continue;
                }
                if (i + 1 == count) {
                    --count;
                    values[i] = pack(iHi, begin - 1);
                    break;
                }
                int iStart = starts[i];
                int iEnd = ends[i];
                removeEntry(i);
                setEntryPacked(count, iStart, iHi, iEnd, begin - 1);
            } else if (iLo <= end) {
                if (callback) {
                    onSplit.appendEntry(starts[i], ends[i], values[i]);
                }
                --oldCount;
                removeAt(i, oldCount);
            } else {
                if (callback) {
                    onSplit.addRaw(starts[i], iHi, ends[i], end);
                }
                if (!isMerging() && !isSplitting()) {
                    values[i] = pack(end + 1, iLo);
                    continue;
                }
                if (i + 1 == count) {
                    --count;
                    values[i] = pack(end + 1, iLo);
                    break;
                }
                int iStart = starts[i];
                int iEnd = ends[i];
                removeEntry(i);
                setEntryPacked(count, iStart, end + 1, iEnd, iLo);
            }
        }
        if (index < 0) {
            return index;
        }
        if (oldCount > count) {
            flushOverflow(oldCount);
        }
        return index;
    }
}
