/*
 * Tracks how far one source entry has been emitted while a grid is walked in row and column
 * windows. Each state holds a row span (startPos..endPos), a column span (anchor..limit) and a
 * column cursor, position, and its kind decides what the payload is and whether it spans a range
 * or a single cell. narrowStart and narrowEnd shrink a shared column window in a SearchState2 and
 * a row window in a SegmentMatcher to the earliest pending position. applyStep reads those
 * windows, lets only states at the window start copy their payload out, and then advances them.
 */
package app.layout;

class MatchState {

    /**
     * Row span of the entry; applyStep raises startPos as row bands are consumed, and the state is
     * exhausted once startPos passes endPos.
     */
    int startPos;
    int endPos;
    /**
     * anchor and limit bound the column span; position is the next column to emit and goes back to
     * anchor when a new row band starts.
     */
    int anchor;
    int limit;
    int position;
    Object payload;
    int kind;
    boolean leaf;
    /**
     * Only the ParseSnapshot constructor sets index, to the starting startPos, so isComplete holds
     * until applyStep first advances startPos.
     */
    int index;

    private MatchState() {
    }

    MatchState(CellRange range, int kind, Object payload) {
        startPos = range.firstRow;
        endPos = range.lastRow;
        this.anchor = range.firstColumn;
        this.limit = range.lastColumn;
        this.position = range.firstColumn;
        this.payload = payload;
        this.kind = kind;
        this.leaf = false;
    }

    MatchState(TokenSource source) {
        // Single-cell states use one row for both ends and one column for anchor, limit and
        // position.
        startPos = endPos = source.row;
        this.limit = source.column;
        this.anchor = source.column;
        this.payload = source;
        kind = 6;
        this.position = source.column;
        this.leaf = true;
    }

    MatchState(ParseSnapshot snapshot) {
        // kind keeps its default of 0 here; flags and packed serve as the row end and the column
        // limit.
        startPos = this.index = snapshot.typeId;
        endPos = snapshot.flags;
        this.anchor = snapshot.argCount;
        this.limit = snapshot.packed;
        this.position = snapshot.argCount;
        this.leaf = false;
        this.payload = snapshot;
    }

    MatchState(ParsedEntry entry) {
        // endPos covers the entry's rows through its last row.
        startPos = entry.value.firstRow;
        endPos = entry.value.lastRow;
        this.limit = entry.value.lastColumn;
        this.anchor = entry.value.firstColumn;
        this.position = entry.value.firstColumn;
        this.payload = entry;
        kind = 5;
        this.leaf = true;
    }

    MatchState(Hyperlink2 link) {
        startPos = endPos = link.cellRef.firstRow;
        this.anchor = link.cellRef.firstColumn;
        this.limit = link.cellRef.firstColumn;
        this.payload = link;
        kind = 1;
        this.position = link.cellRef.firstColumn;
        this.leaf = true;
    }

    MatchState(XrefTable xref) {
        startPos = endPos = xref.getRow();
        int column = xref.getColumn();
        limit = column;
        anchor = column;
        payload = xref;
        kind = 4;
        position = column;
        leaf = true;
    }

    boolean isComplete() {
        // For a snapshot state this stays true from construction until applyStep adds a row band
        // to startPos.
        return this.kind == 0 && this.index == startPos;
    }

    boolean matchesIndex(int index) {
        // True for a snapshot whose index matches and whose cursor still sits on the first column
        // of its span.
        return this.kind == 0 && this.index == index && this.position == this.anchor;
    }

