/*
 * Decompresses a block-structured, Huffman-coded bitstream into a sliding window and returns it as
 * fixed-size frames. On its first call, inflate reads a one-time header. For each block,
 * readBlockHeader rebuilds the trees from delta-coded lengths through readCodeLengths and
 * buildHuffmanTable, and copyBlock decodes literals and back-references into window. Each frame is
 * then copied out of the window and, when enabled, passed through translateE8. The window, code
 * lengths, three recent match distances and block counters persist across inflate calls, so frames
 * must be requested in stream order; reset returns to a fresh-stream state.
 */
package app.layout2;

import app.core.BitConverter;

final class LzInflater
    {
        /**
         * Type from the current block's 3-bit header, handled as 1, 2 or 3 by readBlockHeader; it
         * is 0 after reset.
         */
        private int blockType;

        /**
         * Output bytes still owed by the current block; inflate reads a new header when this
         * reaches zero, so a block may span several inflate calls.
         */
        private int blockRemaining;

        /**
         * Full length of the current block, kept so the next header read can tell whether an
         * odd-length type 3 block needs realigning.
         */
        private int blockLength;

        /**
         * Counts frames that reach the copy-out step in inflate; from the 32769th frame on, the E8
         * translation is skipped.
         */
        private int blockCount;

        /**
         * Range bound for translateE8, read from the stream header; zero turns translation off
         * entirely.
         */
        private int e8FileSize;

        /**
         * Stream position of the current frame's first byte as passed to translateE8, advanced by
         * each frame's size.
         */
        private int e8Position;

        /**
         * Set once a block may contain byte 232: a type 1 or 2 block whose main tree gives it a
         * code, or any type 3 block. Only reset clears it.
         */
        private boolean e8Enabled;

        private int[] literalTable;

        /**
         * Main-tree code lengths, kept across blocks because readCodeLengths codes each new
         * block's lengths as deltas against them.
         */
        private byte[] literalLengths;

        /**
         * Table for the tree built from distanceLengths; copyBlock uses it for the extra match
         * length when the length header is 7.
         */
        private int[] distanceTable;

        private byte[] distanceLengths;

        /**
         * Pre-tree of 20 symbols, rebuilt on every readCodeLengths call, that codes the lengths of
         * the other trees.
         */
        private int[] codeLengthTable;

        private byte[] codeLengths;

        /**
         * Number of main-tree symbols, 256 literals plus eight per position slot, set by the
         * constructor from the dictionary size.
         */
        private int windowSize;

        /**
         * History buffer that matches copy from; each frame is also assembled here before it is
         * copied out.
         */
        private byte[] window;

        /**
         * Next write position in window; inflate wraps it to the window size before each chunk.
         */
        private int outPos;

        private boolean started;

        /**
         * Table for the 8-symbol aligned offset tree, which supplies the low three bits of longer
         * match distances in type 2 blocks.
         */
        private int[] offsetTable;

        private byte[] offsetLengths;

        /**
         * For each position slot, the number of extra distance bits copyBlock reads.
         */
        private static int[] distanceExtraBits =
            {
                0, 0, 0, 0, 1, 1, 2, 2,
                3, 3, 4, 4, 5, 5, 6, 6,
                7, 7, 8, 8, 9, 9, 10, 10,
                11, 11, 12, 12, 13, 13, 14, 14,
                15, 15, 16, 16, 17, 17, 17, 17,
                17, 17, 17, 17, 17, 17, 17, 17,
                17, 17, 17
            };

        /**
         * For each position slot, the base that the extra bits are added to; copyBlock subtracts 2
         * from it to get the match distance.
         */
        private static int[] distanceBase =
            {
                0x00, 0x01, 0x02, 0x03,
                0x04, 0x06, 0x08, 0x0C,
                0x10, 0x18, 0x20, 0x30,
                0x40, 0x60, 0x80, 0xC0,
                0x100, 0x180, 0x200, 0x300,
                0x400, 0x600, 0x800, 0xC00,
                0x1000, 0x1800, 0x2000, 0x3000,
                0x4000, 0x6000, 0x8000, 0xC000,
                0x10000, 0x18000, 0x20000, 0x30000,
                0x40000, 0x60000, 0x80000, 0xA0000,
                0xC0000, 0xE0000, 0x100000, 0x120000,
                0x140000, 0x160000, 0x180000, 0x1A0000,
                0x1C0000, 0x1E0000, 0x200000
            };

        /**
         * The three most recent match distances, with distance0 the newest; position slots 0 to 2
         * reuse them, and reset sets all three to 1.
         */
        private int distance2;

        private int distance1;

        private int distance0;

        /**
         * Each read...Table method builds a decode table whose bit width and symbol count must
         * match what its decode... counterpart passes to decodeSymbol; here that is 6 bits and 20
         * symbols.
         */
        private boolean readCodeLengthTable()
            {
                final int numSymbols = 0x14;
                final int maxBits = 6;
                return buildHuffmanTable(codeLengthTable, codeLengths, maxBits, numSymbols);
            }

        private boolean readDistanceTable()
            {
                final int numSymbols = 250;
                final int firstBits = 12;
                return buildHuffmanTable(distanceTable, distanceLengths, firstBits, numSymbols);
            }

        private boolean readLiteralTable()
            {
                final int firstBits = 12;
                final int numSymbols = 0x290;
                return buildHuffmanTable(literalTable, literalLengths, firstBits, numSymbols);
            }

        private boolean readOffsetTable()
            {
                final int firstBits = 7;
                final int numSymbols = 8;
                return buildHuffmanTable(offsetTable, offsetLengths, firstBits, numSymbols);
            }

        // 1-based index of the lowest set bit, or 0 if no bit is set
        private static int log2(int val)
            {
                int result = 1;
                int i = 1;
                // Example: 65536 has bit 16 as its lowest set bit, so the loop stops after 16
                // shifts with result 17. For 0, i shifts out past bit 31, becomes 0, and the
                // result is 0.
                while (i != 0)
                    {
                    if ((val & (i & 0xFFFFFFFFL)) != 0)
                        {
                        break;
                        }
                    i <<= 1;
                    result++;
                    }
                if (i == 0)
                    {
                    result = 0;
                    }
                return result;
            }

        private int decodeCodeLength(BitReader reader)
            {
                return reader.decodeSymbol(codeLengthTable, codeLengths, 6, 20);
            }

        /**
         * Decodes the extra match length that copyBlock adds when the length header is 7.
         */
        private int decodeDistanceExtra(BitReader reader)
            {
                return reader.decodeSymbol(distanceTable, distanceLengths, 12, 250);
            }

        /**
         * Decodes the low three bits of a type 2 block's match distance.
         */
        private int decodeOffsetExtra(BitReader reader)
            {
                return reader.decodeSymbol(offsetTable, offsetLengths, 7, 8);
            }

        private int decodeLiteral(BitReader reader)
            {
                return reader.decodeSymbol(literalTable, literalLengths, 12, 656);
            }

        /**
         * Codes of up to firstTableBits bits fill 2^(firstTableBits - length) consecutive direct
         * entries, assigned by length and then by symbol. Longer codes hang off those entries as a
         * binary tree whose node pairs sit at 2·nextSlot and above, past the direct table. Returns
         * false when the lengths oversubscribe the table and true when they fill it exactly; an
         * incomplete set returns true only if every length is zero.
         */
        private static boolean buildHuffmanTable(int[] outputTable, byte[] codeLengths, int firstTableBits,
            int maxSymbols)
            {
                // badbit is the direct table size and currentSlot the next free entry. For the
                // 7-bit offset tree with all eight lengths 3, inset is 16 and the eight symbols
                // end exactly at 128.
                int badbit = 0x01 << firstTableBits;
                // nextSlot starts at half the table size, so its first child pair, at nextSlot <<
                // 1, lands just past the direct table.
                int nextSlot = badbit >>> 1;
                int inset = nextSlot;
                int bitLen = 1;
                int currentSlot = 0;
                // Short codes fill a run of entries in the direct lookup table
                while (bitLen <= firstTableBits)
                    {
                    for (int i = 0; i < maxSymbols; i++)
                        {
                        if ((codeLengths[i] & 0xff) == bitLen)
                            {
                            int end = currentSlot + inset;
                            if (end > badbit)
                                {
                                return false;
                                }
                            for (int fill = inset; fill > 0; fill--)
                                {
                                outputTable[currentSlot++] = i;
                                }
                            currentSlot = end;
                            }
                        }
                    // Each extra bit of code length halves the span a code covers.
                    inset >>= 1;
                    bitLen++;
                    }
                // Unfilled direct entries are zeroed so the tree pass treats them as holding no
                // node yet.
                if (currentSlot != badbit)
                    {
                    for (int i = currentSlot; i < badbit; i++)
                        {
                        outputTable[i] = 0;
                        }
                    // Longer codes go into a binary tree stored behind the direct table
                    currentSlot <<= 16;
                    // Positions switch to 16-bit fixed point: one direct entry is 65536, and a
                    // code one bit longer than the direct width covers step = 32768, half an
                    // entry.
                    badbit <<= 16;
                    int step = 32768;
                    while (bitLen <= 16)
                        {
                        for (int i = 0; i < maxSymbols; i++)
                            {
                            if ((codeLengths[i] & 0xff) == bitLen)
                                {
                                int node = currentSlot >>> 16;
                                // Descends one tree level per bit beyond the direct width. A child
                                // pair is allocated wherever the node is still zero, and the 0 or
                                // 1 child is taken from the next fraction bit of currentSlot.
                                for (int depth = 0; depth < bitLen - firstTableBits; depth++)
                                    {
                                    if (outputTable[node] == 0)
                                        {
                                        int child = nextSlot << 1;
                                        outputTable[child] = 0;
                                        outputTable[child + 1] = 0;
                                        outputTable[node] = nextSlot;
                                        nextSlot++;
                                        }
                                    node = outputTable[node] << 1;
                                    if (((currentSlot >>> (15 - depth)) & 1) != 0)
                                        {
                                        node++;
                                        }
                                    }
                                // The leaf holds the symbol; passing badbit after the step means
                                // the lengths oversubscribe the code.
                                outputTable[node] = i;
                                currentSlot += step;
                                if (currentSlot > badbit)
                                    {
                                    return false;
                                    }
                                }
                            }
                        step >>>= 1;
                        bitLen++;
                        }
                    }
                // A table filled exactly is valid; otherwise only an all-zero length set, an empty
                // tree, is accepted.
                if (currentSlot == badbit)
                    {
                    return true;
                    }
                for (int i = 0; i < maxSymbols; i++)
                    {
                    if (codeLengths[i] != 0)
                        {
                        return false;
                        }
                    }
                return true;
            }

        /**
         * Rewrites buffer in place. y is the stream position of buffer[i], and each byte 232 found
         * before the last 10 bytes has its following 32-bit value rewritten, low byte first, when
         * it lies in [-y, e8FileSize). Example with y 100 and file size 1000: 150 becomes 50, -20
         * becomes 980, and 2000 is left unchanged.
         */
        private void translateE8(byte[] buffer)
            {
                long y = this.e8Position;
                long eof = this.e8FileSize;
                int i = 0;
                while (i < buffer.length - 10)
                    {
                    int index = i;
                    int dest = index + 1;
                    // Other bytes just advance both the index and the position.
                    if ((buffer[index] & 0xFF) != 232)
                        {
                        i = dest;
                        y++;
                        }
                    else
                        {
                        int index3 = dest + 4;
                        long offset = BitConverter.toInt32(buffer, dest);
                        // Out-of-range values stay unchanged, but their four bytes are still
                        // skipped.
                        if (offset < -y || offset >= eof)
                            {
                            i = index3;
                            }
                        else
                            {
                            if (offset >= 0)
                                {
                                offset -= y;
                                }
                            else
                                {
                                offset += eof;
                                }
                            buffer[dest] = (byte) (offset & 255);
                            buffer[dest + 1] = (byte) ((offset >>> 8
                                ) & 255);
                            buffer[dest + 2] = (byte) ((offset >>> 16
                                ) & 255);
                            buffer[dest + 3] = (byte) ((offset >>> 24
                                ) & 255);
                            i = dest + 4;
                            }
                        // One position for the 232 byte and four for the value.
                        y += 5;
                        }
                    }
            }

        /**
         * Reads the block type and length, then either that block's trees or, for type 3, its
         * stored recent distances. Returns false on an unknown type or a tree that fails to build.
         */
        private boolean readBlockHeader(BitReader reader)
            {
                // An uncompressed block of odd length is followed by padding
                if ((this.blockType == 3) && ((this.blockLength % 2) != 0))
                    {
                    reader.alignToWord();
                    }
                this.blockType = reader.readBits(3);
                // The length is 24 bits, a 16-bit high part then an 8-bit low part; 1 then 0x20
                // gives 288.
                this.blockLength = (reader.readBits(16) << 8) | reader.readBits(8);
                this.blockRemaining = this.blockLength;
                switch (this.blockType)
                    {
                    case 1: // verbatim
                        {
                        // The main tree's lengths arrive in two runs, the 256 literals and then
                        // the match symbols up to windowSize, each with its own pre-tree.
                        if (!this.readCodeLengths(reader, this.literalLengths, 0, 256))
                            {
                            return false;
                            }
                        if (!this.readCodeLengths(reader, this.literalLengths, 256, this.windowSize))
                            {
                            return false;
                            }
                        // Commit to literal table
                        if (!this.readLiteralTable())
                            {
                            return false;
                            }
                        // Translation is enabled only when byte 232 has a nonzero code length and
                        // so can appear.
                        if (this.literalLengths[232] != 0)
                            {
                            this.e8Enabled = true;
                            }
                        // Read distance table
                        if (!this.readCodeLengths(reader, this.distanceLengths, 0, 249))
                            {
                            return false;
                            }
                        // Commit to distance table
                        if (!this.readDistanceTable())
                            {
                            return false;
                            }
                        break;
                        }
                    case 2: // aligned offsets
                        {
                        // 8 lengths elements of 3 bits each
                        final int ALIGN_LEN = 8;
                        for (int i = 0; i < ALIGN_LEN; i++)
                            {
                            this.offsetLengths[i] = (byte) reader.readBits(3);
                            }
                        // Commit to offset table
                        if (!this.readOffsetTable())
                            {
                            return false;
                            }
                        if (!this.readCodeLengths(reader, this.literalLengths, 0, 256))
                            {
                            return false;
                            }
                        if (!this.readCodeLengths(reader, this.literalLengths, 256, this.windowSize))
                            {
                            return false;
                            }
                        // Commit to literal table
                        if (!this.readLiteralTable())
                            {
                            return false;
                            }
                        if (this.literalLengths[232] != 0)
                            {
                            this.e8Enabled = true;
                            }
                        // Read distance table
                        if (!this.readCodeLengths(reader, this.distanceLengths, 0, 249))
                            {
                            return false;
                            }
                        // Commit to distance table
                        if (!this.readDistanceTable())
                            {
                            return false;
                            }
                        break;
                        }
                    case 3: // uncompressed
                        {
                        // Raw bytes may include 232, so translation is enabled unconditionally.
                        this.e8Enabled = true;
                        // The three recent match offsets follow as 32-bit values
                        reader.rewindWord();
                        this.distance0 = reader.readInt();
                        this.distance1 = reader.readInt();
                        this.distance2 = reader.readInt();
                        break;
                        }
                    default:
                        {
                        return false;
                        }
                    }
                return true;
            }

        /**
         * Decodes length bytes of the current block into window at outPos, updating outPos and the
         * recent distances. Returns false for an unknown type or a match that reaches outside the
         * window.
         */
        private boolean copyBlock(BitReader reader, int length, int blockType)
            {
                switch (blockType)
                    {
                    case 3:
                        {
                        // Raw bytes go straight into the window
                        int toRead = Math.min(length, reader.remaining());
                        reader.readBytes(this.window, this.outPos, toRead);
                        this.outPos += toRead;
                        return true;
                        }
                    case 2:
                    case 1:
                        {
                        // length records the number of characters still to be
                        // read in the block.
                        while (length > 0)
                            {
                            // Symbols below 256 are literal bytes; higher ones pack 256 + slot × 8
                            // + header. Example: 298 gives offset 42, header 2, runLength 4 and
                            // slot 5.
                            int matchLength = decodeLiteral(reader);
                            if (matchLength < 256)
                            {
                                this.window[this.outPos++] = (byte)
                                    (matchLength);
                                length--;
                                continue;
                            }
                            int offset = matchLength - 256;
                            int runLength = offset & 0x7; // low 3 bits are the length header
                            if (runLength == 7)
                                {
                                // Example: header 7 plus a decoded 10 plus 2 gives a 19-byte
                                // match.
                                runLength += decodeDistanceExtra(reader);
                                }
                            runLength += 2; // 2 is minimum repeat length, not stored, so we add it here.
                            int mswOffset = (offset >> 3); // the more significant bits select the position slot
                            int lowerBit;
                            if (mswOffset > 2)
                            {
                            if (blockType == 1)
                                {
                                if (mswOffset == 3)
                                    {
                                    lowerBit = 1;
                                    }
                                else
                                {
                                    // Example: slot 5 has 1 extra bit and base 6, so the distance
                                    // is 4 or 5.
                                    lowerBit =
                                        reader.readBits(distanceExtraBits[mswOffset]);
                                    lowerBit += distanceBase[mswOffset] - 2;
                                }
                                }
                            else
                            {
                                // Type 2 blocks read extra bits the same way, except that when
                                // there are three or more, the lowest three come from the aligned
                                // offset tree.
                                int extraWordLength = distanceExtraBits[mswOffset];
                                lowerBit = distanceBase[mswOffset] - 2;
                            if (extraWordLength > 3)
                                {
                                // raw high bits, then the lower 3 bits from the aligned offset tree
                                extraWordLength -= 3;
                                lowerBit += reader.readBits(extraWordLength) << 3;
                                int tmp = decodeOffsetExtra(reader);
                                lowerBit += tmp;
                                }
                            else if (extraWordLength == 3)
                                {
                                int tmp = decodeOffsetExtra(reader);
                                lowerBit += tmp;
                                }
                            else if (extraWordLength > 0)
                                {
                                int tmp = reader.readBits(extraWordLength);
                                lowerBit += tmp;
                                }
                            else
                            {
                                lowerBit = 1;
                            }
                            }
                            // The new distance becomes distance0 and the other two shift down,
                            // dropping the old distance2.
                            this.distance2 = this.distance1;
                            this.distance1 = this.distance0;
                            this.distance0 = lowerBit;
                            }
                        else if (mswOffset == 0)
                        {
                            // Slot 0 repeats the latest distance; slots 1 and 2 swap the chosen
                            // distance with distance0 so it becomes the latest.
                            lowerBit = this.distance0;
                        }
                        else if (mswOffset == 1)
                        {
                            lowerBit = this.distance1;
                            this.distance1 = this.distance0;
                            this.distance0 = lowerBit;
                        }
                        else
                        {
                            lowerBit = this.distance2;
                            this.distance2 = this.distance0;
                            this.distance0 = lowerBit;
                        }
                            // The distance may not exceed the window, and the run must end inside
                            // it. A run longer than the bytes left makes length negative and ends
                            // the loop.
                            if (lowerBit < 0 || lowerBit > this.window.length)
                            {
                                return false;
                            }
                            int dst = this.outPos;
                            int index = dst - lowerBit;
                            this.outPos = dst + runLength;
                            if (this.outPos > this.window.length)
                            {
                                return false;
                            }
                            length -= runLength;
                            //
                            // Copy a run of window data <len> from <src> to <dest>;
                            // a source before the start wraps to the end of the window.
                            //
                            while (index < 0 && runLength-- > 0)
                            {
                                // Example: with a 65536-byte window, dst 2 and distance 5, the
                                // first three bytes come from 65533 to 65535.
                                this.window[dst] = this.window[this.window.length + index];
                                index++;
                                dst++;
                            }
                            // Copying byte by byte lets a run overlap its own output: distance 1
                            // and run 4 after byte x writes xxxx.
                            while (runLength-- > 0)
                            {
                                this.window[dst] = this.window[index];
                                dst++;
                                index++;
                            }
                        }
                        return true;
                        }
                    default:
                        return false;
                    }
            }

        /**
         * Decodes lengths for dest from offset up to length with a freshly read 20-symbol
         * pre-tree. Each value is a delta against what dest already holds there, which is why
         * lengths persist across blocks.
         */
        private boolean readCodeLengths(BitReader reader, byte[] dest, int offset, int length)
        {
                //
                // Read the precode tree info
                //
                for (int i = 0; i < 20; i++)
                    {
                    this.codeLengths[i] = (byte) reader.readBits(4);
                    }
                if (!this.readCodeLengthTable())
                    {
                    return false;
                    }
                int zeroCount;
                int repeatValue;
                int index = offset;
                int readLength = length;
                while (index < readLength)
                {
                    int val = this.decodeCodeLength(reader);
                    if (val == 17) // 4 bits (+4) of zeros
                        {
                        // Symbol 17 writes 4 to 19 zeros; a run that would pass the range end
                        // returns false instead of writing.
                        zeroCount = 4 + reader.readBits(4);
                        if (index + zeroCount > readLength)
                            {
                            return false;
                            }
                        while (zeroCount-- > 0)
                            {
                            dest[index++] = 0;
                            }
                        }
                    else if (val == 18) // 5 bits (+20) of zeros
                        {
                        // Symbol 18 writes 20 to 51 zeros.
                        zeroCount = 20 + reader.readBits(5);
                        if (index + zeroCount > readLength)
                            {
                            return false;
                            }
                        while (zeroCount-- > 0)
                            {
                            dest[index++] = 0;
                            }
                        }
                    else if (val == 19) // 1 bit (+4) repeats of the next delta-coded length
                        {
                        // Writes 4 or 5 copies of one value, computed once from a further pre-tree
                        // symbol as a delta against the length at the run's first position.
                        zeroCount = 4 + reader.readBits(1);
                        if (index + zeroCount > readLength)
                            {
                            return false;
                            }
                        int delta = this.decodeCodeLength(reader);
                        repeatValue = (dest[index] & 0xff) - delta;
                        if (repeatValue < 0)
                        {
                            repeatValue += 17;
                        }
                        while (zeroCount-- > 0)
                            {
                            dest[index++] = (byte) repeatValue;
                            }
                    }
                    else // 0 <= val <= 16
                        {
                        // Delta against the previous length, modulo 17
                        val = (dest[index] & 0xff) - val;
                        // Example: old length 3 and symbol 5 give -2, which wraps to 15.
                        if (val < 0)
                        {
                            val += 17;
                        }
                        dest[index++] = (byte) val;
                    }
                }
                return true;
            }

        LzInflater(int dictionarySize)
        {
            // Each table is a direct table plus two entries per symbol for tree nodes, as in 4096
            // + 2 × 656 = 5408.
            this.literalTable = new int[5408];
            this.literalLengths = new byte[720];
            this.distanceTable = new int[4596];
            this.distanceLengths = new byte[314];
            this.codeLengthTable = new int[104];
            this.codeLengths = new byte[84];
            this.offsetTable = new int[144];
            this.offsetLengths = new byte[72];

            this.window = new byte[dictionarySize];

            // Exponent of the window size, which sets the number of position slots
            int windowBits = log2(dictionarySize) - 1;
            // Only 15 to 21 are accepted. Example: 65536 has log2 17, so windowBits 16 doubles to
            // 32 slots and windowSize becomes 256 + 32 × 8 = 512; 1 << 21 gives 50 slots and 656
            // symbols.
            if (windowBits < 15 || windowBits > 21)
            {
                throw new IllegalStateException("Invalid window size.");
            }
            else if (windowBits == 20)
                {
                windowBits = 42;
                }
            else if (windowBits == 21)
                {
                windowBits = 50;
                }
            else
            {
                windowBits <<= 1;
            }
            // 256 literals plus eight length headers per position slot
            final int MIN_ELEMENTS = 256;
            this.windowSize = MIN_ELEMENTS + (windowBits << 3);

            // Sets the recent distances and clears the lengths that delta decoding reads.
            this.reset();
        }

        /**
         * Leaves the window contents, e8FileSize and the pre-tree and aligned lengths as they are;
         * started = false makes the next inflate read the header again.
         */
        final void reset()
        {
            this.distance2 = this.distance1 = this.distance0 = 1;
            this.started = false;
            this.blockCount = 0;
            this.blockRemaining = this.blockType = 0;

            this.e8Position = 0;
            this.e8Enabled = false;

            this.outPos = 0;
            // With lengths zeroed, the first block's deltas are taken against zero.
            for (int i = 0; i < this.literalLengths.length; i++)
            {
                this.literalLengths[i] = 0;
            }
            for (int i = 0; i < this.distanceLengths.length; i++)
            {
                this.distanceLengths[i] = 0;
            }
        }

        /**
         * Produces exactly outSize bytes, continuing any block left from the previous call, or
         * returns null on a bad header, a bad tree or a chunk that would pass the window's end. A
         * new BitReader is made over each call's input, so bit position does not carry over
         * between calls, while block and tree state does.
         */
        final byte[] inflate(byte[] queue, int outSize)
        {
            byte[] outData = new byte[outSize];
            BitReader reader = new BitReader(queue);
            int index = 0;
            if (!this.started)
            {
                // One flag bit, then optionally the 32-bit file size used by the E8 translation
                if (reader.readBits(1) == 1)
                    {
                    // The size arrives as two 16-bit halves, high first.
                    this.e8FileSize = reader.readBits(16) << 16 | reader.readBits(16);
                    }
                else
                {
                    this.e8FileSize = 0;
                }
                this.started = true;
            }
            int length = outSize;
            while (length > 0)
            {
                // A block boundary may fall inside a frame; the loop then reads the next header
                // and continues.
                if (this.blockRemaining == 0)
                {
                // Read in a new block header
                if (!this.readBlockHeader(reader))
                {
                    return null;
                }
                }
                //
                // Read a length up to a maximum of up to blockRemaining
                //
                int count = Math.min(length, this.blockRemaining);
                // Masking with window length minus one works as a modulo when that length is a
                // power of two: 65536 & 65535 = 0.
                this.outPos &=
                    this.window.length - 1;
                // Each chunk must fit between outPos and the window's end, or the call returns
                // null.
                if (this.outPos + count > this.window.length)
                {
                    return null;
                }
                length -= count;
                this.blockRemaining -= count;
                if (!this.copyBlock(reader, count, this.blockType))
                    {
                    return(null);
                    }
            }
            if (length != 0)
                {
                return null;
                }
            //
            // Copy output into outData
            //
            int beginStart = (this.outPos == 0 ? this.window.length : this.outPos) -
                outSize;
            // The frame is the last outSize bytes written, where outPos 0 means writing ended at
            // the window's end. Example: window 65536, outPos 40960 and outSize 32768 give a start
            // of 8192.
            for (int outi = index; outi < outSize; outi++)
                {
                outData[outi] = this.window[outi + beginStart];
                }
            // blockCount increments here even when e8FileSize is 0; such frames return
            // untranslated and do not advance e8Position.
            if ((this.blockCount++ >= 0x8000) || this.e8FileSize == 0)
                {
                return outData;
                }
            // Apply transform
            if ((outSize > 6) && this.e8Enabled)
                {
                this.translateE8(outData);
                this.e8Position += outSize;
                }
            else
                {
                this.e8Position += outSize;
                }
            return outData;
            }
    }
