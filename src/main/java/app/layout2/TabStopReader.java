package app.layout2;

import app.core.DataReader;

/**
 * Reads the operand of the binary tab stop properties (sprmPChgTabsPapx and sprmPChgTabs) into a
 * tab list: first the stops to delete, then the stops to add with their alignment and leader.
 * Positions are stored in twips and kept in points.
 */
final class TabStopReader {
    private TabStopReader() {
    }

    /**
     * Reads the operand at the position of reader. withCloseRange marks the sprmPChgTabs form,
     * where each deleted position is followed by the range around it in which stops are deleted
     * too; the ranges are read and the stops deleted at their positions.
     */
    static void read(DataReader reader, TabList tabs, boolean withCloseRange) {
        int deleteCount = reader.readByte() & 0xFF;
        int[] deleted = new int[deleteCount];
        for (int i = 0; i < deleteCount; i++) {
            deleted[i] = reader.readShort();
        }
        if (withCloseRange) {
            for (int i = 0; i < deleteCount; i++) {
                reader.readShort();
            }
        }
        for (int position : deleted) {
            // A clear stop removes the stop the paragraph inherits at that position.
            tabs.add(new TabStop(position / 20.0, 7, 0));
        }
        int addCount = reader.readByte() & 0xFF;
        int[] added = new int[addCount];
        for (int i = 0; i < addCount; i++) {
            added[i] = reader.readShort();
        }
        for (int i = 0; i < addCount; i++) {
            // The descriptor byte: bits 0-2 the alignment, bits 3-5 the leader.
            int descriptor = reader.readByte() & 0xFF;
            tabs.add(new TabStop(added[i] / 20.0, descriptor & 7, (descriptor >> 3) & 7));
        }
    }
}
