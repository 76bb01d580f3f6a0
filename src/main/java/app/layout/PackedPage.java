/*
 * Keeps a header record and its entries as one packed byte run inside a page whose array the codec
 * owns. The header at mutA holds two flag bytes, a change counter, key flags, a length hint, index
 * bits, a 1- or 2-byte code and a 0- to 3-byte status. Each entry that follows holds a marker
 * byte, a 1- or 2-byte column key, 0 to 3 style bytes and a value whose width the marker fixes,
 * and the run ends at a zero byte or the page end. Most methods first build an IntStack of entry
 * start offsets (recs, with recsOff just past the last entry) through rebuildIndex whenever
 * recsOff is -1. Writes encode into scratch or a temporary array and make room through
 * shiftEntries and ensureSpace, where the codec may move the page and every cached offset is
 * re-based; notifyPageChange then bumps the header counter so other readers of the page drop their
 * offsets. Type-4 values (text turned into a token by internText) and type-5 arrays are stored as
 * reference numbers resolved through constants and helper.items.
 */
package app.layout;


import app.text.codec.ByteEncoder;

/**
 * {@link ChunkReader} that stores page entries contiguously in a byte array,
 * using a variable-length encoding for keys, indices and values.
 */
class PackedPage extends ChunkReader implements IndexSource {

    /** Change counter copied from the page header, used to detect changes to the page. */
    private byte chkByte1;
    /** Raw page data array. */
    private byte[] data;
    /** Byte offset of the page header within the page data. */
    private int mutA;
    /** Byte offset marking the end of the usable page space. */
    private int end;
    /** Entry data length hint from the page header (capped at 255). */
    private byte hint;
    /** Offset just past the last entry, or -1 if the entry index has not been built. */
    private int recsOff = -1;
    /** Identifier of the current page in the codec. */
    private int pointer;
    /** Value derived from the page header, passed to the codec when moving to the next page. */
    private int frameSize;
    /** Source of the block positions referenced by entries. */
    private final Chunk helper;
    /** Scratch buffer for encoding a single entry. */
    private byte[] scratch = new byte[14];
    /** Table used to resolve constant indices to values. */
    private CacheTable constants;
    /** Codec that owns the page data. */
    private final AbstractCodec pager;
    /** Start offsets of the entries in the page data. */
    private IntStack recs;

    /**
     * Opens the page whose header pointer is vHeader. The entry offsets are left unbuilt (recsOff
     * stays -1) until the first call that needs them.
     */
    public PackedPage(AbstractCodec pager, int vHeader, CacheTable cacheTbl, Chunk helper) {
        this.constants = cacheTbl;
        this.helper = helper;
        this.pager = pager;
        pointer = vHeader;
        resolveMetadata();
        // Needs data and mutA from resolveMetadata. The mask keeps bits 0-4 of header byte 5, so
        // frameSize is at most 31 above the codec base, the same sum readEntryHeader reports as
        // the header index.
        frameSize = pager.baseOf(data) + (data[mutA + 5] & 0xff & 0x1f);
    }

    /**
     * Rebuilds a reader from an array made by saveState. The last three slots hold pointer,
     * frameSize and recsOff, and the slots before them the absolute entry offsets. The array goes
     * to IntStack with length - 3 as the count, so the index is ready without rebuildIndex.
     */
    public PackedPage(AbstractCodec pager, CacheTable cacheTbl, Chunk helper, Object seed) {
        this.constants = cacheTbl;
        this.helper = helper;
        this.pager = pager;
        int[] seedData = (int[]) seed;
        pointer = seedData[seedData.length - 1];
        resolveMetadata();
        frameSize = seedData[seedData.length - 2];
        recsOff = seedData[seedData.length - 3];
        recs = new IntStack(seedData, seedData.length - 3);
    }

    static int fixedHeaderSize(int width) {
        return 8;
    }

    /**
     * Big-endian, like the key, style, status and reference fields. Only the double and the
     * four-byte int values are written low byte first.
     */
    private void writeInt24At(int off, int value) {
        data[off] = (byte) (value >> 16);
        data[off + 1] = (byte) ((value >> 8) & 0xff);
        data[off + 2] = (byte) (value & 0xff);
    }

    static int doubleIndex(int i) {
        return i * 2;
    }

    private void writeInt32At(int off, int value) {
        data[off] = (byte) (value >> 24);
        data[off + 1] = (byte) ((value >> 16) & 0xff);
        data[off + 2] = (byte) ((value >> 8) & 0xff);
        data[off + 3] = (byte) (value & 0xff);
    }

    static int timesSeven(int i) {
        return i * 7;
    }

    private void writeScratchInt16(int off, int value) {
        scratch[off] = (byte) (value >> 8);
        scratch[off + 1] = (byte) (value & 0xff);
    }

    static int scratchSize() {
        return 11;
    }

    /**
     * Returns the byte length of the entry at pos, marker included: 0 to 3 style bytes, 2 or 3
     * bytes for marker plus key, and the value width of the marker's top five bits. Example:
     * marker 0x49 (TRUE, 1-byte key, 1-byte style) gives 1 + 2 + 0 = 3, and marker 0x26 (double,
     * 2-byte key, 2-byte style) gives 2 + 3 + 8 = 13. A zero byte is the terminator, so it
     * measures 0.
     */
    private int entryLengthAt(int pos) {
        if (data[pos] == 0) return 0;
        int flags = data[pos] & 0xff;
        int keyLen = ((flags & 4) == 0) ? 2 : 3;
        return (flags & 3) + keyLen + valueWidth(flags & 0xf8);
    }

    private void writeScratchInt24(int off, int value) {
        scratch[off] = (byte) (value >> 16);
        scratch[off + 1] = (byte) ((value >> 8) & 0xff);
        scratch[off + 2] = (byte) (value & 0xff);
    }

    /**
     * The marker, key and style bytes come before the value. Example: marker 0x26 at offset 500
     * puts the value at 500 + 2 + 3 = 505.
     */
    private int valueStart(int entryStart) {
        int flags = data[entryStart] & 0xff;
        int flen = flags & 3;
        int keyLen = ((flags & 4) == 0 ? 2 : 3);
        return entryStart + flen + keyLen;
    }

    /**
     * Opens totalNewSize bytes in front of the entry at index and registers them as a new entry
     * there. shiftEntries moves that entry and all later bytes and offsets forward. The new start,
     * adjusted for any page move, is then inserted into recs at index, so the old entry moves to
     * index + 1. The caller writes the bytes at the returned offset.
     */
    private int growEntry(int index, int totalNewSize) {
        int pos = recs.get(index);
        pos += shiftEntries(index, pos, totalNewSize);
        notifyPageChange();
        recs.insert(index, pos);
        return pos;
    }

    /**
     * Caches the change counter and the length hint. switchPage later compares them with the page
     * to decide whether the cached offsets still hold.
     */
    private void resolveMetadata() {
        data = pager.chunkOf(pointer);
        mutA = pager.offsetOf(pointer);
        end = pager.endOffsetOf(pointer);
        chkByte1 = data[mutA + 2];
        hint = data[mutA + 4];
    }

    /**
     * Adds six fixed bytes, a code of 1 or 2 bytes (bit 2 of byte 3) and 0 to 3 status bytes (bits
     * 3-4). Example: byte 3 = 0x0C gives 6 + 2 + 1 = 9, so entries start at mutA + 9.
     */
    private int headerLength() {
        int flags = data[mutA + 3] & 0xff;
        int length = ((flags & 4) == 0) ? 1 : 2;
        length += 6;
        length += (flags & 0x18) >> 3;
        return length;
    }

