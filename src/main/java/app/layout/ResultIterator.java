package app.layout;

/**
 * Iterates through the results of a query.
 *
 */
class ResultIterator extends AbstractPartSource {

    /**
     * The current set being scanned.
     */
    private ChunkReader currentSet;

    /**
     * The current index within the set.
     */
    private int index;

    /**
     * The cursor (iterates over cells).
     */
    private final SourceCursor sourceCursor;

    /**
     * The value to search for.
     */
    private final short key;

    /**
     * A buffer for returned values.
     */
    private final CellValue3 buffer;

    /**
     * The cached result.
     */
    private CellValue3 cachedValues;

    /**
     * The cached cell.
     */
    private Cell resultCache;

    /**
     * The flags that indicate what value to return.
     */
    private final int flags;

    /**
     * The cached index record.
     */
    private CellRef indexCache;

    /**
     * A flag that indicates if this iterator is exhausted.
     */
    private boolean exhausted;

    /**
     * A flag to determine whether the shared buffer is used for values.
     */
    private final boolean cacheEnabled;

    /**
     * A flag that determines whether or not the cursor is repositioned before
     * each search.
     */
    private final boolean needsReset;

    /**
     * Creates a new iterator over the results of a search.
     *
     * @param q the query.
     * @param op the rules for matching.
     * @param targetValue the value to match.
     * @param keyValue the key searched for in each set.
     * @param cacheMode whether a shared buffer is used for values.
     * @param flags the flags that indicate what value to return.
     * @param distinctMiddle whether the cursor is repositioned between sets.
     */
    ResultIterator(CellFactory q, int op, int targetValue, int keyValue, boolean cacheMode, int flags, boolean distinctMiddle) {
        // The key is narrowed to 16 bits, so 70000 becomes 4464.
        super();
        this.key = (short) keyValue;
        q.getSheet();
        Leap ps = q.getOptions();

        // With options enabled, cacheMode chooses between one shared buffer and a fresh CellValue3 per
        // read. With options disabled the shared path is taken, but the buffer is null, so
        // readValues receives null.
        if (ps.isEnabled()) {
            if (cacheMode) {
                this.cacheEnabled = true;
                this.buffer = new CellValue3();
            } else {
                this.cacheEnabled = false;
                this.buffer = null;
            }
        } else {
            this.cacheEnabled = true;
            this.buffer = null;
        }
        // A null cursor means nothing matches, and the iterator starts exhausted.
        this.sourceCursor = q.getSheet().cells.find(op, targetValue, false);
        this.index = -1;

        if (this.sourceCursor == null) {
            this.exhausted = true;
        } else {
            this.exhausted = false;
            if (distinctMiddle) {
                // Bit 0 is cleared when repositioning between sets, so flags 5 becomes 4.
                this.flags = flags & ~1;
                if (sourceCursor.isEmpty()) {
                    //no blocks to seek in!
                    needsReset = false;
                } else {
                    needsReset = true;
                }
                // Returning here keeps the final fields flags and needsReset assigned exactly
                // once; the lines below cover every other path.
                return;
            }
        }
        this.needsReset = false;
        this.flags = flags;
    }

    /**
     * Finds the next match for the query, marking the iterator as exhausted
     * when there is none.
     */
    private void findNext() {
        if (!sourceCursor.hasNext()) {
            this.exhausted = true;
            return;
        }

        currentSet = sourceCursor.current();
        index = currentSet.positionOf(key);
        // An index above -1 is a hit in this set. Otherwise the following sets are tried until the
        // cursor runs out.
        if (index > -1) {
            return;
        }

        while (sourceCursor.hasNext()) {
            currentSet = sourceCursor.current();
            index = currentSet.positionOf(key);
            if (index > -1) {
                return;
            }
        }
        this.exhausted = true;
    }

    /**
     * Returns <code>true</code> if the iteration has more elements.
     *
     * @return <code>true</code> if the iterator has more elements.
     */
    @Override
    public boolean hasNext() {
        // All advancing happens here. next() only returns the current match, so each next() must
        // follow a hasNext() that returned true.
        if (this.exhausted) {
            return false;
        }
        //reset the cache ...
        this.cachedValues = null;
        this.resultCache = null;
        this.indexCache = null;
        // Repositioning is skipped before the first search, when no set has been visited yet.
        if (this.needsReset && this.currentSet != null) {
            this.sourceCursor.rewind();
            //reposition the cursor using the size of the current set
            this.sourceCursor.seek(this.currentSet.getCount(), this.sourceCursor.position());
        }
        findNext();
        return !this.exhausted;
    }

    /**
     * Returns the current element of the iteration.
     *
     * @return the current element in the iteration.
     */
    @Override
    public Object next() {
        return this.getItem();
    }

    /**
     * Returns the size of the current set.
     *
     * @return The size.
     */
    @Override
    public int getKind() {
        // Valid only after hasNext() returned true; before that currentSet is null.
        return currentSet.getCount();
    }

    /**
     * Returns the values at the current index, reading them on first use.
     *
     * @return The values.
     */
    @Override
    public CellValue3 getValue() {
        if (this.cachedValues == null) {
            cachedValues = this.cacheEnabled
                    ? this.currentSet.cellAt(this.index, this.buffer, this.flags)
                    : this.currentSet.cellAt(this.index, new CellValue3(), this.flags);
        }
        return cachedValues;
    }

    /**
     * Returns the set that contains the current match.
     *
     * @return The set.
     */
    @Override
    public ChunkReader createPart() {
        return currentSet;
    }

    /**
     * Returns the index record from the cursor, loading it on first use.
     *
     * @return An index record.
     */
    public CellRef getRecord() {
        if (indexCache == null) {
            indexCache = this.sourceCursor.loadRecord();
        }
        return indexCache;
    }

    /**
     * Returns the cell for the current match, creating it on first use.
     *
     * @return The item.
     */
    public Cell getItem() {
        if (resultCache == null) {
            // The last argument tells the cell whether its values are the shared buffer instance
            // rather than a CellValue3 of their own.
            resultCache = new Cell(this.getRecord(), index, getValue(), cachedValues == buffer);
        }
        return this.resultCache;
    }
}
