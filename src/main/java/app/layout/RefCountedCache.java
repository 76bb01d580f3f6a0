/*
 * Stores formula tokens in an array of slots, using each token's index field as its reference
 * count and its offset field as its slot. Terminal tokens are also mapped by name, while other
 * tokens are found by scanning the slots with TextPiece.isSameAs. insert and getOrCreate add a
 * reference, and release and releaseAt drop one, emptying the slot at zero and pushing its offset
 * on a stack that insert reuses first. remap compacts the slots from a caller-supplied array of
 * counts, and needsCompaction reports gaps or operator entries without data.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

class RefCountedCache implements CacheTable {
    FormulaToken2[] slots;
    /**
     * Number of occupied slots, not the array length.
     */
    private int size = 0;
    private HashMap nameIndex;
    private IntStack freeSlots;

    RefCountedCache() {
        size = 0;
        nameIndex = new HashMap();
        slots = new FormulaToken2[16];
        freeSlots = new IntStack();
    }

    /**
     * Shares the given array, map and stack instead of copying them, and takes size as given
     * without recounting.
     */
    RefCountedCache(FormulaToken2[] slots, HashMap nameIndex, int size, IntStack freeSlots) {
        this.slots = slots;
        this.nameIndex = nameIndex;
        this.size = size;
        this.freeSlots = freeSlots;
    }

    /**
     * Grows by one doubling whatever the increment. With 16 slots and size 15, an increment of 1
     * reaches 16 and the array becomes 32 slots.
     */
    private void ensureCapacity(int increment) {
        int nextSize = size + increment;
        if (nextSize >= slots.length) {
            FormulaToken2[] newSlots = new FormulaToken2[2 * slots.length];
            for (int i = 0; i < slots.length; i++) {
                newSlots[i] = slots[i];
            }
            slots = newSlots;
        }
    }

    @Override
    public int capacity() {
        return slots.length;
    }

    @Override
    public long totalWeight() {
        // Each count of an occupied slot is read as unsigned 32-bit, and the running sum is cut
        // back to its low 32 bits before every addition.
        long sum = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                sum = 0xFFFFFFFFL & sum;
                sum += 0xFFFFFFFFL & (slots[i].index);
            }
        }
        return sum;
    }

    @Override
    public FormulaToken2 getAt(int offset) {
        return slots[offset];
    }

    @Override
    public String getNameAt(int offset) {
        return slots[offset].name;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public boolean isIndexed() {
        return true;
    }

    @Override
    public void release(FormulaToken2 token) {
        token.index--;
        if (token.index <= 0) {
            slots[token.offset] = null;
            if (token.isTerminal()) {
                nameIndex.remove(token.name);
            }
            size--;
            freeSlots.push(token.offset);
        }
    }

    @Override
    public void retain(FormulaToken2 token) {
        // For a terminal whose slot is occupied, the occupant's count rises, whichever token that
        // is. Otherwise the token is placed at its own offset with its count unchanged, so that
        // offset must already fit; growth here is judged from size, not offset.
        if (token.isTerminal()) {
            if (slots[token.offset] != null) {
                slots[token.offset].index++;
                return;
            }
            ensureCapacity(1);
            nameIndex.put(token.name, token);
            slots[token.offset] = token;
            size++;
        } else {
            ensureCapacity(1);
            slots[token.offset] = token;
            size++;
        }
    }

    @Override
    public FormulaToken2 find(FormulaToken2 token) {
        // Non-terminals are compared only with operator or function entries, so the query and
        // those entries must be TextPiece instances. No count changes on either path.
        if (!token.isTerminal()) {
            TextPiece piece = (TextPiece) token;
            for (int i = 0; i < slots.length; i++) {
                FormulaToken2 token2 = slots[i];
                if (token2 == null) continue;
                if (token2.isOperator() || token2.isFunction()) {
                    if (!((TextPiece) token2).isSameAs(piece)) continue;
                    return token2;
                }
            }
            return null;
        }
        FormulaToken2 token2 = (FormulaToken2) nameIndex.get(token.name);
        if (token2 != null) {
            return token2;
        }
        return null;
    }

    @Override
    public void insert(FormulaToken2 token) {
        // The slot is the most recently freed offset if there is one, else position size. Using
        // size relies on the slots below size being full when the free stack is empty.
        token.index++;
        if (token.isTerminal()) {
            nameIndex.put(token.name, token);
        }
        if (freeSlots.size() != 0) {
            int offset = freeSlots.pop();
            slots[offset] = token;
            token.offset = offset;
        } else if (size >= slots.length) {
            ensureCapacity(1);
            slots[size] = token;
            token.offset = size;
        } else {
            slots[size] = token;
            token.offset = size;
        }
        size++;
    }

    // Compacts the slots using the given reference counts and returns the weight of relocated entries.
    int remap(int[] weights, int[] transfers, CacheTable sourceTable) {
        // weights[i] is the new count for slot i, and transfers[i] receives its new position.
        // Entries with weight zero or less are dropped and leave transfers[i] untouched, and
        // entries that stay put add nothing to the result.
        size = 0;
        int wt = 0;
        // With another source table, the cache is rebuilt from that table's kept entries in slot
        // order, with a fresh name map, a fresh free stack and 16 spare slots. Example: weights
        // {2, 0, 3} keep entry 0 at 0 and move entry 2 to 1, so transfers[2] = 1 and 3 is
        // returned.
        if (sourceTable != null && sourceTable != this) {
            nameIndex = new HashMap();
            freeSlots = new IntStack();
            ArrayList list = new ArrayList();
            for (int i = 0; i < weights.length; i++) {
                if (weights[i] <= 0) continue;
                FormulaToken2 token = sourceTable.getAt(i);
                ListUtil.add(list, token);
                if (token.isTerminal()) {
                    nameIndex.put(token.name, token);
                }
                int weight = token.index = weights[i];
                token.offset = size;
                transfers[i] = size;
                ++size;
                if (transfers[i] == i) continue;
                wt += weight;
            }
            FormulaToken2[] newSlots = new FormulaToken2[list.size() + 16];
            ListUtil.toArray(list, newSlots);
            slots = newSlots;
            return wt;
        }
        // In place, kept entries slide down over dropped ones, so each positive weight must point
        // at an occupied slot. Example: slots A, B, C with weights {0, 4, 1} drop A, move B to 0
        // and C to 1, and return 4 + 1 = 5.
        freeSlots.reset();
        int i = 0;
        for (int k = 0; k < weights.length; k++) {
            FormulaToken2 token = slots[k];
            if (weights[k] > 0) {
                ++size;
                int weight = token.index = weights[k];
                if (k != i) {
                    wt += weight;
                    transfers[k] = i;
                    token.offset = i;
                    slots[i] = token;
                    slots[k] = null;
                } else {
                    transfers[k] = k;
                }
                ++i;
                continue;
            }
            if (token == null) continue;
            // In this mode the name map is pruned, not rebuilt.
            if (token.isTerminal()) {
                nameIndex.remove(token.name);
            }
            slots[k] = null;
        }
        // Slots past the end of weights keep their current count and slide down too, adding that
        // count to the result when moved. For this, transfers must be as long as slots.
        if (slots.length > weights.length) {
            for (int k = weights.length; k < slots.length; k++) {
                FormulaToken2 token = slots[k];
                if (token == null) continue;
                if (k != i) {
                    wt += token.index;
                }
                ++size;
                transfers[k] = i;
                token.offset = i;
                slots[i] = token;
                if (k != i) {
                    slots[k] = null;
                }
                ++i;
            }
        }
        return wt;
    }

    @Override
    public void releaseAt(int slot) {
        FormulaToken2 token = slots[slot];
        token.index--;
        if (token.index <= 0) {
            slots[token.offset] = null;
            freeSlots.push(token.offset);
            if (token.isTerminal()) {
                nameIndex.remove(token.name);
            }
            size--;
        }
    }

    // Encodes the text piece; reuses an equal earlier entry or falls back to a plain name entry.
    FormulaToken2 resolve(TextPiece token, int ixfe, Workbook2 workbook, int macro) {
        // Spans are merged against the text run of style ixfe, then copied into a Token array for
        // the byte encoder.
        ArrayList spans = token.getSpans();
        int length = token.name.length();
        TextRun font = workbook.getStyles().get(ixfe).getTextRun();
        int limit = 0;
        CellRangeUtil.mergeRanges(spans, length, font, false);
        int count = token.getSpans().size();
        Token[] tokens = new Token[count];
        for (int k = 0; k < count; k++) {
            tokens[k] = (Token) token.getSpans().get(k);
        }
        String name = token.name;
        int offset = token.offset;
        byte[] data = CellRangeUtil.buildRangeBytes(ixfe, name, tokens, workbook);
        // With no bytes, the piece gives up its slot. Pushing the offset first lets getOrCreate
        // reuse it when it inserts a new name entry.
        if (data == null) {
            freeSlots.push(offset);
            slots[offset] = null;
            size--;
            return getOrCreate(name);
        }
        // Only slots below the piece's offset are searched, so the piece never matches itself. On
        // a match, the earlier entry gains the reference and the piece's slot is freed.
        while (limit < offset) {
            FormulaToken2 token2;
            token2 = slots[limit];
            if (token2 != null && token2.isOperator()) {
                TextPiece result = (TextPiece) token2;
                if (result.matches(name, data)) {
                    // Matched token.
                    token2.index++;
                    freeSlots.push(offset);
                    slots[offset] = null;
                    size--;
                    return result;
                }
            }
            ++limit;
        }
        token.setData(data);
        token.setSpans(null);
        return token;
    }

    @Override
    public FormulaToken2 getByName(String name) {
        return (FormulaToken2) nameIndex.get(name);
    }

    HashMap getNameIndex() {
        return nameIndex;
    }

    boolean needsCompaction() {
        // Exactly one freed offset counts as a gap if it lies below size or any occupied slot
        // follows it. Otherwise the scan reports true for a hole below size or for a data-less
        // operator before the first hole. Example: [A, null, C] with size 2 gives true, while [A,
        // B, null] with size 2 and no such operator gives false.
        if (size < 1) {
            return false;
        }
        if (freeSlots.size() > 1) {
            return true;
        }
        if (freeSlots.size() == 1) {
            int i = freeSlots.get(0);
            if (i < size) {
                return true;
            }
            for (i++; i < slots.length; i++) {
                if (slots[i] == null) continue;
                // Gap.
                return true;
            }
        }
        int i = 0;
        boolean hasNull = false;
        while (i < slots.length) {
            FormulaToken2 token = slots[i];
            if (token == null) {
                // Gap.
                return i < size ? true : hasNull;
            }
            if (token.isOperator() && !((TextPiece) token).hasData()) {
                return true;
            }
            ++i;
        }
        return false;
    }

    @Override
    public FormulaToken2 getOrCreate(String name) {
        // A new token starts at 0 so that insert raises it to 1.
        FormulaToken2 token = (FormulaToken2) nameIndex.get(name);
        if (token != null) {
            token.index++;
        } else {
            token = new FormulaToken2(name, 0);
            insert(token);
        }
        return token;
    }

    /** A cache that counts its references (SheetStyleWriter asks before it treats a table as one). */
    @Override
    public boolean isRefCounted() {
        return true;
    }
}