    /**
     * Returns the value bytes for a marker with bits 0-2 cleared. Small ints use 8 and 24 when not
     * negative and 40 and 56 when negative; 48 is a full int and 32 a double. In the reference
     * families 64, 128 and 192, each extra byte adds 16, so 64, 80, 96 and 112 hold 1 to 4 bytes.
     * Booleans, the fixed byte codes and 16 (no value) carry everything in the marker and need 0.
     */
    private static int valueWidth(int markerVal) {
        switch (markerVal) {
            case 8:
            case 40:
            case 64:
            case 128:
            case 192:
                return 1;
            case 24:
            case 56:
            case 80:
            case 144:
            case 208:
                return 2;
            case 32:
                return 8;
            case 48:
            case 112:
            case 176:
            case 240:
                return 4;
            case 96:
            case 160:
            case 224:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * What a cell entry's stored style bytes are counted from: 0, so every pool index is kept; -1
     * stores no bytes (no style of its own). The pool itself uses the MS-XLS numbering (XFs 0-14 the
     * style formats, 15 the default cell format: Workbook2.createDefaults, Registry.putStyle(15) in
     * the XLSB reader, Cell.styleIndexOf); storing from 0 only keeps indexes below 15 too.
     */
    static final int CELL_STYLE_BASE = 0;

    /**
     * What a row's stored status (its style index, getStyleIndex/plen) is counted from: 0, so every
     * pool index is kept; a negative status stores nothing and reads back as 15 (the row has no
     * style of its own; callers check CellRef.hasIndex first). Was 16 with 'status <= 15 stores
     * nothing', which turned any row style 0-15 into 15 (the default cell format).
     */
    static final int ROW_STATUS_BASE = 0;

    /**
     * Gives the smallest width for a value that is not negative: 255 fits in 1 byte, 300 needs 2,
     * 70000 needs 3, and anything above 0xffffff needs 4.
     */
    private static int byteWidthFor(int newValue) {
        if (newValue > 0xffffff) return 4;  // 16777215
        if (newValue > 0xffff) return 3;    // 65535
        if (newValue > 0xff) return 2;      // 255
        return 1;
    }

    /**
     * Walks the entries from the end of the header and pushes each start offset until a zero
     * marker or the page end; recsOff then points at that stop. An existing IntStack is reset and
     * reused. A new one gets one slot per seven bytes of page space, at least 10.
     */
    private void rebuildIndex() {
        IntStack index = recs;
        if (index == null) {
            index = new IntStack(Math.max((end - mutA) / 7, 10));
            recs = index;
        }
        else index.reset();
        int currentPos = mutA + headerLength();
        recsOff = end;
        // The end check comes first because a full page has no terminator byte: writeTerminator
        // writes it only when recsOff < end.
        while (currentPos < end && data[currentPos] != 0) {
            index.push(currentPos);
            currentPos += entryLengthAt(currentPos);
        }
        recsOff = currentPos;
    }

    private int readShort(int off) {
        return ((data[off] & 0xff) << 8) | (data[off + 1] & 0xff);
    }

    /** Marks the page as changed: its change counter moves, so other readers of the page see it. */
    @Override
    public void markChanged() {
        notifyPageChange();
    }

    /**
     * Both copies of the counter move together. This reader then still matches its page in
     * switchPage, while another reader holding the older value sees a mismatch and drops its
     * offsets. Byte overflow wraps both alike.
     */
    private void notifyPageChange() {
        data[mutA + 2]++;
        chkByte1++;
    }

    /** Makes room for {@code shift} more bytes; returns how far the page data moved. */
    private int ensureSpace(int shift) {
        // Free space is end - recsOff, and only the missing part is asked of the codec. Example:
        // 10 bytes free and shift 14 grow the page by 4. A negative shift never grows it.
        int neededMore = shift - (end - recsOff);
        if (neededMore > 0) {
            // The codec may hand back a new or moved array. reloadPage re-reads it and returns how
            // far the page start moved, and callers must add that to any offsets they took before
            // the call.
            pager.grow(pointer, mutA, recsOff, end, neededMore);
            return reloadPage();
        }
        return 0;
    }

    /**
     * Byte 4 holds recsOff - mutA - 7, which findTerminator adds back to mutA + 7. Longer runs are
     * pinned at 255, which makes findTerminator walk the entries instead. Example: mutA 100 and
     * recsOff 147 store 40.
     */
    private void writeTerminator() {
        hint = (byte) Math.min(255, recsOff - mutA - 7);
        data[mutA + 4] = hint;
        if (recsOff < end) data[recsOff] = 0;
    }

    /**
     * Re-reads the array and bounds after the codec resized the page. When the page start moved,
     * every cached entry offset, recsOff and mutA shift by the same amount and so keep pointing at
     * the same bytes. end is re-read, and the terminator is rewritten if there is room.
     */
    private int reloadPage() {
        data = pager.chunkOf(pointer);
        int mut = pager.offsetOf(pointer);
        int shift = mut - mutA;
        if (shift != 0) {
            int[] el = recs.elements();
            int mm = recs.size();
            for (int i = 0; i < mm; i++) el[i] += shift;
            recsOff += shift;
            mutA += shift;
        }
        end = pager.endOffsetOf(pointer);
        if (recsOff < end) data[recsOff] = 0;
        return shift;
    }

    /**
     * Registers lenRec bytes at the tail as a new entry and moves recsOff past them. The caller
     * then writes the bytes at recsOff - lenRec, into the array as it is after any growth.
     */
    private void appendEntryBytes(int lenRec) {
        ensureSpace(lenRec);
        recs.push(recsOff);
        recsOff += lenRec;
        writeTerminator();
        notifyPageChange();
    }

    /**
     * Encodes e into scratch and returns its length, at most 1 + 2 + 3 + 8 = 14, the size of
     * scratch. encodeValueHeader assigns the marker byte and writeValueBody ORs the kind bits into
     * it, so bits left from an earlier use of scratch are cleared.
     */
    private int encodeEntry(CellValue3 e, int pos2, int flags) {
        int len = encodeValueHeader(e, pos2, flags, scratch, 0);
        len += writeValueBody(e, scratch, 0, len);
        return len;
    }

    /**
     * Uses the same encoding into dest; the value bytes start right after the header bytes, at
     * destOff plus the header length.
     */
    private int encodeEntryAt(CellValue3 e, int pos2, int flags, byte[] dest, int destOff) {
        int len = encodeValueHeader(e, pos2, flags, dest, destOff);
        len += writeValueBody(e, dest, destOff, destOff + len);
        return len;
    }

    /** Sets the value marker at {@code destOff} and writes the value bytes; returns their count. */
    private static int writeValueBody(CellValue3 e, byte[] rawData, int destOff, int valStart) {
        // Each branch ORs its kind bits into a marker that already holds the key and style widths.
        // Example: a double with a 1-byte key and no style gets marker 0x20 and 8 value bytes.
        switch (e.type) {
            case 1: {
                // double, little-endian
                rawData[destOff] |= 0x20;
                long doubleBits = Double.doubleToRawLongBits((Double) e.value);
                rawData[valStart] = (byte) (doubleBits & 0xff);
                rawData[valStart + 1] = (byte) ((doubleBits >> 8) & 0xff);
                rawData[valStart + 2] = (byte) ((doubleBits >> 16) & 0xff);
                rawData[valStart + 3] = (byte) ((doubleBits >> 24) & 0xff);
                rawData[valStart + 4] = (byte) ((doubleBits >> 32) & 0xff);
                rawData[valStart + 5] = (byte) ((doubleBits >> 40) & 0xff);
                rawData[valStart + 6] = (byte) ((doubleBits >> 48) & 0xff);
                rawData[valStart + 7] = (byte) (doubleBits >> 56);
                return 8;
            }
            case 2:
                // TRUE=0x48, FALSE=0x58
                rawData[destOff] |= (((Boolean) e.value) ? 0x48 : 0x58);
                return 0;
            // Only these eight byte codes have markers of their own, 0x68 to 0xd8. Any other code
            // gets 0xe8, which getValue and getConstant read back as -1.
            case 3:
                switch ((Byte) e.value) {
                    case -2 -> rawData[destOff] |= 0xd8;
                    case 0 -> rawData[destOff] |= 0x78;
                    case 7 -> rawData[destOff] |= 0x68;
                    case 15 -> rawData[destOff] |= 0x88;
                    case 23 -> rawData[destOff] |= 0x98;
                    case 29 -> rawData[destOff] |= 0xa8;
                    case 36 -> rawData[destOff] |= 0xb8;
                    case 42 -> rawData[destOff] |= 0xc8;
                    default -> rawData[destOff] |= 0xe8;
                }
                return 0;
            // References below 255 take one byte, up to 0xffff two, up to 0xffffff three, and four
            // beyond. e.flag selects the 128 family instead of 64. Example: offset 300 with the
            // flag set gives marker 144 and the bytes 0x01 0x2C.
            case 4: {
                int rIndex = ((FormulaToken2) e.value).offset;
                if (rIndex < 255) {
                    rawData[destOff] |= (e.flag) ? 128 : 64;
                    rawData[valStart] = (byte) rIndex;
                    return 1;
                }
                if (rIndex <= 0xffff) {
                    rawData[destOff] |= (e.flag) ? 144 : 80;
                    writeInt16(rawData, valStart, rIndex);
                    return 2;
                }
                if (rIndex <= 0xffffff) {
                    rawData[destOff] |= (e.flag) ? 160 : 96;
                    writeInt24(rawData, valStart, rIndex);
                    return 3;
                }
                rawData[destOff] |= (e.flag) ? 176 : 112;
                writeInt32(rawData, valStart, rIndex);
                return 4;
            }
            // Array references use the same width steps in the 192 family. Example: index 70000
            // gives marker 0xe0 and three bytes.
            case 5: {
                int offVal = ((ArrayValue2) e.value).index;
                if (offVal < 255) {
                    rawData[destOff] |= 0xc0;
                    rawData[valStart] = (byte) offVal;
                    return 1;
                }
                if (offVal <= 0xffff) {
                    rawData[destOff] |= 0xd0;
                    writeInt16(rawData, valStart, offVal);
                    return 2;
                }
                if (offVal <= 0xffffff) {
                    rawData[destOff] |= 0xe0;
                    writeInt24(rawData, valStart, offVal);
                    return 3;
                }
                rawData[destOff] |= 0xf0;
                writeInt32(rawData, valStart, offVal);
                return 4;
            }
            // Only ints whose low two bits are 2 are packed: the payload i >> 2 is stored in 1 or
            // 2 bytes, with negatives offset by 256 or 65536. Example: i = -10 has low bits 2 and
            // payload -3, stored as 253 under marker 0x28. Other ints, and payloads outside these
            // ranges, fall through to marker 0x30, which keeps i whole.
            case 6: {
                int i = (Integer) e.value;
                if ((i & 3) == 2) {
                    int ibase = i >> 2;
                    if (ibase < 0) {
                        if (ibase > -0x101) {
                            rawData[destOff] |= 0x28;
                            rawData[valStart] = (byte) (ibase + 256);
                            return 1;
                        }
                        if (ibase > -0x10000) {
                            rawData[destOff] |= 0x38;
                            writeInt16(rawData, valStart, ibase + 0x10000);
                            return 2;
                        }
                    } else {
                        if (ibase <= 0xff) {
                            rawData[destOff] |= 8;
                            rawData[valStart] = (byte) ibase;
                            return 1;
                        }
                        if (ibase <= 0xffff) {
                            rawData[destOff] |= 0x18;
                            writeInt16(rawData, valStart, ibase);
                            return 2;
                        }
                    }
                }
                rawData[destOff] |= 0x30;
                // Write int as 4 bytes little-endian
                rawData[valStart] = (byte) (i & 0xff);
                rawData[valStart + 1] = (byte) ((i >> 8) & 0xff);
                rawData[valStart + 2] = (byte) ((i >> 16) & 0xff);
                rawData[valStart + 3] = (byte) ((i >> 24) & 0xff);
                return 4;
            }
            // Any other type stores marker 0x10 with no value bytes, and valueKindSize reports it
            // as 0.
            default:
                rawData[destOff] |= 0x10;
                return 0;
        }
    }

    /**
     * Returns the low five bits of byte 5, the part readEntryHeader adds to the codec base.
     */
    static int readEntryIndex(byte[] rawData, int entryStart) {
        int markerByte = rawData[entryStart + 5] & 0xff;
        return markerByte & 0x1f;
    }

    /**
     * Writes a whole header at entryStart and returns the offset just past it. The index bits get
     * e.index - currentIndex, the code 1 or 2 bytes, and the status follows as the comment below
     * says. Byte 4 gets the length beyond seven bytes, which is the length hint of a page with no
     * entries. A zero terminator follows when len is below the limit i. Example: code 40 and
     * status 5 give keyFlag 8 and byte 4 = 1.
     */
    static int writeEntryHeader(byte[] rawData, int entryStart, int i,
                                RecordState e, int currentIndex) {
        final int off = 0;
        rawData[entryStart + off] = e.flags;
        rawData[entryStart + off + 1] = e.extFlags;
        rawData[entryStart + 5] = (byte) (e.index - currentIndex);
        int len = 6 + entryStart;
        short code = e.code;
        byte keyFlag;
        if (code > 0xff) {
            keyFlag = (byte) 4;
            writeInt16(rawData, len, code);
            len += 2;
        } else {
            rawData[len] = (byte) code;
            len += 1;
            keyFlag = 0;
        }
        // A negative status stores no bytes and plen reads it back as 15 (no style of the row's
        // own). Others store status - ROW_STATUS_BASE in 1 to 3 bytes, with the width in bits 3-4.
        // Example: status 300 stores 300 in two bytes with bits 0x10.
        int vv = e.status;
        if (vv >= ROW_STATUS_BASE) {
            vv -= ROW_STATUS_BASE;
            if (vv <= 0xff) {
                keyFlag |= 8;
                rawData[len] = (byte) vv;
                len += 1;
            } else if (vv <= 0xffff) {
                keyFlag |= 0x10;
                writeInt16(rawData, len, vv);
                len += 2;
            } else {
                keyFlag |= 0x18;
                writeInt24(rawData, len, vv);
                len += 3;
            }
        }
        rawData[entryStart + 3] = keyFlag;
        rawData[entryStart + 4] = (byte) (len - entryStart - 7);
        if (len < i) {
            rawData[len] = 0;
        }
        return len;
    }

    /**
     * Appends count entries as one block. Each entry is encoded into a temporary array of 14 bytes
     * per entry, and its future offset is pushed before space is ensured. If ensureSpace moves the
     * page, reloadPage shifts these new offsets with the rest, so they stay right. Returns the
     * position of the first new entry: with 5 entries before and count 3, that is 5. A single
     * entry goes through append.
     */
    private int encodeRun(CellValue3[] vals, int index, int count) {
        if (count == 1) {
            return append(vals[index]);
        }
        if (recsOff < 0) rebuildIndex();
        byte[] b = new byte[scratch.length * count];
        recs.ensureCapacity(count);
        int endPos = count + index;
        int endOfEnt = 0;
        for (int i = index; i < endPos; i++) {
            CellValue3 e = vals[i];
            recs.push(recsOff + endOfEnt);
            int entLen = encodeEntryAt(e, -1, 7, b, endOfEnt);
            endOfEnt += entLen;
        }
        ensureSpace(endOfEnt);
        System.arraycopy(b, 0, data, recsOff, endOfEnt);
        recsOff += endOfEnt;
        writeTerminator();
        notifyPageChange();
        return recs.size() - count;
    }

    /**
     * Fills the fields of e that entryType selects: bit 1 the flags, bit 2 the index (codec base
     * plus the low five bits of byte 5), bit 4 the code, bit 8 the status. An early return fires
     * only when no higher bit is left, so 8 alone still reaches the status. The status offset
     * needs the code width, which is why keyLen is computed even when the code is not read.
     */
    static void readEntryHeader(AbstractCodec p, byte[] d, int entryStart, RecordState e, int entryType) {
        int keyLen = 1;
        if ((entryType & 1) != 0) {
            e.flags = d[entryStart];
            e.extFlags = d[entryStart + 1];
        }
        if (entryType < 2) {
            return;
        }
        if ((entryType & 2) != 0) {
            e.index = p.baseOf(d) + (d[entryStart + 5] & 0xff & 0x1f);
        }
        if (entryType < 4) {
            return;
        }
        int pos = entryStart + 6;
        int keyFlag = d[entryStart + 3] & 0xff;
        if ((keyFlag & 4) != 0) keyLen = 2;
        if ((entryType & 4) != 0) e.code = (short) readUnsigned(d, pos, keyLen);

        if (entryType < 8) {
            return;
        }

        int valLen = (keyFlag & 0x18) >> 3;
        if (valLen > 0) e.status = readUnsigned(d, pos + keyLen, valLen) + ROW_STATUS_BASE;
        else e.status = 15;
    }

    /**
     * Adds delta to the index bits of byte 5 and keeps bits 5-7 as they were. Example: byte 0x23
     * with delta 2 becomes 0x25.
     */
    static void adjustEntryIndex(byte[] rawData, int entryStart, int delta) {
        int markerByte = rawData[entryStart + 5] & 0xff;
        int indexVal = markerByte & 0x1f;
        indexVal += delta;
        rawData[entryStart + 5] = (byte) ((markerByte & 0xe0) | indexVal);
    }

    static void writeRawByte(byte[] rawData, int entryStart, int offset, byte b) {
        rawData[entryStart + 0 + offset] = b;
    }

    static byte readRawByte(byte[] rawData, int entryStart, int offset) {
        return rawData[entryStart + 0 + offset];
    }

    /** Writes the marker, key and index of an entry; key or index are copied from entry {@code pos2} unless given by {@code flags}. */
    private int encodeValueHeader(CellValue3 e, int pos2, int flags, byte[] dest, int destOff) {
        byte codeKeyMarker;
        int off1 = destOff + 1;
        byte markerByte = 0;
        int valMarkerOff;
        // With bit 1 set, the key comes from e.code: one byte up to 255, otherwise two bytes with
        // marker bit 2. The entry at pos2 is then read only to locate its style bytes, and only
        // when bit 2 of flags is clear.
        if ((flags & 1) != 0) {
            short code = e.code;
            if (code > 0xff) {
                codeKeyMarker = (byte) 4;
                writeInt16(dest, off1, code);
                off1 += 2;
            } else {
                dest[off1] = (byte) code;
                off1 += 1;
                codeKeyMarker = 0;
            }
            if ((flags & 2) == 0) {
                int off = recs.get(pos2);
                markerByte = data[off];
                valMarkerOff = off + ((markerByte & 0xff & 4) != 0 ? 3 : 2);
            } else {
                valMarkerOff = -1;
            }
        } else {
            // With bit 1 clear, the key bytes are copied unchanged from the entry at pos2, and its
            // style bytes follow them there.
            int off = recs.get(pos2);
            markerByte = data[off];
            int off2 = off + 1;
            if ((markerByte & 0xff & 4) != 0) {
                dest[off1] = data[off2];
                off1 += 1;
                off2 += 1;
                dest[off1] = data[off2];
                off1 += 1;
                off2 += 1;
                codeKeyMarker = (byte) 4;
            } else {
                dest[off1] = data[off2];
                off1 += 1;
                off2 += 1;
                codeKeyMarker = 0;
            }
            valMarkerOff = off2;
        }
        if ((flags & 2) != 0) {
            // A negative index (no style of its own) stores no bytes and reads back as -1. Others
            // store index - CELL_STYLE_BASE in 1 to 3 bytes, with the width in marker bits 0-1.
            // Example: index 300 stores 300 in two bytes, width code 2.
            int pv = e.index - CELL_STYLE_BASE;
            if (pv > -1) {
                if (pv <= 0xff) {
                    dest[off1] = (byte) pv;
                    codeKeyMarker |= 1;
                    off1 += 1;
                } else if (pv < 0xffff) {
                    codeKeyMarker |= 2;
                    writeInt16(dest, off1, pv);
                    off1 += 2;
                } else {
                    codeKeyMarker |= 3;
                    writeInt24(dest, off1, pv);
                    off1 += 3;
                }
            }
        } else {
            // With bit 2 clear, the old style bytes of entry pos2 are copied together with their
            // width code. With flags 7 and pos2 -1, as append passes, none of the reads from pos2
            // happen.
            int valMarker = markerByte & 0xff & 3;
            if (valMarker == 1) {
                codeKeyMarker |= 1;
                dest[off1] = data[valMarkerOff];
                off1 += 1;
            } else if (valMarker == 2) {
                codeKeyMarker |= 2;
                dest[off1] = data[valMarkerOff];
                off1 += 1;
                dest[off1] = data[valMarkerOff + 1];
                off1 += 1;
            } else if (valMarker == 3) {
                codeKeyMarker |= 3;
                dest[off1] = data[valMarkerOff];
                off1 += 1;
                dest[off1] = data[valMarkerOff + 1];
                off1 += 1;
                dest[off1] = data[valMarkerOff + 2];
                off1 += 1;
            }
        }
        // Assigned rather than ORed: only bits 0-2 are set here, and writeValueBody adds the kind
        // bits afterwards.
        dest[destOff] = codeKeyMarker;
        // Example: key 300 and style 5 give 1 + 2 + 1 = 4 header bytes and marker 0x05.
        return off1 - destOff;
    }

    /**
     * Reads one code byte at entryStart + 6, or two when bit 2 of byte 3 is set.
     */
    static int readValueIndex(byte[] rawData, int entryStart) {
        int keyFlag = rawData[entryStart + 3] & 0xff & 4;
        int pos = entryStart + 6;
        if (keyFlag == 0) {
            return rawData[pos] & 0xff;
        }
        return readUnsigned(rawData, pos, 2);
    }

    /**
     * Writes big-endian in width bytes. Width 0, or any width above 4, writes nothing.
     */
    private void writeValueOfWidth(int off, int value, int width) {
        switch (width) {
            case 1:
                data[off] = (byte) value;
                break;
            case 2:
                writeInt16At(off, value);
                break;
            case 3:
                writeInt24At(off, value);
                break;
            case 4:
                writeInt32At(off, value);
                break;
        }
    }

    /** Moves the data from {@code startPos} by {@code shiftAmount} bytes; returns how far the page data moved. */
    private int shiftEntries(int startIndex, int startPos, int shiftAmount) {
        // This must run first: growing the page may move it, and startPos is re-based by the
        // returned distance before the copy.
        int actualShift = ensureSpace(shiftAmount);
        startPos += actualShift;
        // Moves every byte from startPos up to recsOff. System.arraycopy handles overlapping
        // ranges, so a negative shiftAmount closes a gap the same way. Example: startPos 204 with
        // shift -1 copies [204, recsOff) down to 203.
        System.arraycopy(data, startPos, data, startPos + shiftAmount,
                recsOff - startPos);
        // Offsets from startIndex on follow their bytes, while earlier entries and the header stay
        // put. Callers pass 0 when the header itself changes size, since every entry lies after
        // it.
        if (startIndex < recs.size()) {
            int[] el = recs.elements();
            int mm = recs.size();
            for (int i = startIndex; i < mm; i++) el[i] += shiftAmount;
        }
        recsOff += shiftAmount;
        writeTerminator();
        // Returns the page move rather than shiftAmount, so callers can correct offsets they read
        // before the call.
        return actualShift;
    }

    static void terminateIfRoom(byte[] rawData, int off, int maxOff) {
        if (off < maxOff) {
            rawData[off] = 0;
        }
    }

    /**
     * Asks the codec to shrink the page when both free-space tests pass; free space is end -
     * recsOff. A freeMin below -1 is a percentage, -(freeMin + 1), of the page space; -1 means the
     * codec default; a positive value counts worst-case 14-byte entries; 0 stays 0. Example: 2000
     * bytes of page space and freeMin -11 need more than 200 free bytes.
     */
    private boolean tryCompact(int freeMin, int freeThresh, boolean flag) {
        if (recsOff < 0) rebuildIndex();
        if (freeMin < -1) {
            // percentage of the page space
            freeMin = (int) ((end - mutA) / 100.0F * (-freeMin - 1));
        } else if (freeMin < 0) {
            freeMin = pager.defaultFreeSpace();
        } else if (freeMin > 0) {
            freeMin *= 14;
        }
        if (end - recsOff <= freeMin) {
            return false;
        }
        // Any negative freeThresh means the codec default, and a positive one counts 14 bytes per
        // entry (3 gives 42). The result is also passed on to the codec's shrink.
        if (freeThresh < 0) {
            freeThresh = pager.defaultFreeSpace();
        } else if (freeThresh > 0) {
            freeThresh *= 14;
        }
        if (end - recsOff <= freeThresh) {
            return false;
        }
        pager.shrink(pointer, mutA, recsOff, end, freeThresh, flag);
        // Shrinking moves or replaces the array, so offsets are re-based just as after growing.
        reloadPage();
        return true;
    }

    /**
     * Finds the end of the entries without the offset index. The hint byte gives it directly
     * unless it holds the pinned 255; then the entries are walked from the end of the header to a
     * zero marker or limit. Example: start 100 and hint 40 give 147.
     */
    static int findTerminator(byte[] rawData, int start, int limit) {
        int hintPos = start + 4;
        if ((rawData[hintPos] & 0xff) != 255) {
            return start + 7 + (rawData[hintPos] & 0xff);
        }
        int flags = rawData[start + 3] & 0xff;
        int pos = start + 6 + ((flags & 4) == 0 ? 1 : 2) + ((flags & 0x18) >> 3);
        while (pos < limit) {
            if (rawData[pos] == 0) {
                return pos;
            }
            int marker = rawData[pos] & 0xff;
            pos += (marker & 3) + ((marker & 4) == 0 ? 2 : 3) + valueWidth(marker & 0xf8);
        }
        return pos;
    }

    private static void writeInt16(byte[] rawData, int off, int value) {
        rawData[off] = (byte) (value >> 8);
        rawData[off + 1] = (byte) (value & 0xff);
    }

    private static void writeInt24(byte[] rawData, int off, int value) {
        rawData[off] = (byte) (value >> 16);
        rawData[off + 1] = (byte) ((value >> 8) & 0xff);
        rawData[off + 2] = (byte) (value & 0xff);
    }

    private static void writeInt32(byte[] rawData, int off, int value) {
        rawData[off] = (byte) (value >> 24);
        rawData[off + 1] = (byte) ((value >> 16) & 0xff);
        rawData[off + 2] = (byte) ((value >> 8) & 0xff);
        rawData[off + 3] = (byte) (value & 0xff);
    }

    /** Reads a big-endian unsigned value of 1 to 4 bytes, or -1 for any other width. */
    private static int readUnsigned(byte[] rawData, int off, int width) {
        switch (width) {
            case 1:
                return rawData[off] & 0xff;
            case 2:
                return ((rawData[off] & 0xff) << 8) | (rawData[off + 1] & 0xff);
            case 3:
                return ((rawData[off] & 0xff) << 16) | ((rawData[off + 1] & 0xff) << 8) | (rawData[off + 2] & 0xff);
            case 4:
                return ((rawData[off] & 0xff) << 24) | ((rawData[off + 1] & 0xff) << 16)
                        | ((rawData[off + 2] & 0xff) << 8) | (rawData[off + 3] & 0xff);
            default:
                return -1;
        }
    }

    /**
     * Works like readUnsigned on this page's array. The -1 for width 0 is what lengthOf and
     * readEntryInto read as no style index.
     */
    private int readUnsignedAt(int off, int width) {
        switch (width) {
            case 1:
                return data[off] & 0xff;
            case 2:
                return ((data[off] & 0xff) << 8) | (data[off + 1] & 0xff);
            case 3:
                return ((data[off] & 0xff) << 16) | ((data[off + 1] & 0xff) << 8) | (data[off + 2] & 0xff);
            case 4:
                return ((data[off] & 0xff) << 24) | ((data[off + 1] & 0xff) << 16)
                        | ((data[off + 2] & 0xff) << 8) | (data[off + 3] & 0xff);
            default:
                return -1;
        }
    }

    private void writeInt16At(int off, int value) {
        data[off] = (byte) (value >> 8);
        data[off + 1] = (byte) (value & 0xff);
    }

    /**
     * Reads the fields posMask selects from this page's header, using readEntryHeader's bits.
     */
    @Override
    public RecordState fillHeader(RecordState e, int posMask) {
        readEntryHeader(this.pager, data, mutA, e, posMask);
        return e;
    }

    int getPageId() {
        return pointer;
    }

    /** The storage slot of the page's row: its page pointer in the codec. */
    @Override
    public int getSlot() {
        return pointer;
    }

    /**
     * off counts from the header start. 0 and 1 are the flag bytes, while 2 to 5 hold the change
     * counter, key flags, length hint and index bits that the other methods read.
     */
    @Override
    public void setByte(int off, byte b) {
        data[mutA + 0 + off] = b;
    }

    /**
     * With isTail true it steps back: pos - 1, or the last position when pos is negative, and -1
     * from position 0. With isTail false it steps forward: a negative pos gives 0 (-1 on an empty
     * page), and stepping past the last position gives -size - 1. Example with 4 entries: (3,
     * false) gives -5 and (-1, true) gives 3.
     */
    @Override
    public int previousIndex(int pos, boolean isTail) {
        int index;
        if (isTail) {
            if (pos >= 0) {
                index = pos - 1;
            } else {
                if (recsOff < 0) rebuildIndex();
                pos = recs.size();
                index = pos - 1;
            }
        } else {
            if (recsOff < 0) rebuildIndex();
            if (pos < 0) {
                index = (recs.size() > 0) ? 0 : -1;
            } else {
                pos = pos + 1;
                if (pos < recs.size())
                    index = pos;
                else {
                    pos = -recs.size();
                    pos = pos - 1;
                    index = pos;
                }
            }
        }
        return index;
    }

    /**
     * Replaces only the value of the entry at pos and keeps key and style. The new marker is built
     * in scratch[0] from the old low three bits plus the new kind, with the value bytes from
     * scratch[1]. The marker fixes the value width, so bytes move only when it changes to a marker
     * of another width. Example: TRUE (72, no bytes) to a double (32, 8 bytes) moves everything
     * after the value 8 bytes on.
     */
    @Override
    public void setEntry(int pos, CellValue3 e) {
        if (recsOff < 0) rebuildIndex();
        int off = recs.get(pos);
        // valueStart gives the first value byte, so keyLen + oldLen below is the end of the old
        // value, where the shift starts.
        int keyLen = valueStart(off);
        scratch[0] = (byte) (data[off] & 0xFF & 7);
        int len = writeValueBody(e, scratch, 0, 1);
        if (data[off] != scratch[0]) {
            int oldLen = valueWidth(data[off] & 0xFF & 0xf8);
            if (oldLen != len) {
                int mvShift = shiftEntries(pos + 1, keyLen + oldLen, len - oldLen);
                notifyPageChange();
                // The marker lies before the moved range, but a page move still re-bases both
                // offsets.
                if (mvShift != 0) {
                    off += mvShift;
                    keyLen += mvShift;
                }
            }
            data[off] = scratch[0];
        }
        if (len > 0) {
            System.arraycopy(scratch, 1, data, keyLen, len);
        }
    }

    /**
     * Writes the parts of value that setMask selects into the entry at insertionPoint. Mask 1
     * alone is refused, 2 alone goes to setSlotValue and 4 alone to setEntry. Without bit 4, only
     * the marker, key and style are rewritten and the old value is kept. With bit 4, the whole
     * entry is re-encoded.
     */
    @Override
    public void setValueAt(int insertionPoint, CellValue3 value, int setMask) {
        if (recsOff < 0) rebuildIndex();
        if (setMask == 1) throw new FormatException(7, "Column index should not be changed when setting properties");
        else if (setMask == 2) setSlotValue(insertionPoint, value.index);
        else {
            if (setMask != 4) {
                int off = recs.get(insertionPoint);
                if ((setMask & 4) == 0) {
                    int oldHeaderMarker = data[off] & 0xff;
                    // The old header part counts the marker, key and style bytes. Example: marker
                    // 0x05 gives 3 + 1 = 4.
                    int oldHeaderLen = ((oldHeaderMarker & 4) != 0 ? 3 : 2) + (oldHeaderMarker & 3);
                    // Encoding comes before any shift, because encodeValueHeader copies kept key
                    // or style bytes from the entry's current place in data.
                    int headerLen = encodeValueHeader(value, insertionPoint, setMask, scratch, 0);
                    if (headerLen != oldHeaderLen) {
                        int shift = shiftEntries(insertionPoint + 1, off + oldHeaderLen, headerLen - oldHeaderLen);
                        notifyPageChange();
                        off += shift;
                    }
                    // The new key and style width bits are joined with the old kind bits 3-7, so
                    // the kept value bytes still match the marker.
                    byte codeKeyMarker = (byte) (scratch[0] & 0xff | (oldHeaderMarker & 0b11111000));
                    data[off] = codeKeyMarker;
                    System.arraycopy(scratch, 1, data, off + 1, headerLen - 1);
                } else {
                    int len = encodeEntry(value, insertionPoint, setMask);
                    // The old entry length is the distance to the next entry's start, or to
                    // recsOff for the last entry.
                    int oldLen = (insertionPoint < recs.size() - 1) ? recs.get(insertionPoint + 1) : recsOff;
                    oldLen -= off;
                    if (len != oldLen) {
                        int shift = shiftEntries(insertionPoint + 1, off + oldLen, len - oldLen);
                        notifyPageChange();
                        off += shift;
                    }
                    System.arraycopy(scratch, 0, data, off, len);
                }
            } else
                setEntry(insertionPoint, value);
        }
    }

    /**
     * Returns recsOff when the index is built, otherwise the end found from the header hint.
     */
    int endOffset() {
        return (recsOff < 0) ? findTerminator(data, mutA, end) : recsOff;
    }

    /**
     * Writes the header fields that mask selects, using readEntryHeader's bits. The single masks
     * 1, 4 and 8 are handled in place or by setShortValue and setLength, and 2 alone is refused.
     * Combined masks rebuild the code and status bytes in scratch: fPos tracks the end of the old
     * bytes being replaced, vSize the new length, and ksByte gets the new width bits.
     */
    @Override
    public void setHeader(RecordState e, int mask) {
        if (mask == 1) {
            data[mutA] = e.flags;
            data[mutA + 1] = e.extFlags;
            return;
        }
        if (mask == 2) throw new FormatException(7, "Row index should not be changed when setting properties");
        if (mask == 4) {
            setShortValue(e.code);
            return;
        }
        if (mask == 8) {
            setLength(e.status);
            return;
        }
        int vSize = 1;
        if ((mask & 1) != 0) {
            data[mutA] = e.flags;
            data[mutA + 1] = e.extFlags;
        }
        if (mask < 4) return;
        byte ksByte = data[mutA + 3];
        int start = mutA + 6;
        int fPos;
        // A 1-byte code replacing two bytes clears bit 2 and skips both old bytes, while a 2-byte
        // code sets the bit. vSize counts the code bytes placed in scratch so far.
        if ((mask & 4) != 0) {
            short code = e.code;
            if (code <= 255) {
                scratch[0] = (byte) code;
                if ((ksByte & 0xff & 4) != 0) {
                    ksByte &= 0xfb;
                    fPos = start + 2;
                } else {
                    fPos = start + 1;
                }
            } else {
                writeScratchInt16(0, code);
                if ((ksByte & 0xff & 4) == 0) {
                    ksByte |= 4;
                    fPos = start + 1;
                } else {
                    fPos = start + 2;
                }
                vSize = 2;
            }
        } else {
            // With the code kept, its 1 or 2 bytes are copied into scratch so they can be written
            // back after any shift.
            fPos = start + 1;
            scratch[0] = data[start];
            if ((ksByte & 0xff & 4) != 0) {
                scratch[1] = data[fPos];
                fPos++;
                vSize = 2;
            }
        }
        // Bits 3-4 hold 8, 16 or 24 for 1, 2 or 3 status bytes. Each branch moves fPos past the
        // old status bytes and turns the old width bits into the new ones. Example: status 300
        // over a 1-byte status writes two bytes and changes the bits from 8 to 16.
        if ((mask & 8) != 0) {
            int status = e.status;
            if (status >= ROW_STATUS_BASE) {
                int sv = status - ROW_STATUS_BASE;
                if (sv <= 255) {
                    scratch[vSize] = (byte) sv;
                    vSize++;
                    int flLen = ksByte & 0xff & 0x18;
                    if (flLen == 0) {
                        ksByte = (byte) (ksByte | 8);
                    } else if (flLen == 8) {
                        fPos++;
                    } else if (flLen == 16) {
                        ksByte = (byte) ((byte) (ksByte & 0xe7) | 8);
                        fPos += 2;
                    } else if (flLen == 24) {
                        ksByte = (byte) (ksByte & 0xef);
                        fPos += 3;
                    }
                } else if (sv > 65535) {
                    writeScratchInt24(vSize, sv);
                    vSize += 3;
                    int flLen = ksByte & 0xff & 0x18;
                    if (flLen == 0) {
                        ksByte |= 0x18;
                    } else if (flLen == 8) {
                        ksByte |= 0x10;
                        fPos++;
                    } else if (flLen == 16) {
                        ksByte |= 8;
                        fPos += 2;
                    } else if (flLen == 24) {
                        fPos += 3;
                    }
                } else {
                    writeScratchInt16(vSize, sv);
                    vSize += 2;
                    int flLen = ksByte & 0xff & 0x18;
                    if (flLen == 0) {
                        ksByte = (byte) (ksByte | 0x10);
                    } else if (flLen == 8) {
                        ksByte = (byte) ((byte) (ksByte & 0xe7) | 0x10);
                        fPos++;
                    } else if (flLen == 16) {
                        fPos += 2;
                    } else if (flLen == 24) {
                        ksByte = (byte) (ksByte & 0xf7);
                        fPos += 3;
                    }
                }
            } else {
                // A negative status drops the status bytes.
                fPos += (ksByte & 0xff & 0x18) >> 3;
                ksByte = (byte) (ksByte & 0xe7);
            }
        } else {
            // keep the stored status bytes
            int flLen = ksByte & 0xff & 0x18;
            if (flLen == 8) {
                scratch[vSize++] = data[fPos++];
            } else if (flLen == 16) {
                scratch[vSize++] = data[fPos++];
                scratch[vSize++] = data[fPos++];
            } else if (flLen == 24) {
                scratch[vSize++] = data[fPos++];
                scratch[vSize++] = data[fPos++];
                scratch[vSize++] = data[fPos++];
            }
        }
        // Example: a kept 1-byte code with status 300 replacing one status byte gives oldLen 2 and
        // vSize 3, so every entry moves one byte on.
        int oldLen = fPos - start;
        if (vSize != oldLen) {
            if (recsOff < 0) rebuildIndex();
            // Start index 0 moves every entry, since all lie after the header. The header start
            // itself changes only by the page move, which is added to start.
            start += shiftEntries(0, fPos, vSize - oldLen);
            notifyPageChange();
        }
        // Written after the shift, at mutA as re-based by any page move.
        data[mutA + 3] = ksByte;
        System.arraycopy(scratch, 0, data, start, vSize);
    }

    /** An int value of the page: type 6 with the Integer (small ones come from Integer's cache). */
    private static void fillInt(int value, CellValue3 e) {
        e.type = 6;
        e.value = Integer.valueOf(value);
    }

    /**
     * Decodes the entry at index into e. Small ints arrive through fillInt as the stored number,
     * without the tag bits getConstant puts back. Reference markers look up their number in
     * constants (type 4, flag set for the 128 family) or in helper.items (type 5). Booleans and
     * byte codes come from the marker alone, and unknown markers, 16 included, give type 0 and
     * null.
     */
    @Override
    public CellValue3 getValue(int index, CellValue3 e) {
        if (recsOff < 0) rebuildIndex();
        e.flag = false;
        int off = recs.get(index);
        Object val;
        switch (data[off] & 0xff & 0xf8) {
            case 8:
                fillInt(data[valueStart(off)] & 0xff, e);
                return e;
            case 24: {
                int voff = valueStart(off);
                fillInt(((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff), e);
                return e;
            }
            case 32:
                e.type = 1;
                val = ByteEncoder.readDouble(data, valueStart(off));
                break;
            // Example: stored 253 reads back as 253 - 256 = -3.
            case 40:
                fillInt((data[valueStart(off)] & 0xff) - 256, e);
                return e;
            case 48:
                e.type = 6;
                val = ByteEncoder.readInt(data, valueStart(off));
                break;
            case 56: {
                int voff = valueStart(off);
                fillInt((((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff)) - 65536, e);
                return e;
            }
            case 64:
                e.flag = false;
                e.type = 4;
                val = this.constants.getAt(data[valueStart(off)] & 0xff);
                break;
            case 72:
                e.type = 2;
                val = Boolean.TRUE;
                break;
            case 80: {
                e.flag = false;
                e.type = 4;
                int voff = valueStart(off);
                val = this.constants.getAt(((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff));
                break;
            }
            case 88:
                e.type = 2;
                val = Boolean.FALSE;
                break;
            case 96: {
                e.flag = false;
                e.type = 4;
                int voff = valueStart(off);
                val = this.constants.getAt(((data[voff] & 0xff) << 16) | ((data[voff + 1] & 0xff) << 8) | (data[voff + 2] & 0xff));
                break;
            }
            case 104:
                e.type = 3;
                val = Byte.valueOf((byte) 7);
                break;
            case 112: {
                e.flag = false;
                e.type = 4;
                int voff = valueStart(off);
                val = this.constants.getAt(((data[voff] & 0xff) << 24) | ((data[voff + 1] & 0xff) << 16) | ((data[voff + 2] & 0xff) << 8) | (data[voff + 3] & 0xff));
                break;
            }
            case 120:
                e.type = 3;
                val = Byte.valueOf((byte) 0);
                break;
            case 128:
                e.flag = true;
                e.type = 4;
                val = this.constants.getAt(data[valueStart(off)] & 0xff);
                break;
            case 136:
                e.type = 3;
                val = Byte.valueOf((byte) 15);
                break;
            case 144: {
                e.flag = true;
                e.type = 4;
                int voff = valueStart(off);
                val = this.constants.getAt(((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff));
                break;
            }
            case 152:
                e.type = 3;
                val = Byte.valueOf((byte) 23);
                break;
            case 160: {
                e.flag = true;
                e.type = 4;
                int voff = valueStart(off);
                val = this.constants.getAt(((data[voff] & 0xff) << 16) | ((data[voff + 1] & 0xff) << 8) | (data[voff + 2] & 0xff));
                break;
            }
            case 168:
                e.type = 3;
                val = Byte.valueOf((byte) 29);
                break;
            case 176: {
                e.flag = true;
                e.type = 4;
                int voff = valueStart(off);
                val = this.constants.getAt(((data[voff] & 0xff) << 24) | ((data[voff + 1] & 0xff) << 16) | ((data[voff + 2] & 0xff) << 8) | (data[voff + 3] & 0xff));
                break;
            }
            case 184:
                e.type = 3;
                val = Byte.valueOf((byte) 36);
                break;
            case 192:
                e.type = 5;
                val = helper.items[data[valueStart(off)] & 0xff];
                break;
            case 200:
                e.type = 3;
                val = Byte.valueOf((byte) 42);
                break;
            case 208: {
                e.type = 5;
                int voff = valueStart(off);
                val = helper.items[((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff)];
                break;
            }
            case 216:
                e.type = 3;
                val = Byte.valueOf((byte) -2);
                break;
            case 224: {
                e.type = 5;
                int voff = valueStart(off);
                val = helper.items[((data[voff] & 0xff) << 16) | ((data[voff + 1] & 0xff) << 8) | (data[voff + 2] & 0xff)];
                break;
            }
            case 232:
                e.type = 3;
                val = Byte.valueOf((byte) -1);
                break;
            case 240: {
                e.type = 5;
                int voff = valueStart(off);
                val = helper.items[((data[voff] & 0xff) << 24) | ((data[voff + 1] & 0xff) << 16) | ((data[voff + 2] & 0xff) << 8) | (data[voff + 3] & 0xff)];
                break;
            }
            default:
                e.type = 0;
                val = null;
                break;
        }
        e.value = val;
        return e;
    }

    @Override
    public boolean allowsDuplicates() {
        return false;
    }

    int getBase() {
        return mutA;
    }

    @Override
    public boolean isFixedWidth() {
        return false;
    }

    /**
     * Moves to the page the codec names for frameSize and pointer. A negative answer is still
     * stored in pointer and returned without switching, so the old array and offsets stay.
     */
    @Override
    public int advance() {
        int vnew = pager.nextPage(frameSize, pointer);
        pointer = vnew;
        if (vnew < 0) return vnew;
        switchPage(vnew);
        return pointer;
    }

    /**
     * Points the reader at page vnew and decides whether the cached offsets survive. A changed
     * counter reloads the counter, hint and frameSize and drops the offsets, and a changed hint
     * alone also drops them. When both match, built offsets are kept and moved by the shift of the
     * page start.
     */
    @Override
    public void switchPage(int vnew) {
        this.pointer = vnew;
        data = pager.chunkOf(vnew);
        int offset = pager.offsetOf(pointer);
        int shift = offset - mutA;
        if (shift != 0) mutA = mutA + shift;
        end = pager.endOffsetOf(pointer);
        if (chkByte1 != data[mutA + 2]) {
            chkByte1 = data[mutA + 2];
            hint = data[mutA + 4];
            frameSize = pager.baseOf(data) + (data[mutA + 5] & 0xff & 0x1f);
        } else if (hint != data[mutA + 4]) {
            hint = data[mutA + 4];
        } else {
            if (shift != 0 && recsOff > -1) {
                int[] el = recs.elements();
                for (int i = recs.size() - 1; i > -1; i--) el[i] += shift;
                recsOff += shift;
            }
            return;
        }
        recsOff = -1;
        recs = null;
    }

    /**
     * Marker bits 0-1 give the number of style bytes that follow the key.
     */
    @Override
    public int lengthOf(int pos) {
        if (recsOff < 0) rebuildIndex();
        int off = recs.get(pos);
        int flags = data[off] & 0xff;
        // Width code 0 makes readUnsignedAt return -1, which means no index; otherwise the stored
        // value is offset by CELL_STYLE_BASE.
        int flen = readUnsignedAt(off + ((flags & 4) == 0 ? 2 : 3), flags & 3);
        if (flen < 0) {
            return -1;
        }
        return flen + CELL_STYLE_BASE;
    }

    @Override
    public void advanceCursor() {
        advance();
    }

    @Override
    public int getFrameSize() {
        return frameSize;
    }

    /**
     * Returns the value type getValue would set for the marker, without reading value bytes: 6
     * ints, 1 double, 4 references into constants, 2 booleans, 3 byte codes, 5 arrays, 0 none.
     */
    @Override
    public int valueKindSize(int pos) {
        if (recsOff < 0) rebuildIndex();
        int off = recs.get(pos);
        switch ((data[off] & 0xff) & 0xf8) {
            case 8, 24, 40, 48, 56:
                return 6;
            case 32:
                return 1;
            case 64, 80, 96, 112, 128, 144, 160, 176:
                return 4;
            case 72, 88:
                return 2;
            case 104, 120, 136, 152, 168, 184, 200, 216, 232:
                return 3;
            case 192, 208, 224, 240:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Header status: 15 when no status bytes are stored, else the stored value + ROW_STATUS_BASE,
     * the inverse of setLength.
     */
    @Override
    public int plen() {
        int off = mutA;
        int f = data[off + 3] & 0xFF;
        int siz = (f & 0x18) >> 3;
        if (siz > 0) {
            off += 6;
            int l = (f & 4) == 0 ? 1 : 2;
            int a = readUnsignedAt(off + l, siz);
            return a + ROW_STATUS_BASE;
        }
        return 15;
    }

    /**
     * Returns the value as an object without filling a CellValue3. Packed ints come back tagged,
     * payload << 2 | 2, which is the int writeValueBody was given. Stored 5 under marker 8 gives
     * 22, and 253 under marker 40 gives (-3 << 2) | 2 = -10. Doubles and four-byte ints are read
     * through ByteEncoder, and unknown markers give Integer 0.
     */
    @Override
    public Object getConstant(int pos) {
        if (recsOff < 0) rebuildIndex();
        int off = recs.get(pos);
        switch ((data[off] & 0xff) & 0xf8) {
            case 8 -> {
                return (data[valueStart(off)] & 0xff) << 2 | 2;
            }
            case 24 -> {
                int voff = valueStart(off);
                return (((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff)) << 2 | 2;
            }
            case 32 -> {
                return ByteEncoder.readDouble(data, valueStart(off));
            }
            case 40 -> {
                return (data[valueStart(off)] & 0xff) - 256 << 2 | 2;
            }
            case 48 -> {
                return ByteEncoder.readInt(data, valueStart(off));
            }
            case 56 -> {
                int voff = valueStart(off);
                return (((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff)) - 65536 << 2 | 2;
            }
            case 64, 128 -> {
                return this.constants.getAt(data[valueStart(off)] & 0xff);
            }
            case 72 -> {
                return Boolean.TRUE;
            }
            case 80, 144 -> {
                int voff = valueStart(off);
                return this.constants.getAt(((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff));
            }
            case 88 -> {
                return Boolean.FALSE;
            }
            case 96, 160 -> {
                int voff = valueStart(off);
                return this.constants.getAt(((data[voff] & 0xff) << 16) | ((data[voff + 1] & 0xff) << 8) | (data[voff + 2] & 0xff));
            }
            case 104 -> {
                return (byte) 7;
            }
            case 112, 176 -> {
                int voff = valueStart(off);
                return this.constants.getAt(((data[voff] & 0xff) << 24) | ((data[voff + 1] & 0xff) << 16) | ((data[voff + 2] & 0xff) << 8) | (data[voff + 3] & 0xff));
            }
            case 120 -> {
                return (byte) 0;
            }
            case 136 -> {
                return (byte) 15;
            }
            case 152 -> {
                return (byte) 23;
            }
            case 168 -> {
                return (byte) 29;
            }
            case 184 -> {
                return (byte) 36;
            }
            case 192 -> {
                return helper.items[data[valueStart(off)] & 0xff];
            }
            case 200 -> {
                return (byte) 42;
            }
            case 208 -> {
                int voff = valueStart(off);
                return helper.items[((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff)];
            }
            case 216 -> {
                return (byte) -2;
            }
            case 224 -> {
                int voff = valueStart(off);
                return helper.items[((data[voff] & 0xff) << 16) | ((data[voff + 1] & 0xff) << 8) | (data[voff + 2] & 0xff)];
            }
            case 232 -> {
                return (byte) -1;
            }
            case 240 -> {
                int voff = valueStart(off);
                return helper.items[((data[voff] & 0xff) << 24) | ((data[voff + 1] & 0xff) << 16) | ((data[voff + 2] & 0xff) << 8) | (data[voff + 3] & 0xff)];
            }
        }
        return 0;
    }

    /**
     * Sets the style index of the entry at pos. A negative value removes any style bytes: the
     * width bits are cleared and the following bytes pulled back over them. Otherwise the width
     * comes from byteWidthFor; if it differs, the width code is rewritten and later bytes shifted
     * before the value is written right after the key. Example: style 300 over a 1-byte style
     * moves later bytes one on.
     */
    @Override
    public void setSlotValue(int pos, int nsize) {
        if (recsOff < 0) rebuildIndex();
        int p = recs.get(pos);
        int f = data[p] & 0xff;
        int flen = f & 3;
        // Same offset as encodeValueHeader; a negative value removes the index bytes. Example:
        // 300 needs two bytes.
        nsize = nsize - CELL_STYLE_BASE;
        if (nsize < 0) {
            if (flen > 0) {
                data[p] &= 0b11111100;
                int a = p + (((f & 4) != 0) ? 3 : 2) + flen;
                shiftEntries(pos + 1, a, -flen);
                notifyPageChange();
            }
            return;
        }
        int bw = byteWidthFor(nsize);
        if (flen != bw) {
            data[p] &= 0b11111100;
            data[p] |= (byte) bw;
            p += shiftEntries(pos + 1, ((f & 4) == 0 ? 2 : 3) + p + flen, bw - flen);
            notifyPageChange();
        }
        writeValueOfWidth(p + ((f & 4) != 0 ? 3 : 2), nsize, bw);
    }

    /**
     * Reads the header code, 1 or 2 bytes at mutA + 6 as bit 2 of byte 3 says.
     */
    @Override
    public int readFirstValue() {
        int keyFlag = data[mutA + 3] & 0xff & 4;
        int keyStart = mutA + 6;
        if (keyFlag == 0) {
            return data[keyStart] & 0xff & 0xff;
        } else {
            return readShort(keyStart);
        }
    }

    /**
     * Reads 1 to 4 bytes, as the marker's reference family fixes; any other marker gives -1.
     */
    @Override
    public int getIntValue(int pos) {
        if (recsOff < 0) rebuildIndex();
        int p = recs.get(pos);
        switch (data[p] & 0xff & 0xf8) {
            case 64, 128, 192: // 1 byte
                return data[valueStart(p)] & 0xff;
            case 80, 144, 208: { // 2 bytes
                int voff = valueStart(p);
                return ((data[voff] & 0xff) << 8) | (data[voff + 1] & 0xff);
            }
            case 96, 160, 224: { // 3 bytes
                int voff = valueStart(p);
                return ((data[voff] & 0xff) << 16) | ((data[voff + 1] & 0xff) << 8) | (data[voff + 2] & 0xff);
            }
            case 112, 176, 240: { // 4 bytes
                int voff = valueStart(p);
                return ((data[voff] & 0xff) << 24) | ((data[voff + 1] & 0xff) << 16) | ((data[voff + 2] & 0xff) << 8) | (data[voff + 3] & 0xff);
            }
            default:
                return -1;
        }
    }

    /**
     * Replaces the reference number of a formula or array entry and leaves other kinds alone. When
     * the new value needs another width, the bytes after the old value are shifted and the marker
     * moves within its family by 16 per byte. Example: marker 64 holding 300 becomes 80 with two
     * bytes, and marker 112 holding 5 becomes 112 - 48 = 64.
     */
    @Override
    public void setIntValue(int pos, int value) {
        if (recsOff < 0) rebuildIndex();
        int p = recs.get(pos);
        int byteWidth;
        int voff;
        switch (data[p] & 0xff & 0xf8) {
            case 64, 128, 192: // 1 byte
                byteWidth = byteWidthFor(value);
                voff = valueStart(p);
                if (byteWidth != 1) {
                    int vmv = shiftEntries(pos + 1, voff + 1, byteWidth - 1);
                    notifyPageChange();
                    if (vmv != 0) {
                        p += vmv;
                        voff += vmv;
                    }
                    // Adding (byteWidth - 1) << 4 stays in the same family: 64 + 16 = 80 for two
                    // bytes.
                    data[p] = (byte) ((data[p] & 0xff) + ((byteWidth - 1) << 4));
                    writeValueOfWidth(voff, value, byteWidth);
                } else {
                    data[voff] = (byte) value;
                }
                break;
            case 80, 144, 208: // 2 bytes
                byteWidth = byteWidthFor(value);
                voff = valueStart(p);
                if (byteWidth != 2) {
                    int vmv = shiftEntries(pos + 1, voff + 2, byteWidth - 2);
                    notifyPageChange();
                    if (vmv != 0) {
                        p += vmv;
                        voff += vmv;
                    }
                    data[p] = (byte) ((data[p] & 0xff) + ((byteWidth - 2) << 4));
                    writeValueOfWidth(voff, value, byteWidth);
                } else {
                    writeInt16At(voff, value);
                }
                break;
            case 96, 160, 224: // 3 bytes
                byteWidth = byteWidthFor(value);
                voff = valueStart(p);
                if (byteWidth != 3) {
                    int vmv = shiftEntries(pos + 1, voff + 3, byteWidth - 3);
                    notifyPageChange();
                    if (vmv != 0) {
                        p += vmv;
                        voff += vmv;
                    }
                    data[p] = (byte) ((data[p] & 0xff) + ((byteWidth - 3) << 4));
                    writeValueOfWidth(voff, value, byteWidth);
                } else {
                    writeInt24At(voff, value);
                }
                break;
            case 112, 176, 240: // 4 bytes
                byteWidth = byteWidthFor(value);
                voff = valueStart(p);
                if (byteWidth != 4) {
                    int vmv = shiftEntries(pos + 1, voff + 4, byteWidth - 4);
                    notifyPageChange();
                    if (vmv != 0) {
                        p += vmv;
                        voff += vmv;
                    }
                    data[p] = (byte) ((data[p] & 0xff) + ((byteWidth - 4) << 4));
                    writeValueOfWidth(voff, value, byteWidth);
                } else {
                    writeInt32At(voff, value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Packs the reader's state for the second constructor: the entry offsets, then recsOff,
     * frameSize and pointer. Example: four entries give a seven-int array. If the array from
     * elements() already has exactly that length, it is filled in and returned as is; otherwise
     * the offsets are first copied into a new array.
     */
    @Override
    public Object saveState() {
        if (recsOff < 0) rebuildIndex();
        int endOfEnt = recs.size();
        int[] el = recs.elements();
        if (el.length != endOfEnt + 3) {
            int[] out = new int[endOfEnt + 3];
            System.arraycopy(el, 0, out, 0, endOfEnt);
            el = out;
        }
        el[endOfEnt] = recsOff;
        el[endOfEnt + 1] = frameSize;
        el[endOfEnt + 2] = pointer;
        return el;
    }

    /**
     * Stores len - ROW_STATUS_BASE in the header's 0 to 3 status bytes; a negative len removes
     * them, and width 0 writes nothing. Example: 300 stores 300 in two bytes.
     */
    @Override
    public void setLength(int len) {
        len = len - ROW_STATUS_BASE;
        int widthNeeded;
        if (len < 0) widthNeeded = 0;
        else widthNeeded = byteWidthFor(len);
        int flags = data[mutA + 3] & 0xff;
        int currWidth = (flags & 0x18) >> 3;
        int p = mutA + 6;
        int off = p + ((flags & 4) == 0 ? 1 : 2);
        // A width change shifts every entry (start index 0) from the end of the old status bytes,
        // then rewrites bits 3-4 of byte 3. Example: 300 with no status stored moves all entries
        // two bytes on and sets the bits to 0x10.
        if (widthNeeded != currWidth) {
            if (recsOff < 0) rebuildIndex();
            int shift = off + shiftEntries(0, off + currWidth, widthNeeded - currWidth);
            notifyPageChange();
            off = shift;
            writeValueOfWidth(off, len, widthNeeded);
            off = mutA + 3;
            data[off] &= 0xe7;
            data[off] = (byte) ((byte) (widthNeeded << 3) | data[off]);
        } else {
            writeValueOfWidth(off, len, widthNeeded);
        }
    }

    @Override
    public boolean tryReclaim(int freeMin, int freeThresh) {
        return tryCompact(freeMin, freeThresh, true);
    }

    @Override
    public byte readByteAt(int off) {
        return data[mutA + 0 + off];
    }

    @Override
    public int getCount() {
        if (recsOff < 0) rebuildIndex();
        return recs.size();
    }

    /**
     * Sets the header code, one byte up to 255 and two above. Narrowing shortens the field by
     * pulling the rest of the page back one byte, and widening opens one byte after the first and
     * sets bit 2. Example: 300 over a 1-byte code moves every entry one byte on and writes 0x01
     * 0x2C.
     */
    @Override
    public void setShortValue(int value) {
        int status = data[mutA + 3] & 0xff;
        int p = mutA + 6;
        if ((status & 4) != 0) { // 2 bytes
            if (value <= 255) {
                // The index must exist, because shiftEntries moves every cached entry offset.
                if (recsOff < 0) rebuildIndex();
                this.data[mutA + 3] &= 0xfb;
                int shift = shiftEntries(0, p + 2, -1);
                notifyPageChange();
                data[p + shift] = (byte) value;
                return;
            }
        } else { // 1 byte
            if (value <= 255) { // no shift necessary
                data[p] = (byte) value;
                return;
            }
            // must allocate a new byte and shift data
            if (recsOff < 0) rebuildIndex();
            data[mutA + 3] |= 4;
            p += shiftEntries(0, p + 1, 1);
            notifyPageChange();
        }
        writeInt16At(p, value);
    }

    /**
     * Uses ForwardRangeCursor when dir is false and StepCursor when it is true, after the index is
     * built.
     */
    @Override
    public IndexIterator query(int min, int max, int limit, int offs, boolean dir) {
        if (recsOff < 0) rebuildIndex();
        return !dir ? new ForwardRangeCursor(this, min, max, limit, offs, 1)
                : new StepCursor(this, min, max, limit, offs, 1);
    }

    /**
     * Appends e as the last entry and returns its position. Encoding into scratch comes first;
     * appendEntryBytes then makes room and registers the offset, and the bytes go into the array
     * as it is after any growth.
     */
    public int append(CellValue3 e) {
        if (recsOff < 0) rebuildIndex();
        int len = encodeEntry(e, -1, 7);
        appendEntryBytes(len);
        System.arraycopy(scratch, 0, data, recsOff - len, len);
        return recs.size() - 1;
    }

    /**
     * Reads the byte after the marker, or two bytes when marker bit 2 is set.
     */
    @Override
    public int readIndexAt(int pos) {
        if (recsOff < 0) rebuildIndex();
        int off = recs.get(pos);
        if ((data[off] & 0xff & 4) == 0) return data[off + 1] & 0xff;
        else return ((data[off + 1] & 0xff) << 8) | (data[off + 2] & 0xff);
    }

    /**
     * A negative fromPos starts at position 0 with key -1, and a negative toPos ends at the last
     * position with key -1. Otherwise the keys at both positions are read and passed along with
     * them. inclusive selects StepCursor, otherwise ForwardRangeCursor.
     */
    @Override
    public IndexIterator subRangeCursor(int fromPos, int toPos, boolean inclusive) {
        if (recsOff < 0) rebuildIndex();
        int fromIndex, toIndex;
        int fromPosX = (fromPos < 0) ? 0 : fromPos;
        if (fromPos < 0) {
            fromIndex = -1;
        } else {
            fromIndex = readIndexAt(fromPosX);
        }
        int toPosX = toPos;
        if (toPos < 0) {
            toPosX = recs.size() - 1;
            toIndex = -1;
        } else {
            toIndex = readIndexAt(toPos);
        }
        return !inclusive
                ? new ForwardRangeCursor(this, fromIndex, fromPosX, toIndex, toPosX, 1)
                : new StepCursor(this, fromIndex, fromPosX, toIndex, toPosX, 1);
    }

    @Override
    public void setConstants(CacheTable arr) {
        this.constants = arr;
    }

    /**
     * Looks up column index near posHint, clamped into the page. The search relies on columns
     * rising by at least 1 per entry: a column that differs from the one at the hint by d lies at
     * most d positions away, which bounds binarySearch. Example: column 50 at position 10 and
     * index 45 search positions 5 to 9.
     */
    @Override
    public int searchForward(int index, int posHint) {
        if (recsOff < 0) rebuildIndex();
        int position;
        if (recs.size() < 1) return -1;
        else if (posHint >= recs.size()) {
            posHint = recs.size() - 1;
        } else if (posHint < 0) posHint = 0;
        int hint = readIndexAt(posHint);
        if (hint == index) {
            return posHint;
        } else if (hint > index) {
            // Below the first entry: insertion point 0, encoded as -1.
            if (posHint == 0) return -1;
            // will be searching backwards.
            position = binarySearch(index, posHint - (hint - index),
                    posHint - 1);
        } else {
            // Past the last entry: insertion point size, encoded as -size - 1.
            if (posHint == recs.size() - 1) return -(recs.size()) - 1;
            position = binarySearch(index, posHint + 1, posHint
                    + (index - hint));
        }
        return position;
    }

    /**
     * Scans linearly from posHint toward index and returns the position, or -insertionPoint - 1.
     * Example: columns [2, 5, 9], hint 2 and index 4 scan back past 5 and stop at 2, returning -2,
     * which is insertion point 1.
     */
    @Override
    public int findPosition(int index, int posHint) {
        if (recsOff < 0) rebuildIndex();
        if (posHint < 0) posHint = 0;
        else if (posHint >= recs.size()) {
            if (recs.size() < 1) return -1;
            posHint = recs.size();
        }
        int position;
        int hint = readIndexAt(posHint);
        if (index == hint) position = posHint;
        else if (index < hint) {
            int i = posHint - 1;
            int c;
            for (; i >= 0; --i) {
                c = readIndexAt(i);
                if (c == index) {
                    break;
                } else if (c < index) {
                    // index belongs right after i, so insertion point i + 1 encodes as -i - 2.
                    i = -i - 2;
                    break;
                }
            }
            return (i == -1) ? -1 : i;
        } else {
            int i = posHint + 1;
            int c;
            for (; i < recs.size(); i++) {
                c = readIndexAt(i);
                if (c == index) {
                    break;
                } else if (c > index) {
                    // Insertion point i, encoded as -i - 1.
                    i = -i - 1;
                    break;
                }
            }
            return (i == recs.size()) ? -recs.size() - 1 : i;
        }
        return position;
    }

    /**
     * On an empty page -1 is insertion point 0; otherwise the whole page is searched.
     */
    @Override
    public int indexOf(int index) {
        if (recsOff < 0) rebuildIndex();
        if (recs.size() < 1) return -1;
        return binarySearch(index, -1, -1);
    }

    @Override
    public IndexIterator fullRange() {
        if (recsOff < 0) rebuildIndex();
        return new ForwardRangeCursor(this, -1, 0, -1, recs.size() - 1, 1);
    }

    /**
     * Positions and indexes coincide on this page; the call only builds the index.
     */
    @Override
    public int toIndex(int position) {
        if (recsOff < 0) rebuildIndex();
        return position;
    }

    /**
     * A negative length removes -length entries ending at position, or at the last entry when
     * position is negative. A positive length removes length entries from position, or from 0 when
     * position is negative. Example: (9, -3) removes 7 to 9 and (2, 3) removes 2 to 4.
     */
    @Override
    public void deleteRange(int position, int length) {
        if (recsOff < 0) rebuildIndex();
        if (length < 0) {
            if (position < 0) position = recs.size() - 1;
            removeRange(position + length + 1, position);
        } else {
            if (position < 0) position = 0;
            removeRange(position, position + length - 1);
        }
    }

    /**
     * Searches the entries between the two hints for {@code key}; returns its position,
     * or a negative value encoding the insertion point.
     */
    @Override
    public int binarySearch(int key, int firstHint, int secondHint) {
        if (recsOff < 0) rebuildIndex();
        if (firstHint < 0) firstHint = 0;
        else if (firstHint >= recs.size()) {
            return -(recs.size()) - 1;
        }
        int hint1 = readIndexAt(firstHint);
        // A key below the first candidate's column gives insertion point firstHint.
        if (key == hint1) return firstHint;
        else if (key < hint1) {
            return -firstHint - 1;
        }
        int to, from;
        if (secondHint < 0 || secondHint >= recs.size())
            to = recs.size() - 1;
        else to = secondHint;
        // With one candidate and the key above it, insertion is right after it: -(to + 1) - 1.
        if (firstHint == to) {
            return -to - 2;
        }
        // Upper bound from the key distance: with columns rising by at least 1, key cannot lie
        // more than key - hint1 positions past firstHint.
        int midPoint = Math.min(to, key - hint1 + firstHint);
        int hint2 = readIndexAt(midPoint);
        if (key == hint2) return midPoint;
        else if (key > hint2) {
            return -midPoint - 2;
        }
        // The lower bound comes the same way from the column at midPoint, which is above key.
        from = Math.max(firstHint + 1, midPoint - (hint2 - key));

        if (--midPoint < from) {
            return -from - 1;
        } else if (midPoint == from) {
            int hint3 = readIndexAt(midPoint);
            if (key < hint3) {
                return -midPoint - 1;
            } else if (key == hint3) {
                return midPoint;
            } else {
                return -midPoint - 2;
            }
        }
        // Bisects [from, midPoint] and tightens both bounds by key distance after each probe.
        // Example: columns [1, 3, 4, 8, 9, 12], key 8, from 0: the bounds become 1 to 4, probe 2
        // reads 4 and lifts from to 3, and probe 3 finds 8.
        while (true) {
            int pos2 = (from + midPoint) >> 1;
            int hint3 = readIndexAt(pos2);

            if (pos2 == from) {
                if (key == hint3) return from;
                if (key < hint3) return -from - 1;
                if (from < midPoint) {
                    int c = readIndexAt(midPoint);
                    if (key == c) return midPoint;
                    if (key < c) return -midPoint - 1;
                }
                return -midPoint - 2;
            } else if (key < hint3) {
                midPoint = pos2 - 1;
                if (midPoint == from) {
                    int c = readIndexAt(from);
                    if (key == c) return from;
                    else if (key < c) return -from - 1;
                    return -pos2 - 1;
                }
                from = Math.max(from, pos2 - (hint3 - key));
            } else if (key == hint3) {
                return pos2;
            } else {
                from = pos2 + 1;
                if (midPoint == from) {
                    int c = readIndexAt(from);
                    if (key == c) return from;
                    else if (key > c) {
                        return -from - 2;
                    }
                    return -from - 1;
                }
                midPoint = Math.min(midPoint, pos2 + (key - hint3));
            }
        }
    }

    /**
     * Removes entries first to last. A negative first starts at 0 and a negative last runs to the
     * end; when first is not negative, a last inside the page is made exclusive by adding one.
     * Later entries are pulled back over the range, or recsOff is cut at the first removed entry
     * when none follow. Example: offsets 100, 105, 112, 120 and recsOff 126, range 1 to 2: [120,
     * 126) moves to 105, leaving 100, 105 and recsOff 111.
     */
    @Override
    public int removeRange(int first, int last) {
        if (recsOff < 0) rebuildIndex();
        int limit;
        if (first < 0) {
            if (last < 0) last = recs.size();
            first = 0;
        } else if (last < 0) {
            last = recs.size();
        } else if (last < recs.size()) {
            last = last + 1;
        }
        if (first == last) return 0;
        if (last < recs.size()) {
            limit = recs.get(last) - recs.get(first);
            // Offsets from last on move back by limit before the removed ones are dropped.
            shiftEntries(last, recs.get(last), -limit);
        } else {
            recsOff = recs.get(first);
        }
        recs.removeRange(first, (last - first));
        writeTerminator();
        notifyPageChange();
        return last - first;
    }

    /**
     * Drops the entries and keeps the header. When newSize is not negative and more than newSize *
     * 14 bytes lie between the first entry and end, the codec is asked to shrink to that size (3
     * gives 42). With the index unbuilt, only the hint and a terminator are written at the end of
     * the header.
     */
    @Override
    public void truncateTo(int newSize) {
        int tail;
        if (recsOff >= 0 && recs.size() >= 1) {
            tail = recs.get(0);
        } else {
            tail = mutA + headerLength();
        }
        if (newSize > -1) {
            int reqSize = newSize * 14;
            if (end - tail > reqSize) {
                pager.shrink(pointer, mutA, tail, end, reqSize, true);
                reloadPage();
            }
        }
        if (recsOff > tail) {
            recsOff = tail;
            writeTerminator();
            recs.reset();
            notifyPageChange();
        } else if (recsOff < 0 && findTerminator(data, mutA, end) > tail) {
            // Writes the hint of an empty entry area, tail - mutA - 7, without the offset index.
            hint = (byte) (tail - mutA - 7);
            data[mutA + 4] = hint;
            data[tail] = 0;
            notifyPageChange();
        }
    }

    /**
     * Adds delta to the column of every entry from fromPos on, switching the key between 1 and 2
     * bytes when it crosses 255. shiftEntries also moves the offsets of later entries, so
     * recs.get(i) stays right as the loop goes on. Example: column 250 plus 10 becomes 260, stored
     * as 0x01 0x04 with marker bit 2 set.
     */
    @Override
    public void addToValues(int fromPos, int delta) {
        if (recsOff < 0)
            rebuildIndex();
        if (fromPos < 0) fromPos = 0;
        for (int i = fromPos; i < recs.size(); i++) {
            int off = recs.get(i);
            if ((data[off] & 0xff & 4) == 0) {
                int f = data[off + 1] & 0xff;
                f = f + delta;
                if (f <= 255) {
                    data[off + 1] = (byte) f;
                } else {
                    // Opens one byte after the single key byte; the marker bit and both key bytes
                    // are then written at the re-based offset.
                    int mt = shiftEntries(i + 1, off + 2, 1);
                    notifyPageChange();
                    off = off + mt;
                    data[off] |= 4;
                    writeInt16At(off + 1, f);
                }
            } else {
                int f = (((data[off + 1] & 0xff) << 8)
                        | (data[off + 2] & 0xff));
                f = f + delta;
                if (f > 255) {
                    writeInt16At(off + 1, f);
                } else {
                    // Removes the second key byte by pulling the rest back from off + 3.
                    int np = off + shiftEntries(i + 1, off + 3, -1);
                    notifyPageChange();
                    data[np] &= 0xfb;
                    data[np + 1] = (byte) f;
                }
            }
        }
    }

    /**
     * Copies len entries of src from fromPos to before insertionPoint (negative: the end) and
     * returns insertionPoint. From another PackedPage, raw entry bytes are copied and offsets
     * re-based on the first copied entry: source offsets 40, 46, 51 copied to 200 become 200, 206,
     * 211. The span ends at entry fromPos + len, or at the source's recsOff, which also cuts len.
     * Other readers go to the inherited copyFrom.
     */
    @Override
    public int copyFrom(int insertionPoint, ChunkReader src, int fromPos, int len, int maxLength) {
        // A len below 1 copies nothing.
        if (len < 1) return insertionPoint;
        if (recsOff < 0) rebuildIndex();
        if (src instanceof PackedPage) {
            if (insertionPoint < 0) insertionPoint = recs.size();
            PackedPage psrc = (PackedPage) src;
            if (fromPos < 0) {
                if (psrc.recsOff < 0) psrc.rebuildIndex();
                fromPos = 0;
            }
            int endPos = fromPos + len;
            int endOffset;
            if (endPos < psrc.recs.size()) {
                endOffset = psrc.recs.get(endPos) - psrc.recs.get(fromPos);
            } else {
                endOffset = psrc.recsOff - psrc.recs.get(fromPos);
                len = psrc.recs.size() - fromPos;
            }
            if (insertionPoint < recs.size()) {
                int start = recs.get(insertionPoint);
                int shift;
                if (data == psrc.data) {
                    shift = shiftEntries(insertionPoint, start, endOffset);
                    psrc.advance();
                } else {
                    shift = shiftEntries(insertionPoint, start, endOffset);
                }
                int[] indices = new int[len];
                if (shift != 0) {
                    start = start + shift;
                }
                int[] els = psrc.recs.elements();
                int off = els[fromPos];
                for (int i = 0; i < len; i++)
                    indices[i] = (els[fromPos + i] - off) + start;
                recs.insertArray(insertionPoint, indices, 0, len);
                System.arraycopy(psrc.data, off, data, start, endOffset);
            } else {
                byte[] dst = data;
                byte[] src2 = psrc.data;
                ensureSpace(endOffset);
                if (dst == src2) psrc.advance();
                int[] els = psrc.recs.elements();
                int off = els[fromPos];
                recs.ensureCapacity(len);
                for (int i = 0; i < len; i++)
                    recs.push((els[fromPos + i] - off) + recsOff);
                System.arraycopy(psrc.data, off, data, recsOff, endOffset);
                recsOff += endOffset;
                writeTerminator();
            }
            notifyPageChange();
            return insertionPoint;
        }
        return super.copyFrom(insertionPoint, src, fromPos, len, maxLength);
    }

    /**
     * A position out of range appends. Otherwise value is encoded into scratch and inserted as a
     * new entry at position, and the entry that was there moves to position + 1. Returns position.
     */
    @Override
    public int setOrAppend(int position, CellValue3 value) {
        if ((position < 0 || position >= recs.size())) {
            return append(value);
        } else {
            if (recsOff < 0)
                rebuildIndex();
            int len = encodeEntry(value, -1, 7);
            int i = growEntry(position, len);
            System.arraycopy(scratch, 0, data, i, len);
            return position;
        }
    }

    /**
     * Inserts len entries before position, or appends them through encodeRun when position is out
     * of range. Entries are encoded through scratch into a temporary array while their future
     * offsets are recorded; shiftEntries then moves the existing entries and the new offsets are
     * inserted. Example: entries of 4 and 11 bytes before an entry at 300 get offsets 300 and 304,
     * and the old entry moves to 315.
     */
    @Override
    public int insertAll(int position, CellValue3[] values, int fromPos,
                         int len) {
        if (len < 1) return position;
        if ((position < 0 || position >= recs.size())) {
            return encodeRun(values, fromPos, len);
        } else {
            if (len == 1) {
                return setOrAppend(position, values[fromPos]);
            }
            if (recsOff < 0)
                rebuildIndex();
            byte[] b = new byte[scratch.length * len];
            int[] p = new int[len];
            int endOfEnt = 0;
            int pos = recs.get(position);
            for (int i = 0; i < len; i++) {
                p[i] = pos + endOfEnt;
                int eLen = encodeEntry(values[i + fromPos], -1, 7);
                System.arraycopy(scratch, 0, b, endOfEnt, eLen);
                endOfEnt += eLen;
            }
            int off = shiftEntries(position, pos, endOfEnt);
            if (off != 0) {
                for (int i = 0; i < len; i++) p[i] = p[i] + off;
                pos = pos + off;
            }
            recs.insertArray(position, p, 0, len);
            System.arraycopy(b, 0, data, pos, endOfEnt);
            notifyPageChange();
            return position;
        }
    }

    /**
     * Reads the parts flags selects into nd: 4 the value through getValue, 1 the column key, 2 the
     * style index. Without bit 2 it returns right after the key.
     */
    @Override
    public CellValue3 readEntryInto(int pos, CellValue3 nd, int flags) {
        if ((flags & 4) != 0) {
            getValue(pos, nd);
        }
        int i = -1, p = recs.get(pos);
        int flen;
        if ((data[p] & 0xff & 4) == 0) {
            if ((flags & 1) != 0) {
                nd.code = (short) (data[p + 1] & 0xff);
            }
            if ((flags & 2) == 0) {
                return nd;
            }
            flen = readUnsignedAt(p + 2, (data[p] & 0xff) & 3);
            nd.index = flen;
            if (flen >= 0) i = CELL_STYLE_BASE + flen;
        } else {
            if ((flags & 1) != 0) {
                nd.code = (short) (((data[p + 1] & 0xff) << 8)
                        | (data[p + 2] & 0xff));
            }
            if ((flags & 2) == 0) {
                return nd;
            }
            flen = readUnsignedAt(p + 3, (data[p] & 0xff) & 3);
            nd.index = flen;
            if (flen >= 0) i = CELL_STYLE_BASE + flen;
        }
        // The final index is the stored value + CELL_STYLE_BASE, or -1 when the entry has no index bytes.
        nd.index = i;
        return nd;
    }

    /**
     * The array the page is in at this moment; a write that grows or shrinks the page can replace
     * it.
     */
    byte[] getData() {
        return data;
    }

    // ---- ChunkReader under its other names (CellStore's, RunTable's cursor's and the row
    // readers'): each is the page operation above that does the same thing. The page's header
    // is the row record: bytes 0 and 1 its flags (getByte), its row number (getFrameSize), its
    // height (the header code: readFirstValue / setShortValue) and its style index (the status:
    // plen / setLength, 15 when unset); an entry is a cell: its key is the column (readIndexAt),
    // its index the style (lengthOf / setSlotValue, -1 when unset), its value kind (valueKindSize,
    // 0 for none) and its value or the reference number of a shared string, formula or array
    // (getConstant, getIntValue / setIntValue).

    /** The first entry position: positions run from 0. */
    @Override
    public int getStart() {
        return 0;
    }

    /** The row's number. */
    @Override
    public int getWidth() {
        return getFrameSize();
    }

    /** The row's number. */
    @Override
    public int getIndex() {
        return getFrameSize();
    }

    /** The row's height (the header code). */
    @Override
    public int getHeight() {
        return readFirstValue();
    }

    @Override
    public int getCode() {
        return readFirstValue();
    }

    @Override
    public void setHeight(int val) {
        setShortValue(val);
    }

    @Override
    public void setCode(int code) {
        setShortValue(code);
    }

    /** The row's style index (15 when the row has none of its own). */
    @Override
    public int getStatus() {
        return plen();
    }

    @Override
    public int getStyleIndex() {
        return plen();
    }

    @Override
    public void setStatus(int val) {
        setLength(val);
    }

    @Override
    public void setStyleIndex(int index) {
        setLength(index);
    }

    /** The row's flag byte at index (0 the flags, 1 the extended flags). */
    @Override
    public byte getByte(int index) {
        return readByteAt(index);
    }

    @Override
    public int getFlags(int i) {
        return readByteAt(i);
    }

    @Override
    public int getWord(int index) {
        return readByteAt(index);
    }

    @Override
    public void setFlags(int i, int v) {
        setByte(i, (byte) v);
    }

    @Override
    public void setWord(int index, int value) {
        setByte(index, (byte) value);
    }

    /** Reads the parts of the row record that mask selects (RecordState.copyFields' bits). */
    @Override
    public RecordState read(RecordState row, int index) {
        return fillHeader(row, index);
    }

    @Override
    public void write(RecordState row, int index) {
        setHeader(row, index);
    }

    /** The value kind of the cell at position i (0: the entry holds no value). */
    @Override
    public int getKind(int i) {
        return valueKindSize(i);
    }

    @Override
    public int getCellFlags(int pos) {
        return valueKindSize(pos);
    }

    /** The column of the cell at position i. */
    @Override
    public int getType(int i) {
        return readIndexAt(i);
    }

    @Override
    public int getColumn(int pos) {
        return readIndexAt(pos);
    }

    @Override
    public int spanAt(int x) {
        return readIndexAt(x);
    }

    /** The style index of the cell at position i (-1 when unset). */
    @Override
    public int getCellStyle(int pos) {
        return lengthOf(pos);
    }

    @Override
    public int getRef(int index) {
        return lengthOf(index);
    }

    @Override
    public void setEntryStyle(int pos, int styleIndex) {
        setSlotValue(pos, styleIndex);
    }

    @Override
    public void setRef(int index, int value) {
        setSlotValue(index, value);
    }

    /** The value of the cell at position i. */
    @Override
    public Object getValue(int i) {
        return getConstant(i);
    }

    /**
     * The reference number the cell at position i keeps for its value (the shared string, formula
     * or array it stands for); -1 for a value kept in the entry itself.
     */
    @Override
    public int getSubIndex(int i) {
        return getIntValue(i);
    }

    @Override
    public int getLength(int i) {
        return getIntValue(i);
    }

    @Override
    public int getStringIndex(int pos) {
        return getIntValue(pos);
    }

    @Override
    public void setSubIndex(int i, int v) {
        setIntValue(i, v);
    }

    @Override
    public void resolveValue(int i, int id) {
        setIntValue(i, id);
    }

    @Override
    public void setStringIndex(int pos, int index) {
        setIntValue(pos, index);
    }

    /** Writes every part of cell over the entry at position i; returns i. */
    @Override
    public int store(int i, CellValue3 cell) {
        // Text is turned into its shared token first, because writeValueBody reads a type-4 value
        // as a FormulaToken2 offset. Mask 7 rewrites key, style and value.
        internText(cell);
        setValueAt(i, cell, 7);
        return i;
    }

    @Override
    public CellValue3 getCell(int i, CellValue3 out) {
        return getValue(i, out);
    }

    /** Reads the parts of the entry at position i that mode selects (4 value, 1 column, 2 style). */
    @Override
    public CellValue3 cellAt(int stamp, CellValue3 out, int mode) {
        return readEntryInto(stamp, out, mode);
    }

    /** Replaces the value of the entry at position row, keeping its column and style. */
    @Override
    public void copyCell(int row, CellValue3 cell) {
        internText(cell);
        setEntry(row, cell);
    }

    @Override
    public void putCell(int i, CellValue3 n) {
        internText(n);
        setEntry(i, n);
    }

    /** Writes the parts of cell that field selects over the entry at position row. */
    @Override
    public void copyCellPartial(int row, CellValue3 cell, int field) {
        internText(cell);
        setValueAt(row, cell, field);
    }

    @Override
    public void putCellWith(int i, CellValue3 n, int flags) {
        internText(n);
        setValueAt(i, n, flags);
    }

    /** Inserts the cell before position pos (a position out of range appends it); returns its position. */
    @Override
    public int insertCell(int pos, CellValue3 n) {
        // setOrAppend compares pos with the entry index before it makes sure the index is built
        if (recsOff < 0) rebuildIndex();
        internText(n);
        return setOrAppend(pos, n);
    }

    @Override
    public int storeAll(int start, CellValue3[] data, int idx, int count) {
        // Each text is interned first, so insertAll sees only reference tokens.
        for (int k = 0; k < count; k++) {
            internText(data[idx + k]);
        }
        return insertAll(start, data, idx, count);
    }

    @Override
    public int insertCells(int pos, CellValue3[] array, int offset, int count) {
        return storeAll(pos, array, offset, count);
    }

    /** Moves the columns of the entries from position i on by delta. */
    @Override
    public void addToCount(int i, int delta) {
        addToValues(i, delta);
    }

    @Override
    public void shiftIndex(int start, int amount) {
        addToValues(start, amount);
    }

    /** The position of column col, or -insertionPoint - 1. */
    @Override
    public int positionOf(int col) {
        return indexOf(col);
    }

    @Override
    public int indexOfAny(int fm) {
        return indexOf(fm);
    }

    /** The position of column key, searching from position hint. */
    @Override
    public int indexOf(int expectedPos, int fm) {
        // Without a hint the whole page is searched; with one, searchForward bounds the search
        // around it.
        return fm < 0 ? indexOf(expectedPos) : searchForward(expectedPos, fm);
    }

    @Override
    public int indexOfFrom(int expectedPos, int fm) {
        return indexOf(expectedPos, fm);
    }

    @Override
    public int mapIndex(int pos) {
        return toIndex(pos);
    }

    /** The position next to hint, forwards or (backwards) back; see previousIndex. */
    @Override
    public int findIndex(int hint, boolean forward) {
        return previousIndex(hint, forward);
    }

    /** How many entries column col holds: one or none. */
    @Override
    public int getCount(int col) {
        // Columns are distinct on the page, so a hit counts 1.
        return indexOf(col) >= 0 ? 1 : 0;
    }

    /** How many entries lie in the columns first to last (negative: open ends). */
    @Override
    public int count(int first, int last) {
        // Counts through insertion points: from is where first would go (or 0), and to is where
        // last would go, plus one when last is present. Example: columns [2, 5, 9], count(3, 9):
        // indexOf(3) = -2 gives 1 and indexOf(9) = 2 gives 3, so 2. Taking the max with 0 covers
        // first above last.
        int size = getCount();
        int from = first < 0 ? 0 : insertionOf(indexOf(first));
        int to = last < 0 ? size : insertionOf(indexOf(last)) + (indexOf(last) >= 0 ? 1 : 0);
        return Math.max(0, to - from);
    }

    /**
     * A text cell handed in with its text (type 4, a String value, as Cell.setValue leaves it) gets
     * the shared token of that text instead: the page keeps text as a reference into the table of
     * shared texts (constants), so the token is looked up, or added, there.
     */
    private void internText(CellValue3 cell) {
        if (cell != null && cell.type == 4 && cell.value instanceof String && this.constants != null) {
            cell.value = this.constants.getOrCreate((String) cell.value);
        }
    }

    /** A search result as a position: a miss becomes its insertion point. */
    private static int insertionOf(int position) {
        // Example: -3 gives insertion point 2.
        return position < 0 ? -position - 1 : position;
    }

    @Override
    public int countAt(int a, int b) {
        return count(a, b);
    }

    @Override
    public int hasRange(int startIdx, int endIdx) {
        return count(startIdx, endIdx);
    }

    /** Whether no entry lies in the columns startIdx to endIdx. */
    @Override
    public boolean isEmptyRange(int startIdx, int endIdx) {
        return count(startIdx, endIdx) == 0;
    }

    /** How many entries the row holds. */
    @Override
    public int countInRow(int row) {
        return getCount();
    }

    /** The byte length of the entry at position row. */
    @Override
    public int sizeOf(int row) {
        if (recsOff < 0) rebuildIndex();
        return entryLengthAt(recs.get(row));
    }

    /**
     * The last position before pos (pos negative: the last position), skipping entries that hold
     * no value when nonEmpty is set; negative when there is none.
     */
    @Override
    public int lastPosition(int pos, boolean nonEmpty) {
        // Each step calls previousIndex with isTail true, so a negative result ends the walk.
        int p = previousIndex(pos, true);
        while (nonEmpty && p >= 0 && valueKindSize(p) == 0) {
            p = previousIndex(p, true);
        }
        return p;
    }

    /** Removes the entries at positions startIdx to endIdx. */
    @Override
    public void clearRange(int startIdx, int endIdx) {
        removeRange(startIdx, endIdx);
    }

    @Override
    public void removeAt(int index) {
        removeRange(index, index);
    }

    /** Keeps the first firstIndex entries. */
    @Override
    public void adjustCount(int firstIndex, int secondIndex) {
        if (firstIndex < getCount()) {
            removeRange(Math.max(0, firstIndex), -1);
        }
    }

    /** Drops every entry; the row record stays. */
    @Override
    public void clear() {
        truncateTo(-1);
    }

    /** Gives back the page space beyond what minCapacity entries need. */
    @Override
    public void trim(int minCapacity) {
        truncateTo(minCapacity < 0 ? -1 : Math.max(minCapacity, getCount()));
    }

    @Override
    public void release(int stamp) {
        // The same number serves both tests: stamp 3 allows a shrink only with more than 42 bytes
        // free.
        tryReclaim(stamp, stamp);
    }

    @Override
    public boolean setRange(int packedBounds, int gen) {
        return tryReclaim(packedBounds, gen);
    }

    /**
     * Inserts len entries without a value at position startIndex, for the columns value,
     * value + 1 ...; returns startIndex.
     */
    @Override
    public int insertRun(int startIndex, int len, int value) {
        // Each blank CellValue3 carries only its column. With a negative startIndex every one is
        // appended; otherwise they land at consecutive positions from startIndex.
        for (int k = 0; k < len; k++) {
            CellValue3 blank = new CellValue3();
            blank.code = (short) (value + k);
            setOrAppend(startIndex < 0 ? -1 : startIndex + k, blank);
        }
        return startIndex;
    }

    @Override
    public int compareRange(int startIdx, int endIdx, int stampA) {
        return binarySearch(stampA, startIdx, endIdx);
    }

    @Override
    public int findCell(int row, int col) {
        // Only this page's own record number (frameSize) gives an answer; any other row gives -1.
        return row == getIndex() ? indexOf(col) : -1;
    }

    /** Copies rangeLen entries of src from position fromIdx to position rowIdx (copyFrom). */
    @Override
    public int loadFrom(int rowIdx, ChunkReader src, int fromIdx, int fromStamp, int rangeLen) {
        return copyFrom(rowIdx, src, fromIdx, fromStamp, rangeLen);
    }

    /** Replaces the entries with those of source; returns 0. */
    @Override
    public int assignFrom(ChunkReader source, int mode) {
        // truncateTo(-1) drops the entries without shrinking the page before the source's entries
        // are inserted.
        truncateTo(-1);
        insertFrom(0, source, -1, source.getCount(), mode);
        return 0;
    }

    /** Moves on to the next page of the row store (advance). */
    @Override
    public int nextIndex() {
        return advance();
    }

    /** Moves to the page position of the row store. */
    @Override
    public void seekTo(int position) {
        switchPage(position);
    }

    /** Reloads the page: the entry offsets are read again at the next access. */
    @Override
    public void reset() {
        setCursor(-1);
    }

    /**
     * Moves the reader to the page pos of the row store; -1 keeps the page but drops the entry
     * offsets read from it, so they are read again (after the page changed under the reader).
     */
    @Override
    public void setCursor(int pos) {
        // Clearing recs as well as recsOff makes rebuildIndex allocate a new IntStack.
        if (pos < 0) {
            this.recsOff = -1;
            this.recs = null;
        } else {
            switchPage(pos);
        }
    }

    /** The reader's state: the entry offsets and page, from which readRowAt rebuilds a reader. */
    @Override
    public Object getPointer() {
        return saveState();
    }

    @Override
    public Object getHandle() {
        return saveState();
    }

    @Override
    public Object getNullValue() {
        return null;
    }

    /** The entries keep packed codes and references, not objects. */
    @Override
    public boolean storesObjects() {
        return false;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    /** The entries are found by position through the offset index. */
    @Override
    public boolean isRandomAccess() {
        return true;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    /** Only the columns that hold an entry are stored. */
    @Override
    public boolean isSparse() {
        return true;
    }

    @Override
    public boolean isContiguous() {
        return false;
    }

    /** Walks the positions of all entries in order, from the first (fullRange walks from the last). */
    @Override
    public IndexIterator createEmpty() {
        return subRangeCursor(-1, -1, true);
    }

    @Override
    public IndexIterator iterateAll() {
        return createEmpty();
    }

    /** Walks the positions of all entries in order. */
    @Override
    public IndexIterator indexes() {
        return createEmpty();
    }

    @Override
    public IndexIterator cellIterator() {
        return createEmpty();
    }

    @Override
    public IndexIterator rangeIterator(int startIdx, int endIdx, boolean descending) {
        return subRangeCursor(startIdx, endIdx, !descending);
    }

    @Override
    public IndexIterator iterate(int i, int start, boolean dir) {
        return subRangeCursor(i, start, dir);
    }

    /** Walks the positions first to last (negative: open ends) from the last backwards. */
    @Override
    public IndexIterator reverseIndexes(int first, int last, boolean nonEmpty) {
        return subRangeCursor(first, last, false);
    }

    /** Walks the columns of the entries in order. */
    @Override
    public IndexIterator keys() {
        // Takes a snapshot of the columns now, so later writes to the page do not change what the
        // iterator returns.
        int n = getCount();
        final int[] columns = new int[n];
        for (int i = 0; i < n; i++) {
            columns[i] = readIndexAt(i);
        }
        return new IndexIterator() {
            private int next;

            @Override
            public int next() {
                // After the last column it returns -next - 1, e.g. -4 once three columns are used
                // up.
                return this.next < columns.length ? columns[this.next++] : -this.next - 1;
            }

            @Override
            public void reset() {
                this.next = 0;
            }

            // Moves to the first column not below key, by a linear scan from the start.
            @Override
            public void seek(int key) {
                this.next = 0;
                while (this.next < columns.length && columns[this.next] < key) {
                    this.next++;
                }
            }

            @Override
            public void seek(int key, int index) {
                if (key >= 0) {
                    seek(key);
                } else {
                    reset();
                }
            }
        };
    }

    // ---- IndexSource: the page as a sorted index of its columns, for the range cursors

    @Override
    public int search(int key, int hint) {
        // Same split as indexOf(int, int): a negative hint searches the whole page.
        return hint < 0 ? indexOf(key) : searchForward(key, hint);
    }

    @Override
    public int findInRange(int key, int from, int to) {
        // A negative to means the last position.
        return binarySearch(key, from, to < 0 ? getCount() - 1 : to);
    }

    @Override
    public int nextIndex(int from, boolean backwards) {
        return previousIndex(from, backwards);
    }

    @Override
    public int indexAt(int key, int index) {
        return search(key, index);
    }
}
