/*
 * Keeps DataBlocks in insertion order and addresses them by unsigned 32-bit ids. Serializes them
 * back to back into a buffer padded to a multiple of 512 bytes.
 */
package app.layout;

import app.layout.OutputSink;
import java.util.ArrayList;

class BlockList {
    private final ArrayList blocks = new ArrayList();

    int size() {
        return blocks.size();
    }

    DataBlock getBlock(long idx) {
        // The id is masked to its low 32 bits and then cast to int, so only ids below
        // Integer.MAX_VALUE index correctly.
        return (DataBlock) blocks.get((int) (idx & 0xffffffffL));
    }

    /**
     * Returns the block at excludeId unless the id is the all-ones value 4294967295, falls outside
     * the list, or names the same object as after. Each of those cases returns null.
     */
    DataBlock findBlockAfter(DataBlock after, long excludeId) {
        if (excludeId != 4294967295L) {
            long index = 0xffffffffL & excludeId;
            if (index >= 0L && index < blocks.size() && after != getBlock(excludeId)) {
                return getBlock(excludeId);
            }
        }
        return null;
    }

    void add(DataBlock b) {
        ListUtil.add(blocks, b);
    }

    ByteBuffer2 encode() {
        ByteBuffer2 raw = new ByteBuffer2();
        OutputSink out = new OutputSink(raw);
        // The loop counter is masked the same way getBlock masks it, so the counting matches the
        // lookups.
        for (long i = 0; (i & 0xffffffffL) < blocks.size(); i++) {
            getBlock(i).writeTo(out);
        }
        // pad with empty blocks up to a whole 512-byte sector
        DataBlock eof = new DataBlock();
        while (raw.getLength() % 512 != 0) {
            eof.writeTo(out);
        }
        return raw;
    }
}
