/*
 * Keeps a cursor over a sheet's cell store: it moves to a row, finds or inserts one cell slot, and
 * writes a value into it. It also keeps pooled token references and sheet chunk entries in step
 * with each edit. open binds the cursor to a CellFactory. moveTo first flushes the pending working
 * leaf through prepareWrite, then openLeaf copies the row's stored page into a fresh working leaf.
 * seekKey finds the column's slot, and each setter fills cellValue and calls commitState, undoing
 * its own cache or chunk change when the commit is refused. An optional Mesh filter can reject
 * sheets, rows, blocks and cells.
 */
package app.layout;

abstract class AbstractCursor {
    /**
     * Reused by seekKey as the probe carrying the column code and as the target that cellAt reads
     * the slot into.
     */
    protected final CellValue3 scratch;
    boolean readOnly;
    boolean appendOnly;
    boolean sortedKeys;
    boolean reverseOrder;
    boolean strictMode;
    /**
     * True when any of the low five mask bits (1, 2, 4, 8, 16) is set; bit 32, which sets
     * wideMode, does not count.
     */
    boolean anyFlagSet;
    boolean wideMode;
    CellValue3 cellValue;
    /**
     * Set only by checkKey when the filter rejects a sheet, and cleared again by open.
     */
    boolean exhausted;
    private final CacheTable pageCache;
    private final Workbook2 context;
    private RowSet storage;
    private IndexSet indexSet;
    private CellRef lockHolder;
    /**
     * When true and there is no filter, commitState drops blank cells that only repeat a style,
     * and prepareWrite may skip inserting an empty new leaf.
     */
    private final boolean lowerBoundOnly;
    final boolean hasFilter;
    private RunTable pagePool;
    final Mesh filter;
    /**
     * currentPage is the stored page at currentIndex in indexSet; leafPage is the working copy
     * taken from pagePool, which prepareWrite copies back.
     */
    private ChunkReader currentPage;
    private ChunkReader leafPage;
    /**
     * A negative value encodes the insertion point as -(pos)-1, which prepareWrite decodes when it
     * inserts a new page.
     */
    private int currentIndex;
    private int cellIndex;
    /**
     * True when no leaf is open or the open leaf was already flushed; prepareWrite writes back
     * only while it is false.
     */
    boolean stale;
    CellFactory owner;
    RecordState currentKey;
    final RecordState keyBuffer;
    /**
     * Largest column code committed so far, or -1 before the first commit; finishPage hands it to
     * setMaxColumn.
     */
    private int maxSeen;

    protected AbstractCursor(Workbook2 model, RecordSource source) {
        // The cache is shared only when the source has a filter; otherwise the second constructor
        // installs a new NodeList as the model's cache.
        this(model, source, source != null && source.getFilter() != null, false);
    }

    protected AbstractCursor(Workbook2 model, RecordSource source, boolean shareCache, boolean lowerBoundOnly) {
        this.keyBuffer = new RecordState();
        this.currentIndex = -1;
        this.cellIndex = -1;
        this.maxSeen = -1;
        this.lowerBoundOnly = lowerBoundOnly;
        this.scratch = new CellValue3();
        this.context = model;
        // Without a source, every mode flag except anyFlagSet starts true, while anyFlagSet keeps
        // its default of false.
        if (source == null) {
            this.hasFilter = false;
            this.filter = null;
            this.readOnly = true;
            this.appendOnly = true;
            this.sortedKeys = true;
            this.reverseOrder = true;
            this.strictMode = true;
            this.wideMode = true;
            this.pageCache = model.sharedStrings;
        } else {
            this.filter = source.getFilter();
            this.hasFilter = this.filter != null;
            if (shareCache) {
                this.pageCache = model.sharedStrings;
            } else {
                // Storing the new cache back into model.sharedStrings means later cursors built
                // with shareCache use this same cache.
                this.pageCache = model.sharedStrings = new NodeList();
            }
            // For example, mask 33 sets wideMode and readOnly, and anyFlagSet becomes true because
            // 33 & 31 is 1.
            int mask = source.getOptions().getMask();
            this.wideMode = (mask & 32) != 0;
            this.readOnly = (mask & 1) != 0;
            this.appendOnly = (mask & 2) != 0;
            this.sortedKeys = (mask & 4) != 0;
            this.reverseOrder = (mask & 16) != 0;
            this.strictMode = (mask & 8) != 0;
            this.anyFlagSet = (mask & 31) != 0;
        }
    }

