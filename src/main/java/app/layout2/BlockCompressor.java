/*
 * Fills one 512-byte page. tryAddMatch copies each new entry's bytes downward from the top of the
 * page and adds an (offset, length, reference) item to a PLCF. finish then writes that PLCF from
 * byte 0 and its item count into byte 511. Subclasses turn a stored position into a reference
 * through encodeRef.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.IntIntHashMap;
import app.core.MathUtil;
import app.core.PrimitiveWriter;
import app.core.TextEncoding;

abstract class BlockCompressor {
    private IntIntHashMap hashTable = new IntIntHashMap();
    private PlcfStructure window;
    private Buffer2 buffer;
    private PrimitiveWriter encoderOutput;
    private int windowEnd;

    protected BlockCompressor(int windowSize) {
        this.window = new PlcfStructure(windowSize);
        this.buffer = new Buffer2(512);
        this.encoderOutput = new PrimitiveWriter(this.buffer, TextEncoding.utf16Le());
        // Byte 511 is kept for the item count, so entry bytes start below 510, which keeps them on
        // even offsets.
        this.windowEnd = 510;
    }

    private int availableSpace() {
        return this.windowEnd - this.window.getSize();
    }

    private boolean hasSpaceFor(int bytesNeeded) {
        return this.availableSpace() >= this.window.getItemSize() + bytesNeeded;
    }

    protected abstract Object encodeRef(int position);

    final boolean tryAddMatch(int offset, int length, Writable entry) {
        int hash = entry.hashCode();
        int refPos = this.hashTable.get(hash);
        if (!IntIntHashMap.isMissing(refPos)) {
            // An entry whose hashCode was seen before reuses its stored position, so only the new
            // PLCF item needs room.
            if (!this.hasSpaceFor(0)) {
                return false;
            }
        } else {
            int size = entry.count();
            // keep entries on an even byte boundary
            if (MathUtil.isOdd(size)) {
                ++size;
            }

            if (!this.hasSpaceFor(size)) {
                return false;
            }

            if (size > 0) {
                this.windowEnd -= size;
                this.buffer.seek(this.windowEnd, 0);
                entry.write(this.encoderOutput, true);
                // Positions count in 2-byte units: a 5-byte entry padded to 6 moves windowEnd from
                // 510 to 504, giving refPos 252.
                refPos = this.windowEnd / 2;
                this.hashTable.put(hash, refPos);
            } else {
                // Empty entries take no space in the page and are not put in the hash table.
                refPos = 0;
            }
        }

        this.window.add(offset, length, this.encodeRef(refPos));
        return true;
    }

    final ImagePayload finish() {
        this.buffer.seek(0L, 0);
        this.window.writePlcf(this.encoderOutput);
        this.buffer.seek(511L, 0);
        this.encoderOutput.writeByte((byte) this.window.getItemCount());
        // The page covers the positions from its first to its last fixed value (the bin table's
        // range for this page).
        return new ImagePayload(this.window.getFixedValue(0), this.window.getFixedValue(this.window.getFixedCount() - 1), this.buffer.toByteArray());
    }
}
