/*
 * Keeps a sorted set of int keys, each with a variable-length record, packed into byte-array
 * chunks that are each tagged with a 32-aligned base. A position is chunk << 5 | entry. A key is
 * the chunk's base plus the low value read from the start of its record, so lookups first pick a
 * chunk by base and then binary-search its entries. add, addPage, grow and shrink open or close
 * byte gaps through makeRoom, shiftOffsets and the offset slots, and they use record padding
 * before reallocating. shiftKeys renumbers keys by splitting, merging and rebasing chunks, and the
 * two cursor classes walk positions between bounds.
 */
package app.layout;

import static java.lang.Math.max;
import static java.lang.Math.min;

/*
 * Chunk layout: byte 0 holds the entry count, bytes 1-2 the chunk base >> 5,
 * then one 3-byte offset per entry (relative to 99); entry data starts at 99.
 */
class PackedIntSet extends AbstractCodec {
    /**
     * Capacity hint set by configure; defaultChunkCount and estimateChunkSize scale their sizes
     * from it.
     */
    private int capacity;
    /**
     * Limit handed on by configure to the chunk padding, entryWriter and keyLocator.
     */
    private int limit;

    /**
     * Space budget for addPage: it is prepared with the page's byte count and then handed to
     * makeRoom, which sizes the gap.
     */
    private final SpaceTracker sizeTracker = new SpaceTracker();
    /**
     * Space budget and writer for add: prepare comes first, then makeRoom sizes the gap through
     * it, then write fills the gap.
     */
    private final EntryWriter2 entryWriter = new EntryWriter2();
    private final KeyLocator keyLocator = new KeyLocator();

    /**
     * When set, page returns a new PackedPage on every call instead of reusing cachedCursor.
     */
    private boolean detached = false;
    /**
     * Index of the last chunk in use, -1 when the set is empty; slots past it may still hold
     * arrays that makeRoom reuses.
     */
    private int lastChunk = -1;
    /**
     * Number of entries; the add and erase paths keep it current, while key shifting leaves it
     * unchanged.
     */
    private int size = 0;

    /**
     * Chunk arrays in key order; slots 0..lastChunk are live, and the reference array grows by
     * defaultChunkCount slots when full.
     */
    private byte[][] chunks;
    /**
     * Last page handed out by page when not detached, reused by repeat calls for the same id.
     */
    private PackedPage cachedCursor;

    /**
     * Smallest byte length given to a fresh or regrown chunk: the 99-byte header plus room derived
     * from target.
     */
    private final int minChunkBytes;
    /**
     * Padding in bytes added after a record when it grows, taken from
     * PackedPage.timesSeven(limit).
     */
    private int chunkSize;

    private CacheTable keySpec;
    private final Chunk nodeFactory;

    PackedIntSet(int dataType, int capacity, int target, int limit, CacheTable keySpec, Chunk nodeFactory) {
        // This runs before configure, so capacity is still 0 here and defaultChunkCount yields 10
        // slots.
        chunks = new byte[defaultChunkCount()][];
        minChunkBytes = 99 + sizeFor(target) * 32 / 2;
        configure(capacity, limit);

        this.keySpec = keySpec;
        this.nodeFactory = nodeFactory;
    }

    // --- Space Management ---

    private int makeRoom(int chunkIdx, int offsetIdx, SpaceBudget budget, int prevRecEndHint, int recStartHint, int secEndHint, int nextRecStartHint, int nextRecEndHint) {
        // Returns the byte offset where a record of budget.required() bytes can go so that it
        // becomes entry offsetIdx of chunkIdx, moving bytes or reallocating the chunk as needed.
        // It changes neither the entry count nor the two slots of the new entry; callers shift the
        // slots and write them. Each hint argument is an offset the caller already knows, and -1
        // means compute it here. A chunk index past lastChunk only prepares the spare slot after
        // it and leaves lastChunk unchanged.
        if (chunkIdx > lastChunk) {
            if (chunks[lastChunk + 1] == null) {
                // There is no existing space to test against, so fits(-1) is called before
                // required() is read, as on every allocating path here.
                budget.fits(-1);
                chunks[lastChunk + 1] = new byte[max(minChunkBytes, budget.required())];
            } else if (!budget.fits(chunks[lastChunk + 1].length)) {
                chunks[lastChunk + 1] = new byte[max(minChunkBytes, budget.required())];
            }
            return 99;
        } else if (chunkIdx < 0) {
            if (lastChunk < 0) {
                if (chunks[0] == null) {
                    budget.fits(-1);
                    chunks[0] = new byte[max(minChunkBytes, budget.required())];
                } else if (!budget.fits(chunks[0].length)) {
                    chunks[0] = new byte[max(minChunkBytes, budget.required())];
                }
                return 99;
            } else {
                // A negative chunk index while chunks exist means append to the last chunk.
                chunkIdx = lastChunk;
            }
        }

        byte[] data = chunks[chunkIdx];
        int count = data[0] & 0xFF;

        // Appending after the last entry: the free tail is tried first, then the last record's
        // unused padding, then a larger array.
        if (offsetIdx < 0 || offsetIdx >= count) {
            if (secEndHint < 0) {
                secEndHint = entryOffset(data, count);
            }
            // The free tail runs from the end of the last entry to the end of the array.
            if (budget.fits(data.length - secEndHint)) {
                return secEndHint;
            }
            int requiredShift;
            // Find where the last record's used bytes stop; its padding from there to the array
            // end can be given to the new record.
            if (recStartHint < 0) {
                if (prevRecEndHint < 0) {
                    // count - 1 names the last entry, so prevRecEndHint becomes that entry's
                    // start, from which its used end is searched.
                    count--;
                    prevRecEndHint = entryOffset(data, count);
                }
                recStartHint = PackedPage.findTerminator(data, prevRecEndHint, secEndHint);
            }
            requiredShift = recStartHint;
            if (budget.fits(data.length - requiredShift)) {
                return requiredShift;
            }
            // Nothing fits, so the chunk is copied up to the last record's used end into an array
            // of secEndHint plus max(required, estimate), dropping that record's padding, and the
            // new record goes right after it.
            budget.fits(-1);
            byte[] newChunk = new byte[secEndHint + max(budget.required(), estimateChunkSize(data[0] & 0xFF, recStartHint - 99))];
            System.arraycopy(data, 0, newChunk, 0, recStartHint);
            chunks[chunkIdx] = newChunk;
            return recStartHint;
        } else {
            // Inserting before an existing entry: secEndHint becomes that entry's start, which is
            // where the new record ends if it fits into the previous record's padding.
            if (secEndHint < 0) {
                secEndHint = entryOffset(data, offsetIdx);
            }
            if (offsetIdx > 0) {
                if (recStartHint < 0) {
                    recStartHint = PackedPage.findTerminator(data, prevRecEndHint < 0 ? entryOffset(data, offsetIdx - 1) : prevRecEndHint, secEndHint);
                }
                // The previous record's padding is big enough, so the new record sits at its tail
                // and ends exactly where entry offsetIdx begins.
                if (budget.fits(secEndHint - recStartHint)) {
                    return secEndHint - budget.required();
                }
            } else {
                // Entry 0 has no previous record, so there is no padding before it to use.
                recStartHint = secEndHint;
            }

            // The displaced entry ends at slot offsetIdx + 1, and its used end is found with
            // findTerminator as above.
            if (nextRecEndHint < 0) {
                nextRecEndHint = entryOffset(data, offsetIdx + 1);
            }
            if (nextRecStartHint < 0) {
                nextRecStartHint = PackedPage.findTerminator(data, secEndHint, nextRecEndHint);
            }

            // The padding of both neighbours is enough: the displaced record slides up to sit
            // right after the new one. Its end offset stays, so only the caller's two slot writes
            // change.
            if (budget.fits((secEndHint - recStartHint) + (nextRecEndHint - nextRecStartHint))) {
                int shift = budget.required() + recStartHint;
                System.arraycopy(data, secEndHint, data, shift, nextRecStartHint - secEndHint);
                PackedPage.terminateIfRoom(data, shift + (nextRecStartHint - secEndHint), nextRecEndHint);
                return recStartHint;
            }

            // From here the displaced record and everything after it have to move, so the search
            // for room turns to the chunk's final record.
            offsetIdx++;

            // Unless the displaced entry is itself the last one, measure the final record: its end
            // offset and its used end.
            if (offsetIdx < count) {
                nextRecEndHint = entryOffset(data, count);
                nextRecStartHint = PackedPage.findTerminator(data, entryOffset(data, (data[0] & 0xFF) - 1), nextRecEndHint);
            }
            // The free tail is enough: every byte from the insertion point up to the final
            // record's used end shifts up by the needed amount, and the following slots rise by
            // the same.
            if (budget.fits(data.length - nextRecEndHint) || budget.fits(data.length - nextRecStartHint)) {
                System.arraycopy(data, secEndHint, data, budget.required() + secEndHint, nextRecStartHint - secEndHint);
                PackedPage.terminateIfRoom(data, budget.required() + nextRecStartHint, min(data.length, budget.required() + nextRecEndHint));
                // offsetIdx was incremented above, so shiftOffsets starts at the displaced entry's
                // end slot; it caps the final end offset at the array length.
                shiftOffsets(data, offsetIdx, budget.required());
                return secEndHint;
            }
            // Free tail plus the previous record's padding: the new record starts in that padding,
            // so later bytes move up by required minus the padding. For example, required 20 with
            // 8 bytes of padding moves everything up by 12.
            if (budget.fits((data.length - nextRecStartHint) + (secEndHint - recStartHint))) {
                int shift = budget.required() + recStartHint;
                System.arraycopy(data, secEndHint, data, shift, nextRecStartHint - secEndHint);
                int fix = shift - secEndHint;
                PackedPage.terminateIfRoom(data, nextRecStartHint + fix, min(data.length, nextRecEndHint + fix));
                shiftOffsets(data, offsetIdx, fix);
                return recStartHint;
            }

            // Last resort: a new array of nextRecStartHint plus max(required, estimate). It
            // receives the header with the count's slots, the data before the previous record's
            // padding, and the rest moved up by required.
            budget.fits(-1);
            int newSize = nextRecStartHint + max(budget.required(), estimateChunkSize(data[0] & 0xFF, nextRecStartHint - 99));
            byte[] newChunk = new byte[newSize];
            // count * 3 + 3 bytes cover the count byte, the base and slots 1..count.
            System.arraycopy(data, 0, newChunk, 0, (data[0] & 0xFF) * 3 + 3);
            System.arraycopy(data, 99, newChunk, 99, recStartHint - 99);
            System.arraycopy(data, secEndHint, newChunk, budget.required() + secEndHint, nextRecStartHint - secEndHint);
            chunks[chunkIdx] = newChunk;
            PackedPage.terminateIfRoom(newChunk, nextRecStartHint + budget.required(), min(newSize, budget.required() + nextRecEndHint));
            shiftOffsets(newChunk, offsetIdx, budget.required());
            return secEndHint;
        }
    }

    private int searchChunk(int target, byte[] blob) {
        // One entry: answer directly in the encoding binarySearchChunk uses, where -2 means insert
        // after entry 0 and -1 before it.
        if (blob[0] == 1) {
            int val = PackedPage.readEntryIndex(blob, 99);
            if (val == target) return 0;
            if (val < target) return -2;
            return -1;
        }
        return binarySearchChunk(target, blob, 0, (blob[0] & 0xFF) - 1);
    }

