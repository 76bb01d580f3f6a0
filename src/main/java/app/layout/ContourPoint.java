/*
 * Rewrites a byte-encoded token stream so that its reference indexes are remapped through a
 * ReferenceMapper, reading items from leftDex's model and writing indexes taken from the mapper or
 * rightDex's model. transform is the entry point: it copies or remaps the bytes and, unless the
 * mapper is in mode zero, runs build. build first calls scanCode to total how many bytes the
 * rewritten stream will gain. It then grows the array and walks the tokens again with one shared
 * CodeCursor, patching references in place and keeping a list of open jump spans whose stored
 * lengths must grow with the code. Entries with no counterpart are serialized into extraData and
 * appended after the code, and a null result means the mapping could not be made exact.
 */
package app.layout;


import java.util.ArrayList;

import app.text.codec.ByteEncoder;


/**
 * build mutates code, sizeDelta, extraData and the mapper's exact flag, so the fields describe a
 * single pass over one array.
 */
class ContourPoint {
    /**
     * Shared by scanCode, build and rewriteLdcW; rewriteLdcW moves it and puts it back at the
     * token start before build calls forwardToken.
     */
    private CodeCursor reader;
    /**
     * Rewritten in place; build replaces it with a larger copy when sizeDelta is positive, and
     * again when extraData is appended.
     */
    private byte[] code;
    /**
     * Only compared with -1: -1 means the array starts with its own length header and the cursor
     * is loaded with end -1; any other value loads the cursor up to the last byte of the array.
     */
    private int dataLength;
    private ReferenceMapper mapper;
    /**
     * Net byte growth found by scanCode: plus two for each reference that will take the extended
     * form, minus three for each out-of-range one; a negative total makes build return null.
     */
    private int sizeDelta;
    /**
     * Created lazily by rewriteMemberRef; holds entry descriptions that build appends after the
     * code.
     */
    private ByteSink extraData;
    /**
     * Set by scanCode when a 24 token followed by 25 is seen; in the same-class case it decides
     * whether build makes a second pass over member references.
     */
    private boolean isAddLine;

    ContourPoint(byte[] code, int dataLength, ReferenceMapper referenceMapper) {
        this.reader = null;
        this.sizeDelta = 0;
        this.extraData = null;
        this.isAddLine = false;
        this.code = code;
        this.dataLength = dataLength;
        this.mapper = referenceMapper;
        this.isAddLine = false;
        this.reader = referenceMapper.rightDex.createCursor();
    }

    /**
     * Read-only first pass: calls markCpRef for each 35, 67 or 99 token unless the mapper is in
     * the same-class case, and notes whether any 24/25 member-reference token occurs. It skips
     * fixed lengths by hand, 5 bytes for those reference tokens, 14 for a 24 followed by 25 and 6
     * for any other 24; every other token is stepped over by forwardToken, and a failed step ends
     * the pass early. It returns 0 on every path.
     */
    private int scanCode() {
        this.reader.load(this.code, 0, this.dataLength != -1 ? this.code.length - 1 : -1);
        while (this.reader.hasRemaining()) {
            byte token = this.reader.peekType();
            if (token == 99 || token == 35 || token == 67) {
                // In the same-class case build never rewrites these tokens, so no size change is
                // counted for them.
                if (!this.mapper.isSameClass()) {
                    markCpRef(this.reader.getPosition());
                }
                this.reader.skip(5);
            } else if (token != 24) {
                if (!this.reader.forwardToken()) {
                    return 0;
                }
            } else if (this.code[this.reader.getPosition() + 1] == 25) {
                this.isAddLine = true;
                this.reader.skip(14);
            } else {
                this.reader.skip(6);
            }
        }
        return 0;
    }