    /**
     * Builds a new entry with the same offset, length and kind; connection entries also keep their
     * target and links, and any other entry is cast to TextFrame, so it must be one.
     */
    protected EntryBase cloneForWrite(EntryBase entry) {
        if (entry.isConnection()) {
            ConnectionInfo source = (ConnectionInfo)entry;
            ConnectionInfo copy = new ConnectionInfo(entry.offset, entry.length, entry.getKind(), source.getTarget());
            copy.copyFrom(entry);
            copy.copyLinks(source);
            return copy;
        }
        TextFrame frame = new TextFrame(entry.offset, entry.length, entry.getKind());
        frame.copyFrom(entry);
        frame.copyText((TextFrame)entry);
        return frame;
    }

    /**
     * Points the cell at cached token cacheIndex and counts one more reference; an index outside 0
     * to capacity-1 stores an empty type 0 cell instead.
     */
    void seekPage(int styleIndex, int cacheIndex) {
        this.cellValue.index = styleIndex;
        if (cacheIndex >= 0 && cacheIndex < this.pageCache.capacity()) {
            this.cellValue.type = 4;
            FormulaToken2 token = this.pageCache.getAt(cacheIndex);
            ++token.refCount;
            this.cellValue.value = token;
        } else {
            this.cellValue.type = 0;
            this.cellValue.value = null;
        }
        // Only a type 4 value took a reference, so only that case gives it back when the commit is
        // refused.
        if (!this.commitState() && this.cellValue.type == 4) {
            this.pageCache.release((FormulaToken2)this.cellValue.value);
        }
    }

    /**
     * Needs no rollback because nothing was added to the cache or the chunk, so the commit result
     * is ignored.
     */
    void setState(int styleIndex, int type, Object data) {
        this.cellValue.index = styleIndex;
        this.cellValue.type = type;
        this.cellValue.value = data;
        this.commitState();
    }

    /**
     * The value joins the sheet chunk before the commit so the filter can see it, and it is
     * removed by its own index if refused.
     */
    void setValueRef(int styleIndex, ArrayValue2 value) {
        this.cellValue.index = styleIndex;
        this.cellValue.type = 5;
        this.cellValue.value = value;
        this.owner.sheet.getData().chunk.add(value);
        if (!this.commitState()) {
            this.owner.sheet.getData().chunk.removeAt(value.index);
        }
    }

    /**
     * The entry briefly takes the value's offset and length, and the value bytes are written there
     * so the commit judges the new content. On success the chunk slot is replaced by the value and
     * the leaf cell is stored again.
     */
    protected void replaceRow(int styleIndex, EntryBase entry, ArrayValue2 value) {
        this.cellValue.index = styleIndex;
        this.cellValue.type = 5;
        this.cellValue.value = entry;
        entry.attach(value);
        int savedOffset = entry.offset;
        short savedLength = entry.length;
        entry.offset = value.offset;
        entry.length = value.length;
        this.writeBytes(value.bytes, value.offset, value.length);
        this.owner.sheet.getData().chunk.add(entry);
        if (this.commitState()) {
            this.owner.sheet.getData().chunk.replace(entry.index, value);
            this.cellValue.value = value;
            this.leafPage.putCell(this.cellIndex, this.cellValue);
        } else {
            this.owner.sheet.getData().chunk.removeAt(entry.index);
        }
        // Runs in both branches, so the caller's entry always ends with its old offset, length and
        // bytes position.
        entry.offset = savedOffset;
        entry.length = savedLength;
        this.writeBytes(value.bytes, savedOffset, (int)savedLength);
    }