    private int binarySearchChunk(int target, byte[] blob, int min, int max) {
        // Searches entries min..max for a stored value and returns its entry number, or
        // -(insertion point) - 1 when absent. Besides halving, it narrows by the gap target - val,
        // because stored values rise by at least one per entry. Example, values [2,5,9,20] and
        // target 9: i=1 reads 5, so max = min(1+4, 3) = 3 and min = 2; then i=2 reads 9 and
        // returns 2.
        while (true) {
            int i = (min + max) >> 1;
            int val = PackedPage.readEntryIndex(blob, entryOffset(blob, i));
            if (val == target) return i;
            if (val < target) {
                // The value is below target at the upper end: the insertion point is i + 1,
                // encoded as -i - 2.
                if (i == max) return -i - 2;
                else {
                    max = min((i + target - val), max);
                    min = (i + 1);
                }
            } else {
                // The value is above target at the lower end: the insertion point is i, encoded as
                // -i - 1.
                if (min == i) return -i - 1;
                else {
                    min = max((i + target - val), min);
                    max = i - 1;
                }
            }
        }
    }

    static int decodeKey(byte[] blob, int offset) {
        // Full key of the record at offset: the head from bytes 1-2 shifted up by five, plus the
        // record's stored low value. Example: head 3 and value 7 give 3 * 32 + 7 = 103.
        int head = ((blob[1] & 0xFF) << 8) | (blob[2] & 0xFF);
        return (head << 5) + PackedPage.readEntryIndex(blob, offset);
    }

    private void insertChunk(int chunkIdx, PackedPage page) {
        // Opens slot chunkIdx by moving later references up one, growing the reference array when
        // full, then fills the slot with a one-entry chunk holding the page's bytes.
        lastChunk++;
        size++;
        if (lastChunk < chunks.length) {
            if (lastChunk > chunkIdx) {
                System.arraycopy(chunks, chunkIdx, chunks, chunkIdx + 1, lastChunk - chunkIdx);
            }
        } else {
            byte[][] newChunks = new byte[lastChunk + defaultChunkCount()][];
            System.arraycopy(chunks, 0, newChunks, 0, chunkIdx);
            System.arraycopy(chunks, chunkIdx, newChunks, chunkIdx + 1, lastChunk - chunkIdx);
            chunks = newChunks;
        }

        int dataSize = page.endOffset() - page.getBase();
        // The array holds the header, the record, chunkSize bytes of padding counted in the
        // entry's end offset, and the rest of minChunkBytes free.
        byte[] newChunk = new byte[dataSize + chunkSize + minChunkBytes];
        chunks[chunkIdx] = newChunk;

        newChunk[0] = 0x01;
        writeOffset(newChunk, 1, 99 + dataSize + chunkSize);
        // The base is the page's frame size rounded down to a multiple of 32.
        writeChunkBase(newChunk, chunkBase(page.getFrameSize()));
        System.arraycopy(page.getData(), page.getBase(), newChunk, 99, dataSize);
    }

    private static void writeOffset(byte[] blob, int i, int val) {
        // Stores val relative to 99 as three big-endian bytes in slot i (bytes 3i..3i+2), the slot
        // entryOffset reads for the start of entry i; only the low 24 bits are kept.
        val -= 99;
        int j = (i - 1) * 3 + 3;
        blob[j] = (byte) (val >> 16);
        blob[j + 1] = (byte) ((val >> 8) & 0xFF);
        blob[j + 2] = (byte) (val & 0xFF);
    }

    private byte[] splitChunk(byte[] blob, int sKey, int len, int offset, int dataLen) {
        // Builds a chunk from len entries starting at entry sKey. Their end slots move to slot 1
        // onward, their data (from offset, the start of entry sKey) moves to 99, and their offsets
        // drop by offset - 99. Bytes 1-2 stay zero, so callers write the base. Example: with sKey
        // starting at 150, a stored end of 90 (absolute 189) becomes 39 (absolute 138).
        byte[] newChunk = new byte[99 + dataLen];
        newChunk[0] = (byte) len;
        System.arraycopy(blob, sKey * 3 + 3, newChunk, 3, 3 * len);
        System.arraycopy(blob, offset, newChunk, 99, dataLen);
        shiftOffsets(newChunk, 1, 99 - offset);
        return newChunk;
    }

    // appends the first l2 entries of c2 to the entries of c1 from s1Keys on; c1 is reused when it has room
    private byte[] mergeChunks(byte[] c1, int s1Keys, int l1, int offset1, int base1, byte[] c2, int l2, int offset2) {
        byte[] newChunk = c1;
        // endOffset is where c1's data ends, and newDataLen counts the data kept from offset1
        // onward.
        int endOffset = entryOffset(c1, l1);
        int newDataLen = endOffset - offset1;

        // c1 stays in place only when no leading entries are dropped and its array can hold its
        // own data plus c2's data.
        if (s1Keys > 0 || c1.length < endOffset + offset2 - 99) {
            newChunk = new byte[newDataLen + offset2];
            l1 -= s1Keys;
            System.arraycopy(c1, s1Keys * 3 + 3, newChunk, 3, 3 * l1);
            System.arraycopy(c1, offset1, newChunk, 99, newDataLen);

            newChunk[0] = (byte) l1;
            if (s1Keys > 0) {
                shiftOffsets(newChunk, 1, 99 - offset1);
            }
            // Bases below 32, including the -1 some callers pass, leave the new array's base bytes
            // zero.
            if (base1 >= 32) {
                writeChunkBase(newChunk, base1);
            }
        }

        // c2's first l2 end slots follow c1's, and c2's data follows c1's kept data. Raising those
        // slots by newDataLen makes them point into the merged data, and shiftOffsets caps the
        // final one at the array length.
        System.arraycopy(c2, 3, newChunk, l1 * 3 + 3, 3 * l2);
        System.arraycopy(c2, 99, newChunk, newDataLen + 99, offset2 - 99);
        newChunk[0] = (byte) (l1 + l2);
        shiftOffsets(newChunk, l1 + 1, newDataLen);
        return newChunk;
    }

    private int searchChunks(int target, int min, int max) {
        // Binary search over chunks min..max by base, followed by findExact within the matching
        // chunk. Chunk bases rise by at least 32 per chunk, so when a chunk's base differs from
        // the target's by d, the target's chunk lies at most d >> 5 chunks away, which bounds the
        // next range. A miss returns -(position) - 1 for entry 0 of the chunk where the key would
        // go.
        int targetBase = chunkBase(target);
        for (; ; ) {
            int i = (min + max) >> 1;
            int base = baseOf(chunks[i]);
            if (targetBase == base) {
                return findExact(target & 0x1F, i);
            }
            if (targetBase < base) {
                if (min == i) return -(i << 5) - 1;
                else {
                    max = i - 1;
                    min = max(min, i - ((base - targetBase) >> 5));
                }
            } else {
                // Beyond the last chunk tried: insertion at entry 0 of the next chunk.
                if (max == i) return -(++i << 5) - 1;
                else {
                    min = i + 1;
                    max = min(max, i + ((targetBase - base) >> 5));
                }
            }
        }
    }

    private int searchInChunk(int target, int chunk, int min, int max) {
        int off = binarySearchChunk(target, chunks[chunk], min, max);
        // Turns an entry result into a position. A hit gives chunk << 5 | entry, and a miss -(e) -
        // 1 becomes -((chunk << 5) + e) - 1; for example, chunk 2 with a miss of -4 gives -68.
        return (off < 0 ? -(chunk << 5) : (chunk << 5)) + off;
    }

    private static int entryOffset(byte[] blob, int i) {
        // Start of entry i as an absolute byte offset. Entry 0 always starts at 99, and entry i >
        // 0 starts at the value in slot i, which is also where entry i - 1 ends; i = count gives
        // the end of the data.
        if (i == 0) return 99;
        i = (i - 1) * 3 + 3;
        int val = ((blob[i] & 0xFF) << 16) | ((blob[i + 1] & 0xFF) << 8) | (blob[i + 2] & 0xFF);
        return val + 99;
    }

    private void shiftOffsets(byte[] blob, int i, int shift) {
        // Adds shift to the slots from slot i (i = 0 counts as 1) through slot count. For a
        // positive shift the last slot, the end of the data, is capped at the array length; for
        // example, length 200 with stored 90 and shift 20 stores 101, which is absolute 200 rather
        // than 210.
        if (i > 0) {
            --i;
        }
        int j = i * 3 + 3;
        int t = (shift > 0) ? (blob[0] & 0xFF) - 1 : (blob[0] & 0xFF);
        while (i < t) {
            int val = ((blob[j] & 0xFF) << 16) | ((blob[j + 1] & 0xFF) << 8) | (blob[j + 2] & 0xFF);
            val += shift;
            blob[j] = (byte) (val >> 16);
            blob[j + 1] = (byte) ((val >> 8) & 0xFF);
            blob[j + 2] = (byte) (val & 0xFF);
            ++i;
            j += 3;
        }
        if (shift > 0) {
            int val = ((blob[j] & 0xFF) << 16) | ((blob[j + 1] & 0xFF) << 8) | (blob[j + 2] & 0xFF);
            val = min(val + shift, blob.length - 99);
            blob[j] = (byte) (val >> 16);
            blob[j + 1] = (byte) ((val >> 8) & 0xFF);
            blob[j + 2] = (byte) (val & 0xFF);
        }
    }

    private int eraseRange(int sC, int sKey, int eC, int eKey) {
        // Removes the entries from (sC, sKey) through (eC, eKey) inclusive, lowers size and
        // returns how many were removed. Emptied chunks are dropped by moving later chunk
        // references down and lowering lastChunk.
        int erased = 0;
        if (sC == eC) {
            int length = eKey + 1;
            byte[] blob = chunks[sC];
            // The whole chunk is erased, so it is simply dropped from the chunk list.
            if (sKey == 0 && length == (blob[0] & 0xFF)) {
                erased = blob[0] & 0xFF;
                if (lastChunk > eC) {
                    System.arraycopy(chunks, eC + 1, chunks, sC, lastChunk - eC);
                }
                --lastChunk;
            } else {
                // Part of one chunk: close the byte gap, lower the later slots by its size, then
                // move those slots down. Example: with five entries, erasing 1..2 moves entry 3's
                // data to entry 1's start, lowers slots 3..5 by the gap, copies slots 4 and 5 into
                // slots 2 and 3, and sets the count to 3.
                erased = length - sKey;
                int sOffset = entryOffset(blob, sKey);
                int eOffset = entryOffset(blob, length);
                int dataLen = entryOffset(blob, blob[0] & 0xFF);
                System.arraycopy(blob, eOffset, blob, sOffset, dataLen - eOffset);
                shiftOffsets(blob, length, sOffset - eOffset);
                System.arraycopy(blob, length * 3 + 3, blob, sKey * 3 + 3, ((blob[0] & 0xFF) - length) * 3);
                blob[0] -= erased;
            }
        } else {
            byte[] blob;
            // Spanning chunks: the start chunk keeps only its first sKey entries; lowering its
            // count is enough, and its later bytes are no longer counted.
            if (sKey > 0) {
                blob = chunks[sC];
                erased += (blob[0] & 0xFF) - sKey;
                blob[0] = (byte) sKey;
                ++sC;
            }
            if (eKey < (chunks[eC][0] & 0xFF) - 1) {
                // drop the leading entries of the end chunk
                int length = eKey + 1;
                blob = chunks[eC];
                erased += length;
                int eOffset = entryOffset(blob, length);
                System.arraycopy(blob, eOffset, blob, 99, entryOffset(blob, blob[0] & 0xFF) - eOffset);
                System.arraycopy(blob, length * 3 + 3, blob, 3, ((blob[0] & 0xFF) - length) * 3);
                shiftOffsets(blob, 1, 99 - eOffset);
                blob[0] -= length;
            } else {
                // The end chunk is erased through its last entry, so it joins the chunks dropped
                // below.
                ++eC;
            }
            // Chunks sC..eC-1 are now wholly erased: their counts are added up and later chunks
            // move down over them.
            if (sC < eC) {
                for (int i = sC; i < eC; i++) {
                    erased += chunks[i][0] & 0xFF;
                }
                System.arraycopy(chunks, eC, chunks, sC, lastChunk - eC + 1);
                lastChunk -= eC - sC;
            }
        }
        size -= erased;
        return erased;
    }

