/*
 * Turns a node's bytes into a head offset and an array of absolute offsets, using a
 * PieceDescriptor read from the start of the node.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;

final class ChainOffsets {
    private long headOffset;
    private long[] offsets;

    private ChainOffsets(long headOffset, long[] offsets) {
        this.headOffset = headOffset;
        this.offsets = offsets;
    }

    static ChainOffsets parse(byte[] node, long fc, long cpMin) {
        DataReader reader = new DataReader(new Buffer2(node));
        PieceDescriptor pcd = PieceDescriptor.read(reader);
        reader.getStream().setPosition(pcd.getFlags());
        // The array has one slot more than the descriptor's version count, and the last slot takes
        // the descriptor's file offset. For example, version 2, fc 100, cpMin 10, table values 5
        // and 7 and file offset 20 give [115, 117, 130].
        long[] offsets = new long[(pcd.getVersion() + 1)];
        for (int idx = 0; idx < pcd.getVersion(); idx++) {
            offsets[idx] = fc + cpMin + reader.readUInt32();
        }
        offsets[pcd.getVersion()] = fc + cpMin + pcd.getFileOffset();
        return new ChainOffsets(pcd.getFileOffsetEnd(), offsets);
    }

    final long[] getOffsets() {
        return this.offsets;
    }

    final long getHeadOffset() {
        return this.headOffset;
    }
}
