/*
 * Compresses a byte stream into a leading byte 1 followed by chunks of at most 4096 input bytes,
 * and expands that format back. compressStream gives each chunk a fresh LzCompressor.
 * compressBlocks turns the chunk into literal or back-reference tokens via findMatch, eight per
 * SprmBuilder block. compressChunk then writes a header plus blocks, or the raw chunk once the
 * body reaches 4096 bytes. decompressStream reads each chunk header and either copies or expands
 * the body.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.DataReader;
import app.core.Lists;
import app.core.PrimitiveWriter;
import java.util.ArrayList;

final class LzCompressor {
    /**
     * Compressed body size so far: token bytes plus one byte per block.
     */
    private int outputSize;
    private ArrayList<SprmBuilder> blocks = new ArrayList();
    private SprmBuilder currentBlock = new SprmBuilder();
    private byte[] data;
    private PrimitiveWriter output;

    private LzCompressor(byte[] data, PrimitiveWriter output) {
        this.data = data;
        this.output = output;
    }

    private void compressBlocks() {
        this.blocks.clear();
        int pos = 0;
        this.outputSize = 0;
        // Stops once the body reaches 4096 bytes, since compressChunk then writes the chunk raw.
        while (pos < this.data.length && this.outputSize < 4096) {
            MatchCode code = this.findMatch(pos);
            pos += code.getCount();
            this.addToken(code);
            this.outputSize += code.getBytes().length;
        }
        // Flushes a partly filled last block; without this its tokens would be lost.
        if (this.currentBlock.size() > 0) {
            Lists.addAndGetIndex(this.blocks, this.currentBlock);
            ++this.outputSize;
        }
    }

    static void compressStream(ByteSink2 source, Buffer2 target) {
        PrimitiveWriter writer = new PrimitiveWriter(target);
        writer.writeByte((byte)1);
        DataReader reader = new DataReader(source);
        try {
            while (reader.getStream().getOffset() < reader.getStream().getLength()) {
                int chunkSize = (int)(reader.getStream().getLength() - reader.getStream().getOffset());
                if (chunkSize > 4096) {
                    chunkSize = 4096;
                }
                byte[] data = reader.readBytes(chunkSize);
                LzCompressor lz = new LzCompressor(data, writer);
                lz.compressChunk();
            }
        }
        finally {
            reader.close();
        }
    }

    private void writeHeader() {
        // Minus binds before OR, so outputSize 100 gives 0xB063. decompressStream then reads 0x063
        // + 3 = 102 bytes, which is the body plus this two-byte header.
        short header = (short)(this.outputSize - 1 | 0xB000);
        this.output.writeShort(header);
        for (SprmBuilder block : this.blocks) {
            this.output.writeBytes(block.toBytes());
        }
    }

    private void writeRaw() {
        // 0x3FFF has bit 15 clear, so the decoder reads 0xFFF + 3 = 4098 bytes: the header plus
        // exactly 4096 data bytes, hence the zero padding.
        this.output.writeShort((short)16383);
        this.output.writeBytes(this.data);
        int padding = 4096 - this.data.length;
        for (int i = 0; i < padding; ++i) {
            this.output.writeByte((byte)0);
        }
    }

    private void compressChunk() {
        this.compressBlocks();
        // Fall back to an uncompressed chunk when compression does not pay off
        if (this.outputSize >= 4096) {
            this.writeRaw();
        } else {
            this.writeHeader();
        }
    }

    static void decompressStream(ByteSink2 source, Buffer2 target) {
        DataReader reader = new DataReader(source);
        PrimitiveWriter output = new PrimitiveWriter(target);
        reader.readByte();
        // Skips the leading byte, then needs at least two unread bytes for a chunk header.
        while (reader.getStream().getOffset() < reader.getStream().getLength() - 1L) {
            int start = (int)output.getStream().getOffset();
            int srcPos = (int)reader.getStream().getOffset();
            int flagWord = reader.readShort() & 0xFFFF;
            int blockHeader = flagWord;
            int blockSize = (blockHeader & 0xFFF) + 3;
            boolean isCompressed = blockHeader >> 15 != 0;
            if (!isCompressed) {
                output.writeBytes(reader.readBytes(blockSize - 2));
                continue;
            }
            while (reader.getStream().getOffset() < (long)(srcPos + blockSize)) {
                byte flagByte = reader.readByte();
                // Flag bits are used lowest first: 0 is a literal byte and 1 is a two-byte token,
                // expanded from the output offset within this chunk. Reading stops at the chunk
                // end, even partway through a flag byte.
                for (int i = 0; i < 8 && reader.getStream().getOffset() < (long)(srcPos + blockSize); ++i) {
                    boolean isLiteral = (flagByte & 1) == 0;
                    if (isLiteral) {
                        byte lit = reader.readByte();
                        output.writeByte(lit);
                    } else {
                        short tokenInt = reader.readShort();
                        int outputPos = (int)output.getStream().getOffset();
                        MatchCode.decode(tokenInt, outputPos - start, output);
                    }
                    // Masking before the shift keeps sign bits out of the flag.
                    flagByte = (byte)((flagByte & 0xFF) >>> 1);
                }
            }
        }
    }

    private void addToken(MatchCode token) {
        if (this.currentBlock.size() == 8) {
            Lists.addAndGetIndex(this.blocks, this.currentBlock);
            this.currentBlock = new SprmBuilder();
            ++this.outputSize;
        }
        this.currentBlock.add(token);
    }

    private MatchCode findMatch(int start) {
        int srcLen = this.data.length;
        int bestLen = 0;
        int bestSrc = 0;
        // Tries every earlier position, nearest first. A match may run past start into the bytes
        // it copies, and the strict comparison keeps the nearest source on ties.
        for (int src = start - 1; src >= 0; --src) {
            int len = 0;
            int current = src;
            for (int dst = start; dst < srcLen && this.data[dst] == this.data[current]; ++dst, ++len, ++current) {
            }
            if (len <= bestLen) continue;
            bestSrc = src;
            bestLen = len;
        }
        // Matches shorter than three bytes become one literal token.
        return bestLen >= 3 ? MatchCode.encode(start, bestSrc, bestLen) : MatchCode.ofByte(this.data[start]);
    }
}