    private void insertKey(int chunk, int sKey, int len) {
        // Adds len to the key of every entry from sKey of this chunk onward. A key is base plus
        // low value, so adding diff = len & 31 pushes low values of borrowed = 32 - diff or more
        // into the next block. Those entries lose borrowed and move to a chunk with a higher base,
        // while smaller ones gain diff. Example, len 5 at base 64: low 3 (key 67) becomes low 8 in
        // the same block, and low 28 (key 92) becomes low 1 at base 96, which is key 97.
        byte[] blob = chunks[chunk];
        int l = blob[0] & 0xFF;
        int diff = len & 0x1F;

        // A multiple of 32 changes only bases: the chunk is split at sKey so the moved entries get
        // their own base, then that base and every later chunk's base rise by len.
        if (diff == 0) {
            // whole chunk steps: split at sKey, then rebase every following chunk
            if (sKey > 0) {
                int offset = entryOffset(blob, sKey);
                shrinkChunk(chunk, sKey, offset);
                insertChunkSlot(++chunk);
                chunks[chunk] = splitChunk(blob, sKey, l - sKey, offset, entryOffset(blob, l) - offset);
                writeChunkBase(chunks[chunk], baseOf(blob) + len);
                if (++chunk > lastChunk) return;
            }
            while (chunk <= lastChunk) {
                writeChunkBase(chunks[chunk], baseOf(chunks[chunk]) + len);
                ++chunk;
            }
            return;
        }

        // fK is the low value of the first entry to be shifted.
        int borrowed = 32 - diff;
        int fK = PackedPage.readEntryIndex(blob, entryOffset(blob, sKey));
        int base = -1;
        int offset;

        // Start is mid-chunk: entries before sKey stay, and the entries from sKey split into those
        // staying in this block and those, from i on, that are carried to the next.
        if (sKey > 0) {
            // fK is below borrowed, so i becomes the first entry after sKey whose value is at
            // least borrowed.
            if (fK < borrowed) {
                int i = sKey + 1;
                if (i != l) {
                    i = binarySearchChunk(borrowed, blob, i, l - 1);
                    if (i < 0) i = -i - 1;
                }
                if (i < l) {
                    // Entries from i on overflow: their values drop by borrowed now, and base
                    // becomes the next block, base + 32.
                    adjustValues(blob, i, -borrowed);
                    // If fK + len stays below 32, the shifted low entries simply gain len in
                    // place. Otherwise they go to a new chunk right after this one, rebased by len
                    // and raised by diff.
                    if (fK + len < 32) {
                        base = baseOf(blob) + 32;
                        offset = entryOffset(blob, i);
                        shrinkChunk(chunk, i, offset);
                        adjustValues(chunks[chunk], sKey, len);
                    } else {
                        int oldBase = baseOf(blob);
                        int start = entryOffset(blob, sKey);
                        shrinkChunk(chunk, sKey, start);
                        ++chunk;
                        int sLen = entryOffset(blob, i) - start;
                        insertChunkSlot(chunk);
                        byte[] splitBlob = splitChunk(blob, sKey, i - sKey, start, sLen);
                        chunks[chunk] = splitBlob;
                        writeChunkBase(splitBlob, oldBase + len);
                        adjustValues(splitBlob, 0, diff);
                        base = oldBase + 32;
                        offset = start + sLen;
                    }
                } else {
                    if (fK + len < 32) {
                        adjustValues(chunks[chunk], sKey, len);
                        offset = -1;
                    } else {
                        offset = entryOffset(blob, sKey);
                        shrinkChunk(chunk, sKey, offset);
                        ++chunk;
                        insertChunkSlot(chunk);
                        byte[] splitBlob = splitChunk(blob, sKey, l - sKey, offset, entryOffset(blob, l) - offset);
                        chunks[chunk] = splitBlob;
                        writeChunkBase(splitBlob, baseOf(blob) + len);
                        adjustValues(splitBlob, 0, diff);
                    }
                }
                // blob, sKey, l and offset now describe the pending tail, entries sKey..l-1
                // starting at byte offset, which is later written back with base + len.
                sKey = i;
            } else {
                // fK is already at least borrowed, so every entry from sKey overflows: they are
                // lowered and the chunk is cut before sKey. shrinkChunk may install a smaller
                // array, while blob keeps the old one, whose bytes the pending tail still reads.
                base = baseOf(blob) + 32;
                offset = entryOffset(blob, sKey);
                adjustValues(blob, sKey, -borrowed);
                shrinkChunk(chunk, sKey, offset);
            }
            chunk++;
        } else {
            // Start at entry 0: entries from i on overflow. When i is 0 all of them do, so the
            // chunk leaves the list and its whole contents become the pending tail.
            int i = searchChunk(borrowed, blob);
            if (i < 0) i = -i - 1;
            if (i == 0) {
                if (lastChunk > chunk) {
                    System.arraycopy(chunks, chunk + 1, chunks, chunk, lastChunk - chunk);
                }
                --lastChunk;
                base = baseOf(blob) + 32;
                adjustValues(blob, i, -borrowed);
                offset = 99;
            } else {
                // Entries before i stay in this chunk, either raised by len in place or rebased by
                // len and raised by diff; entries from i on are pending.
                if (i < l) {
                    adjustValues(blob, i, -borrowed);
                    int b = baseOf(blob);
                    offset = entryOffset(blob, i);
                    shrinkChunk(chunk, i, offset);
                    if (fK + len < 32) {
                        adjustValues(chunks[chunk], 0, len);
                    } else {
                        writeChunkBase(chunks[chunk], b + len);
                        adjustValues(chunks[chunk], 0, diff);
                    }
                    base = b + 32;
                } else {
                    if (fK + len < 32) {
                        adjustValues(blob, 0, len);
                    } else {
                        writeChunkBase(blob, baseOf(blob) + len);
                        adjustValues(blob, 0, diff);
                    }
                    offset = -1;
                }
                ++chunk;
                sKey = i;
            }
        }

        // Walk the later chunks. In each one, entries below borrowed stay in the block and gain
        // diff, while higher ones are carried on. The previous pending tail is written back first,
        // either merged with this chunk's staying part when both land in one block (base == b) or
        // placed in a new slot before it.
        while (chunk <= lastChunk) {
            byte[] nextBlob = chunks[chunk];
            int b = baseOf(nextBlob);
            int i = searchChunk(borrowed, nextBlob);
            if (i < 0) i = -i - 1;
            // Every entry of this chunk overflows: the pending tail takes over its slot and the
            // whole chunk becomes the next pending tail. With nothing pending the slot is removed,
            // unless it is the last chunk, which is only rebased to b + 32 + len.
            if (i == 0) {
                adjustValues(nextBlob, 0, -borrowed);
                if (sKey < l) {
                    if (sKey > 0) {
                        int sLen = entryOffset(blob, l) - offset;
                        blob = splitChunk(blob, sKey, l - sKey, offset, sLen);
                    }
                    chunks[chunk] = blob;
                    writeChunkBase(blob, base + len);
                    ++chunk;
                } else {
                    if (chunk == lastChunk) {
                        writeChunkBase(nextBlob, b + 32 + len);
                        return;
                    }
                    System.arraycopy(chunks, chunk + 1, chunks, chunk, lastChunk - chunk);
                    --lastChunk;
                }
                sKey = 0;
                l = nextBlob[0] & 0xFF;
                base = b + 32;
                blob = nextBlob;
                offset = 99;
            } else {
                if (sKey < l) {
                    // The pending tail and this chunk's staying entries share a block: they are
                    // merged into one chunk at this slot, and the merged-in entries are raised by
                    // diff.
                    if (base == b) {
                        int dataLen = entryOffset(nextBlob, i);
                        byte[] nC = mergeChunks(blob, sKey, l, offset, -1, nextBlob, i, dataLen);
                        chunks[chunk] = nC;
                        writeChunkBase(nC, b + len);
                        adjustValues(nC, l - sKey, diff);
                        l = nextBlob[0] & 0xFF;
                        if (i < l) {
                            adjustValues(nextBlob, i, -borrowed);
                            base = b + 32;
                            blob = nextBlob;
                            offset = dataLen;
                        } else if (chunk == lastChunk) return;
                        ++chunk;
                        sKey = i;
                        continue;
                    } else {
                        insertChunkSlot(chunk);
                        if (sKey > 0) {
                            blob = splitChunk(blob, sKey, l - sKey, offset, entryOffset(blob, l) - offset);
                        }
                        chunks[chunk] = blob;
                        writeChunkBase(blob, base + len);
                    }
                    ++chunk;
                }
                l = nextBlob[0] & 0xFF;
                byte[] target;
                if (i < l) {
                    adjustValues(nextBlob, i, -borrowed);
                    offset = entryOffset(nextBlob, i);
                    shrinkChunk(chunk, i, offset);
                    target = chunks[chunk];
                    base = b + 32;
                } else {
                    target = nextBlob;
                }
                // The base moves only when len is above 32; for smaller len the staying entries
                // keep base b.
                if (len > 32) {
                    writeChunkBase(target, b + len);
                }
                adjustValues(target, 0, diff);
                ++chunk;
                blob = nextBlob;
                sKey = i;
            }
        }

        // Whatever is still pending after the last chunk goes into a new slot at the end.
        if (sKey < l) {
            insertChunkSlot(chunk);
            if (sKey > 0) {
                int sLen = entryOffset(blob, l) - offset;
                blob = splitChunk(blob, sKey, l - sKey, offset, sLen);
            }
            chunks[lastChunk] = blob;
            writeChunkBase(blob, base + len);
        }
    }

    private void writeChunkBase(byte[] chunk, int base) {
        // Stores base >> 5 in bytes 1-2 and drops the low five bits, so callers may pass base +
        // len directly: 96 + 5 = 101 stores 3, which baseOf reads back as 96. Only 16 bits are
        // kept.
        int b = base >> 5;
        chunk[1] = (byte) (b >> 8);
        chunk[2] = (byte) (b & 0xFF);
    }

    private static void adjustValues(byte[] blob, int start, int amount) {
        // Adds amount to the stored low value of each entry from start to the end of the chunk.
        // Entry 0 is handled apart because its start, 99, has no slot; every other entry reads its
        // start from its own slot.
        int len = blob[0] & 0xFF;
        if (start == 0) {
            PackedPage.adjustEntryIndex(blob, 99, amount);
            if (len == 1) return;
            start = 1;
        }
        int i = (start - 1) * 3 + 3;
        while (start < len) {
            PackedPage.adjustEntryIndex(blob, (((blob[i] & 0xFF) << 16) | ((blob[i + 1] & 0xFF) << 8) | (blob[i + 2] & 0xFF)) + 99, amount);
            i += 3;
            ++start;
        }
    }

