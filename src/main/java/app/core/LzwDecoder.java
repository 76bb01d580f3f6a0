/*
 * Decompresses an LZW segment into a destination array: decode loads the whole compressed range,
 * and decodeData walks the codes from readCode, growing a string table through addEntry or
 * addTableEntry and copying strings out through writeOutput. Codes are 9 to 12 bits read most
 * significant bit first; 256 resets the table and 257 ends the data. All decoding state lives in
 * instance fields, so an instance decodes one segment at a time. When predictor is 2, horizontal
 * differencing is undone over the tile afterwards.
 */
package app.core;

import java.io.IOException;

public final class LzwDecoder extends PredictorBase {
    
    @Override
    public final void decode (byte[] destination, int offset, int length, int flags) throws IOException {
        super.input.seek (this.offset);
        byte[] data = new byte[this.length];
        reader.readFully (data);
        decodeData (data, destination, offset);
    }
    
    /**
     * Returns a new array one byte longer than source, which is left as is.
     */
    private static byte[] appendByte (byte[] source, byte value) {
        int length = source.length;
        byte[] newArray;

        newArray = new byte[length + 1];
        System.arraycopy (source, 0, newArray, 0, length);
        newArray [length]=(byte)value;
        return newArray;
    }
    
    private void addEntry (byte[] source, byte value) {
        // The table holds 4096 entries; once full, new strings are dropped and the code size stays
        // at 12.
        if (nextCode>=table.length) {
            return;
        }
        int length = source.length;
        byte[] newArray = new byte [length + 1];
        System.arraycopy (source, 0, newArray, 0, length);
        newArray[length] = value;
        table[nextCode++] = newArray;
        // widen the code size once the table reaches the current limit
        switch (nextCode) {
        // The width grows one code early: storing entry 510 makes nextCode 511, so the next read
        // already takes 10 bits.
        case 511:
            codeSize = 10;
            break;
        case 1023:
            codeSize = 11;
            break;
        case 2047:
            codeSize = 12;
            break;
        }
    }
    
    private int decodeData (byte[] data, byte[] destination, int offset) throws IOException {
        // A segment starting with bytes 0 and 1 is refused; data needs at least two bytes for this
        // test.
        if (data [0]==0&&data [1]==1) {
            throw new IOException ("TIFF 5.0-style LZW compression is not supported!");
        }
        input = data;
        output = destination;
        inputPos = 0;
        outputPos = offset;
        bitBuffer = 0;
        bitCount = 0;
        initTable ();
        // 256 is the clear code, 257 the end-of-information code
        for (int oldCode = 0; ; ) {
            int newCode = readCode ();
            if (newCode==257) {
                break;
            }
            else if (newCode==256) {
                // After a clear the next code must be a single-byte entry; it is written and
                // becomes the previous code without adding an entry, and a null slot such as 256
                // is refused.
                initTable ();
                newCode = readCode ();
                if (newCode==257) {
                    break;
                }
                else if (newCode>=nextCode||table[newCode]==null) {
                    throw new IOException ("Invalid LZW code: " + newCode);
                }
                else {
                    writeOutput (table[newCode]);
                    oldCode = newCode;
                }
            }
            else {
                // Known code: its string is written, and the previous string plus the new string's
                // first byte is added.
                if (newCode<nextCode) {
                    byte[] oldString = table[oldCode];
                    byte[] newString = table[newCode];
                    writeOutput (newString);
                    addEntry (oldString, newString [0]);
                }
                else if (newCode==nextCode) {
                    // Code not yet in the table: the string is the previous string plus its own
                    // first byte, so a previous "ab" yields "aba".
                    byte[] oldString = table[oldCode];
                    byte[] newString = appendByte (oldString, oldString [0]);
                    writeOutput (newString);
                    addTableEntry (newString);
                }
                else {
                    throw new IOException ("Invalid LZW code: " + newCode);
                }
                oldCode = newCode;
            }
        }
        // undo horizontal differencing
        if (predictor==2) {
            // With samplesPerPixel 3, byte 3 of a row becomes byte 3 plus byte 0, wrapping modulo
            // 256. Bytes of the first pixel keep their decoded values.
            for (int row = 0; row<tileHeight; ++row) {
                // Indexes come from the tile size, not from outputPos, so the whole tile starting
                // at offset must fit in destination.
                for (int column = samplesPerPixel, byteIndex = offset + row * tileWidth * samplesPerPixel + samplesPerPixel; column<tileWidth * samplesPerPixel; ++column, ++byteIndex) {
                    output[byteIndex] += output[byteIndex - samplesPerPixel];
                }
            }
        }
        return outputPos-offset;
    }
    
    private void addTableEntry (byte[] entry) {
        if (nextCode>=table.length) {
            return;
        }
        table [nextCode++]=entry;
        switch (nextCode) {
        case 511:
            codeSize = 10;
            break;
        case 1023:
            codeSize = 11;
            break;
        case 2047:
            codeSize = 12;
            break;
        }
    }
    
    private void writeOutput (byte[] bytes) {
        // Bytes past the end of output are dropped and decoding goes on.
        if (outputPos<output.length) {
            int clength = Math.min (bytes.length, output.length-outputPos);
            for (int i = 0; i<clength; i++) {
                output [outputPos++]=bytes[i];
            }
        }
    }
    
    // reads the next code of codeSize bits; running out of input yields the end code
    private int readCode () {
        try {
            // Bytes enter at the low end and codes leave from the top: first call, two bytes give
            // 16 bits, 9 are taken and 7 stay; next call, one byte gives 15, 9 are taken and 6
            // stay.
            bitBuffer <<= 8;
            bitBuffer = bitBuffer | (input [inputPos++] & 0xff);
            bitCount += 8;
            if (bitCount<codeSize) {
                bitBuffer <<= 8;
                bitBuffer = input[inputPos++] & 0xff | bitBuffer;
                bitCount += 8;
            }
            // Shifting by the leftover bit count brings the code to the bottom, and the mask at
            // codeSize - 9 keeps exactly codeSize bits.
            final int fragment = bitBuffer >> bitCount - codeSize & LzwDecoder.CODE_MASKS [codeSize - 9];
            bitCount -= codeSize;
            return fragment;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return 257;
        }
    }
    
    private void initTable () {
        // A new table is made on each clear; entries 0 to 255 are single bytes, while 256 and 257
        // stay null.
        table = new byte[4096][];
        for (int i = 0; i<256; i++) {
            table[i] = new byte[1];
            table[i][0] = (byte)i;
        }
        nextCode = 258;
        codeSize = 9;
    }
    
    int codeSize = 9;
    int bitBuffer = 0;
    int bitCount = 0;
    byte[] input;
    byte[] output;
    int inputPos;
    int outputPos;
    byte[][] table;
    private static final int[] CODE_MASKS = new int[] {0x1ff, 0x3ff, 0x7ff, 0xfff};
    int nextCode;
}
