/*
 * Walks the indexes yielded by the host cell's reader and groups entries into runs of consecutive
 * indexes sharing one group value. init opens the iterator and creates both search states, so it
 * must run before advance or consume. advance grows startState by reading one pending entry at a
 * time. consume copies the run into endState, hands it to a ChunkList, then trims startState by
 * what endState covered.
 */
package app.layout;

class SegmentMatcher {

    /**
     * Entry read from the source but not yet placed; it stays here across calls when it cannot
     * join the current run.
     */
    private PendingEntry pending;

    private IndexIterator source = null;

    /**
     * Index seen by the last classify call, or -1 when the value's type was non-zero; advance
     * stores it as the run's group.
     */
    private int lastIndex;

    ParentNode host;

    private boolean exhausted;
    SearchState2 startState;
    SearchState2 endState;
    int first;
    int last;

    SegmentMatcher(int pos) {
        first = pos;
        last = pos;
    }

    int getCount() {
        ParentNode hold = host;
        return hold != null ? hold.count : 0;
    }

    // Returns 0 when the value is not applicable, 1 when it matches, -1 otherwise.
    int classify(CellValue3 value, int place, CellValue3 lookupKey) {
        lastIndex = -1;
        if (value.type != 0) {
            return 0;
        }
        if ((lastIndex = value.index) < 0 || lastIndex == place) {
            return 1;
        }
        if (place > -1) {
            return -1;
        }
        // Reached only with a negative place, so the key supplies the index: with value.index 3, a
        // key of equal code and index 3 gives 1, and any other code gives -1.
        place = lookupKey.code == value.code ? lookupKey.index : -1;
        if (place <= -1 || value.index != place) {
            return -1;
        }
        return 1;
    }

    /**
     * Leaves startState, endState and exhausted as they are, so init is needed before matching
     * again.
     */
    void reset(Context4 pool) {
        first = -1;
        last = -1;
        source = null;
        host = null;
        pending = null;
    }

    boolean advance(int marker, int reference, CellValue3 lookupKey) {
        boolean match;
        // Reading starts only when no run is held; a run begun inside the loop may keep growing
        // until some entry stops it.
        if (startState.start == -1 && !exhausted) {
            while (true) {
                IndexIterator src;
                if (pending == null
                        && (src = source) != null) {
                    int next = src.next();
                    if (next <= -1) {
                        exhausted = true;
                        break;
                    }
                    pending = new PendingEntry(host.cell, next);
                }
                PendingEntry pendingEntry = pending;
                if (pendingEntry == null) {
                    break;
                }
                int flag = classify(pendingEntry.value, reference,
                        lookupKey);
                if (flag == 1) {
                    pending = null;
                    // A matching entry ends a run begun earlier in this loop; before any run it is
                    // simply skipped.
                    if (startState.start != -1) {
                        break;
                    }
                } else if (flag == -1) {
                    SearchState2 objectValue;
                    if (this.startState.start == -1) {
                        objectValue = this.startState;
                        objectValue.end =
                                this.startState.start = pending.getIndex();
                        objectValue = this.startState;
                        objectValue.entry = pending;
                        objectValue.group = lastIndex;
                        pending = null;
                    } else {
                        objectValue = this.startState;
                        // A run grows only by the next index in the same group: end 7 in group 2
                        // takes index 8 of group 2, and any other entry stays pending.
                        if (objectValue.end == pending.getIndex() - 1) {
                            objectValue =
                                    this.startState;
                            if (objectValue.group == lastIndex) {
                                objectValue.end = objectValue.end + 1;
                                pending = null;
                                continue;
                            }
                        }
                        break;
                    }
                } else {
                    // Entries that classify calls not applicable start a run of their own, one
                    // index long.
                    if (startState.start == -1) {
                        startState.end =
                                startState.start = pending.getIndex();
                        startState.entry = pending;
                        pending = null;
                    }
                    break;
                }
            }
        }
        match = false;
        if (startState.start != -1) {
            endState.start = startState.start;
            endState.end =
                    startState.end;
            // True only for a one-index run right after marker: with marker 4, a run of 5..5
            // matches, while 5..6 or 6..6 does not.
            if (marker + 1 == startState.start && (startState.end
                    == startState.start)) {
                match = true;
            }
        }
        return match;
    }

    boolean consume(ChunkList host, int pos, CellValue3 key) {
        // The previous run's end, -1 after init, is the marker that advance compares against.
        int lastHandled = endState.end;
        endState.clear();
        if (!advance(lastHandled, pos, key)) {
            host.dispatch(first, lastHandled, endState);
        }
        if (endState.start != -1) {
            host.renderAll(this, endState);
        }
        // When endState ends before startState does, the tail after it stays as the next run;
        // otherwise the run and its group are cleared.
        if (endState.start != -1 && startState.start == endState.start) {
            endState.entry =
                    startState.entry;
            int end = endState.end;
            SearchState2 holdstart = startState;
            if (end >= holdstart.end) {
                holdstart.start = (holdstart.end = -1);
                holdstart.group = (lastIndex = -1);
            } else {
                holdstart.start = end + 1;
            }
        }
        return endState.start != -1;
    }

    void init() {
        CellRef srcref;
        exhausted = false;
        ParentNode hld = host;
        // Reading needs a host with a cell and enabled set; otherwise no entries are ever
        // produced.
        if (hld != null && (srcref = hld.cell)
                != null
                && this.host.enabled) {
            source = srcref.reader.indexes();
        } else {
            exhausted = true;
        }
        startState = new SearchState2(-1);
        endState = new SearchState2(-1);
        endState.end = -1;
    }

}
