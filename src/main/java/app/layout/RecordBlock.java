/*
 * Keeps typed cell entries in one growable byte array: a size field at offset 0, an int at 4
 * returned by getLength, a two-byte counter at 8–9, and entries from offset 10 to getDataEnd. Each
 * entry's header byte gives the type in its low three bits, and bit 0x08 means an explicit
 * two-byte counter follows; otherwise the counter is the previous entry's plus one. Readers
 * therefore walk entries in order from offset 10, and writers resize through shiftData.
 */
package app.layout;


import app.text.codec.ByteEncoder;

class RecordBlock {
    byte[] data;

    /**
     * Starts with 80 bytes, byte 0 set to 0x06 and i at offset 4, where getLength reads it.
     */
    RecordBlock(int i) {
        int pos = 4;

        data = new byte[80];
        data[0] = 0x06;
        System.arraycopy(ByteEncoder.toBytes(i), 0, data, pos, 4);
    }

    /**
     * Maps the six stored type codes to 1–6 so that one fits in the header's high nibble, and any
     * other code to 0; e.g. 0x17 becomes 3 and is stored as 0x30.
     */
    static byte decodeType(byte nType) {
        switch (nType) {
            case  0x07:
                return 0x01;
            case  0x0f:
                return 0x02;
            case  0x17:
                return 0x03;
            case  0x1d:
                return 0x04;
            case  0x24:
                return 0x05;
            case  0x2a:
                return 0x06;
        }
        return 0x00;
    }

    /**
     * Reads the payload for the header at nOffset, starting at nOff, which is already past the
     * header and any counter, and returns the offset after it. Types 3 and 4 add no bytes because
     * their value sits in the header's high nibble.
     */
    private int readValue(int nOffset, int nOff, CellValue3 cellValue) {
        final int DATA_LINK_MASK = 0x007;
        final int DATA_PACK_MASK = 0x0f0;

        switch (data[nOffset] & 0x00ff & DATA_LINK_MASK) {
            case  1:
                cellValue.type = 1;
                cellValue.value = ByteEncoder.readDouble(data, nOff);
                nOff+=8;
                break;
            case  2:
                cellValue.type = 4;
                // A string is a two-byte character count, then the width byte putValue writes,
                // then the characters.
                int nLength = ByteEncoder.readShort(data, nOff) & 0x00ffff;
                nOff+=2;
                if(nLength!= 0) {
                    String  szValue = null;
                    if(data[nOff]== 0) {
                        // One-byte text is widened by putting each byte in the even slot of a
                        // two-byte buffer, so one unicode decoder reads both widths.
                        byte[] bytes = new byte[nLength << 1];
                        nOff++;
                        for(int i =0; i< nLength; i++)
                            bytes[i<<1] = data[nOff +i];
                        szValue = TextDecoder.unicode().decode(bytes,0, nLength << 1);
                        nOff+= nLength;
                    }
                    else {
                        nOff++;
                        szValue = TextDecoder.unicode().decode(data,nOff, nLength << 1);
                        nOff+= nLength<<1;
                    }
                    cellValue.value = szValue;
                }
                else {
                    nOff++;
                    cellValue.value = "";
                }
                break;
            case  3:
                cellValue.type = 3;
                byte nType = (byte) ((int) ((data[nOffset] & 0x00ff) & DATA_PACK_MASK) >> 4);
                cellValue.value = ByteEncoder.boxByte(encodeType(nType));
                break;
            case  4:
                cellValue.type = 2;
                cellValue.value = ((data[nOffset] & 0x00ff) & DATA_PACK_MASK) != 0;
                break;
            default:
                cellValue.type = 0;
                cellValue.value = null;
                break;
        }
        return nOff;
    }

    static byte encodeType(byte nType) {
        switch (nType) {
            case  0x00:
                return 0x00;
            case  0x01:
                return 0x07;
            case  0x02:
                return 0x0f;
            case  0x03:
                return 0x17;
            case  0x04:
                return 0x1d;
            case  0x05:
                return 0x24;
            case  0x06:
                return 0x2a;
        }
        return 0x2a;
    }

    /**
     * Adds one to the counter at 8–9 with byte 8 as the low byte: 0xff in byte 8 becomes 0 and
     * byte 9 goes up by one.
     */
    private void bumpCounter() {
        char typeCount =  (char) (data[8] & 0x00ff);
        if(typeCount == 0x00ff) {
            data[8] = 0x00;
            data[9]+=1;
        }
        else ++data[8];
    }

    int getLength() {
        return ByteEncoder.readInt(data, 4);
    }