    private void eraseKeys(int chunk, int sKey, int len) {
        // Subtracts -len from the key of every entry from sKey of this chunk onward, with len
        // negative. With borrowed = -len & 31 and carry = 32 - borrowed, values of borrowed or
        // more lose borrowed and stay in their block, while smaller ones drop to the block below
        // and gain carry. Example, len -5 at base 96: low 9 (key 105) becomes low 4 at 96, key
        // 100, and low 2 (key 98) becomes low 29 at 64, key 93.
        byte[] blob = chunks[chunk];
        int from = 0;
        int l = blob[0] & 0xFF;

        // A multiple of 32 lowers only bases. If the first chunk's new base equals the previous
        // chunk's, the two chunks are merged and this slot is removed.
        if ((len & 0x1F) == 0) {
            if (chunk > 0) {
                byte[] prevChunk = chunks[chunk - 1];
                int prevBase = baseOf(prevChunk);
                int newBase = baseOf(blob) + len;
                if (newBase == prevBase) {
                    chunks[chunk - 1] = mergeChunks(prevChunk, 0, prevChunk[0] & 0xFF, 99, prevBase, blob, l, entryOffset(blob, l));
                    if (chunk == lastChunk) {
                        --lastChunk;
                        return;
                    }
                    System.arraycopy(chunks, chunk + 1, chunks, chunk, lastChunk - chunk);
                    --lastChunk;
                } else {
                    writeChunkBase(blob, newBase);
                    ++chunk;
                }
            } else {
                writeChunkBase(blob, baseOf(blob) + len);
                ++chunk;
            }

            while (chunk <= lastChunk) {
                writeChunkBase(chunks[chunk], baseOf(chunks[chunk]) + len);
                ++chunk;
            }
            return;
        }

        int borrowed = (-len) & 0x1F;
        int carry = 32 - borrowed;
        int base;
        int offset;

        // Mid-chunk start: the whole chunk leaves the list and its values from sKey on are
        // adjusted by len. It is then kept as the pending block that the loop below writes back,
        // with base one block up.
        if (sKey > 0) {
            if (lastChunk > chunk) {
                System.arraycopy(chunks, chunk + 1, chunks, chunk, lastChunk - chunk);
            }
            --lastChunk;
            adjustValues(blob, sKey, len);
            base = baseOf(blob) + 32;
            offset = 99;
        } else {
            // Start at entry 0 of a later chunk: b is the first entry's new key. When b falls in
            // the previous chunk's block, the previous chunk either becomes the pending block
            // (when fK is below borrowed) or absorbs this chunk, with the merged-in values lowered
            // by borrowed.
            if (chunk > 0) {
                base = baseOf(blob);
                int fK = PackedPage.readEntryIndex(blob, 99);
                int b = base + fK + len;
                int cB = chunkBase(b);

                if (cB == baseOf(chunks[chunk - 1])) {
                    if (fK < borrowed) {
                        blob = chunks[--chunk];
                        l = blob[0] & 0xFF;
                        System.arraycopy(chunks, chunk + 1, chunks, chunk, lastChunk - chunk);
                        --lastChunk;
                    } else {
                        byte[] prevChunk = chunks[chunk - 1];
                        int prevCount = prevChunk[0] & 0xFF;
                        blob = mergeChunks(prevChunk, 0, prevCount, 99, b, blob, l, entryOffset(blob, l));
                        adjustValues(blob, prevCount, -borrowed);
                        if (chunk == lastChunk) {
                            --lastChunk;
                            chunks[lastChunk] = blob;
                            return;
                        }
                        System.arraycopy(chunks, chunk + 1, chunks, chunk - 1, lastChunk - chunk);
                        lastChunk -= 2;
                        --chunk;
                        l = blob[0] & 0xFF;
                        base += 32;
                    }
                } else {
                    // The new first key lies outside the previous block, so nothing is pending (l
                    // = 0) and the loop starts at this chunk.
                    l = 0;
                }
                from = sKey;
            } else {
                // This is the first chunk, so nothing is pending.
                from = sKey;
                l = 0;
                base = -1;
            }
            offset = 99;
        }

        // Walk the chunks from here. Entries below borrowed move to the block below, gaining carry
        // under base b + len, and entries from i keep their block, lowered by borrowed. The
        // pending block is written back first: merged with this chunk's moved-down part when the
        // bases match, or placed in a new slot before it otherwise.
        while (chunk <= lastChunk) {
            byte[] nextBlob = chunks[chunk];
            int b = baseOf(nextBlob);
            int i = searchChunk(borrowed, nextBlob);
            if (i < 0) i = -i - 1;
            // No entry of this chunk moves down: all lose borrowed and the chunk becomes the
            // pending block. A shift below -32 also lowers its base.
            if (i == 0) {
                adjustValues(nextBlob, 0, -borrowed);
                if (len < -32) {
                    writeChunkBase(nextBlob, b + 32 + len);
                }
                if (from < l) {
                    if (from > 0) {
                        blob = splitChunk(blob, from, l - from, offset, entryOffset(blob, l) - offset);
                        writeChunkBase(blob, base + len);
                    }
                    chunks[chunk] = blob;
                    ++chunk;
                } else {
                    if (chunk == lastChunk) {
                        return;
                    }
                    System.arraycopy(chunks, chunk + 1, chunks, chunk, lastChunk - chunk);
                    --lastChunk;
                }
                from = 0;
                l = nextBlob[0] & 0xFF;
                base = b + 32;
                blob = nextBlob;
                offset = 99;
            } else {
                if (from < l) {
                    if (base == b) {
                        int dataLen = entryOffset(nextBlob, i);
                        blob = mergeChunks(blob, from, l, offset, base + len, nextBlob, i, dataLen);
                        chunks[chunk] = blob;
                        adjustValues(blob, l - from, carry);
                        l = nextBlob[0] & 0xFF;
                        if (i < l) {
                            adjustValues(nextBlob, i, -borrowed);
                            blob = nextBlob;
                            offset = dataLen;
                            base = b + 32;
                        } else if (chunk == lastChunk) return;
                        ++chunk;
                        from = i;
                        continue;
                    }
                    insertChunkSlot(chunk);
                    if (from > 0) {
                        blob = splitChunk(blob, from, l - from, offset, entryOffset(blob, l) - offset);
                        writeChunkBase(blob, base + len);
                    }
                    chunks[chunk] = blob;
                    ++chunk;
                }
                l = nextBlob[0] & 0xFF;
                writeChunkBase(nextBlob, b + len);
                if (i < l) {
                    offset = entryOffset(nextBlob, i);
                    shrinkChunk(chunk, i, offset);
                    adjustValues(chunks[chunk], 0, carry);
                    adjustValues(nextBlob, i, -borrowed);
                    base = b + 32;
                } else {
                    adjustValues(nextBlob, 0, carry);
                }
                ++chunk;
                from = i;
                blob = nextBlob;
            }
        }

        // A pending block left after the last chunk goes into a new slot at the end.
        if (from < l) {
            insertChunkSlot(chunk);
            if (from > 0) {
                blob = splitChunk(blob, from, l - from, offset, entryOffset(blob, l) - offset);
                writeChunkBase(blob, base + len);
            }
            chunks[lastChunk] = blob;
        }
    }

    private void insertRecord(int chunk, RecordState state, int recSize) {
        // Opens slot chunk, growing the reference array when it is full, and fills the slot with a
        // one-entry chunk. The record header is written by PackedPage.writeEntryHeader, the base
        // comes from state.index, and minChunkBytes of room follow the record.
        ++lastChunk;
        if (lastChunk == chunks.length) {
            byte[][] newChunks = new byte[lastChunk + defaultChunkCount()][];
            if (chunk > 0) {
                System.arraycopy(chunks, 0, newChunks, 0, chunk);
            }
            if (lastChunk > chunk) {
                System.arraycopy(chunks, chunk, newChunks, chunk + 1, lastChunk - chunk);
            }
            chunks = newChunks;
        } else {
            if (lastChunk > chunk) {
                System.arraycopy(chunks, chunk, chunks, chunk + 1, lastChunk - chunk);
            }
        }
        byte[] blob = new byte[minChunkBytes + recSize];
        chunks[chunk] = blob;

        blob[0] = 1;
        int base = chunkBase(state.index);
        writeChunkBase(blob, base);
        ++size;
        writeOffset(blob, 1, 99 + recSize);
        PackedPage.writeEntryHeader(blob, 99, 99 + recSize, state, base);
    }

    private int defaultChunkCount() {
        // One slot per 32 of capacity plus one, and at least 10; for example, capacity 1000 gives
        // 32.
        return Math.max((capacity >> 5) + 1, 10);
    }

    private void shrinkChunk(int chunk, int len, int dataLen) {
        // Cuts the chunk to its first len entries, whose data ends at dataLen. When that data
        // fills less than half the array, a new array of dataLen plus estimateChunkSize padding
        // replaces it; otherwise only the count changes. In the first case the old array is left
        // as it was, so a caller holding it can still read the removed entries.
        byte[] blob = chunks[chunk];
        if (dataLen << 1 < blob.length) {
            byte[] newBlob = new byte[estimateChunkSize(len, dataLen - 99) + dataLen];
            System.arraycopy(blob, 0, newBlob, 0, dataLen);
            newBlob[0] = (byte) len;
            chunks[chunk] = newBlob;
        } else {
            blob[0] = (byte) len;
        }
    }

    private void insertChunkSlot(int chunk) {
        // Frees slot chunk by raising lastChunk and moving later references up; when the array is
        // full, a new one with defaultChunkCount more slots is made. The caller has to set the
        // slot afterwards.
        ++lastChunk;
        if (lastChunk == chunks.length) {
            byte[][] newChunks = new byte[lastChunk + defaultChunkCount()][];
            System.arraycopy(chunks, 0, newChunks, 0, chunk);
            if (lastChunk > chunk) {
                System.arraycopy(chunks, chunk, newChunks, chunk + 1, lastChunk - chunk);
            }
            chunks = newChunks;
        } else if (lastChunk > chunk) {
            System.arraycopy(chunks, chunk, chunks, chunk + 1, lastChunk - chunk);
        }
    }

    private int clampGrowth(int available, int growth) {
        // Growth plus chunkSize of padding, but never more than available; for example, available
        // 40, growth 10 and chunkSize 14 give 24.
        return Math.min(available, growth + chunkSize);
    }

    private void configure(int capacity, int limit) {
        this.capacity = capacity;
        this.limit = limit;
        // chunkSize and the tracker's padding both come from PackedPage.timesSeven(limit).
        int padding = this.chunkSize = PackedPage.timesSeven(limit);
        sizeTracker.setPadding(padding);
        entryWriter.setLimit(this.limit);
        keyLocator.setLimit(this.limit);
    }

    private int findExact(int target, int chunk) {
        // Looks up low value target in the chunk and returns a position or -(position) - 1. A
        // one-entry chunk answers directly: a target below its value gives insertion at entry 0
        // (-(chunk << 5) - 1), and a target above gives entry 1 (-(chunk << 5) - 2).
        byte[] blob = chunks[chunk];
        if (blob[0] == 1) {
            int val = PackedPage.readEntryIndex(blob, 99);
            if (val == target) return chunk << 5;
            if (val < target) return -(chunk << 5) - 2;
            return -(chunk << 5) - 1;
        }
        return searchInChunk(target, chunk, 0, (blob[0] & 0xFF) - 1);
    }

    // --- AbstractCodec overrides ---