    // Counts how many bytes the rewritten code needs in addition to the original.
    private void markCpRef(int offset) {
        // The stored index is one-based, so subtracting one gives the zero-based column-range
        // index; a stored 5 means range 4.
        int index = ByteEncoder.readInt(this.code, offset + 1) - 1;
        ReferenceMapper referenceMapper = this.mapper;
        // An index outside 0 through the range count subtracts three bytes, so one such token with
        // no growth elsewhere leaves sizeDelta negative and build returns null.
        if (index < 0 || index > referenceMapper.leftDex.getSheetModel().getColumnRanges().getCount()) {
            this.sizeDelta -= 3;
            return;
        }
        // Only unmapped indexes change size, matching rewriteCpRef, which inserts two bytes
        // exactly when isDone is false and mapNameTarget returns non-null.
        if (referenceMapper.getLocalMapping(index) < 0) {
            if (referenceMapper.isDone()) {
                referenceMapper.exact = true;
            } else if (referenceMapper.mapNameTarget(index) != null) {
                this.sizeDelta += 2;
            }
        }
    }

    /**
     * Rewrites one 5-byte reference token at offset: a type byte, then a one-based four-byte
     * index. Mapped indexes are rewritten in place; unmapped ones are either resolved by name in
     * place or expanded into a 7-byte extended token, which is the growth scanCode counted through
     * markCpRef. jumps is passed so that any open jump spanning the insertion grows by two.
     */
    private void rewriteCpRef(int offset, ArrayList jumps) {
        byte[] bytes = this.code;
        int indexOffset = offset + 1;
        int index = ByteEncoder.readInt(bytes, indexOffset) - 1;
        ReferenceMapper referenceMapper = this.mapper;
        if (index < 0 || index > referenceMapper.leftDex.getSheetModel().getColumnRanges().getCount()) {
            // An out-of-range index overwrites the type byte and the first index byte with fixed
            // values; the token length is not changed.
            this.code[offset] = 28;
            this.code[indexOffset] = 29;
            return;
        }
        int mapFieldIndex = referenceMapper.getLocalMapping(index);
        if (mapFieldIndex >= 0) {
            // In mode 2, with an identity mapping inside the same file, the controller's
            // dispatcher may supply a different target index through the request tag.
            if (mapFieldIndex == index && referenceMapper.isSameFile() && referenceMapper.mode == 2) {
                ColumnRange columnRange = referenceMapper.leftDex.getSheetModel().getColumnRanges().get(mapFieldIndex);
                if (columnRange.getType() != 0) {
                    if (referenceMapper.leftDex.getSheetModel().getColumnRanges().find(columnRange.getTargetId(), referenceMapper.rightClassId, false) != -1) {
                        Datagram request = new Datagram(1, columnRange.getName());
                        request.value = mapFieldIndex;
                        referenceMapper.leftDex.getController().getDispatcher().dispatch(request);
                        if (request.getTag() != null && (request.getTag() instanceof Integer)) {
                            int intValue = ((Integer) request.getTag()).intValue();
                            mapFieldIndex = intValue;
                            // A changed answer is stored as the local mapping, so later tokens
                            // with the same index take it from getLocalMapping without another
                            // dispatch.
                            if (intValue != index) {
                                referenceMapper.putLocalMapping(index, intValue);
                            }
                        }
                    }
                }
            }
            // The index is written back one-based, undoing the subtraction above.
            System.arraycopy(ByteEncoder.toBytes(mapFieldIndex + 1), 0, this.code, indexOffset, 4);
        } else if (referenceMapper.isDone()) {
            referenceMapper.exact = true;
        } else {
            int[] fieldInfo = referenceMapper.mapNameTarget(index);
            if (fieldInfo == null) {
                System.arraycopy(ByteEncoder.toBytes(referenceMapper.resolveName(index) + 1), 0, this.code, indexOffset, 4);
                return;
            }
            // The token grows by two bytes: shift the rest and switch to the extended token form.
            shiftJumps(jumps, offset, 2, this.code);
            byte[] shifted = this.code;
            // Moves everything from the index onward two bytes later. The two bytes pushed past
            // the end are dropped, so the array must already have room for them, which build
            // provides by growing it by sizeDelta first. For a token at 10, index bytes 11–14 move
            // to 13–16 and the next token starts at 17 instead of 15.
            System.arraycopy(shifted, indexOffset, shifted, offset + 3, shifted.length - (offset + 3));
            byte[] updated = this.code;
            // Adding 22 switches the type byte to the extended form; a stored 35 becomes 57, one
            // of the values build routes to rewriteInvokeRef.
            updated[offset] = (byte) ((updated[offset] & 255) + 22);
            // The new layout is the type byte, a two-byte field from fieldInfo[0] at offset+1,
            // then fieldInfo[1] stored one-based as four bytes at offset+3.
            System.arraycopy(ByteEncoder.toBytes(fieldInfo[0]), 0, this.code, indexOffset, 2);
            System.arraycopy(ByteEncoder.toBytes(fieldInfo[1] + 1), 0, this.code, offset + 3, 4);
        }
    }