    /**
     * Without an explicit counter the code becomes cellValue.code plus one, so entries must be
     * read in order with the same cellValue, starting from the code before the first; returns
     * where the next entry begins.
     */
    int readEntry(int offset, CellValue3 cellValue) {
        final int ROW_LENGTH = 1;

        int nOff = offset;
        if((data[offset] & 0x00ff & 0x0008)!=0) {
            cellValue.code = ByteEncoder.readShort(data, offset + 1);
            nOff+=(ROW_LENGTH+2);
        }
        else {
            cellValue.code++;
            nOff+= (ROW_LENGTH);
        }
        return readValue(offset,nOff, cellValue);
    }

    /**
     * Returns the entry's byte length and advances counter[0] the way readEntry advances the code;
     * a string adds its count, width byte and characters, doubled when the width byte is 1.
     */
    int getEntrySize(int nOffset, int[] counter) {
        final int DATA_LINK_MASK = 0x007;
        final int DATA_COUNTER_MASK = 0x008;

        int nSize = 1;
        if((data[nOffset] & 0x00ff & DATA_COUNTER_MASK) != 0) {
            int offset = nOffset;
            counter[0] = ByteEncoder.readShort(data,++offset);
            nSize+=2;
        }
        else counter[0]++;

        switch (data[nOffset] & 0x00ff & DATA_LINK_MASK) {
            case 1:
                nSize+=8;
                break;
            case 2:
                int off = nOffset;
                int nLength = ByteEncoder.readShort(data,nSize+off) & 0x00ffff;
                if(data[nSize+off+2] == 1) nSize+=nLength<<1;
                else nSize+=nLength;
                nSize+=3;
                break;
        }
        return nSize;
    }

    /**
     * Walks entries from offsetInit, whose preceding counter is aux - 1, or from offset 10 when
     * offsetInit is negative, and returns an entry whose counter equals cellValue.code. Failing
     * that, without lookAhead it returns the first larger entry with the code set to its counter,
     * or -1 with the code one past the last counter; with lookAhead it returns the last smaller
     * entry seen and its counter, or -1 and -1.
     */
    int seek(CellValue3 cellValue, int offsetInit, short aux, boolean encodedType, boolean lookAhead) {
        final int COUNTER_MASK = 0x0008;
        final int TYPE_MASK    = 0x0007;

        int offset = offsetInit;
        short sCounter = (short) (aux -1);
        if(offsetInit < 0) {
            offset = 10;
            sCounter = -1;
        }
        int nOffset = -1;
        short nFarestGrater = -1;
        int nEnd = getDataEnd();

        while (offset < nEnd) {
            final int START_OFF = offset++;
            if((data[START_OFF] & 0x00ff & COUNTER_MASK) != 0) {
                sCounter = ByteEncoder.readShort(data,offset);
                offset+=2;
                if(lookAhead) {
                    if(sCounter > cellValue.code) {
                        cellValue.code = nFarestGrater;
                        return  nOffset;
                    }
                }

            }
            else sCounter=(short)(sCounter + 1);
            if(sCounter > cellValue.code) {
                if(lookAhead) {
                    cellValue.code =(short) nFarestGrater;
                    return nOffset;
                } else {
                    cellValue.code = sCounter;
                    return START_OFF;
                }
            }
            // Types 1 and 2 skip their payload; other types fall through to 3 and 4, which have no
            // payload, unless encodedType is set, in which case they are passed over without
            // matching.
            switch (data[START_OFF] & 0x00ff & TYPE_MASK ) {
                case 1:
                    if(sCounter == cellValue.code) return  START_OFF;
                    if(lookAhead) {
                        nFarestGrater = sCounter;
                        nOffset = START_OFF;
                    }
                    offset += 8;
                    break;
                case 2:
                    final int START_STR = offset;
                    if(sCounter == cellValue.code) return  START_OFF;
                    if(lookAhead) {
                        nFarestGrater = sCounter;
                        nOffset = START_OFF;
                    }
                    int nLength = ByteEncoder.readShort(data, START_STR) & 0x00ffff;
                    if(nLength!= 0) {
                        offset = START_STR + 2;
                        boolean bAscii = data[offset] == 0;
                        offset = !bAscii ? (offset + (nLength<<1))+1 :
                                (offset + nLength)+1;
                    }
                    else offset = START_STR+3;
                    break;
                default:
                    if(encodedType) break;
                    // falls through
                case 3:
                case 4:
                    if(sCounter == cellValue.code)
                        return START_OFF;
                    if(lookAhead) {
                        nFarestGrater = sCounter;
                        nOffset = START_OFF;
                    }
            }
        }
        if(lookAhead) {
            cellValue.code = nFarestGrater;
            return nOffset;
        } else {
            cellValue.code = (short) (sCounter + 1) ;
        }
        return -1;
    }