    @Override
    public void compact(int upperBound, int lowerBound, int slack, int padding) {
        // Rewrites each chunk to reclaim record padding. Entries are scanned in order, and the
        // first record whose padding is too large starts the move. From then on each later
        // record's used bytes slide down so that only gap bytes follow each, and its start slot is
        // rewritten. Padding is too large when it exceeds slack bytes or, for slack below -1, when
        // the used bytes fall under ratio of the entry's room.
        float ratio = 0.0F;
        boolean relative;
        // slack above 0 is scaled by PackedPage.timesSeven, -1 means chunkSize, and 0 counts any
        // padding at all.
        if (slack > 0) {
            slack = PackedPage.timesSeven(slack);
            relative = false;
        } else if (slack == -1) {
            slack = chunkSize;
            relative = false;
        } else if (slack < -1) {
            // below -1: minimum fill percentage of an entry's space
            ratio = 1.0F + (slack + 1) / 100.0F;
            relative = true;
        } else {
            relative = false;
        }
        int gap;
        // gap is the padding left after each moved record: chunkSize by default, otherwise padding
        // scaled, and never more than an absolute slack.
        if (padding < 0) {
            gap = chunkSize;
        } else {
            gap = PackedPage.timesSeven(padding);
        }
        if (!relative && slack < gap) {
            gap = slack;
        }
        for (int c = 0; c <= lastChunk; c++) {
            byte[] blob = chunks[c];
            int count = blob[0] & 0xFF;
            int start = 99;
            int entry = 0;
            boolean moving = false;
            int target = 0;
            while (entry < count) {
                int next = entry + 1;
                int end = entryOffset(blob, next);
                int used = PackedPage.findTerminator(blob, start, end) - start;
                if (moving) {
                    System.arraycopy(blob, start, blob, target, used);
                    writeOffset(blob, entry, target);
                    target += used + gap;
                } else {
                    int room = end - start;
                    // The triggering record keeps gap bytes after its used end. Its end slot is
                    // written when the next record moves or, for the last entry, after the loop.
                    if (relative ? used < (int) (room * ratio) : room - used > slack) {
                        target = start + used + gap;
                        moving = true;
                    }
                }
                entry = next;
                start = end;
            }
            // The last entry's end becomes target, and the array is cut to exactly target bytes.
            if (moving) {
                writeOffset(blob, count, target);
                byte[] newBlob = new byte[target];
                System.arraycopy(blob, 0, newBlob, 0, target);
                chunks[c] = newBlob;
            }
        }
        // Unused chunk slots are released afterwards with the given bounds.
        trimCapacity(upperBound, lowerBound);
    }

    @Override
    public void setDetached(boolean mode) {
        this.detached = mode;
    }

    @Override
    public int step(int i, boolean backward) {
        // Moves one position. Backward gives the previous position, crossing to the previous
        // chunk's last entry, and -1 when there is none. Forward gives the next position, or past
        // the end a negative value built from the last chunk and its count. A negative i starts
        // from the last position (backward) or the first (forward).
        if (lastChunk < 0) return -1;
        if (backward) {
            // The low five bits of lastChunk << 5 are zero, so OR-ing in count - 1 gives the last
            // position.
            if (i < 0) return (lastChunk << 5) | ((chunks[lastChunk][0] & 0xFF) - 1);
            if (i > 0) {
                int chunkIdx = i >> 5;
                if (chunkIdx > lastChunk) return (lastChunk << 5) | ((chunks[lastChunk][0] & 0xFF) - 1);
                if ((i & 0x1F) == 0) {
                    --chunkIdx;
                    return (chunkIdx << 5) | ((chunks[chunkIdx][0] & 0xFF) - 1);
                }
                return i - 1;
            }
            return -1;
        } else {
            if (i < 0) return 0;
            int chunkIdx = i >> 5;
            if ((i & 0x1F) < (chunks[chunkIdx][0] & 0xFF) - 1) {
                return i + 1;
            }
            if (chunkIdx < lastChunk) {
                return ++chunkIdx << 5;
            }
            return -((lastChunk << 5) | chunks[lastChunk][0] & 0xFF);
        }
    }

    @Override
    public RecordState read(int index, RecordState state, int offset) {
        // Fills state from the header of the entry at this position; offset is passed on to
        // PackedPage.readEntryHeader.
        byte[] blob = chunks[index >> 5];
        PackedPage.readEntryHeader(this, blob, entryOffset(blob, index & 0x1F), state, offset);
        return state;
    }

    @Override
    public void store(int index, RecordState state, int offset) {
        // Writes through the page for this position, which may be the shared cachedCursor.
        page(index).write(state, offset);
    }

    @Override
    public ChunkReader page(int offset) {
        // Detached mode hands out a fresh PackedPage each time. Otherwise the cached page is
        // reused when its id matches offset: advance() is called on it first and the id checked
        // again, and if it no longer matches a new page replaces the cache.
        if (detached) {
            return new PackedPage(this, offset, keySpec, nodeFactory);
        }
        if (cachedCursor != null && cachedCursor.getPageId() == offset) {
            cachedCursor.advance();
            if (cachedCursor.getPageId() == offset) return cachedCursor;
        }
        return cachedCursor = new PackedPage(this, offset, keySpec, nodeFactory);
    }

    @Override
    public int getValueIndex(int i) {
        // Value index read from the entry's record through PackedPage.readValueIndex.
        byte[] blob = chunks[i >> 5];
        return PackedPage.readValueIndex(blob, entryOffset(blob, i & 0x1F));
    }

    @Override
    public void setLimits(int capacity, int limit) {
        // Reapplies capacity and limit to the padding and the writers through configure.
        configure(capacity, limit);
    }

    @Override
    public byte getByte(int i, int index) {
        // Reads byte index of the record at position i through PackedPage.readRawByte.
        byte[] blob = chunks[i >> 5];
        return PackedPage.readRawByte(blob, entryOffset(blob, i & 0x1F), index);
    }

    @Override
    public void setShortValue(int offset, int index) {
        // Goes through page, so in attached mode it writes via the shared cachedCursor.
        ChunkReader reader = page(offset);
        reader.setShortValue(index);
    }

    @Override
    int grow(int index, int recordStart, int splitOffset, int tailOffset, int growth) {
        // Enlarges the entry at index by growth bytes, opening the space inside the record, and
        // returns index unchanged. A negative growth asks for exactly -growth bytes; a positive
        // one may take up to chunkSize more as padding through clampGrowth. Room is sought in this
        // order: the free tail for the last entry, the previous record's padding, the next
        // record's padding, both paddings, the space after the final record, and finally a larger
        // array.
        boolean internal;
        if (growth < 0) {
            internal = true;
            growth = -growth;
        } else {
            internal = false;
        }

        int chunkIdx = index >> 5;
        byte[] blob = chunks[chunkIdx];
        int idx = index & 0x1F;

        // Only the end slot changes, set to tailOffset plus the bytes added.
        if (idx == (blob[0] & 0xFF) - 1) {
            // last entry: grow into the chunk's free tail, reallocating when it is too small
            if (blob.length - tailOffset < growth) {
                // The new array copies only up to splitOffset and leaves room for the growth plus
                // the estimateChunkSize padding.
                byte[] newBlob = new byte[tailOffset + growth + estimateChunkSize(blob[0] & 0xFF, splitOffset - 99)];
                System.arraycopy(blob, 0, newBlob, 0, splitOffset);
                chunks[chunkIdx] = newBlob;
                blob = newBlob;
            }
            int added = !internal ? clampGrowth(blob.length - tailOffset, growth) : growth;
            writeOffset(blob, blob[0] & 0xFF, tailOffset + added);
            return index;
        }

        int prevRecEnd;
        if (idx == 0) {
            prevRecEnd = 99;
        } else {
            // prevRecEnd is where the previous record's used bytes stop, and the bytes between it
            // and recordStart are padding this record can take.
            prevRecEnd = PackedPage.findTerminator(blob, entryOffset(blob, idx - 1), recordStart);
            int availableNow = recordStart - prevRecEnd;
            if (availableNow >= growth) {
                // Bytes from recordStart to splitOffset slide down, opening the gap just before
                // splitOffset, and the entry's start slot follows them.
                int newStart = recordStart - (!internal ? clampGrowth(availableNow, growth) : growth);
                System.arraycopy(blob, recordStart, blob, newStart, splitOffset - recordStart);
                writeOffset(blob, idx, newStart);
                return index;
            }
        }

        // nextEnd is the next entry's end offset from slot idx + 2, and nextRecEnd is where that
        // entry's used bytes stop.
        int nextEnd = entryOffset(blob, idx + 2);
        int nextRecEnd = PackedPage.findTerminator(blob, tailOffset, nextEnd);
        int availableNext = nextEnd - nextRecEnd;
        if (availableNext >= growth) {
            if (!internal) {
                growth = clampGrowth(availableNext, growth);
            }
            int newTail = tailOffset + growth;
            // Bytes from tailOffset to the next record's used end slide up, and this entry's end
            // slot moves with them.
            System.arraycopy(blob, tailOffset, blob, newTail, nextRecEnd - tailOffset);
            PackedPage.terminateIfRoom(blob, nextRecEnd + growth, nextEnd);
            writeOffset(blob, idx + 1, newTail);
            return index;
        }

        int delta = recordStart - prevRecEnd;
        // Both paddings together: the front part moves down by all delta bytes and the tail part
        // moves up by the rest. Example: growth 12, delta 5 and next padding 9 move the front down
        // 5 and the tail up 7.
        if (delta + nextEnd - nextRecEnd >= growth) {
            System.arraycopy(blob, recordStart, blob, prevRecEnd, splitOffset - recordStart);
            int rest = growth - delta;
            int newTail = tailOffset + rest;
            System.arraycopy(blob, tailOffset, blob, newTail, nextRecEnd - tailOffset);
            PackedPage.terminateIfRoom(blob, nextRecEnd + rest, nextEnd);
            writeOffset(blob, idx + 1, newTail);
            writeOffset(blob, idx, prevRecEnd);
            return index;
        }

        // Unless the next entry is the chunk's last, the final record is measured instead, since
        // everything up to its used end will shift.
        if (idx < (blob[0] & 0xFF) - 2) {
            nextEnd = entryOffset(blob, blob[0] & 0xFF);
            nextRecEnd = PackedPage.findTerminator(blob, entryOffset(blob, (blob[0] & 0xFF) - 1), nextEnd);
        }

        // The free tail is too small: a new array holds the growth (plus chunkSize when not
        // internal) and the estimated padding, the following data is copied shifted up, and the
        // later slots are raised.
        if (blob.length - nextRecEnd < growth) {
            if (!internal) {
                growth += this.chunkSize;
            }
            int end = nextEnd + growth;
            int newLen = estimateChunkSize(blob[0] & 0xFF, nextRecEnd - 99) + end;
            byte[] newBlob = new byte[newLen];
            System.arraycopy(blob, 0, newBlob, 0, splitOffset);
            System.arraycopy(blob, tailOffset, newBlob, tailOffset + growth, nextRecEnd - tailOffset);
            chunks[chunkIdx] = newBlob;
            PackedPage.terminateIfRoom(newBlob, nextRecEnd + growth, Math.min(end, newLen));
            shiftOffsets(newBlob, idx + 1, growth);
            return index;
        }

        if (!internal) {
            // In place: the whole free tail after the final end offset is taken when it is big
            // enough, otherwise only the space after the used bytes, capped by clampGrowth.
            int expectedAdd = blob.length - nextEnd >= growth ? blob.length - nextEnd : blob.length - nextRecEnd;
            growth = clampGrowth(expectedAdd, growth);
        }
        System.arraycopy(blob, tailOffset, blob, tailOffset + growth, nextRecEnd - tailOffset);
        PackedPage.terminateIfRoom(blob, nextRecEnd + growth, Math.min(nextEnd + growth, blob.length));
        shiftOffsets(blob, idx + 1, growth);
        return index;
    }