    // Narrows the state's [start, end] window to this entry's current position.
    boolean narrowStart(int index, int previous, SearchState2 state) {
        // A start of -1 marks an empty window; the first state opens it at position..limit, or at
        // one column if it matches the index.
        if (state.start == -1) {
            state.start = this.position;
            state.end = this.limit;
            if (this.matchesIndex(index)) {
                state.end = this.position;
            }
        } else if (this.position < state.start) {
            if (this.matchesIndex(index)) {
                state.start = this.position;
                state.end = this.position;
            } else {
                // An earlier state takes over the start, and the end is capped by its limit and by
                // the column before the old start; e.g. old start 5, position 2, limit 9 gives
                // window 2..4.
                state.end = this.limit < state.start - 1 ? this.limit : state.start - 1;
                state.start = this.position;
            }
        } else if (this.position != state.start) {
            if (this.position <= state.end) {
                // A later state cuts the window off just before its own position, so the window
                // never runs into another state's next column.
                state.end = this.position - 1;
            }
        } else if (!this.matchesIndex(index)) {
            if (this.limit < state.end) {
                state.end = this.limit;
            }
        } else {
            state.end = this.position;
        }

        // Reports a one-column window right after previous, e.g. previous 3 with window 4..4.
        return previous + 1 == state.start && state.start == state.end;
    }

    // Narrows the segment's [first, last] window to this entry's start position.
    boolean narrowEnd(SegmentMatcher segment, int previous) {
        // Same narrowing as narrowStart, on rows: a complete snapshot pins the window to its first
        // row, and any other state opens it as far as endPos.
        if (segment.first == -1) {
            segment.first = startPos;
            segment.last = this.isComplete() ? startPos : this.endPos;
        } else if (startPos < segment.first) {
            if (this.isComplete()) {
                segment.first = startPos;
                segment.last = startPos;
            } else {
                segment.last = this.endPos < segment.first - 1 ? this.endPos : segment.first - 1;
                segment.first = startPos;
            }
        } else if (startPos != segment.first) {
            if (startPos <= segment.last) {
                segment.last = startPos - 1;
            }
        } else if (!this.isComplete()) {
            if (this.endPos < segment.last) {
                segment.last = this.endPos;
            }
        } else {
            segment.last = startPos;
        }

        return previous + 1 == segment.first && segment.last == segment.first;
    }

    // Stores the payload into the state; returns true once this entry is exhausted.
    boolean applyStep(SegmentMatcher segment, SearchState2 state) {
        // Only states whose cursor is at the window start take part in this step.
        if (state.start != this.position) {
            return false;
        } else {
            switch (this.kind) {
                case 0:
                    state.snapshot = (ParseSnapshot)this.payload;
                    // Skips the columns just emitted; e.g. position 2, limit 5 and window end 3
                    // give position 4, still inside the span, so the state is not exhausted.
                    this.position = state.end + 1;
                    if (this.position <= this.limit) {
                        return false;
                    }

                    // The column span is used up for these rows, so the rows of the current row
                    // window are skipped, e.g. first 10 and last 11 add 2, and the cursor restarts
                    // at anchor unless the row span is used up.
                    startPos += segment.last - segment.first + 1;
                    if (startPos > endPos) {
                        return true;
                    }

                    this.position = this.anchor;
                    return false;
                case 1:
                    state.hyperlink = (Hyperlink2)this.payload;
                    return true;
                case 2:
                case 3:
                    // Kinds 2 and 3 step like kind 0 and differ only in which text slot receives
                    // the payload.
                    if (this.kind == 2) {
                        state.firstText = (String)this.payload;
                    } else {
                        state.secondText = (String)this.payload;
                    }

                    this.position = state.end + 1;
                    if (this.position <= this.limit) {
                        return false;
                    }

                    startPos += segment.last - segment.first + 1;
                    if (startPos > endPos) {
                        return true;
                    }

                    this.position = this.anchor;
                    return false;
                case 4:
                    state.xref = (XrefTable)this.payload;
                    return true;
                case 5:
                    state.entry = (ParsedEntry)this.payload;
                    return true;
                case 6:
                    // Kind 6 queues the state itself and then falls into default, so it also
                    // reports itself as exhausted.
                    state.pending.add(this);
                default:
                    return true;
            }
        }
    }

}