    /**
     * Predicts putValue's byte count: one header byte, or three with a counter, plus 8 for a
     * double or 3 plus the byte form's length for a string, so a plain string with a 3-byte form
     * needs 7.
     */
    int computeSize(boolean bPlain, int nType,Object oValue) {
        int nSize = bPlain ? 1 :  3 ;
        switch(nType) {
            case 1:
                nSize+=8;
                break;
            case 2:
                String szValue = (String) oValue;
                byte[] bytes = ByteWriter.toLatin1Bytes(szValue);
                nSize+=3;
                if( bytes != null) nSize+= bytes.length;
                break;
        }
        return nSize;
    }

    public app.layout.PageCursor newCursor(int i, int aux) {
        return new app.layout.PageCursor(this, i, aux);
    }

    /**
     * Writes the first two bytes of ByteEncoder's form of counter into offsets 8–9.
     */
    void setCounter(int counter) {
        System.arraycopy(ByteEncoder.toBytes(counter), 0, data,8, 2);
    }

    /**
     * Resizes the oldSize bytes at offset to newSize by moving what follows them, and rewrites the
     * size field. The array doubles, or grows to the exact end if that is larger, when the data
     * outgrows it; it halves when the end is past 80 yet under a third of capacity. The resized
     * slot is left for the caller to fill.
     */
    void shiftData(int offset, int oldSize, int newSize) {
        int nLast = offset + oldSize;

        int nDelta = newSize - oldSize;
        if( nDelta == 0) return;

        int nEnd = getDataEnd();
        int nOldEnd = nEnd;
        nEnd+=nDelta;
        int nDataSize = nEnd- 4;
        // Writing the size before any copy lets the prefix copy, which covers the header since
        // callers' offsets lie past it, carry the new value into a replacement array.
        System.arraycopy(ByteEncoder.toBytes(nDataSize), 0, data, 0, 4);
        int nSize = data.length;
        if(nEnd>nSize) {
            // For example, an 80-byte array whose end moves from 78 to 88 becomes 160 bytes.
            int nNewSize = nEnd< (nSize<<1) ? nSize<<1: nEnd;
            byte [] newData = new byte[nNewSize];
            System.arraycopy(data, 0, newData, 0, offset);
            if (nLast < nOldEnd) {
                System.arraycopy(data, nLast,  newData, offset + newSize, nOldEnd - nLast);
            }
            data = newData;
        }
        else {
            int BLOCK_SIZE = 80;
            if( nEnd > BLOCK_SIZE && nEnd < (nSize /3)) {
                byte[] newData = new byte[nSize /2 ];
                System.arraycopy(data, 0, newData, 0, offset);
                if (nLast < nOldEnd) {
                    System.arraycopy(data, nLast,  newData, offset + newSize, nOldEnd - nLast);
                }
                data = newData;
            } else {
                System.arraycopy(data, nLast,  data, offset + newSize, nOldEnd - nLast);
            }
        }
    }

    /**
     * Appends an entry at the data end, so counters stay ascending only when nNross exceeds every
     * stored one; value holds the payload in stored form from off. Going from row 4 to 5 writes a
     * one-byte header and bumps the block counter, while 4 to 9 writes 9 after a flagged header
     * and into the block counter.
     */
    void insertEntry(int nRossPrev, int nNross, int nColumnType, byte[] value, int off) {
        int nDelta = nNross - nRossPrev;
        int nSize = nDelta != 1 ? 3 :  1 ;
        switch(nColumnType) {
            case 1:
                nSize+=8;
                break;
            case 2:

                int nAsciiLength = ByteEncoder.readShort(value,off) & 0x00ffff;
                if(value[off+2] == 0) nSize+=3+nAsciiLength;
                else nSize+=3+(nAsciiLength<<1);
                break;
        }
        int nEnd = getDataEnd();
        shiftData(nEnd,0,nSize);
        data[nEnd] = (byte) nColumnType;
        int pos = nEnd+1, len;
        if(nDelta != 1) {
            data[nEnd] |= 0x08;
            System.arraycopy(ByteEncoder.toBytes(nNross) , 0, data,pos, 2);
            setCounter(nNross);
            pos+=2;
        }
        else {
            if(nNross != 0) bumpCounter();
        }
        switch(nColumnType) {
            case 4:
                if(value[off] == 1) data[nEnd] |= 0x10;
                break;
            case 3:
                byte b =  value[off];
                b = decodeType(b);
                b <<=4;
                data[nEnd] |= b;
                break;
            case 2:
                int nStringLength = ByteEncoder.readShort(value,off) & 0x00ffff;
                if(value[off+2] == 0) len = 3+nStringLength;
                else len = 3 + nStringLength + nStringLength;
                System.arraycopy(value ,off, data,pos, len);
                break;
            case 1:
                System.arraycopy(value ,off, data,pos, 8);
                break;
        }
    }