    @Override
    int shrink(int index, int sri, int keys, int values, int size, boolean erase) {
        // Gives back space in the entry at index, where keys and values are byte offsets in its
        // record and data from values moves to keys + size (size defaults to chunkSize when
        // negative). With erase set, only the bytes up to the record's used end move; without it,
        // the rest of the chunk's data moves and the later slots follow.
        if (size < 0) {
            size = this.chunkSize;
        }
        int chunkIdx = index >> 5;
        byte[] blob = chunks[chunkIdx];
        int entry = (index & 0x1F) + 1;

        // Erasing at the first entry of a chunk also trims the previous chunk's array to its data
        // end plus size, when the array is longer than that.
        if (erase && entry == 1 && chunkIdx > 0) {
            byte[] prevChunk = chunks[chunkIdx - 1];
            int prevEnd = entryOffset(prevChunk, prevChunk[0] & 0xFF);
            if (prevChunk.length > prevEnd + size) {
                byte[] newChunk = new byte[prevEnd + size];
                System.arraycopy(prevChunk, 0, newChunk, 0, prevEnd);
                chunks[chunkIdx - 1] = newChunk;
            }
        }

        // Last entry: only its end slot moves, to keys + size. When erasing, the array is also cut
        // there if the chunk holds 32 entries or the key decoded at sri equals (chunkIdx << 5) +
        // 31; then only the first keys bytes are copied.
        if (entry == (blob[0] & 0xFF)) {
            int offset = size + keys;
            writeOffset(blob, entry, offset);
            if (erase && blob.length > offset && ((blob[0] & 0xFF) == 32 || (chunkIdx << 5) + 32 - 1 == decodeKey(blob, sri))) {
                byte[] newChunk = new byte[offset];
                System.arraycopy(blob, 0, newChunk, 0, keys);
                chunks[chunkIdx] = newChunk;
            }
        } else if (erase) {
            int recordEnd = PackedPage.findTerminator(blob, values, entryOffset(blob, entry + 1));
            int offset = keys + size;
            System.arraycopy(blob, values, blob, offset, recordEnd - values);
            writeOffset(blob, entry, offset);
            // A zero byte is written right after the moved bytes.
            blob[recordEnd + keys + size - values] = 0;
        } else {
            int offset = keys + size;
            System.arraycopy(blob, values, blob, offset, entryOffset(blob, blob[0] & 0xFF) - values);
            shiftOffsets(blob, entry, offset - values);
        }
        return index;
    }

    @Override
    int baseOf(byte[] blob) {
        // Chunk base: bytes 1-2 shifted left by five, so always a multiple of 32.
        int head = ((blob[1] & 0xFF) << 8) | (blob[2] & 0xFF);
        return head << 5;
    }

    @Override
    int getChunkSize() {
        return chunkSize;
    }

    @Override
    byte[] chunkOf(int i) {
        return chunks[i >> 5];
    }

    @Override
    int offsetOf(int i) {
        return entryOffset(chunks[i >> 5], i & 0x1F);
    }