    /**
     * An equal token already in the cache gains one reference; otherwise the given token is
     * inserted. Either way a refused commit releases that single reference.
     */
    void setPageRef(int styleIndex, FormulaToken2 token) {
        this.cellValue.index = styleIndex;
        this.cellValue.type = 4;
        FormulaToken2 existing = this.pageCache.find(token);
        if (existing != null) {
            ++existing.refCount;
        } else {
            this.pageCache.insert(token);
            existing = token;
        }
        this.cellValue.value = existing;
        if (!this.commitState()) {
            this.pageCache.release(existing);
        }
    }

    /**
     * getOrCreate returns the pooled token for the text, and that reference is released if the
     * commit is refused.
     */
    void setStringRef(int styleIndex, String text) {
        this.cellValue.index = styleIndex;
        this.cellValue.type = 4;
        FormulaToken2 token = this.pageCache.getOrCreate(text);
        this.cellValue.value = token;
        if (!this.commitState()) {
            this.pageCache.release(token);
        }
    }

    /**
     * Must run before moveTo: it resets all positions to -1 and builds a new page pool over the
     * cache and the sheet chunk. It sets stale so the first moveTo has nothing to flush.
     */
    void open(CellFactory factory, int flags) {
        this.owner = factory;
        this.storage = factory.getRowSet();
        this.indexSet = factory.getIndexSet();
        this.pagePool = new RunTable(1, 32, this.pageCache, factory.sheet.getData().chunk);
        this.leafPage = null;
        this.lockHolder = null;
        this.keyBuffer.init(0, factory);
        this.currentIndex = -1;
        this.cellIndex = -1;
        this.maxSeen = -1;
        this.readOnly = (flags & 1) != 0;
        this.appendOnly = (flags & 2) != 0;
        this.sortedKeys = (flags & 4) != 0;
        this.reverseOrder = (flags & 16) != 0;
        this.strictMode = (flags & 8) != 0;
        this.anyFlagSet = (flags & 31) != 0;
        this.exhausted = false;
        this.stale = true;
    }

    /**
     * Overridable hook that prepareWrite uses to copy the working leaf back into the stored page.
     */
    protected void copyPage(ChunkReader source, ChunkReader target) {
        target.assignFrom(source, 2);
    }

    /**
     * Unlike the other setters, this one leaves cellValue.index as it was.
     */
    void setRecord(ArrayValue2 value) {
        this.cellValue.type = 5;
        this.cellValue.value = value;
        this.owner.sheet.getData().chunk.add(value);
        if (!this.commitState()) {
            this.owner.sheet.getData().chunk.removeAt(value.index);
        }
    }

    /**
     * Builds a copy keyed by the current row and the cell's column, carrying the new kind and
     * value, the record's style and its own copy of the bytes. The copy is added to the chunk
     * before any commit.
     */
    void updateRecord(ArrayValue2 record, int styleIndex, int kind, Object value) {
        this.cellValue.index = styleIndex;
        ArrayValue2 copy = new ArrayValue2(this.currentKey.index, this.cellValue.code);
        copy.type = kind;
        copy.value = value;
        this.cellValue.type = 5;
        this.cellValue.value = copy;
        this.owner.sheet.getData().chunk.add(copy);
        copy.style = record.style;
        // Gives the copy its own array, so it does not share the array passed to writeBytes below.
        byte[] bytes = new byte[record.bytes.length];
        System.arraycopy(record.bytes, 0, bytes, 0, record.bytes.length);
        copy.bytes = bytes;
        int savedOffset = record.offset;
        short savedLength = record.length;
        int savedKind = record.type;
        Object savedValue = record.value;
        // Without a filter, commitState sees the copy directly and its result is not checked.
        if (this.hasFilter) {
            // the filter sees the new content on the original record, then the original is restored
            record.offset = copy.offset;
            record.length = copy.length;
            record.type = copy.type;
            record.value = copy.value;
            this.writeBytes(record.bytes, copy.offset, copy.length);
            this.cellValue.value = record;
            if (this.commitState()) {
                this.cellValue.value = copy;
                this.leafPage.putCell(this.cellIndex, this.cellValue);
            } else {
                this.owner.sheet.getData().chunk.removeAt(copy.index);
            }
            record.offset = savedOffset;
            record.length = savedLength;
            record.type = savedKind;
            record.value = savedValue;
            this.writeBytes(record.bytes, savedOffset, (int)savedLength);
        } else {
            this.commitState();
        }
    }