    /**
     * Rewrites the two-byte index at offset+1 of a single (isArea false) or area (isArea true)
     * reference token. In mode 2 with an identity mapping, the new index depends on the
     * reference's bounds and comes from mapRangeRef; otherwise resolveMethod maps the index alone.
     * A result of -1 clears exact and leaves the bytes unchanged, and build then returns null
     * right after this token.
     */
    private static void rewriteLdcW(CodeCursor tokenReader, byte[] bytes, int offset, boolean isArea, ReferenceMapper referenceMapper) {
        int resolved;
        int indexOffset = offset + 1;
        short index = ByteEncoder.readShort(bytes, indexOffset);
        if (referenceMapper.mode == 2 && referenceMapper.isIdentity(index) && index != 65535) {
            // The cursor is moved to read the reference and then set back to offset, because build
            // calls forwardToken from the token start after this returns.
            tokenReader.setPosition(tokenReader.getPosition() + 2);
            Reference area = isArea ? tokenReader.readArea() : tokenReader.readRef();
            resolved = referenceMapper.mapRangeRef(index, area.getRow(), area.getColumn(), area.getLastRow(), area.getLastColumn());
            tokenReader.setPosition(offset);
        } else {
            resolved = referenceMapper.resolveMethod(index);
        }
        if (resolved == -1) {
            referenceMapper.exact = false;
        } else {
            System.arraycopy(ByteEncoder.toBytes(resolved), 0, bytes, indexOffset, 2);
        }
    }

    // Each jump entry is {start, end, offset of the length field, bytes added so far}.
    private static void shiftJumps(ArrayList jumps, int offset, int shift, byte[] bytes) {
        if (jumps.size() == 0) {
            return;
        }
        // Called before the insertion at offset. A jump starting after offset is untouched. One
        // ending at or before offset is finished, so its final length, end minus start plus added,
        // is written and it is dropped. One containing offset gains shift bytes. For example, {10,
        // 30, 12, 0} with growth at 20 becomes {10, 30, 12, 2}, and a later growth at 35 writes 22
        // into bytes 12–13 and removes it.
        for (int index = 0; index < jumps.size(); index++) {
            int[] jump = (int[]) jumps.get(index);
            if (offset < jump[0]) {
                continue;
            } else if (offset >= jump[1]) {
                int added = jump[3];
                if (added != 0) {
                    System.arraycopy(ByteEncoder.toBytes((jump[1] - jump[0]) + added), 0, bytes, jump[2], 2);
                }
                int previous = index - 1;
                jumps.remove(index);
                // Stepping the index back makes up for remove, so the entry that slid into this
                // slot is still checked.
                index = previous;
            } else {
                jump[3] = jump[3] + shift;
            }
        }
    }