    @Override
    int endOffsetOf(int i) {
        // End of entry i: slot (i & 31) + 1, the same slot entryOffset reads for the next entry's
        // start.
        byte[] blob = chunks[i >> 5];
        i = (i & 0x1F) * 3 + 3;
        int val = ((blob[i] & 0xFF) << 16) | ((blob[i + 1] & 0xFF) << 8) | (blob[i + 2] & 0xFF);
        return val + 99;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public IndexIterator iterator(int lowKey, int lowIndex, int highKey, int highIndex, boolean forward) {
        // Bounds go straight to the cursor; forward picks ForwardCursor, whose next() walks down
        // from highIndex.
        return forward ? new ForwardCursor(this, lowKey, lowIndex, highKey, highIndex)
                : new BackwardCursor(this, lowKey, lowIndex, highKey, highIndex);
    }

    @Override
    public int keyAt(int index) {
        byte[] blob = chunkOf(index);
        int val = ((blob[1] & 0xFF) << 8) | (blob[2] & 0xFF);
        return (val << 5) + PackedPage.readEntryIndex(blob, offsetOf(index));
    }

    @Override
    public IndexIterator range(int lowIndex, int highIndex, boolean forward) {
        // Turns position bounds into the key and position bounds a cursor needs: lK and sK for the
        // low end, uK and eK for the high end. A negative bound leaves that end open at -1.
        int sK;
        int lK;
        if (lowIndex < 0) {
            sK = 0;
            lK = -1;
        } else if (lastChunk < 0) {
            sK = lowIndex;
            lK = 0;
        } else {
            // A low position past the last chunk, or past a chunk's entries, starts just after
            // that chunk's last entry, with a low key one above that entry's key.
            int chunkIdx = lowIndex >> 5;
            if (chunkIdx > lastChunk) {
                byte[] lastPage = chunks[lastChunk];
                sK = (chunkIdx << 5) + (lastPage[0] & 0xFF);
                lK = decodeKey(lastPage, entryOffset(lastPage, (lastPage[0] & 0xFF) - 1)) + 1;
            } else {
                byte[] chunk = chunks[chunkIdx];
                int offsetIdx = lowIndex & 0x1F;
                if (offsetIdx >= (chunk[0] & 0xFF)) {
                    sK = (chunkIdx << 5) + (chunk[0] & 0xFF);
                    lK = decodeKey(chunk, entryOffset(chunk, (chunk[0] & 0xFF) - 1)) + 1;
                } else {
                    lK = decodeKey(chunk, entryOffset(chunk, offsetIdx));
                    sK = lowIndex;
                }
            }
        }

        int uK;
        int eK;
        if (highIndex < 0) {
            // Minus binds tighter than |, so this is (count - 1) | lastChunk << 5, the last
            // position.
            eK = lastChunk < 0 ? -1 : (chunks[lastChunk][0] & 0xFF) - 1 | (lastChunk << 5);
            uK = -1;
        } else if (lastChunk < 0) {
            eK = -1;
            uK = 0;
        } else {
            // Past the last chunk the end is the last position with an upper key one above its
            // key; past a chunk's entries it is that chunk's last entry with the entry's own key.
            int chunkIdx = highIndex >> 5;
            if (chunkIdx > lastChunk) {
                byte[] lastPage = chunks[lastChunk];
                eK = (lastChunk << 5) + ((lastPage[0] & 0xFF) - 1);
                uK = decodeKey(lastPage, entryOffset(lastPage, (lastPage[0] & 0xFF) - 1)) + 1;
            } else {
                byte[] chunk = chunks[chunkIdx];
                int offsetIdx = highIndex & 0x1F;
                int keyOffset;
                if (offsetIdx >= (chunk[0] & 0xFF)) {
                    eK = (chunk[0] & 0xFF) - 1 + (chunkIdx << 5);
                    keyOffset = entryOffset(chunk, (chunk[0] & 0xFF) - 1);
                } else {
                    keyOffset = entryOffset(chunk, offsetIdx);
                    eK = highIndex;
                }
                uK = decodeKey(chunk, keyOffset);
            }
        }

        return forward ? new ForwardCursor(this, lK, sK, uK, eK)
                : new BackwardCursor(this, lK, sK, uK, eK);
    }

    @Override
    public void setKeySpec(CacheTable keySpec) {
        this.keySpec = keySpec;
    }

    @Override
    public int findNear(int match, int idx) {
        // Searches for key match, using position idx as a hint: it compares against the chunk at
        // idx first and searches only on the side where the key must lie, bounded by the base
        // difference as in searchChunks. Returns a position or -(insertion position) - 1, and -1
        // for an empty set or a negative match.
        if (lastChunk < 0) {
            return -1;
        }
        if (match < 0) {
            return -1;
        }
        if (idx < 0) {
            return searchChunks(match, 0, lastChunk);
        }

        int chunkIdx = idx >> 5;
        int targetBase = chunkBase(match);
        // The hint is past the last chunk, so the last chunk is compared first and the search runs
        // backward from it.
        if (chunkIdx > lastChunk) {
            int base = baseOf(chunks[lastChunk]);
            if (base == targetBase) {
                return findExact(match & 0x1F, lastChunk);
            }
            if (base < targetBase) {
                return -(lastChunk + 1 << 5) - 1;
            }
            if (lastChunk == 0) {
                return -1;
            }
            return searchChunks(match, Math.max(0, lastChunk - ((base - targetBase) >> 5)), lastChunk - 1);
        }

        byte[] chunk = chunks[chunkIdx];
        int base = baseOf(chunk);
        if (base == targetBase) {
            // Same block: compare with the hinted entry, then binary-search only the entries above
            // or below it.
            int offsetIdx = idx & 0x1F;
            if (offsetIdx < (chunk[0] & 0xFF)) {
                int val = PackedPage.readEntryIndex(chunk, entryOffset(chunk, offsetIdx));
                int targetOffset = match & 0x1F;

                if (val == targetOffset) {
                    return idx;
                } else if (val < targetOffset) {
                    ++offsetIdx;
                    if (offsetIdx == (chunk[0] & 0xFF)) {
                        // Past the chunk's last entry: insertion after it, encoded as -(position)
                        // - 1.
                        return -(chunkIdx << 5) - offsetIdx - 1;
                    }
                    return searchInChunk(targetOffset, chunkIdx, offsetIdx, (chunk[0] & 0xFF) - 1);
                } else {
                    if (offsetIdx == 0) {
                        return -(chunkIdx << 5) - 1;
                    }
                    return searchInChunk(targetOffset, chunkIdx, 0, offsetIdx - 1);
                }
            } else {
                return findExact(match & 0x1F, chunkIdx);
            }
        } else if (base < targetBase) {
            // The key lies above this chunk's block, so the chunks after it are searched, at most
            // (targetBase - base) >> 5 of them.
            if (chunkIdx == lastChunk) {
                return -(chunkIdx + 1 << 5) - 1;
            }
            int upperBound = Math.min(lastChunk, chunkIdx + ((targetBase - base) >> 5));
            return searchChunks(match, chunkIdx + 1, upperBound);
        } else {
            if (chunkIdx == 0) {
                return -1;
            }
            int lowerBound = Math.max(0, chunkIdx - ((base - targetBase) >> 5));
            return searchChunks(match, lowerBound, chunkIdx - 1);
        }
    }

    @Override
    public int search(int match, int idx) {
        return findNear(match, idx);
    }

    @Override
    public int find(int match) {
        if (lastChunk < 0) {
            return -1;
        }
        return searchChunks(match, 0, lastChunk);
    }

    @Override
    public IndexIterator iterateAll() {
        // BackwardCursor from position 0 to the last position with both keys open; its next()
        // walks upward.
        return new BackwardCursor(this, -1, 0, -1, lastChunk < 0 ? -1 : (chunks[lastChunk][0] & 0xFF) - 1 | (lastChunk << 5));
    }

    @Override
    public int locate(int i) {
        // Maps ordinal i (0 for the first entry) to a position by summing chunk counts. Example:
        // with counts 3 and 5 and i = 4, chunk 0 ends at 3 and chunk 1 at 8 > 4, giving (1 << 5) +
        // 1 = 33. Past the end it returns the negative of the position after the last entry.
        if (lastChunk < 0) return -1;
        if (i == 0) return 0;
        int size = 0;

        for (int k = 0; k <= lastChunk; ++k) {
            int index = (chunks[k][0] & 0xFF) + size;
            if (index > i) {
                return (k << 5) + (i - size);
            }
            size = index;
        }
        return -((lastChunk << 5) + (chunks[lastChunk][0] & 0xFF));
    }

    @Override
    public void remove(int offset, int count) {
        // Removes count entries starting at position offset (from the first entry when offset is
        // negative). A negative count removes -count entries ending at offset (at the last entry
        // when offset is negative). Both stop at the set's ends. Example: counts 3 and 5,
        // remove(1, 4) spans (0,1)..(1,1), two entries from each chunk.
        int sC;
        int sKey;
        int eC;
        int eKey;

        if (count >= 0) {
            if (offset < 0) {
                sC = sKey = 0;
            } else {
                sC = offset >> 5;
                sKey = offset & 0x1F;
            }
            if ((chunks[sC][0] & 0xFF) - sKey >= count) {
                eKey = sKey + count - 1;
                eC = sC;
            } else {
                count -= (chunks[sC][0] & 0xFF) - sKey;
                eC = sC + 1;
                while (eC <= lastChunk) {
                    if ((chunks[eC][0] & 0xFF) >= count) {
                        break;
                    }
                    count -= chunks[eC][0] & 0xFF;
                    ++eC;
                }
                if (eC > lastChunk) {
                    eC = lastChunk;
                    eKey = (chunks[lastChunk][0] & 0xFF) - 1;
                } else {
                    eKey = count - 1;
                }
            }
            eraseRange(sC, sKey, eC, eKey);
        } else {
            // Example: counts 3 and 5, remove(33, -4) gives last = 2, so two entries come from
            // chunk 1 and sKey = 3 - 2 = 1 in chunk 0.
            count = -count;
            int last;
            if (offset < 0) {
                eC = lastChunk;
                last = chunks[eC][0] & 0xFF;
            } else {
                last = (offset & 0x1F) + 1;
                eC = offset >> 5;
            }
            eKey = last - 1;
            if (last >= count) {
                sC = eC;
                sKey = last - count;
            } else {
                count -= last;
                sC = eC - 1;
                while (sC > -1 && (chunks[sC][0] & 0xFF) < count) {
                    count -= chunks[sC][0] & 0xFF;
                    --sC;
                }
                if (sC < 0) {
                    sC = 0;
                    sKey = 0;
                } else {
                    sKey = (chunks[sC][0] & 0xFF) - count;
                }
            }
            eraseRange(sC, sKey, eC, eKey);
        }
    }

    @Override
    public int ordinalOf(int i) {
        // Inverse of locate: the entry number plus the counts of all earlier chunks; position 33
        // with counts 3 and 5 gives 4.
        int k = (i >> 5) - 1;
        int size = i & 0x1F;

        while (k > -1) {
            size += (chunks[k][0] & 0xFF);
            --k;
        }
        return size;
    }

    @Override
    public int findInRange(int i, int sri, int eri) {
        // Searches key i only between positions sri and eri, with negative values as open ends,
        // and returns a position or -(insertion position) - 1. When i falls inside the start
        // chunk's block, that chunk alone answers; otherwise the search runs from the next chunk
        // up to eri's chunk.
        if (lastChunk < 0) return -1;
        int s;
        int e;
        if (sri < 0) {
            s = 0;
            if (eri < 0) return searchChunks(i, 0, lastChunk);
        } else if (sri > 0) {
            s = sri >> 5;
            // The start is past the last chunk: insertion at entry 0 after it.
            if (s > lastChunk) {
                return -(lastChunk << 5) - 32 - 1;
            }
            byte[] blob = chunks[s];
            int base = baseOf(blob);
            // The key is below the start chunk's block: insertion at sri itself.
            if (i < base) return -sri - 1;
            if (i < base + 32) {
                if (eri > -1 && eri >> 5 == s) {
                    e = eri & 0x1F;
                    if (e < (blob[0] & 0xFF)) {
                        return searchInChunk(i & 0x1F, s, Math.min(sri & 0x1F, e), e);
                    }
                }
                return searchInChunk(i & 0x1F, s, Math.min(sri & 0x1F, (blob[0] & 0xFF) - 1), (blob[0] & 0xFF) - 1);
            }
            if (++s > lastChunk) {
                return -(lastChunk << 5) - 32 - 1;
            }
        } else {
            s = 0;
        }

        if (eri < 0) {
            return searchChunks(i, s, lastChunk);
        } else {
            e = eri >> 5;
            if (e > lastChunk) {
                return searchChunks(i, s, lastChunk);
            }
            byte[] blob = chunks[e];
            int base = baseOf(blob);
            // The key is below the end chunk's block: the chunks before it are searched, or, when
            // start and end are one chunk, insertion is at its entry 0.
            if (i < base) {
                if (e == s) {
                    return -(e << 5) - 1;
                }
                return searchChunks(i, s, e - 1);
            } else {
                if (i < base + 32) {
                    return searchInChunk(i & 0x1F, e, 0, Math.min(eri & 0x1F, (blob[0] & 0xFF) - 1));
                }
                // The key is above the end chunk's block: insertion at entry 0 of the next chunk.
                return -((e + 1) << 5) - 1;
            }
        }
    }

    /**
     * Releases unused chunk slots.
     *
     * @param upperBound the number of unused slots that is tolerated; -1 for the default,
     *                   below -1 a percentage of all slots
     * @param lowerBound the number of unused slots kept after trimming; negative for the default
     * @return whether unused slots were released
     */
    public boolean trimCapacity(int upperBound, int lowerBound) {
        // Below -1 the bound is a percentage of all slots: 200 slots with upperBound -11 tolerate
        // 20 unused.
        if (upperBound < -1) {
            upperBound = (int) ((float) chunks.length / 100F * (-upperBound - 1));
        } else if (upperBound == -1) {
            upperBound = defaultChunkCount();
        }
        // Nothing is released while the unused slots stay within the tolerance or number no more
        // than the slots to keep.
        if (chunks.length - lastChunk - 1 <= upperBound) return false;
        if (lowerBound < 0) {
            lowerBound = defaultChunkCount();
        }
        if (chunks.length - lastChunk - 1 <= lowerBound) return false;
        // The new array keeps the live chunks plus lowerBound spare slots.
        byte[][] newChunks = new byte[lastChunk + 1 + lowerBound][];
        System.arraycopy(chunks, 0, newChunks, 0, lastChunk + 1);
        chunks = newChunks;
        return true;
    }

    @Override
    public int removeRange(int start, int end) {
        // Erases positions start through end inclusive; a negative start means the first entry and
        // a negative end the last. A reversed range erases nothing and returns 0.
        if (lastChunk < 0) {
            return 0;
        }
        int startChunk;
        int startKey;
        int endChunk;
        int endKey;

        if (start < 0) {
            startChunk = startKey = 0;
        } else {
            startChunk = start >> 5;
            startKey = start & 0x1F;
        }
        if (end < 0) {
            endChunk = lastChunk;
            endKey = (chunks[lastChunk][0] & 0xFF) - 1;
        } else {
            endChunk = end >> 5;
            endKey = end & 0x1F;
        }

        return startChunk > endChunk || (startChunk == endChunk && startKey > endKey) ? 0 : eraseRange(startChunk, startKey, endChunk, endKey);
    }

    @Override
    public void clear(int sizeGuideline) {
        // A positive guideline also replaces the reference array, sized as defaultChunkCount would
        // size it for that capacity; otherwise the old arrays stay in place.
        if (sizeGuideline > 0) {
            chunks = new byte[Math.max((sizeGuideline >> 5) + 1, 10)][];
        }
        lastChunk = -1;
        size = 0;
    }

    @Override
    public void shiftKeys(int loc, int amount) {
        // Adds amount to the key of every entry from position loc on. A loc past its chunk's
        // entries starts at the next chunk, and past the last chunk nothing changes. Positive
        // amounts go through insertKey and negative ones through eraseKeys.
        if (amount == 0) {
            return;
        }
        int chunkIdx = loc >> 5;
        int offsetIdx = loc & 0x1F;
        if (chunkIdx > lastChunk) {
            return;
        }
        if (offsetIdx >= (chunks[chunkIdx][0] & 0xFF)) {
            if (++chunkIdx > lastChunk) {
                return;
            }
            offsetIdx = 0;
        }
        if (amount > 0) {
            insertKey(chunkIdx, offsetIdx, amount);
        } else {
            eraseKeys(chunkIdx, offsetIdx, amount);
        }
    }

    @Override
    public int addPage(int index, ChunkReader chunkSource, int type) {
        int chunkIdx;
        int offsetIdx;

        if (chunkSource instanceof PackedPage) {
            PackedPage pageSource = (PackedPage) chunkSource;

            if (lastChunk < 0) {
                insertChunk(0, pageSource);
                return 0;
            }

            if (index < 0) {
                if (pageSource.getFrameSize() >= baseOf(chunks[lastChunk]) + 32) {
                    insertChunk(lastChunk + 1, pageSource);
                    return lastChunk << 5;
                }
                chunkIdx = lastChunk;
                offsetIdx = (chunks[lastChunk][0] & 0xFF);
                index = (chunkIdx << 5) | offsetIdx;
            } else {
                chunkIdx = index >> 5;
                if (chunkIdx > lastChunk) {
                    insertChunk(lastChunk + 1, pageSource);
                    return lastChunk << 5;
                }
                offsetIdx = index & 0x1F;
                if (offsetIdx == 0 && pageSource.getFrameSize() < baseOf(chunks[chunkIdx])) {
                    insertChunk(chunkIdx, pageSource);
                    return index;
                }
            }

            int dataSize = pageSource.endOffset() - pageSource.getBase();
            // The tracker is prepared with the negated byte count before makeRoom sizes the gap
            // through it.
            sizeTracker.prepare(-dataSize, 1);
            int recordStart = makeRoom(chunkIdx, offsetIdx, sizeTracker, -1, -1, -1, -1, -1);

            byte[] blob = chunks[chunkIdx];
            int keyStart = offsetIdx * 3 + 3;
            // Slots from offsetIdx + 1 move up one to free the new entry's end slot; when
            // offsetIdx equals the count, the copy is empty.
            System.arraycopy(blob, keyStart, blob, keyStart + 3, ((blob[0] & 0xFF) - offsetIdx) * 3);
            ++blob[0];
            ++size;

            if (offsetIdx > 0) {
                writeOffset(blob, offsetIdx, recordStart);
            }
            writeOffset(blob, offsetIdx + 1, recordStart + sizeTracker.required());

            System.arraycopy(pageSource.getData(), pageSource.getBase(), blob, recordStart, dataSize);
            return index;
        }

        return super.insertInto(index, chunkSource, type);
    }

    @Override
    public int add(int index, RecordState state, int offset) {
        // Inserts a record for state at position index (negative means after the last entry) and
        // returns its position. A key past the last chunk's block, an index past the last chunk,
        // or a key below the chunk's base at entry 0 gets a chunk of its own through insertRecord;
        // anything else goes into the existing chunk.
        entryWriter.prepare(state, offset);
        int chunkIdx;
        int offsetIdx;

        if (lastChunk < 0) {
            entryWriter.fits(-1);
            insertRecord(0, state, entryWriter.required());
            return 0;
        }

        if (index < 0) {
            if (state.index >= baseOf(chunks[lastChunk]) + 32) {
                entryWriter.fits(-1);
                insertRecord(lastChunk + 1, state, entryWriter.required());
                return lastChunk << 5;
            }
            chunkIdx = lastChunk;
            offsetIdx = (chunks[lastChunk][0] & 0xFF);
            index = (chunkIdx << 5) | offsetIdx;
        } else {
            chunkIdx = index >> 5;
            if (chunkIdx > lastChunk) {
                entryWriter.fits(-1);
                insertRecord(lastChunk + 1, state, entryWriter.required());
                return lastChunk << 5;
            }
            offsetIdx = index & 0x1F;
            if (offsetIdx == 0 && state.index < baseOf(chunks[chunkIdx])) {
                entryWriter.fits(-1);
                insertRecord(chunkIdx, state, entryWriter.required());
                return index;
            }
        }

        // makeRoom leaves a gap of entryWriter.required() bytes; the slots must be shifted before
        // the two new offsets are written, or the shift would overwrite them.
        int recordStart = makeRoom(chunkIdx, offsetIdx, entryWriter, -1, -1, -1, -1, -1);
        byte[] blob = chunks[chunkIdx];
        int keyStart = offsetIdx * 3 + 3;

        if (offsetIdx < (blob[0] & 0xFF)) {
            System.arraycopy(blob, keyStart, blob, keyStart + 3, ((blob[0] & 0xFF) - offsetIdx) * 3);
        }
        ++blob[0];
        ++size;

        // Slot offsetIdx, the previous entry's end, becomes the new record's start; entry 0 needs
        // no slot because it starts at 99.
        if (offsetIdx > 0) {
            writeOffset(blob, offsetIdx, recordStart);
        }
        writeOffset(blob, offsetIdx + 1, recordStart + entryWriter.required());
        entryWriter.write(blob, recordStart);
        return index;
    }

    @Override
    public ChunkReader createPage(Object keys) {
        return new PackedPage(this, keySpec, nodeFactory, keys);
    }

    @Override
    public RowColumnSource createSource(CellFactory grid, RowSet columnModel, int offset) {
        return offset == 16 || offset == 17 || offset == 19
                ? new ImmutableCellCache(grid, columnModel, offset)
                : new SimpleNode(grid, columnModel);
    }

    @Override
    public void setByte(int i, int index, byte val) {
        // Writes val as byte index of the record at position i.
        byte[] blob = chunks[i >> 5];
        PackedPage.writeRawByte(blob, entryOffset(blob, i & 0x1F), index, val);
    }

    // --- IndexSet's row-record operations under their other names ---

    /** The height (record code) of the row at position. */
    @Override
    public int getSlotCount(int position) {
        // Reads with offset 4 into a fresh RecordState and returns its code.
        return read(position, new RecordState(), 4).code;
    }

    /** Sets the height (record code) of the row at position. */
    @Override
    public void clearSlot(int row, int slot) {
        // Goes through setShortValue and page, so in attached mode it uses the shared
        // cachedCursor.
        setShortValue(row, slot);
    }

    @Override
    public void setSlot(int position, int slot) {
        clearSlot(position, slot);
    }

    /**
     * The rows (firstRow to lastRow) the store is to hold: its capacity grows to their number; the
     * columns (firstCol to lastCol) need no room of their own, a row keeps only its cells.
     */
    @Override
    public void setBounds(int firstRow, int lastRow, int firstCol, int lastCol) {
        // Example: rows 10 to 49 give 40; only a count above the current capacity reconfigures,
        // keeping the current limit.
        int rows = lastRow - firstRow + 1;
        if (rows > this.capacity) {
            setLimits(rows, this.limit);
        }
    }

    // --- Row walks: positions here are chunk << 5 | entry, not consecutive numbers, so the walks
    // step with this store's own cursors instead of IndexSet's counting ones ---

    /** The first position of a row numbered first or higher; -1 when there is none. */
    private int lowPositionOf(int first) {
        // A negative first gives the first position when any entry exists.
        if (first < 0) {
            return lastChunk < 0 ? -1 : 0;
        }
        int p = search(first, -1);
        if (p >= 0) {
            return p;
        }
        // A miss gives the insertion position, which is used as it stands when it names an
        // existing entry.
        int at = -p - 1;
        int chunk = at >> 5;
        if (chunk > lastChunk) {
            return -1;
        }
        if ((at & 0x1F) < (chunks[chunk][0] & 0xFF)) {
            return at;
        }
        // past the last entry of its chunk: the first entry of the next chunk
        return chunk < lastChunk ? (chunk + 1) << 5 : -1;
    }

    /** The last position of a row numbered last or lower; -1 when there is none. */
    private int highPositionOf(int last) {
        if (last < 0) {
            // A negative last gives the last position, found through step.
            return step(-1, true);
        }
        int p = search(last, -1);
        if (p >= 0) {
            return p;
        }
        int at = -p - 1;
        int chunk = at >> 5;
        if (chunk > lastChunk) {
            return step(-1, true);
        }
        if ((at & 0x1F) >= (chunks[chunk][0] & 0xFF)) {
            // past the last entry of its chunk: that entry
            return (chunk << 5) | ((chunks[chunk][0] & 0xFF) - 1);
        }
        // Otherwise it is the entry before the insertion point, or none when that point is
        // position 0.
        return at == 0 ? -1 : step(at, true);
    }

    /**
     * Walks the positions of the rows numbered first to last (negative: open ends), from the
     * highest down when backwards is set.
     */
    @Override
    IndexIterator iterate(int first, int last, boolean backwards) {
        // An empty range yields FixedIndexIterator(-1, -1) instead of null.
        IndexIterator walk = iterateRange(first, last, backwards);
        return walk != null ? walk : new FixedIndexIterator(-1, -1);
    }

    @Override
    IndexIterator iterateRange(int first, int last, boolean backwards) {
        // Returns null when either end has no entry or the ends cross. backwards picks
        // ForwardCursor, whose next() walks from high down; BackwardCursor walks up from low.
        int low = lowPositionOf(first);
        int high = highPositionOf(last);
        if (low < 0 || high < 0 || high < low) {
            return null;
        }
        return backwards ? new ForwardCursor(this, first, low, last, high) : new BackwardCursor(this, first, low, last, high);
    }

    // --- IndexSource: the store as a sorted index of its row numbers ---

    /** The position of the row numbered key, searched near the position index (search). */
    @Override
    public int indexAt(int key, int index) {
        return search(key, index);
    }

    // --- Helper Methods ---

    static int chunkBase(int index) {
        // Rounds down to a multiple of 32: 103 gives 96.
        return index & ~0x1F;
    }

    private int sizeFor(int target) {
        return PackedPage.fixedHeaderSize(65535) + PackedPage.timesSeven(target);
    }

    private int estimateChunkSize(int offsets, int dataLen) {
        // Padding estimate for a chunk with offsets entries and dataLen data bytes: the average
        // bytes per entry times the free entry count, capped at capacity; a chunk with 32 entries
        // gets chunkSize * 8. Example: 8 entries, 400 bytes and capacity 100 give 24 / 8 * 400 =
        // 1200.
        if (offsets == 32) {
            return chunkSize << 3;
        }
        return (int) ((float) min(32 - offsets, capacity) / offsets * dataLen);
    }

    /**
     * Cursor that walks positions downward from highIndex to lowIndex, crossing to the previous
     * chunk's last entry when offset drops below 0. Once the walk is over, next() returns
     * -lowIndex - 1, or lowIndex itself when it is negative.
     */
    private class ForwardCursor extends BoundedCursor {
        /**
         * offset is one above the position that next() returns next.
         */
        private int chunkIndex, offset;
        /**
         * The end of the walk, taken from lowIndex.
         */
        private int endChunk, endOffset;

        ForwardCursor(PackedIntSet set, int lowKey, int lowIndex, int highKey, int highIndex) {
            super(set, lowKey, lowIndex, highKey, highIndex);
            if (lowIndex > -1) {
                endChunk = lowIndex >> 5;
                endOffset = lowIndex & 0x1F;
            } else {
                endChunk = 0;
            }
            reset();
        }

        @Override
        public int next() {
            int ret;
            // At or below the end chunk: stop once offset is no higher than endOffset, otherwise
            // step down within the chunk.
            if (chunkIndex <= endChunk) {
                if (chunkIndex != endChunk || offset <= endOffset) {
                    ret = lowIndex >= 0 ? (-lowIndex - 1) : lowIndex;
                } else {
                    ret = (chunkIndex << 5) | --offset;
                }
            } else {
                if (--offset < 0) {
                    chunkIndex--;
                    offset = (((PackedIntSet) source).chunks[chunkIndex][0] & 0xFF) - 1;
                }
                ret = (chunkIndex << 5) | offset;
            }
            return ret;
        }

        @Override
        public void reset() {
            // A negative highIndex sets chunkIndex to -1, so the first next() already reports the
            // end.
            if (highIndex > -1) {
                chunkIndex = highIndex >> 5;
                offset = (highIndex & 0x1F) + 1;
            } else {
                chunkIndex = -1;
            }
        }

        @Override
        protected void accept(int index) {
            // A negative index is decoded as -index - 1 before it becomes the current position.
            if (index < 0) {
                index = -index - 1;
            }
            chunkIndex = index >> 5;
            offset = index & 0x1F;
        }

        @Override
        public void seek(int index) {
            int val;

            // Key-based seek: below lowerBound the walk is over, at lowerBound next() returns the
            // end position, and above upperBound it restarts. Otherwise findInRange places it so
            // that next() returns the match, or the position just below the insertion point.
            if (index < lowerBound) {
                chunkIndex = endChunk;
                val = endOffset;
            } else if (index == lowerBound) {
                chunkIndex = endChunk;
                val = endOffset;
                ++val;
            } else if (upperBound > -1 && index > upperBound) {
                reset();
                return;
            } else {
                val = source.findInRange(index, lowIndex, highIndex);
                if (val < 0) {
                    val = -val - 1;
                    chunkIndex = val >> 5;
                    val = val & 0x1F;
                } else {
                    chunkIndex = val >> 5;
                    val = val & 0x1F;
                    ++val;
                }
            }
            offset = val;
        }

        @Override
        public void seek(int type, int seek) {
            // super.seek may change lowIndex, so the end position is recomputed from it.
            super.seek(type, seek);
            int value = lowIndex;
            if (value > -1) {
                endChunk = value >> 5;
                endOffset = value & 0x1F;
            } else {
                endChunk = 0;
                endOffset = 0;
            }
        }
    }

    /**
     * Cursor that walks positions upward from lowIndex to highIndex, moving to entry 0 of the next
     * chunk at the end of each chunk. Once the walk is over, next() returns -highIndex - 2, or
     * highIndex itself when it is negative.
     */
    private class BackwardCursor extends BoundedCursor {
        /**
         * offset is one below the position that next() returns next.
         */
        private int chunkIndex, offset;
        private int endChunk, endOffset;

        BackwardCursor(PackedIntSet set, int lowKey, int lowIndex, int highKey, int highIndex) {
            super(set, lowKey, lowIndex, highKey, highIndex);
            if (highIndex > -1) {
                endChunk = highIndex >> 5;
                endOffset = highIndex & 0x1F;
            } else {
                endChunk = -1;
            }
            reset();
        }

        @Override
        public int next() {
            int ret;
            if (chunkIndex >= endChunk) {
                // At or past the end chunk: stop once offset reaches endOffset.
                if (chunkIndex != endChunk || offset >= endOffset) {
                    ret = highIndex >= 0 ? (-highIndex - 2) : highIndex;
                } else {
                    ret = (chunkIndex << 5) | ++offset;
                }
            } else {
                // Past a chunk's last entry, the walk continues at entry 0 of the next chunk.
                if (++offset >= (((PackedIntSet) source).chunks[chunkIndex][0] & 0xFF)) {
                    ++chunkIndex;
                    offset = 0;
                }
                ret = (chunkIndex << 5) | offset;
            }
            return ret;
        }

        @Override
        public void reset() {
            if (lowIndex > -1) {
                chunkIndex = lowIndex >> 5;
                offset = (lowIndex & 0x1F) - 1;
            } else {
                chunkIndex = 0;
            }
        }

        @Override
        protected void accept(int index) {
            // A negative index is decoded as -index - 2.
            if (index < 0) {
                index = -index - 2;
            }
            chunkIndex = index >> 5;
            offset = index & 0x1F;
        }

        @Override
        public void seek(int index) {
            // Key-based seek: at or below lowerBound it restarts, at upperBound next() returns the
            // end position, and above it the walk is over. Otherwise next() returns the match
            // found by findInRange or the insertion position.
            if (index <= lowerBound) {
                reset();
                return;
            } else if (index == upperBound) {
                chunkIndex = endChunk;
                offset = endOffset;
                --offset;
            } else if (upperBound > -1 && index > upperBound) {
                chunkIndex = endChunk;
                offset = endOffset;
            } else {
                index = source.findInRange(index, lowIndex, highIndex);
                if (index < 0) {
                    index = -index - 1;
                }
                chunkIndex = index >> 5;
                offset = index & 0x1F;
                --offset;
            }
        }

        @Override
        public void seek(int type, int seek) {
            // The end position is recomputed after super.seek, which may change highIndex.
            super.seek(type, seek);
            if (highIndex > -1) {
                endChunk = highIndex >> 5;
                endOffset = highIndex & 0x1F;
            } else {
                endChunk = -1;
            }
        }
    }
}
