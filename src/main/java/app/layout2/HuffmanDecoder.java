/*
 * Turns a bit stream of prefix codes into dictionary entries and writes the bytes of each entry to
 * a buffer. The top 8 bits of the next 32 select a codeEntries slot. If that slot is not enabled,
 * the code is lengthened one bit at a time until it is no longer below the limit for its length,
 * and values supplies the base for that length. The dictionary index is the base minus the code.
 * Entries flagged as compressed are decoded recursively with the same tables, and the decoded copy
 * is put back into the list.
 */
package app.layout2;

import app.core.Buffer2;
import java.util.ArrayList;

/**
 * Decodes a binary data compressed with Huffman algorithm.
 */
final class HuffmanDecoder {
    private FlagWord[] codeEntries;
    private int[] limits;
    private int[] values;

    private ArrayList<BinaryPayload> dictionary;

    HuffmanDecoder(FlagWord[] codeTable, int[] limitTable, int[] valueTable, ArrayList<BinaryPayload> dictionary) {
        codeEntries = codeTable;
        limits = limitTable;
        values = valueTable;
        this.dictionary = dictionary;
    }

    /** Helper functionality to read bits from a byte array. */
    private static long readBits(byte[] bits, int offset) {
        // Loads up to eight bytes big-endian and left-aligns them, filling missing bytes with
        // zeros; for example, with 3 bytes left they fill the top 24 bits.
        int v = Math.min(8, bits.length - offset);
        long result = 0;
        for (int i = offset; i < offset + v; i++) {
            result <<= Byte.SIZE;
            result |= bits[i] & 0xff;
        }
        result <<= (8 - v) * Byte.SIZE;
        return result;
    }

    /** Decodes Huffman encoded bytes and outputs them to the provided buffer. */
    final void decodeInto(byte[] bytes, int length, Buffer2 buffer) {
        int numOfBits = length * Byte.SIZE;

        // Only 32 bits of the 64 loaded are used before the next reload, and pos moves 4 bytes
        // ahead at each reload.
        long queue = HuffmanDecoder.readBits(bytes, 0);
        int pos = 32 / Byte.SIZE;

        int shift = 32;

        while (true) {
            // Once the 32-bit window is used up, the queue is reloaded 4 bytes further on. Adding
            // 32 keeps the overshoot: shift -3 becomes 29, so the window starts 3 bits into the
            // new data.
            if (shift <= 0) {
                queue = HuffmanDecoder.readBits(bytes, pos);
                pos += 32 / Byte.SIZE;
                shift += 32;
            }

            // The int cast keeps the 32 bits just below the shift point, which are the next unread
            // bits, left-aligned.
            int code = (int) (queue >> shift);
            int bucket = code >>> 24;
            var entry = codeEntries[(int) (bucket & 0xffffffffL)];
            int codeWord = entry.getCode();
            // Right-aligns the code to the length given by the entry.
            code = code >>> (32 - codeWord);

            int val = entry.getExtra();

            if (!entry.isEnabled()) {
                long limit = limits[codeWord];

                // The comparison is unsigned, and the code grows by one bit per step until it
                // reaches the limit for its current length.
                while ((code & 0xffffffffL) < (limit & 0xffffffffL)) {
                    codeWord++;
                    code = (int) (queue >> shift) >>> (32 - codeWord);
                    limit = limits[codeWord];
                }

                val = values[codeWord];
            }

            // If a code runs past length × 8 bits, decoding ends and that code produces no output.
            shift -= codeWord;
            numOfBits -= codeWord;

            if (numOfBits < 0) {
                return;
            }

            // The comparison is unsigned; for example, base 10 with code 7 selects dictionary
            // entry 3.
            int index = (int) ((val & 0xffffffffL) - (code & 0xffffffffL));
            var binaryData = dictionary.get(index);

            // If the binary data is compressed, decompress it
            if (binaryData.isCompressed()) {
                // The slot holds null during the nested decode and the decoded payload afterwards,
                // so later hits skip decompression; if the nested decode throws, the slot stays
                // null.
                dictionary.set(index, null);

                Buffer2 targetBuffer = new Buffer2();

                try {
                    decodeInto(binaryData.getData(), binaryData.getData().length, targetBuffer);
                    binaryData = new BinaryPayload(targetBuffer.toArray(), false);

                    dictionary.set(index, binaryData);
                } finally {
                    targetBuffer.close();
                }
            }

            buffer.write(binaryData.getData(), 0, binaryData.getData().length);
        }
    }
}