    static byte[] transform(byte[] bytes, int length, ReferenceMapper referenceMapper) {
        if (bytes == null) {
            return null;
        }
        // With no mapper, or a mode-zero mapper without leftDex, the result is a plain copy.
        if (referenceMapper == null || (referenceMapper.isModeZero() && referenceMapper.leftDex == null)) {
            byte[] copy = new byte[bytes.length];
            System.arraycopy(bytes, 0, copy, 0, bytes.length);
            return copy;
        }
        FormulaRemapper remapper = referenceMapper.getRemapper();
        // With no remapper the input is copied, so the in-place rewriting done by build leaves the
        // caller's array as it was.
        if (remapper == null) {
            byte[] copy = new byte[bytes.length];
            System.arraycopy(bytes, 0, copy, 0, bytes.length);
            bytes = copy;
        } else if (remapper.remap(bytes, 0, length < 0 ? -1 : bytes.length)) {
            bytes = remapper.getResult();
            if (bytes == null) {
                return null;
            }
        }
        // Mode zero stops after remapping; every other mode goes through build, which may return
        // null.
        if (referenceMapper.isModeZero()) {
            return bytes;
        }
        return new ContourPoint(bytes, length, referenceMapper).build();
    }

    /**
     * Rewrites one 14-byte member-reference token (24 then 25) at offset, with a two-byte sheet at
     * offset+2, a flag byte at offset+5 and the item id in four bytes at offset+6. The sheet is
     * mapped first, falling back to the mapper's default index. The item is then taken from
     * lookupLocal, left alone within the same file, or matched by name in the right model.
     * Unmatched items get flag bit 16; items whose target lies outside the right model get flag
     * bit 32 and a description appended to extraData.
     */
    private void rewriteMemberRef(byte[] bytes, int offset, ReferenceMapper referenceMapper) {
        Workbook2 leftModel = referenceMapper.leftDex.getSheetModel();
        Workbook2 rightModel = referenceMapper.rightDex.getSheetModel();
        int sheetOffset = offset + 2;
        short sheet = ByteEncoder.readShort(bytes, sheetOffset);
        int itemOffset = offset + 6;
        int item = ByteEncoder.readInt(bytes, itemOffset);
        int target;
        if (referenceMapper.mode == 2 && referenceMapper.isIdentity(sheet) && sheet != 65535) {
            // The item id selects a table of the left sheet, and that table's bounds feed
            // mapRangeRef.
            CellRange range = leftModel.get(leftModel.getExternSheetTable().getEntry(sheet).row & 65535).getTables().getById(item).getRange();
            target = referenceMapper.mapRangeRef(sheet, range.firstRow, range.firstColumn, range.lastRow, range.lastColumn);
        } else {
            target = referenceMapper.resolveMethod(sheet);
        }
        if (target < 0) {
            target = referenceMapper.getDefaultIndex();
        }
        if (target != sheet) {
            System.arraycopy(ByteEncoder.toBytes(target), 0, bytes, sheetOffset, 2);
        }
        int lookupLocal = referenceMapper.lookupLocal(item);
        if (lookupLocal != -1) {
            if (lookupLocal != item) {
                System.arraycopy(ByteEncoder.toBytes(lookupLocal), 0, bytes, itemOffset, 2);
            }
        } else if (referenceMapper.isSameFile()) {
        } else {
            TreeNode2 leftPosition = leftModel.getExternSheetTable().getEntry(sheet);
            TreeNode2 rightPosition = rightModel.getExternSheetTable().getEntry(target);
            // Unless the left entry points at the left model itself with a row inside its sheet
            // count, the item is left as is.
            if ((leftPosition.index & 65535) != leftModel.getSelfIndex() || (leftPosition.row & 65535) < 0 || (leftPosition.row & 65535) >= leftModel.getCount()) {
                return;
            }
            if ((rightPosition.index & 65535) != rightModel.getSelfIndex()) {
                ByteUtils entry = leftModel.get(leftPosition.row & 65535).getTables().getById(item);
                if (entry == null) {
                    int flagOffset = offset + 5;
                    bytes[flagOffset] = (byte) (bytes[flagOffset] & 255 | 16);
                    return;
                }
                int flagOffset = offset + 5;
                bytes[flagOffset] = (byte) (bytes[flagOffset] & 255 | 32);
                int kindOffset = offset + 4;
                // The kind byte packs an argument count in its low two bits and the kind in the
                // rest; 0x0A gives argCount 2 and kind 2.
                int argCount = (bytes[kindOffset] & 255) & 3;
                int kind = (bytes[kindOffset] & 255) >> 2;
                int firstArg = ByteEncoder.readShort(bytes, offset + 10) & 65535;
                int secondArg = ByteEncoder.readShort(bytes, offset + 12) & 65535;
                if (this.extraData == null) {
                    this.extraData = new ByteSink(16);
                }
                // The referenced entry is written out in full and appended after the code.
                this.extraData.writeByte((byte) (argCount != 0 ? 1 : 0));
                this.extraData.writeByte((byte) kind);
                this.extraData.writeByte((byte) 0);
                this.extraData.write(ByteEncoder.toBytes(entry.getName().length()), 0, 2);
                // Each name is written as its length in two bytes, then two bytes per character,
                // hence length << 1.
                this.extraData.write(TextDecoder.unicode().encode(entry.getName()), 0, entry.getName().length() << 1);
                if (argCount > 0) {
                    this.extraData.skip(2);
                    this.extraData.writeByte((byte) argCount);
                    this.extraData.writeByte((byte) (argCount > 1 ? 0 : 1));
                    this.extraData.writeByte((byte) 2);
                    this.extraData.skip(1);
                    // Argument names are looked up by the two-byte column indexes at offset+10 and
                    // offset+12; the second is used only when argCount is above one.
                    String firstArgName = entry.getColumns().get(firstArg).getName();
                    this.extraData.write(ByteEncoder.toBytes(firstArgName.length()), 0, 2);
                    this.extraData.write(TextDecoder.unicode().encode(firstArgName), 0, firstArgName.length() << 1);
                    if (argCount > 1) {
                        this.extraData.writeByte((byte) 0);
                        this.extraData.writeByte((byte) 2);
                        this.extraData.skip(1);
                        String secondArgName = entry.getColumns().get(secondArg).getName();
                        this.extraData.write(ByteEncoder.toBytes(secondArgName.length()), 0, 2);
                        this.extraData.write(TextDecoder.unicode().encode(secondArgName), 0, secondArgName.length() << 1);
                    }
                }
            } else if ((rightPosition.row & 65535) >= 0 && (rightPosition.row & 65535) < rightModel.getCount()) {
                ByteUtils entry = leftModel.get(leftPosition.row & 65535).getTables().getById(item);
                if (entry == null) {
                    int flagOffset = offset + 5;
                    bytes[flagOffset] = (byte) (bytes[flagOffset] & 255 | 16);
                    return;
                }
                // In the right model the entry is found by the left entry's name, and its index
                // replaces the item id.
                ByteUtils match = rightModel.get(rightPosition.row & 65535).getTables().findByName(entry.getName());
                if (match == null) {
                    int flagOffset = offset + 5;
                    bytes[flagOffset] = (byte) (bytes[flagOffset] & 255 | 16);
                    return;
                }
                System.arraycopy(ByteEncoder.toBytes(match.getIndex()), 0, bytes, itemOffset, 2);
            }
        }
    }