    /**
     * Subclass hook that receives a byte array and a range; the setters use it to stage new
     * content and then restore the old.
     */
    protected abstract void writeBytes(byte[] bytes, int offset, int length);

    /**
     * Without a filter this always returns true. A rejected sheet clears every mode flag and marks
     * the cursor exhausted and stale, so no leaf is flushed.
     */
    boolean checkKey(Sheet sheet) {
        if (this.hasFilter && !this.filter.acceptsSheet(sheet)) {
            this.exhausted = true;
            this.readOnly = false;
            this.appendOnly = false;
            this.sortedKeys = false;
            this.reverseOrder = false;
            this.strictMode = false;
            this.stale = true;
            this.anyFlagSet = false;
            return false;
        }
        return true;
    }

    /**
     * Flushes the previous leaf even when this row is then rejected; a rejected row leaves stale
     * true, so nothing is written back for it.
     */
    boolean moveTo(int row) {
        this.prepareWrite();
        if (this.hasFilter && !this.filter.acceptsRow(row)) {
            this.stale = true;
            return false;
        }
        this.currentKey = this.keyBuffer;
        this.currentKey.index = row;
        return this.openLeaf();
    }

    /**
     * find takes the old cellIndex as a hint, and a negative result encodes where to insert, e.g.
     * -3 inserts a new slot at 2. A rejected column leaves cellIndex and cellValue unchanged,
     * although scratch.code is updated.
     */
    boolean seekKey(int column) {
        boolean found;
        this.scratch.code = (short) column;
        if (!this.hasFilter || this.filter.acceptsColumn(column)) {
            this.cellIndex = this.leafPage.find(column, this.cellIndex);
            if (this.cellIndex < 0) {
                this.cellIndex = this.leafPage.insertCell( - this.cellIndex - 1, this.scratch);
            }
            this.cellValue = this.leafPage.cellAt(this.cellIndex, this.scratch, 6);
            found = true;
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Does not commit, so the caller must follow up with a commit or a release.
     */
    void clearState(int styleIndex) {
        this.cellValue.index = styleIndex;
        this.cellValue.type = 0;
        this.cellValue.value = null;
    }

    /**
     * Casts the cache to NodeList, so a shared model cache must be one too.
     */
    void flushOwner() {
        if (!this.pageCache.isEmpty()) {
            this.context.setCacheEntries(((NodeList)this.pageCache).entries());
        }
    }

    void trackMax(int column) {
        if (this.maxSeen < column) {
            this.maxSeen = column;
        }
    }

    /**
     * maxSeen is narrowed to short and is still -1 if no cell was committed.
     */
    void finishPage() {
        this.indexSet.update( - 10, 0, 0, 0);
        this.owner.finish();
        this.owner.setMaxColumn((short) this.maxSeen);
    }

    /**
     * Clears the pool and looks up the row, using the previous currentIndex as a hint. A found
     * page is copied into a leaf of at least 32 slots, so 50 stored cells give 50. A missing row
     * gets an empty 32-slot leaf and keeps its negative insertion point.
     */
    protected boolean openLeaf() {
        boolean opened;
        this.pagePool.clear(-1);
        this.currentIndex = this.indexSet.find(this.currentKey.index, this.currentIndex);
        if (this.currentIndex > -1) {
            this.currentPage = this.indexSet.getChild(this.currentIndex);
            // The stored key replaces keyBuffer, so currentKey now refers to a fresh RecordState.
            this.currentKey = this.currentPage.read(new RecordState(), 15);
            int size = this.currentPage.getCount();
            if (size > 0) {
                this.leafPage = this.pagePool.get(this.pagePool.insertEntry(-1, this.currentKey, Math.max(32, size)));
                this.leafPage.copyFrom(-1, this.currentPage, -1, size, 2);
            } else {
                this.leafPage = this.pagePool.get(this.pagePool.insertEntry(-1, this.currentKey, 32));
            }
        } else {
            this.leafPage = this.pagePool.get(this.pagePool.insertEntry(-1, this.currentKey, 32));
        }
        this.cellIndex = -1;
        if (this.hasFilter) {
            this.lockHolder = new CellRef(this.owner, this.storage, this.leafPage, false);
            if (!this.filter.acceptsBlock(this.lockHolder)) {
                // A block the filter refuses also loses its stored page, and stale stays true so
                // prepareWrite will not write it back.
                if (this.currentIndex > -1) {
                    this.indexSet.remove(this.currentIndex, 1);
                }
                opened = false;
            } else {
                this.stale = false;
                opened = true;
            }
        } else {
            this.stale = false;
            opened = true;
        }
        return opened;
    }

    /**
     * Setting stale first makes repeated calls no-ops until openLeaf succeeds again. A new row is
     * inserted at its decoded position unless lowerBoundOnly holds, the leaf is empty and the key
     * matches the owner.
     */
    void prepareWrite() {
        if (!this.stale) {
            this.stale = true;
            if (this.currentIndex < 0) {
                if (!this.lowerBoundOnly || this.leafPage.getCount() > 0 || !this.currentKey.matches(this.owner)) {
                    this.currentIndex = this.indexSet.insertInto( - this.currentIndex - 1, this.leafPage, 2);
                    this.indexSet.getChild(this.currentIndex).touch(0, 0);
                }
            } else {
                this.currentPage.write(this.currentKey, 13);
                this.copyPage(this.leafPage, this.currentPage);
                this.currentPage.touch(0, 0);
            }
        }
    }

    /**
     * The cell is stored first and removed again if refused. For example, with row status 3, a
     * blank cell with style 3 is dropped; with a negative status, a blank cell is dropped when its
     * style equals its column's style.
     */
    boolean commitState() {
        this.leafPage.putCellWith(this.cellIndex, this.cellValue, 6);
        if (this.hasFilter) {
            Cell cell = new Cell(this.lockHolder, this.cellIndex, this.cellValue, false);
            if (!this.filter.acceptsCell(cell)) {
                this.leafPage.removeRange(this.cellIndex, 1);
                return false;
            }
        // an empty cell that only repeats the row or column style is dropped
        } else if (this.lowerBoundOnly && this.cellValue.isBlank() && (this.cellValue.index < 0 || (this.currentKey.status < 0 ? this.cellValue.index == this.owner.getColumnStyle(this.cellValue.code) : this.currentKey.status == this.cellValue.index))) {
            this.leafPage.removeRange(this.cellIndex, 1);
            return false;
        }
        if (this.cellValue.code > this.maxSeen) {
            this.maxSeen = this.cellValue.code;
        }
        return true;
    }

    /**
     * Filter-only variant: the cell is already in the leaf, and filter is used without a null
     * check, so hasFilter must hold. The lowerBoundOnly rule is not applied here.
     */
    void commitFirst() {
        Cell cell = new Cell(this.lockHolder, this.cellIndex, this.cellValue, false);
        if (this.filter.acceptsCell(cell)) {
            if (this.cellValue.code > this.maxSeen) {
                this.maxSeen = this.cellValue.code;
            }
        } else {
            this.leafPage.removeRange(this.cellIndex, 1);
        }
    }

    /**
     * Removes the slot at cellIndex from the working leaf, such as one that seekKey just inserted.
     */
    void releasePage() {
        this.leafPage.removeRange(this.cellIndex, 1);
    }
}
