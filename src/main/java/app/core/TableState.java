/*
 * Sets up coding state for a given window size. The constructor sizes the dictionary and symbol
 * alphabet, builds three adaptive Huffman coders on one shared bit writer with preset counts, and
 * fills a 7168-byte starting buffer. computeSizes must run first, because initLengthCoder depends
 * on alphabetSize, literalSymbols and endSymbol.
 */
package app.core;

class TableState
{
    private int windowSize;

    private byte[] initBuffer;

    private int dictBits;

    private int endSymbol;

    private int literalSymbols;

    private int shortSymbol;

    private AdaptiveHuffmanTree lengthCoder;

    private AdaptiveHuffmanTree distanceCoder;

    private AdaptiveHuffmanTree offsetCoder;

    private int alphabetSize;

    TableState(int windowSize, BitWriter2 bitWriter)
    {
        this.windowSize = windowSize;
        this.computeSizes();
        this.initOffsetCoder(bitWriter);
        this.initDistanceCoder(bitWriter);
        this.initLengthCoder(bitWriter);
        this.fillInitBuffer();
    }

    // 32 * 96 two-byte pairs followed by 256 runs of four equal bytes
    private void fillInitBuffer()
    {
        // 32·96 pairs take 6144 bytes and 256 runs of four take 1024, which fills the 7168 bytes
        // exactly.
        int i = 0;
        initBuffer = new byte[7168];
        int bufferIndex = 0;
        for (int j = 0; (byte)j < 32; j++) {
            for (int k = 0; (byte)k < 96; k++) {
                this.initBuffer[bufferIndex++] = (byte)j;
                this.initBuffer[bufferIndex++] = (byte)k;
            }
        }
        while (i < 256)
        {
            this.initBuffer[bufferIndex++] = (byte) i;
            this.initBuffer[bufferIndex++] = (byte) i;
            this.initBuffer[bufferIndex++] = (byte) i;
            this.initBuffer[bufferIndex++] = (byte) i;
            i++;
        }
    }

    private void computeSizes()
    {
        int dictPower = 1;
        // dictBits grows as 8, then 1 << (3·dictPower): 64, 512, 4096, 32768, until it reaches
        // windowSize. For windowSize 4096 the loop stops at dictPower 4, which gives
        // literalSymbols 288, endSymbol 289, shortSymbol 290 and alphabetSize 291.
        dictBits = 1 * dictPower * 8;
        while (dictBits < windowSize)
        {
            dictPower++;
            dictBits = (1 << dictPower * 3);
        }
        literalSymbols = 1 * 256 + dictPower * 8;
        endSymbol = this.literalSymbols + 1;
        shortSymbol = this.endSymbol + 1;
        alphabetSize = this.shortSymbol + 1;
    }

    private void initLengthCoder(BitWriter2 bitWriter)
    {
        // Preset counts: symbols 256 and 257 once each, literalSymbols twelve times and endSymbol
        // six times.
        this.lengthCoder = new AdaptiveHuffmanTree(this.alphabetSize, bitWriter);
        this.lengthCoder.increment(256);
        this.lengthCoder.increment(257);
        int i;
        for (i = 0; i < 12; i++) this.lengthCoder.increment(this.literalSymbols);
        for (i = 0; i < 6; i++) this.lengthCoder.increment(this.endSymbol);
    }

    private void initDistanceCoder(BitWriter2 bitWriter)
    {
        this.distanceCoder = new AdaptiveHuffmanTree(8, bitWriter);
        // Each of the 8 symbols starts with a count of 2.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 8; j++) this.distanceCoder.increment(j);
        }
    }

    private void initOffsetCoder(BitWriter2 bitWriter)
    {
        this.offsetCoder = new AdaptiveHuffmanTree(8, bitWriter);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 8; j++) this.offsetCoder.increment(j);
        }
    }

    final int memorySize()
    {
        // The window plus the 7168 bytes of the starting buffer.
        return windowSize + 7168;
    }

    final long getDictBits()
    {
        return dictBits;
    }

    final int getShortSymbol()
    {
        return shortSymbol;
    }

    final int getEndSymbol()
    {
        return endSymbol;
    }

    final int getLiteralSymbols()
    {
        return literalSymbols;
    }

    final AdaptiveHuffmanTree getLengthCoder()
    {
        return lengthCoder;
    }

    final AdaptiveHuffmanTree getDistanceCoder()
    {
        return distanceCoder;
    }

    final AdaptiveHuffmanTree getOffsetCoder()
    {
        return offsetCoder;
    }

    final byte[] getInitBuffer()
    {
        return initBuffer;
    }
}