    /**
     * Drives both passes. After scanCode, a cleared exact flag or a negative sizeDelta returns
     * null before any byte is changed. Otherwise the array is grown by sizeDelta, each token is
     * dispatched by its type byte to a rewrite helper in one forward pass, open jump lengths are
     * written out, and extraData is appended.
     */
    private byte[] build() {
        scanCode();
        if (!this.mapper.exact || this.sizeDelta < 0) {
            return null;
        }
        // scanCode counted nothing in this case, so the array keeps its size and only 24/25 tokens
        // are revisited, each passed to rewriteMemberRef whatever its flag bits.
        if (this.mapper.isSameClass()) {
            if (this.isAddLine) {
                CodeCursor tokenReader = this.reader;
                byte[] bytes = this.code;
                tokenReader.load(bytes, 0, this.dataLength != -1 ? bytes.length - 1 : -1);
                while (this.reader.hasRemaining()) {
                    if (this.reader.peekType() == 24) {
                        if (this.code[this.reader.getPosition() + 1] == 25) {
                            rewriteMemberRef(this.code, this.reader.getPosition(), this.mapper);
                            this.reader.skip(14);
                        } else {
                            this.reader.skip(6);
                        }
                    } else if (!this.reader.forwardToken()) {
                        break;
                    }
                }
            }
            return this.code;
        }
        ArrayList jumps = new ArrayList();
        if (this.sizeDelta > 0) {
            byte[] oldCode = this.code;
            byte[] grown = new byte[oldCode.length + this.sizeDelta];
            System.arraycopy(oldCode, 0, grown, 0, oldCode.length);
            // With dataLength -1 the array starts with its own length, four bytes when rightDex
            // reports a large grid and two otherwise, and that length is raised by sizeDelta; a
            // stored 40 with sizeDelta 4 becomes 44.
            if (this.dataLength == -1) {
                if (this.mapper.rightDex.isLargeGrid()) {
                    System.arraycopy(ByteEncoder.toBytes(ByteEncoder.readInt(this.code, 0) + this.sizeDelta), 0, grown, 0, 4);
                } else {
                    System.arraycopy(ByteEncoder.toBytes(ByteEncoder.readShort(this.code, 0) + this.sizeDelta), 0, grown, 0, 2);
                }
            }
            this.code = grown;
        }
        CodeCursor tokenReader = this.reader;
        byte[] current = this.code;
        int end = -1;
        if (this.dataLength != -1) {
            end = current.length - 1;
        }
        // The cursor is reloaded over the grown array, so when dataLength is not -1 the end now
        // includes the added bytes.
        tokenReader.load(current, 0, end);
        while (this.reader.hasRemaining()) {
            int pos = this.reader.getPosition();
            byte b = this.code[pos];
            if (b == 24) {
                if (this.code[pos + 1] == 25) {
                    // Bits 16 and 32 of the flag byte mark tokens that rewriteMemberRef already
                    // settled, so flagged tokens are skipped here.
                    if ((this.code[pos + 5] & 255 & 48) == 0) {
                        rewriteMemberRef(this.code, pos, this.mapper);
                        if (!this.mapper.exact) {
                            return null;
                        }
                    }
                    this.reader.skip(14);
                    // continue bypasses the checks below; the fixed 14-byte skip has already moved
                    // the cursor.
                    continue;
                }
            } else if (b == 25) {
                // Jump spans are recorded only when the code grows; with sizeDelta 0 no stored
                // length changes.
                if (this.sizeDelta > 0) {
                    byte attrType = this.code[pos + 1];
                    if (attrType == 4) {
                        // Jump table: every entry's target may move when the code grows.
                        int tableOffset = pos + 4;
                        // tableSize is the two-byte value at pos+4 plus four, and count is the
                        // two-byte value at pos+2. Entry i spans from tableOffset to tableOffset
                        // plus the i-th two-byte value read from pos+6 onward, and its length
                        // field is counted back from pos + tableSize. For example, count 2 and a
                        // stored 10 give tableSize 14 and length fields at pos+10 and pos+12.
                        int tableSize = (ByteEncoder.readShort(this.code, tableOffset) & 65535) + 4;
                        int count = ByteEncoder.readShort(this.code, pos + 2) & 65535;
                        for (int index = 0; index < count; index++) {
                            ListUtil.add(jumps, new int[]{tableOffset, (ByteEncoder.readShort(this.code, pos + 6 + (index * 2)) & 65535) + tableOffset, (pos + tableSize) - ((count - index) * 2), 0});
                        }
                    } else if (attrType == 2 || attrType == 8) {
                        int distance = ByteEncoder.readShort(this.code, pos + 2) & 65535;
                        if (this.dataLength != -1) {
                            this.dataLength += 4;
                        }
                        // The final length of this jump is written into its distance field, two
                        // bytes after the token start.
                        ListUtil.add(jumps, new int[]{pos, distance + pos, pos + 2, 0});
                    }
                }
            } else if (b == 35 || b == 67 || b == 99) {
                // Any growth happens at pos, ahead of the cursor, so forwardToken below steps over
                // the token in its new form.
                rewriteCpRef(pos, jumps);
            } else {
                // The cases come in groups of three type values 32 apart, and each group is
                // handled alike.
                switch (b) {
                    case 57:
                    case 89:
                    case 121:
                        rewriteInvokeRef(this.code, pos, this.mapper);
                        break;
                    case 58:
                    case 90:
                    case 122:
                        rewriteLdcW(this.reader, this.code, pos, false, this.mapper);
                        break;
                    case 59:
                    case 91:
                    case 123:
                        rewriteLdcW(this.reader, this.code, pos, true, this.mapper);
                        break;
                    case 60:
                    case 61:
                    case 92:
                    case 93:
                    case 124:
                    case 125:
                        // These tokens get the mapper's default index in their two bytes at pos+1,
                        // whatever they held.
                        System.arraycopy(ByteEncoder.toBytes(this.mapper.getDefaultIndex()), 0, this.code, pos + 1, 2);
                        break;
                    default:
                        break;
                }
            }
            // A helper that cleared exact aborts the whole rewrite with null, and so does a token
            // forwardToken cannot step over, whereas scanCode just stops.
            if (!this.mapper.exact) {
                return null;
            }
            if (!this.reader.forwardToken()) {
                return null;
            }
        }
        // Spans the cursor never moved past are still open; those that grew get their final length
        // written here, as shiftJumps does for finished ones.
        if (this.sizeDelta > 0 && jumps.size() != 0) {
            for (int index = 0; index < jumps.size(); index++) {
                int[] jump = (int[]) jumps.get(index);
                if (jump[3] != 0) {
                    System.arraycopy(ByteEncoder.toBytes((jump[1] - jump[0]) + jump[3]), 0, this.code, jump[2], 2);
                }
            }
        }
        ByteSink builder = this.extraData;
        // extraData goes after all the code, so no jump or reference offset inside the code moves.
        if (builder != null && builder.size() > 0) {
            byte[] merged = new byte[this.code.length + this.extraData.size()];
            byte[] source = this.code;
            System.arraycopy(source, 0, merged, 0, source.length);
            System.arraycopy(this.extraData.buffer, 0, merged, this.code.length, this.extraData.size());
            this.code = merged;
            // With a large grid and a length header, the four-byte value at the header length plus
            // four is raised by the appended size; a header of 40 means bytes 44–47 are updated.
            if (this.mapper.rightDex.isLargeGrid() && this.dataLength == -1) {
                int headerSize = ByteEncoder.readInt(this.code, 0);
                byte[] withExtra = this.code;
                System.arraycopy(ByteEncoder.toBytes(ByteEncoder.readInt(withExtra, headerSize + 4) + this.extraData.size()), 0, this.code, headerSize + 4, 4);
            }
        }
        return this.code;
    }

