/*
 * Builds a fixed 33-byte record with id 428 from a TextFrame. The frame's cell range is written
 * first, then a start/end pair at bytes 16 to 23, an optional second pair at 24 to 31, and a flag
 * byte at 32.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FrameRecord extends BaseRecord {
    FrameRecord(TextFrame frame) {
        super();
        this.sid = 428;
        this.data = new byte[33];
        CellRange range = frame.getRange();

        byte[] recordData = this.data;
        ByteWriter.writeRange(range, recordData, 0);

        int start = frame.primaryStart;
        int end = frame.primaryEnd;

        // When no secondary range is stored but the frame asks for the secondary values, those
        // values go into the primary slots at 16 to 23 instead.
        if (!frame.hasSecondaryRange() && frame.useSecondaryRange()) {
            start = frame.secondaryStart;
            end = frame.secondaryEnd;
        }

        System.arraycopy(ByteEncoder.toBytes(start), 0, recordData, 16, 4);
        System.arraycopy(ByteEncoder.toBytes(end), 0, recordData, 20, 4);
        // Bytes 24 to 31 are written only when a secondary range exists; otherwise they keep the
        // zeros of the new array.
        if (frame.hasSecondaryRange()) {
            System.arraycopy(ByteEncoder.toBytes(frame.secondaryStart), 0, recordData, 24, 4);
            System.arraycopy(ByteEncoder.toBytes(frame.secondaryEnd), 0, recordData, 28, 4);
        }

        // The flag bits are 1 for primary, 2 for a secondary range, 4 for the start flag, 8 for
        // the end flag and 16 for the extra flag. A primary frame with both start and end flags
        // gets 1 | 4 | 8 = 13.
        byte flags = frame.isPrimaryFlag() ? (byte) 1 : (byte) 0;
        if (frame.hasSecondaryRange()) {
            flags |= 2;
        }
        if (frame.hasStartFlag()) {
            flags |= 4;
        }
        if (frame.hasEndFlag()) {
            flags |= 8;
        }
        if (frame.hasExtraFlag()) {
            flags |= 16;
        }

        this.data[32] = flags;
    }
}