    /**
     * Writes value as the entry for counter nPos, replacing the entry findEntry finds or inserting
     * one where it says it belongs; a new entry also sets the block counter to nPos.
     */
    void putValue(int nPos, int nColumnType, Object value) {
        int[] nRossPos = {0};
        boolean[] bPlain = {false};

        int nOffset= nRossPos[0] = 0;
        int nSize = nRossPos[0] = 0;
        boolean bFound = findEntry(nPos, nRossPos, bPlain);
        nOffset = nRossPos[0];
        boolean plain = bPlain[0];
        if(bFound) nSize = getEntryLength(nRossPos[0] );
        else setCounter(nPos);
        int newSize = computeSize(plain, nColumnType, value);
        shiftData(nOffset, nSize,  newSize);
        data[nOffset] = (byte) nColumnType;
        int pos = nOffset+1;
        if(!plain) {
            data[nOffset] |= 0x08;
            System.arraycopy(ByteEncoder.toBytes(nPos) , 0, data,pos, 2);
            pos+=2;
        }
        switch(nColumnType) {
            case 4:
                // Masking to the low nibble drops the boolean or type bits of the entry being
                // replaced.
                if((boolean) value) data[nOffset] |= 0x10;
                else data[nOffset] &= 0x000f;
                break;
            case 3:
                data[nOffset] &= 0x000f;
                byte element =    (Byte) value;
                element = decodeType(element);
                element <<=4;
                data[nOffset] |= element;
                break;
            case 2:
                String szValue = (String) value;
                System.arraycopy(ByteEncoder.toBytes(szValue.length()) , 0, data,pos, 2);
                pos+=2;
                byte[] bytes = ByteWriter.toLatin1Bytes(szValue);
                // 0 marks one byte per character, 1 marks two
                data[pos] = 0;
                if(bytes != null) {
                    int nLength = bytes.length;
                    if (nLength != szValue.length()) {
                        data[pos] = 1;
                    }
                    System.arraycopy( bytes, 0, data,pos + 1, nLength);
                }
                break;
            case 1:
                System.arraycopy(ByteEncoder.toBytes( (Double) value) , 0, data,pos, 8);
                break;
        }
    }

    /**
     * Copies the other block's bytes into a new array, so later writes to either block leave the
     * other unchanged.
     */
    void copyFrom(RecordBlock mRecord) {
        data = new byte[mRecord.data.length];
        System.arraycopy(mRecord.data, 0, data, 0, data.length);
    }

    /**
     * Walks entries from offset 10 with the previous counter at -1. A hit for nRow gives its
     * offset and whether it lacks a counter; a larger counter met first gives that offset and
     * whether it follows its predecessor by exactly one; else nRossPos is the data end and bPlain
     * whether nRow is one past the last, so row 0 in an empty block is plain.
     */
    boolean findEntry(int nRow, int[] nRossPos, boolean[] bPlain) {
        int nNross = -1;
        int nRossPrev = -1;
        int offset = 10;
        int nSize;
        int nEnd =nRossPos[0] = getDataEnd();
        bPlain[0] = false;

        while(offset < nEnd) {
            int[] counter = {nRossPrev};
            nSize = getEntrySize(offset, counter);
            nNross = counter[0];
            if(nNross == nRow) {
                nRossPos[0] = offset;
                bPlain[0] = (data[offset] & 0x00ff & 0x0008)== 0;
                return true;
            }
            else if (nNross > nRow) {
                nRossPos[0] = offset;
                bPlain[0] = (nNross - nRossPrev) == 1;
                return false;
            }
            offset+=nSize;
            nRossPrev = nNross;
        }
        bPlain[0] = (nRow - nRossPrev) == 1;
        return false;
    }

    /**
     * The size field counts the bytes after itself, so adding its four gives the offset just past
     * the last entry.
     */
    int getDataEnd() {
        int offset =0;
        return ByteEncoder.readInt(data, offset) +4;
    }

    int getEntryLength(int nOffset) {
        int nSize = 1;
        if((data[nOffset] & 0x00ff & 0x0008)!= 0) nSize+=2;
        switch (data[nOffset] & 0x00ff & 0x0007) {
            case 1:
                nSize+=8;
                break;
            case 2:
                int off = nOffset;
                int nLength = ByteEncoder.readShort(data,nSize+off) & 0x00ffff;
                if(data[nSize+off+2] == 1) nSize+=nLength<<1;
                else nSize+=nLength;
                nSize+=3;
                break;
        }
        return nSize;
    }

    /**
     * Entries begin at offset 10, so any end beyond it means one is stored.
     */
    boolean hasEntries() {
        return getDataEnd() > 10;
    }
}