    /**
     * Maps the two-byte index at offset+1 through resolveMethod and writes it back, unless the
     * result is -1, which clears exact instead. The original index is returned.
     */
    private static int rewriteIndex(byte[] bytes, int offset, ReferenceMapper referenceMapper) {
        int indexOffset = offset + 1;
        short index = ByteEncoder.readShort(bytes, indexOffset);
        int resolveMethod = referenceMapper.resolveMethod(index);
        if (resolveMethod == -1) {
            referenceMapper.exact = false;
        } else {
            System.arraycopy(ByteEncoder.toBytes(resolveMethod), 0, bytes, indexOffset, 2);
        }
        return index;
    }

    /**
     * Rewrites a 57, 89 or 121 token, with a two-byte sheet at offset+1 and a one-based four-byte
     * item at offset+3. Where a local mapping applies and exists, it replaces both fields and ends
     * the call. Within the same file nothing else is changed. Otherwise, a missing local mapping
     * in a done mapper clears exact, and any remaining case goes to the fallback at the end.
     */
    private static void rewriteInvokeRef(byte[] bytes, int offset, ReferenceMapper referenceMapper) {
        Workbook2 leftModel = referenceMapper.leftDex.getSheetModel();
        Workbook2 rightModel = referenceMapper.rightDex.getSheetModel();
        int itemOffset = offset + 3;
        int item = ByteEncoder.readInt(bytes, itemOffset) - 1;
        int sheetOffset = offset + 1;
        int sheet = ByteEncoder.readShort(bytes, sheetOffset) & 65535;
        TreeNode2 position = leftModel.getExternSheetTable().getEntry(sheet);
        if (referenceMapper.isSameFile()) {
            if (referenceMapper.mode == 1 && (position.row & 65535) == referenceMapper.leftClassId) {
                int mapped = referenceMapper.getLocalMapping(item);
                if (mapped >= 0) {
                    System.arraycopy(ByteEncoder.toBytes(mapped + 1), 0, bytes, itemOffset, 4);
                    System.arraycopy(ByteEncoder.toBytes(referenceMapper.resolveMethod(sheet)), 0, bytes, sheetOffset, 2);
                }
            }
            return;
        }
        // Reached for sheets whose extern entry refers to the left model itself; other sheets go
        // straight to the fallback below.
        if (leftModel.getExternSheetTable().getExternSheetOf(sheet) == leftModel.getSelfIndex()) {
            if (referenceMapper.mode == 1 && (position.row & 65535) == referenceMapper.leftClassId) {
                int mapped = referenceMapper.getLocalMapping(item);
                if (mapped >= 0) {
                    System.arraycopy(ByteEncoder.toBytes(mapped + 1), 0, bytes, itemOffset, 4);
                    System.arraycopy(ByteEncoder.toBytes(referenceMapper.resolveMethod(sheet)), 0, bytes, sheetOffset, 2);
                    return;
                }
            }
            if (referenceMapper.mode == 3) {
                int mapped = referenceMapper.getLocalMapping(item);
                if (mapped >= 0) {
                    System.arraycopy(ByteEncoder.toBytes(mapped + 1), 0, bytes, itemOffset, 4);
                    System.arraycopy(ByteEncoder.toBytes(referenceMapper.resolveMethod(sheet)), 0, bytes, sheetOffset, 2);
                    return;
                }
                if (referenceMapper.isDone()) {
                    referenceMapper.exact = false;
                    return;
                }
            } else if ((position.row & 65535) == 65534) {
                int mapped = referenceMapper.getLocalMapping(item);
                if (mapped >= 0) {
                    System.arraycopy(ByteEncoder.toBytes(mapped + 1), 0, bytes, itemOffset, 4);
                    System.arraycopy(ByteEncoder.toBytes(rightModel.getExternSheetTable().findSheetRef(rightModel.getSelfIndex(), true)), 0, bytes, sheetOffset, 2);
                    return;
                }
                if (referenceMapper.isDone()) {
                    referenceMapper.exact = false;
                    return;
                }
            }
        }
        // Fallback: rewriteIndex maps the sheet and may clear exact; mapExternalName then maps the
        // item using the original sheet, and the result is stored one-based.
        rewriteIndex(bytes, offset, referenceMapper);
        System.arraycopy(ByteEncoder.toBytes(referenceMapper.mapExternalName(sheet, item) + 1), 0, bytes, itemOffset, 4);
    }
}
