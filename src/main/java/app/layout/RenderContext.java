/*
 * Holds the mutable state of one evaluation pass over a workbook model: a stack of packed cell
 * keys with a limit that can be raised, a parallel frame stack recording where each frame began on
 * it, per-sheet sorted key tables for cells reached in a cycle, and several lookup caches. The
 * constructor reads calc settings (date system, iteration count, precision) and options, and
 * allocates the stack, pools and frames up front unless mode is 3, in which case push, pushFrame,
 * getTempPool and emitRoot create them on first use. push throws OverflowException once the stack
 * reaches limit, and backtrack raises the limit and picks the frame to resume. applyMove records
 * the stacked cells into the key tables and ends by throwing LayoutFailure; evaluateAll later
 * re-evaluates or resets those cells. resizeTables snapshots external book and extern-sheet counts
 * so that trimTables, run by clear, can drop entries added during the pass.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

class RenderContext implements ImageAccess {

    CellTracker tracker;
    BatchUpdate batch;
    public final Recorder colorMap;
    /**
     * Two bits per sheet, filled by isCounted: bit 2i says the sheet was checked and bit 2i+1
     * holds the cached answer.
     */
    private BitArray bitFlags;
    final ArrayList pathStack = new ArrayList();
    final ArrayList moveList = new ArrayList();
    final ArrayList bufferStack = new ArrayList();
    /**
     * Created in the constructor in eager mode, or on the first getTempPool call when
     * lazyAllocation is set.
     */
    private RecencyList tempPool;
    /**
     * Created on the first getLargePool call with capacity max(20, options size / 4).
     */
    private RecencyList cachePool;
    /**
     * Per sheet, sized lazily to that sheet's chunk upperBound and indexed by element index;
     * filled by storeState and recordState.
     */
    StateSnapshot[][] slots;
    /**
     * Order value that storeState gives to new or updated snapshots.
     */
    short defaultValue;
    /**
     * Per sheet, cell keys (row in the high 32 bits, column shifted left by 16) kept in ascending
     * order by insertKey; only the first keyIndices[s][0] entries are live.
     */
    private long[][] sortedKeys;
    /**
     * Parallel to sortedKeys: slot 0 holds the live count and slot j+1 holds the chunk element
     * index of sortedKeys[s][j]. Both tables are created together on the first applyMove.
     */
    int[][] keyIndices;
    /**
     * True only while evaluateAll runs its iteration passes.
     */
    boolean suspended = false;
    /**
     * backtrack returns the first frame, counting from the top, whose start position is below this
     * value.
     */
    int depthLimit = 1;
    /**
     * hasTable is set by putTable once an entry is stored; checkTable and popFrame use transTable
     * only when it is true.
     */
    TransTable transTable;
    boolean hasTable = false;
    /**
     * True when some external book other than the root is a workbook link; lets isLastOrForced
     * skip the per-book lookup otherwise.
     */
    private final boolean hasExtra;
    /**
     * Named grids whose keys namePool tracks; a key that namePool.track hands back is removed here
     * (see putNamed).
     */
    private HashMap namedStates;
    private RecencyList namePool;
    /**
     * Results of getWordTable by name, null results included.
     */
    HashMap wordCache;
    /**
     * Packed sheet/element keys, read back with ArrayValue2.getSheetIndex and getElementNumber;
     * capacity starts at twice initialSize.
     */
    long[] stack;
    /**
     * push throws OverflowException when stackSize reaches this; backtrack raises it by
     * initialSize and unwindTo sets it directly.
     */
    int limit;
    /**
     * Set to -1 in lazy mode until the first push allocates the stack.
     */
    int stackSize = 0;
    /**
     * The options size when it is 0 or more, otherwise 200.
     */
    private final int initialSize;
    public final LocaleSettings info;
    /**
     * Frame stack; frameStart[k] is the stackSize at the moment frames[k] was pushed, and frames
     * below frameCount stay dirty until popped.
     */
    private PivotFieldState[] frames;
    private int[] frameStart;
    int frameCount = 0;
    /**
     * Pending StateTokens; clearPending reads every key as a Long packed like the stack keys.
     */
    HashMap pendingMap;
    boolean ready;
    private TempCache tempCache;
    public final Context2 host;
    EvalFlags options;
    /**
     * Position removeValue searches down from; -1 means start at the top of the stack. backtrack
     * resets it.
     */
    private int scanIndex = -1;
    /**
     * Model index of this workbook itself, from getSelfIndex.
     */
    private final int rootIndex;
    /**
     * lookupPiece positions not found in the extern-sheet table, keyed by typeIndex << 32 |
     * searchKey << 16 | index.
     */
    HashMap pieceCache;
    /**
     * One lazily created child context per external book (see getChild).
     */
    private RenderContext[] childStates;
    HashMap extraMap;
    /**
     * One slot per external book plus a final slot for the extern-sheet table count, written by
     * resizeTables and read by trimTables.
     */
    private int[] pageCounts;
    /**
     * Per sheet, the chunk indices that collectRowIds finds. Filled up front when compact and not
     * lazy, otherwise on demand by emitRoot.
     */
    private int[][] rowNames;
    public final CalendarDate epoch;
    public final boolean limited;
    public final boolean hasDate;
    public final boolean unicode;
    public final TextDecoder codec;
    public final boolean altFormat;
    public final int mode;
    /**
     * True when mode is 3; delays allocation of the stack, frames, temp pool and row id lists
     * until first use.
     */
    private final boolean lazyAllocation;
    /**
     * Iteration count from calc settings, or 0 when iteration is off; evaluateAll runs at most
     * this many passes.
     */
    public final int maxRetries;
    public final double dayOffset;
    public final boolean compact;
    public final Workbook2 model;
    public final boolean isNewVersion;
    public final boolean smallRange;
    /**
     * Starts at -1 and becomes -2 after clear (see isDisposed); a value of 0 or more makes
     * applyMove check the target key against the stack from this position.
     */
    int phase = -1;

    public RenderContext(Context2 host, int mode, EvalFlags options) {
        this.host = host;
        this.options = options;
        this.model = host.getSheetModel();
        SectionInfo records = host.getSettings();
        // rootIndex must be set before hasIndexedColumns runs, because that method skips this
        // book.
        this.rootIndex = model.getSelfIndex();
        // Sized to the current book count plus one, so resizeTables only fills it here and does
        // not reallocate.
        pageCounts = new int[tableSize()];
        resizeTables();
        hasExtra = hasIndexedColumns();
        this.smallRange = !host.isLargeGrid();

        this.info = records.getInfo();

        colorMap = records.getColorMap();
        CalcSettings styles = records.calcSettings;

        // Only a code of at least six digits counts; anything else is not a number
        String appVersion = styles.getRecalcId();
        if (!StringUtil.isBlank(appVersion) && appVersion.length() >= 6) {
            int i = 0;
            for (int j = 0; j < appVersion.length(); j++) {
                int digit = appVersion.charAt(j);
                if (digit >= '0'
                        && digit <= '9') {
                    digit = digit - 48;
                    i = i * 10 + digit;
                } else {
                    i = -1;
                    break;
                }
            }
            // Example: "180001" parses to 180001 and sets isNewVersion; any non-digit makes i -1
            // and leaves the flag false.
            isNewVersion = i >= 180000;
        } else {
            isNewVersion = false;
        }

        // The date system picks epoch and dayOffset as a pair; altFormat records which system is
        // in use.
        if (records.isDate1904()) {
            this.altFormat = true;
            this.epoch = FlagValue.date1904Epoch;
            this.dayOffset = 2957004.0D;
        } else {
            this.altFormat = false;
            this.epoch = FlagValue.date1899Epoch;
            this.dayOffset = 2958466.0D;
        }

        hasDate = styles.isPrecisionAsDisplayed();
        // limited is true only when iteration is on with a positive count. compact below follows
        // the iterate flag alone, even when the count is 0.
        if (styles.isIterate()) {
            maxRetries = styles.getIterationCount();
            limited = maxRetries > 0;
        } else {
            this.maxRetries = 0;
            limited = false;
        }

        this.mode = mode;
        this.lazyAllocation = mode == 3;
        this.compact = styles.isIterate();
        int newSize;
        // Without options, only initialSize, codec and unicode are set; the stack, pools and
        // frames stay unallocated.
        if (options != null) {
            newSize = options.size;
            // Example: a size of 200 gives limit 200 and a stack of 400 longs; -1 falls back to
            // 200.
            if (newSize > -1) {
                this.initialSize = newSize;
            } else {
                this.initialSize = 200;
            }

            this.limit = this.initialSize;
            // Lazy mode marks the stack as unallocated with stackSize -1 so that push allocates
            // it.
            if (lazyAllocation) {
                this.stackSize = -1;
            } else {
                this.stack = new long[this.initialSize << 1];
                this.stackSize = 0;
                this.tempPool = new RecencyList(options.getSize());
                this.frames = new PivotFieldState[8];
                this.frameStart = new int[this.frames.length];
                int[] nullArray;
                int i;
                // Walking down from the last sheet, the first sheet with data sizes rowNames.
                // Sheets above it get no slot, and sheets below it without data get an empty
                // array. Example: with five sheets and data only in sheets 1 and 3, rowNames has
                // length 4, with ids in slots 1 and 3 and empty arrays in slots 0 and 2.
                if (this.compact) {
                    nullArray = new int[0];
                    // Find last sheet with data

                    for (i = model.getCount() - 1; i > -1; --i) {
                        if (model.get(i).getData().chunk.count > 0) {
                            if (this.rowNames == null) {
                                this.rowNames = new int[i + 1][];
                            }

                            int[] rows;
                            if ((rows = collectRowIds(i)) == null) {
                                rows = nullArray;
                            }

                            this.rowNames[i] = rows;
                        } else if (this.rowNames != null) {
                            this.rowNames[i] = nullArray;
                        }
                    }

                    // No sheet had data, so an empty outer array gives emitRoot a length to check.
                    if (this.rowNames == null) {
                        this.rowNames = new int[0][];
                    }
                }
            }

            // A codec passed in options takes precedence over the one derived from the codec id.
            TextDecoder decoder = options.codec;
            this.codec = decoder == null
                    ? this.createCodec()
                    : decoder;
            short localeid = info.getCodecId();
            // Chinese, Japanese and Korean locales
            switch (localeid) {
                case 4:
                case 17:
                case 18:
                case 1028:
                case 1041:
                case 1042:
                case 2052:
                case 3076:
                case 4100:
                case 5124:
                case 31748:
                    this.unicode = true;
                    break;
                default:
                    this.unicode = false;
            }
        } else {
            this.initialSize = 200;
            this.codec = this.createCodec();
            this.unicode = false;
        }

    }

    /**
     * Returns true when findValue, searching the token's range from its top-left cell on sheet
     * index, finds nothing; clearPending then drops the token as done.
     */
    private boolean canRemove(StateToken token, int index) {
        Sheet sheet = this.model.get(index);
        SheetData grid = sheet.getData();
        CellRange range = token.range;
        SearchOptions n = new SearchOptions(true, true, false, false);
        return grid.findValue(range, range.firstRow, range.firstColumn, n, false, true)
                == null;
    }

    /**
     * Gathers the chunk indices of items that are placed and whose ConnectionInfo range is
     * non-empty, scanning from upperBound - 1 down to 0. Returns null for an empty chunk or when
     * no item qualifies; callers replace null with an empty array.
     */
    private int[] collectRowIds(int index) {
        Sheet sheet = model.get(index);
        Chunk chunk = sheet.getData().chunk;
        if (chunk.count < 1) {
            return null;
        } else {
            ArrayValue2[] slice = chunk.items;

            IntStack pivotSet = new IntStack();
            for (int j = chunk.upperBound - 1; j > -1; --j) {
                ArrayValue2 e = slice[j];
                if (e != null
                        && e.isPlaced()
                        && !((ConnectionInfo) e).getRange().isEmpty()) {
                    pivotSet.push(j);
                }
            }

            if (pivotSet.size() < 1) {
                return null;
            } else {
                return pivotSet.toArray(false);
            }
        }
    }

    /**
     * Maps the codec id to a charset name for TextDecoder.forName; ids outside the listed cases
     * return null without calling forName.
     */
    private TextDecoder createCodec() {
        String name;
        short localeid = info.getCodecId();
        switch (localeid) {
            case 4:
            case 1028:
            case 2052:
            case 3076:
            case 4100:
            case 5124:
            case 31748:
                name = "GB18030";
                break;
            case 5:
            case 1029:
                name = "windows-1250";
                break;
            case 7:
            case 1031:
            case 1033:
            case 2055:
            case 2057:
            case 3079:
            case 4103:
            case 5127:
                name = "windows-1252";
                break;
            case 14:
            case 21:
            case 36:
            case 1038:
            case 1045:
            case 1060:
            case 2074:
                name = "windows-1250";
                break;
            case 17:
            case 1041:
                name = "Shift-JIS";
                break;
            case 18:
            case 1042:
                name = "KSC5601";
                break;
            // Ids not matched above go through a second switch; an id not found there returns
            // null.
            default:
                switch (localeid) {
                    case 24:
                    case 26:
                    case 27:
                    case 28:
                    case 1048:
                    case 1050:
                    case 1051:
                    case 1052:
                        name = "windows-1250";
                        break;
                    case 25:
                    case 1049:
                        name = "windows-1251";
                        break;
                    default:
                        return null;
                }
        }
        return TextDecoder.forName(name);
    }

    /**
     * Scans external books from last to first and stops at the first workbook link that is not the
     * root index.
     */
    private boolean hasIndexedColumns() {
        SheetOwner columns = model.getExternalBooks();

        for (int i = columns.getCount() - 1; i > -1; i--) {
            if (i != rootIndex
                    && columns.get(i).isWorkbookLink()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inserts the cell key into the sorted table for sheet index and keeps keyIndices in step; a
     * key already present leaves both unchanged. The tables must already exist, which applyMove
     * ensures.
     */
    private void insertKey(ArrayValue2 data, int index) {
        long key = ((long) data.row << 32)
                | (data.column << 16);

        long[] keyList = sortedKeys[index];
        // First key for this sheet: capacity is max(16, stackSize + 1), and indices gets one extra
        // slot for the count.
        if (keyList == null) {
            int capacity = Math.max(
                    16,
                    this.stackSize + 1);
            keyList = new long[capacity];
            keyList[0] = key;
            sortedKeys[index] = keyList;

            int[] indices = new int[capacity + 1];
            indices[0] = 1;
            indices[1] = data.index;
            keyIndices[index] = indices;
        } else {
            // Binary-search-based implementation
            int[] indices = keyIndices[index];
            int size = indices[0];
            int startIndex = 0;
            int pos = size + startIndex;

            // Only the live prefix [0, size) is searched, and a negative result encodes the
            // insertion point p as -p - 1. Example: searching 25 in [10, 20, 30] gives -3, so
            // insertIndex is 2.
            int dupIndex = Arrays.binarySearch(keyList, startIndex, pos, key);
            if (dupIndex > -1) {
                return;
            }

            int insertIndex = -dupIndex - 1;
            // Full table: grow by doubling, capped at 32 extra slots. Example: size 16 grows to
            // min(32, 48) = 32, and size 64 grows to min(128, 96) = 96. Entries before and after
            // the insertion point are copied around a one-slot gap.
            if (size == keyList.length) {
                int len = Math.min(
                        size << 1,
                        size + 32);

                long[] newKeys = new long[len];
                int[] newIndices = new int[len + 1];
                if (insertIndex > 0) {
                    System.arraycopy(
                            keyList, 0,
                            newKeys, 0,
                            insertIndex);

                    System.arraycopy(
                            indices, 1,
                            newIndices, 1,
                            insertIndex);
                }

                // The indices copies are offset by one because slot 0 holds the count.
                if (insertIndex < size) {
                    System.arraycopy(
                            keyList, insertIndex,
                            newKeys, insertIndex + 1,
                            size - insertIndex);

                    System.arraycopy(
                            indices, insertIndex + 1,
                            newIndices, insertIndex + 2,
                            size - insertIndex);
                }

                newIndices[0] = size + 1;
                newIndices[insertIndex + 1] = data.index;

                newKeys[insertIndex] = key;
                sortedKeys[index] = newKeys;
                keyIndices[index] = newIndices;
            } else {
                // Room left: shift the tail right by one in place, then fill the gap and raise the
                // count.
                if (insertIndex < size) {
                    System.arraycopy(
                            keyList, insertIndex,
                            keyList, insertIndex + 1,
                            size - insertIndex);

                    System.arraycopy(
                            indices, insertIndex + 1,
                            indices, insertIndex + 2,
                            size - insertIndex);
                }

                keyList[insertIndex] = key;
                indices[insertIndex + 1] = data.index;
                ++indices[0];
            }
        }
    }

    /**
     * Only clear sets phase below -1.
     */
    boolean isDisposed() {
        return this.phase < -1;
    }

    /**
     * True for the workbook itself, or for a workbook-link external book when any such link
     * exists.
     */
    boolean isLastOrForced(int index) {
        return index == this.rootIndex
                || this.hasExtra && this.model.getExternalBooks().get(index).isWorkbookLink();
    }

    /**
     * Position for sheet index in the own workbook, with first and last both equal to index.
     */
    TreeNode2 pieceAt(int index) {
        return this.lookupPiece(this.rootIndex, index, index);
    }

    /**
     * Pops every key above top and resets each referenced cell's state to 0, then sets limit;
     * entries at or below top keep their state.
     */
    void unwindTo(int top, int limit) {
        // Revert states

        Sheet sheet;
        while (this.stackSize > top) {
            long key = this.stack[--this.stackSize];
            sheet = this.model.get(
                    ArrayValue2.getSheetIndex(key));

            ArrayValue2 value = sheet.getData().chunk.get(
                    ArrayValue2.getElementNumber(key));
            value.setState((byte) 0);
        }

        this.limit = limit;
    }

    /**
     * The hasTable check comes first, so transTable is not touched before putTable has stored an
     * entry.
     */
    boolean checkTable(int offset, ArrayValue2 data, boolean merge) {
        return this.hasTable
                && this.transTable.matchesAt(offset, data, merge, this);
    }

    public int maxValue() {
        return smallRange ? 65535 : 1048575;
    }

    /**
     * Creates or updates the snapshot for value in sheetNo with order defaultValue. The sheet's
     * slot array is sized to the chunk's upperBound on first use, so value.index must be below
     * that bound.
     */
    void storeState(int sheetNo, ArrayValue2 value) {
        if (this.slots[sheetNo] == null) {
            this.slots[sheetNo] = new StateSnapshot[
                    this.model.get(sheetNo).getData().chunk.upperBound
                    ];
        }

        if (this.slots[sheetNo][value.index] == null) {
            this.slots[sheetNo][value.index] = new StateSnapshot(
                    value,
                    this.defaultValue);
        } else {
            this.slots[sheetNo][value.index].order = this.defaultValue;
        }
    }

    /**
     * Undoes growth since the last resizeTables. External books past the recorded count are
     * removed from the end, sheet-name arrays of kind-0 books are cut to their recorded length,
     * and extern-sheet entries past the recorded count are removed.
     */
    void trimTables() {
        int size = pageCounts.length - 1;
        if (size < model.getExternalBooks().getCount()) {
            for (int i = model.getExternalBooks().getCount() - 1; i >= size; i--) {
                model.getExternalBooks().removeAt(i);
            }
        }

        // After the loop, i equals the current book count and selects the pageCounts slot read
        // below.
        int i = 0;
        ExternalLink2 column;
        for (Iterator iterator = model.getExternalBooks().iterator(); iterator.hasNext(); ++i) {
            column = (ExternalLink2) iterator.next();
            if (column.getKind() == 0) {
                int count = pageCounts[i];
                if (column.getSheetNames() != null
                        && count < column.getSheetNames().length) {
                    String[] names = new String[count];
                    System.arraycopy(
                            column.getSheetNames(), 0,
                            names, 0,
                            count);
                    column.setSheetNames(names);
                }
            }
        }

        int itemCount = pageCounts[i];
        if (itemCount < model.getExternSheetTable().getCount()) {
            for (size = model.getExternSheetTable().getCount() - 1; size >= itemCount; size--) {
                model.getExternSheetTable().removeAt(size);
            }
        }

    }

    /**
     * The extern-sheet position of sheets first to last of link book (TreeNode2: index the link,
     * row the first sheet, column the last), as an external reference is re-pointed with.
     */
    TreeNode2 makePosition(int book, int first, int last) {
        return new TreeNode2(book, first, last);
    }

    /**
     * A hit is touched in namePool so it counts as recently used; null means there is no map yet
     * or no entry.
     */
    Grid getNamed(String key) {
        if (namedStates == null) {
            return null;
        }

        Object val = namedStates.get(key);
        if (val == null) {
            return null;
        }

        namePool.touch(val);
        return (Grid) val;
    }

    RecencyList getTempPool() {
        if (this.lazyAllocation
                && this.tempPool == null) {
            this.tempPool = new RecencyList(options.getSize());
        }

        return this.tempPool;
    }

    /**
     * Example: an options size of 200 gives capacity 50, and a size of 40 gives 20.
     */
    RecencyList getLargePool() {
        if (this.cachePool == null) {
            this.cachePool = new RecencyList(Math.max(
                    20,
                    options.getSize() >> 2));
        }

        return this.cachePool;
    }

    /**
     * Raises limit by initialSize, grows the stack when needed, and resets scanIndex. It then
     * walks frames from the top, clearing dirty on each whose start is at or above depthLimit, and
     * returns the index of the first one starting below depthLimit, or -1. frameCount is not
     * changed.
     */
    int backtrack() {
        this.limit += this.initialSize;

        // Example with initialSize 200: the stack starts at 400, so the first backtrack lifts
        // limit to 400 without copying, and the second lifts it to 600 and copies into 600 longs.
        if (this.limit > this.stack.length) {
            long[] newStack = new long[this.stack.length + this.initialSize];
            System.arraycopy(
                    this.stack, 0,
                    newStack, 0,
                    this.stackSize);

            this.stack = newStack;
        }

        this.scanIndex = -1;
        int frameIndex = this.frameCount;
        while (frameIndex > 0) {
            --frameIndex;
            while (frameIndex > -1) {
                if (this.frameStart[frameIndex] < this.depthLimit) {
                    return frameIndex;
                }

                this.frames[frameIndex].setDirty(false);
                --frameIndex;
            }
        }

        return -1;
    }

    /**
     * Looks in wordCache, then in the locale info's cache, and last calls info.lookup. Only lookup
     * results are stored in wordCache, including null.
     */
    TokenPart getWordTable(String name) {
        TokenPart wordTable;

        wordTable = this.wordCache != null
                ? (TokenPart) this.wordCache.get(name)
                : null;

        if (wordTable != null) {
            return wordTable;
        }

        if (info.getCache() != null) {
            wordTable = (TokenPart) info.getCache().get(name);
            if (wordTable != null) {
                return wordTable;
            }
        }

        wordTable = this.info.lookup(name, false);
        if (this.wordCache == null) {
            this.wordCache = new HashMap();
        }
        this.wordCache.put(name, wordTable);

        return wordTable;
    }

    void resetLimit() {
        this.limit = this.initialSize;
    }

    /**
     * Before removing the top key, drops every frame whose start is at or above stackSize and
     * clears its dirty flag. The loop overshoots by one, and the increment restores frameCount.
     * Example: frameStart [0, 3, 5], frameCount 3 and stackSize 5 drop only frame 2, leaving
     * frameCount 2 before stackSize becomes 4.
     */
    void popFrame() {
        if (this.frameCount > 0
                && this.frameStart[this.frameCount - 1] >= this.stackSize) {
            this.frames[--this.frameCount].setDirty(false);

            for (--this.frameCount; this.frameCount > -1 && this.frameStart[this.frameCount] >= this.stackSize; --this.frameCount) {
                this.frames[this.frameCount].setDirty(false);
            }

            ++this.frameCount;
        }

        // The top key is discarded unread. transTable.release is then called when a table is in
        // use, and the '|' that push appended is trimmed from an enabled log buffer.
        --this.stackSize;
        if (this.hasTable
                && this.transTable != null) {
            this.transTable.release(this);
        }

        // Trim buffer tag (for logging)

        if (options.log.isEnabled()
                && options.log.buffer.length() > 0) {
            options.log.buffer.setLength(
                    options.log.buffer.length() - 1);
        }
    }

    /**
     * Each push appends one '|' to an enabled log buffer, matched by the trim in popValue and
     * popFrame.
     */
    void push(long item) {
        if (options.log.isEnabled()) {
            options.log.buffer.append('|');
        }

        // The first push in lazy mode allocates twice initialSize and stores the item at 0.
        if (this.lazyAllocation
                && this.stackSize < 0) {
            this.stack = new long[this.initialSize << 1];
            this.stack[0] = item;
            this.stackSize = 1;
        } else {
            this.stack[this.stackSize++] = item;
            // The item is stored before the check, so on OverflowException stackSize equals limit
            // and the entry stays. The lazy first push does not check.
            if (this.stackSize == this.limit) {
                throw new OverflowException();
            }
        }
    }

    /**
     * Drops frames the same way as popFrame, without the table release, and returns the key just
     * removed.
     */
    long popValue() {
        if (this.frameCount > 0
                && this.frameStart[this.frameCount - 1] >= this.stackSize) {
            this.frames[--this.frameCount].setDirty(false);

            for (--this.frameCount; this.frameCount > -1 && this.frameStart[this.frameCount] >= this.stackSize; --this.frameCount) {
                this.frames[this.frameCount].setDirty(false);
            }

            ++this.frameCount;
        }

        --this.stackSize;

        // Trim buffer tag (for logging)

        if (options.log.isEnabled()
                && options.log.buffer.length() > 0) {
            options.log.buffer.setLength(
                    options.log.buffer.length() - 1);
        }

        return this.stack[this.stackSize];
    }

    /**
     * Reallocates only when the book count has changed. Books of kind 0 record their sheet-name
     * count, other kinds leave their slot unchanged, and the final slot gets the extern-sheet
     * table count.
     */
    void resizeTables() {
        if (this.pageCounts.length != tableSize()) {
            this.pageCounts = new int[tableSize()];
        }

        int i = 0;
        ExternalLink2 column;
        for (Iterator iterator = model.getExternalBooks().iterator(); iterator.hasNext(); ++i) {
            column = (ExternalLink2) iterator.next();
            if (column.getKind() == 0) {
                this.pageCounts[i] = column.getSheetNames() == null
                        ? 0
                        : column.getSheetNames().length;
            }
        }

        this.pageCounts[i] = model.getExternSheetTable().getCount();
    }

    /**
     * Pops the top frame without checking its start; frameCount must be above 0.
     */
    PivotFieldState popFrameObject() {
        PivotFieldState frame = this.frames[--this.frameCount];
        frame.setDirty(false);

        return frame;
    }

    /**
     * Stores val under key; the first store creates the entries map if needed and sets hasTable.
     * transTable must already exist.
     */
    void putTable(long key, Operand val) {
        if (this.hasTable) {
            this.transTable.entries.put(key, val);
        } else {
            if (this.transTable.entries == null) {
                this.transTable.entries = new HashMap<>();
            }

            this.transTable.entries.put(key, val);
            this.hasTable = true;
        }

    }

    public int maxLength() {
        return smallRange ? 255 : 16383;
    }

    /**
     * Finds the first external book of kind 5 and returns its extern-sheet entry for (65534,
     * 65534), or a new TreeNode2 with those values that is not added to the table. Returns null
     * when no such book exists.
     */
    TreeNode2 findRootPiece() {
        SheetOwner columns = this.model.getExternalBooks();
        int count = columns.getCount();

        int j;
        ExternalLink2 column;
        for (j = 0; j < count; ++j) {
            column = columns.get(j);
            if (column.getKind() == 5) {
                ExternSheetTable items = model.getExternSheetTable();
                int ref = items.findRef(j, 65534, 65534, false);
                if (ref > -1) {
                    return items.getEntry(ref);
                }

                return new TreeNode2(
                        0xffff & j,
                        65534,
                        65534);
            }
        }

        return null;
    }

    /**
     * Works like storeState, except that an existing slot is refreshed with restoreFrom instead of
     * getting a new order.
     */
    void recordState(int sheetNo, ArrayValue2 data) {
        if (this.slots[sheetNo] == null) {
            this.slots[sheetNo] = new StateSnapshot[
                    this.model.get(sheetNo).getData().chunk.upperBound
                    ];
        }

        if (this.slots[sheetNo][data.index] == null) {
            this.slots[sheetNo][data.index] = new StateSnapshot(data);
        } else {
            this.slots[sheetNo][data.index].restoreFrom(data);
        }
    }

    /**
     * Records targetData and every key on the stack into the per-sheet sorted tables and marks the
     * stack from borderIndex up with state 2. It ends by throwing LayoutFailure for sheetNo and
     * targetData, so it never returns normally.
     */
    void applyMove(ArrayValue2 targetData, int sheetNo, EvalContext frame) {
        // With phase set, only the shorter side of the stack is scanned. When phase * 2 >=
        // stackSize, positions from phase up are searched and a missing key throws; otherwise
        // positions below phase are searched and a found key throws. Example: phase 3 and
        // stackSize 5 scan positions 3 and 4.
        if (this.phase > -1) {
            long currentKey = ArrayValue2.getLongValue(sheetNo, targetData.index);
            int i;
            if (this.phase << 1 >= this.stackSize) {
                boolean missing;

                missing = true;
                i = this.phase;
                while (true) {
                    if (i >= this.stackSize) {
                        break;
                    }

                    if (this.stack[i] == currentKey) {
                        missing = false;
                        break;
                    }

                    ++i;
                }

                if (missing) {
                    throw new InvalidFormatException(
                            1,
                            currentKey);
                }
            } else {
                i = this.phase - 1;

                for (; i > -1; --i) {
                    if (this.stack[i] == currentKey) {
                        throw new InvalidFormatException(
                                1,
                                currentKey);
                    }
                }
            }
        }

        // First call: both table arrays are sized to the sheet count, and the target seeds its
        // sheet's table directly, as insertKey would for an empty sheet.
        if (this.keyIndices == null) {
            this.keyIndices = new int[(this.sortedKeys = new long[this.model.getCount()][])
                    .length][];
            int capacity = Math.max(
                    16,
                    this.stackSize + 1);
            long[] keys = new long[capacity];

            keys[0] = ((long) targetData.row << 32)
                    | (targetData.column << 16);
            this.sortedKeys[sheetNo] = keys;
            int[] indices = new int[capacity + 1];
            indices[0] = 1;
            indices[1] = targetData.index;
            this.keyIndices[sheetNo] = indices;
        } else {
            this.insertKey(targetData, sheetNo);
        }

        int borderIndex = this.stackSize;
        int pos;
        // When the frame is not fresh and a filter exists, the filter sees the stack from the
        // target's position up through MoveIterator. Acceptance keeps borderIndex at stackSize, so
        // no cell is marked, and rejection moves it to the target's position. A target not on the
        // stack leaves pos at stackSize, which gives stackSize either way.
        if (!frame.isFresh
                && this.options.filter != null) {
            long targetKey = ArrayValue2.getLongValue(sheetNo, targetData.index);

            // Find the position of the target on the stack
            for (pos = 0; pos < this.stackSize && this.stack[pos] != targetKey; ++pos) {
            }

            borderIndex = pos < this.stackSize && this.options.filter.
                    accept(
                            new ListIteratorAdapter(
                                    new MoveIterator(frame, pos)))
                    ? this.stackSize
                    : pos;
        }

        // Every stack cell goes into the sorted tables. Cells at or above borderIndex get state 2,
        // and those of type 0 also get type 6 with value 2.
        for (pos = 0; pos < this.stackSize; ++pos) {
            long key = this.stack[pos];
            int sheetIndex = ArrayValue2.getSheetIndex(key);

            Sheet sheet = this.model.get(sheetIndex);
            ArrayValue2 cell = sheet.getData().chunk.get(
                    ArrayValue2.getElementNumber(key));

            this.insertKey(cell, sheetIndex);
            if (pos >= borderIndex) {
                cell.setState((byte) 2);
                if (cell.type == 0) {
                    cell.type = 6;
                    cell.value = 2;
                }
            }
        }

        throw new LayoutFailure(
                sheetNo,
                targetData);
    }

    /**
     * Keys are copied first because the second pass removes entries while walking them. All tokens
     * on sheets other than skipIndex are marked stale, so each such token that is not done is
     * checked by canRemove and either dropped as done or unmarked. Tokens on skipIndex are removed
     * outright, and the temp cache is emptied in every case.
     */
    void clearPending(int skipIndex) {
        int j;
        long key;
        if (this.pendingMap != null
                && this.pendingMap.size() > 0) {
            int count = this.pendingMap.size();
            long[] linked = new long[count];
            j = 0;
            Long boxedKey;
            // The loop update stores each key into linked after the body has marked its token.
            for (Iterator iterator = this.pendingMap.keySet().iterator();
                 iterator.hasNext(); linked[j++] = key) {
                boxedKey = (Long) iterator.next();
                key = boxedKey;
                if (ArrayValue2.getSheetIndex(key) != skipIndex) {
                    ((StateToken) this.pendingMap.get(key)).stale = true;
                }
            }

            for (j = 0; j < count; ++j) {
                key = linked[j];
                int index = ArrayValue2.getSheetIndex(key);
                if (index == skipIndex) {
                    this.pendingMap.remove(key);
                } else {
                    StateToken token = (StateToken) this.pendingMap.get(key);
                    if (token.done) {
                        this.pendingMap.remove(key);
                    } else if (token.stale) {
                        if (this.canRemove(token, index)) {
                            token.done = true;
                            this.pendingMap.remove(key);
                        } else {
                            token.stale = false;
                        }
                    }
                }
            }
        }

        if (tempCache != null) {
            tempCache.clear();
        }
    }

    /**
     * Stores the current stack depth under key when a transTable exists.
     */
    void recordAt(long key) {
        if (this.transTable != null) {
            this.transTable.record(key, this.stackSize);
        }
    }

    /**
     * One more than the external book count; the extra slot holds the extern-sheet count in
     * pageCounts.
     */
    int tableSize() {
        return model.getExternalBooks().getCount() + 1;
    }

    /**
     * When no render item matches, falls back to a cached TreeNode2 built from the arguments;
     * such positions are not added to the render items.
     */
    TreeNode2 lookupPiece(int typeIndex, int index, int searchKey) {
        ExternSheetTable items = this.model.getExternSheetTable();
        int i = items.findRef(typeIndex, index, searchKey, false);
        if (i > -1) {
            return items.getEntry(i);
        } else {
            // Example: typeIndex 2, searchKey 5 and index 7 pack to 2 << 32 | 5 << 16 | 7.
            long key = (long) typeIndex << 32
                    | (long) searchKey << 16
                    | index;

            if (this.pieceCache != null) {
                Object cached = this.pieceCache.get(key);
                if (cached != null) {
                    return (TreeNode2) cached;
                }
            } else {
                // On the first miss, the map is created and seeded with findRootPiece under the
                // key this method builds for (book, 65534, 65534), since 65534 << 16 | 65534
                // equals 0xfffefffe.
                this.pieceCache = new HashMap();
                TreeNode2 rootPiece = this.findRootPiece();
                if (rootPiece != null) {
                    long rootKey = (long) (rootPiece.index & 0xffff) << 32
                            | 0xfffefffeL;

                    this.pieceCache.put(rootKey, rootPiece);
                }
            }

            // Each value is masked to 16 bits before the position is built and cached.
            TreeNode2 piece =
                    new TreeNode2(
                            typeIndex & 0xffff,
                            index & 0xffff,
                            searchKey & 0xffff);
            this.pieceCache.put(key, piece);

            return piece;
        }
    }

    /**
     * Records stackSize as the frame's start and marks the frame dirty; the pop methods clear the
     * flag once stackSize falls to that start. Full arrays double, for example from 8 to 16, and
     * lazy mode allocates 8 slots on the first push.
     */
    void pushFrame(PivotFieldState v) {
        if (this.lazyAllocation
                && this.frames == null) {
            this.frames = new PivotFieldState[8];
            this.frameStart = new int[this.frames.length];
        } else if (this.frameCount == this.frames.length) {
            int l = this.frames.length << 1;
            PivotFieldState[] np = new PivotFieldState[l];
            System.arraycopy(
                    this.frames, 0,
                    np, 0,
                    this.frames.length);

            this.frames = np;

            int[] ns = new int[l];
            System.arraycopy(
                    this.frameStart, 0,
                    ns, 0,
                    this.frameStart.length);

            this.frameStart = ns;
        }

        v.setDirty(true);
        this.frames[this.frameCount] = v;
        this.frameStart[this.frameCount] = this.stackSize;
        ++this.frameCount;
    }

    void removePending(Object name) {
        if (this.pendingMap != null) {
            this.pendingMap.remove(name);
        }
    }

    /**
     * Returns the value at row index in column range of a table box, reading through a per-box
     * cache of one fragment per column. Returns null for the last row of an unbounded box and for
     * rows above the data start, which skips one row when the box has header rows.
     */
    public Operand getResult(EvalContext frame, ByteUtils box, int index,
                             int range, TreeNode2 expr) {
        if (index == box.getLastRow() && box.isUnbounded()) {
            return null;
        } else {
            int startIndex;
            if (box.getHeaderRowCount() > 0) {
                startIndex = box.getFirstRow() + 1;
            } else {
                startIndex = box.getFirstRow();
            }

            if (index < startIndex) {
                return null;
            } else {
                // The cache is keyed by box id, and each entry has lastColumn - firstColumn + 1
                // slots, so range must lie within the box columns. The nested branches create the
                // TempCache, its map and the box entry as each one is found missing.
                Grid[] cursors;
                if (this.tempCache != null) {
                    if (this.tempCache.map != null) {
                        cursors = (Grid[]) this.tempCache.map.get(box.getId());
                        if (cursors != null) {
                            if (cursors[range - box.getFirstColumn()] != null) {
                                return cursors[range - box.getFirstColumn()].valueAt(index - startIndex, 0);
                            }
                        } else {
                            cursors = new Grid[box.getLastColumn() - box.getFirstColumn() + 1];
                            this.tempCache.map.put(box.getId(), cursors);
                        }
                    } else {
                        this.tempCache.map = new HashMap();
                        cursors = new Grid[box.getLastColumn() - box.getFirstColumn() + 1];
                        this.tempCache.map.put(box.getId(), cursors);
                    }
                } else {
                    this.tempCache = new TempCache();
                    this.tempCache.map = new HashMap();
                    cursors = new Grid[box.getLastColumn() - box.getFirstColumn() + 1];
                    this.tempCache.map.put(box.getId(), cursors);
                }

                // Retrieve data for the text block container

                int endIndex;
                // The fragment ends before a shown totals row. Example: box rows 10 to 20 with a
                // header and totals and firstColumn 2 fetch rows 11 to 19, put column 3 in slot 1,
                // and read row 15 at offset 4.
                if (box.isTotalsRowShown()) {
                    endIndex = box.getLastRow() - 1;
                } else {
                    endIndex = box.getLastRow();
                }

                // The fragment covers one column from startIndex to endIndex in the root workbook,
                // with expr.row masked to 16 bits and passed along.
                Grid release = FragmentFactory.acquire(
                        frame,
                        rootIndex,
                        0xffff & expr.row,
                        CellRange.of(startIndex, range, endIndex, range),
                        Reference.newExternalArea(
                                expr,
                                startIndex,
                                range,
                                endIndex,
                                range),
                        true);
                cursors[range - box.getFirstColumn()] = release;

                return release.valueAt(index - startIndex, 0);
            }
        }
    }

    /**
     * Unlike addPending, this requires pendingMap to exist already.
     */
    void putPending(Object name, StateToken token) {
        this.pendingMap.put(name, token);
    }

    /**
     * trimTables runs first so the model returns to the sizes recorded by resizeTables; phase -2
     * then makes isDisposed true. Pools and the transposition table are dropped, while the maps
     * are only emptied.
     */
    // (ImageAccess declares dispose, not clear: EvalContext calls this as clear)
    public void clear() {
        this.trimTables();
        this.phase = -2;
        if (this.tempPool != null) {
            this.tempPool.clear();
            this.tempPool = null;
        }

        if (this.cachePool != null) {
            this.cachePool.clear();
            this.cachePool = null;
        }

        if (this.transTable != null) {
            this.transTable.clear();
            this.transTable = null;
        }

        if (this.wordCache != null) {
            this.wordCache.clear();
        }

        if (this.pendingMap != null) {
            this.pendingMap.clear();
        }

        if (this.pieceCache != null) {
            this.pieceCache.clear();
        }

        if (this.namedStates != null) {
            this.namedStates.clear();
            // namePool is created together with namedStates in putNamed, so it is non-null here.
            this.namePool.reset();
        }

        if (this.tempCache != null) {
            this.tempCache.clear();
        }

        if (this.extraMap != null) {
            this.extraMap.clear();
        }

        this.pathStack.clear();
        this.moveList.clear();
        this.bufferStack.clear();
    }

    /**
     * Without iteration, every recorded cell is reset to state 0, and a type 0 cell gets type 6
     * with value 2. With iteration, up to maxRetries passes re-evaluate recorded cells not in
     * state 2, sheet by sheet in key order, and then all states are reset to 0. Does nothing
     * before applyMove has created the tables.
     */
    void evaluateAll(EvalContext frame) {
        if (this.keyIndices != null) {
            int j;
            Sheet sheet;
            ArrayValue2 slice[];
            ArrayValue2 value;
            if (!this.limited) {
                for (int sheetIndex = 0; sheetIndex < this.keyIndices.length; ++sheetIndex) {
                    int[] indices = this.keyIndices[sheetIndex];
                    if (indices != null) {
                        sheet = this.model.get(sheetIndex);
                        slice = sheet.getData().chunk.items;
                        for (j = indices[0]; j > 0; --j) {
                            value = slice[indices[j]];

                            value.setState((byte) 0);
                            if (value.type == 0) {
                                value.type = 6;
                                value.value = 2;
                            }
                        }
                    }
                }

                return;
            }

            // suspended is true only for the duration of the passes.
            this.suspended = true;
            ValueComparator matcher = new ToleranceComparator(host.getSettings().calcSettings.getMaxChange());

            // Each pass starts converged. Once matcher.matches returns true for a cell's old and
            // new type and value, converged becomes false and the rest of the pass evaluates
            // without comparing. A pass that ends still converged stops the loop, so with
            // maxRetries 100, a second pass whose comparisons all return false ends after two
            // passes.
            for (int pass = this.maxRetries; pass > 0; --pass) {
                boolean converged = true;

                for (int i = 0; i < this.keyIndices.length; ++i) {
                    int[] indices = this.keyIndices[i];
                    if (indices != null) {
                        sheet = this.model.get(i);
                        slice = sheet.getData().chunk.items;
                        // selectSheet runs before the cells of sheet i are evaluated, and
                        // frame.dirty is set before each cell.
                        frame.selectSheet(i);
                        int count = indices[0];

                        for (j = 1; j <= count; ++j) {
                            frame.dirty = true;
                            value = slice[indices[j]];
                            if (value.getState() != 2) {
                                if (converged) {
                                    int type = value.type;
                                    Object data = value.value;

                                    value.evaluate(frame);

                                    if (matcher.matches(
                                            type, data,
                                            value.type, value.value)) {
                                        converged = false;
                                    }
                                } else {
                                    value.evaluate(frame);
                                }
                            }
                        }
                    }
                }

                if (converged) {
                    break;
                }
            }

            this.suspended = false;

            for (int i = 0; i < this.keyIndices.length; ++i) {
                int[] indices = this.keyIndices[i];
                if (indices != null) {
                    sheet = this.model.get(i);
                    slice = sheet.getData().chunk.items;

                    for (int j2 = indices[0]; j2 > 0; --j2) {
                        value = slice[indices[j2]];
                        value.setState((byte) 0);
                    }
                }
            }
        }

    }

    /**
     * Snaps the block origin (offset, sourceIndex) to the top-left of the first placed range on
     * sheet index that contains it. Then registers a block listener for the current cell with the
     * final coordinates.
     */
    void emitRoot(EvalContext frame, int index, int offset, int sourceIndex) {
        int[] rowIds = null;
        int value;
        // Lazy mode sizes rowNames by the last sheet with data on first use and fills each slot on
        // demand. It caches an empty array when collectRowIds finds nothing, so each sheet is
        // scanned once.
        if (this.lazyAllocation) {
            if (this.rowNames == null) {
                for (value = this.model.getCount() - 1; value > -1; --value) {
                    if (this.model.get(value).getData().chunk.count > 0) {
                        this.rowNames = new int[value + 1][];
                        break;
                    }
                }

                if (this.rowNames == null) {
                    this.rowNames = new int[0][];
                }
            }

            if (index < this.rowNames.length) {
                rowIds = this.rowNames[index];
                if (rowIds == null) {
                    int[] collectedIds = this.collectRowIds(index);
                    rowIds = collectedIds == null ? new int[0] : collectedIds;
                    this.rowNames[index] = rowIds;
                }
            }
        } else if (index < this.rowNames.length) {
            rowIds = this.rowNames[index];
        }

        if (rowIds != null
                && rowIds.length > 0) {
            Sheet sheet = this.model.get(index);
            ArrayValue2[] chunk = sheet.getData().chunk.items;

            for (int i = 0; i < rowIds.length; ++i) {
                CellRange bounds = ((ConnectionInfo) chunk[rowIds[i]]).getRange();
                if (bounds.contains(offset, sourceIndex)) {
                    offset = bounds.firstRow;
                    sourceIndex = bounds.firstColumn;
                    break;
                }
            }
        }

        ArrayValue2 current = (ArrayValue2) frame.current;
        // A current cell that is marked but not placed is relocated to the row and column read
        // from its bytes after skipping the first byte; the listener then uses the relocated
        // cell's index.
        if (current.isMarked()
                && !current.isPlaced()) {
            CodeCursor cursor = frame.getCursor();
            cursor.load(current.bytes, 0, -1);
            cursor.skip(1);
            current = current.relocate(frame.sheet, cursor.readRow(), cursor.readColumn());
        }

        frame.sheet.getCells().getUpdater().addBlockListener(
                current.index,
                index,
                offset,
                sourceIndex);
    }

    /**
     * Marks cells from the top of the stack downward and stops at the first locked cell, which
     * stays unmarked, so only entries above it are affected.
     */
    void markRemaining() {
        for (int i = this.stackSize - 1; i > -1; --i) {
            long key = this.stack[i];
            int sheetIndex = ArrayValue2.getSheetIndex(key);

            ArrayValue2 cell = this.model.get(sheetIndex).getData().chunk.get(
                    ArrayValue2.getElementNumber(key));

            if (cell.isLocked()) {
                break;
            }

            cell.setMark(true);
        }

    }

    FormattedValue makeNode(String tag, int index, Object arg) {
        return this.getWordTable(tag).evaluate(
                this.info.getLocale(),
                index,
                arg);
    }

    void addPending(Object name, StateToken token) {
        if (this.pendingMap == null) {
            this.pendingMap = new HashMap();
        }

        this.pendingMap.put(name, token);
    }

    /**
     * The first call creates the map with capacity 60 and a RecencyList of 50, then stores the
     * pair. Later calls track the key first, and a key returned by track is removed from
     * namedStates before the new pair is stored.
     */
    void putNamed(String key, Grid value) {
        if (this.namedStates == null) {
            this.namedStates = new HashMap(60);
            this.namePool = new RecencyList(50);
            this.namedStates.put(key, value);
            this.namePool.track(key);
        } else {
            Object removed = this.namePool.track(key);
            if (removed != null) {
                this.namedStates.remove(removed);
            }

            this.namedStates.put(key, value);
        }
    }

    /**
     * Skips recency tracking; namedStates must already exist, so putNamed must have run at least
     * once.
     */
    void putNamedFast(String key, Grid value) {
        this.namedStates.put(key, value);
    }

    /**
     * Caches per sheet whether its counter reports counted: bit 2i marks the sheet checked, and
     * bit 2i+1 holds the answer, for example bits 6 and 7 for index 3. The first call allocates
     * bits for every sheet and computes the answer without reading the cache.
     */
    boolean isCounted(int index) {
        if (this.bitFlags == null) {
            this.bitFlags = BitArray.create(this.model.getCount() << 1);
        } else {
            int bit = index << 1;
            if (this.bitFlags.get(bit)) {
                return this.bitFlags.get(bit + 1);
            }
        }

        int bit = index << 1;
        this.bitFlags.set(bit, true);
        Sheet sheet = this.model.get(index);
        if (sheet.hasCounter()
                && sheet.getCounter().isCounted()) {
            this.bitFlags.set(bit + 1, true);
            return true;
        } else {
            return false;
        }
    }

    StateToken getPending(Object name) {
        return this.pendingMap == null
                ? null
                : (StateToken) this.pendingMap.get(name);
    }

    /**
     * Searches down from the scan position for key, keeps it, and closes the gap between it and
     * where the search started; the key must be on the stack below that start. Example: stackSize
     * 6, scanIndex -1 and the key at 3 drop entries 4 and 5, leaving stackSize 4. A next call for
     * a key at 1 then removes entry 2 and shifts entry 3 down, leaving stackSize 3.
     */
    void removeValue(long key) {
        if (this.scanIndex < 0) {
            this.scanIndex = this.stackSize;
        }

        int i = this.scanIndex--;

        while (this.stack[this.scanIndex] != key) {
            --this.scanIndex;
        }

        System.arraycopy(
                this.stack, i,
                this.stack, this.scanIndex + 1,
                this.stackSize - (i - this.scanIndex - 1) - this.scanIndex - 1);

        this.stackSize -= i - this.scanIndex - 1;
    }

    /**
     * Creates the child for book i once, in mode 3 with fresh EvalFlags whose enabled flag is
     * false; host is used only on that first call.
     */
    RenderContext getChild(int i, Context2 host) {
        if (this.childStates == null) {
            this.childStates = new RenderContext[this.model.getExternalBooks().getCount()];
        }

        RenderContext child = this.childStates[i];
        if (child == null) {
            EvalFlags options = new EvalFlags();
            options.enabled = false;

            child = new RenderContext(host, 3, options);
            this.childStates[i] = child;
        }

        return child;
    }

    /**
     * Walks the owner's stack upward from position i, yielding a StackedCell per entry.
     */
    private class MoveIterator implements Iterator {
        private final EvalContext owner;
        private int index;

        public MoveIterator(EvalContext owner, int i) {
            this.owner = owner;
            this.index = i - 1;
        }

        /**
         * Advances the index itself, so each next must follow exactly one hasNext; iteration ends
         * at the owner's current stackSize.
         */
        @Override
        public boolean hasNext() {
            ++this.index;
            return this.index >= this.owner.renderContext.stackSize
                    ? false
                    : this.index < this.owner.renderContext.stackSize;
        }

        @Override
        public Object next() {
            long key = this.owner.renderContext.stack[this.index];
            return new StackedCell(
                    this.owner,
                    ArrayValue2.getSheetIndex(key),
                    ArrayValue2.getElementNumber(key));
        }
    }

    /**
     * Maps a box id to its array of cached column fragments (see getResult).
     */
    private class TempCache {
        HashMap map;

        void clear() {
            if (this.map != null
                    && this.map.size() > 0) {
                this.map.clear();
            }

        }
    }
}
