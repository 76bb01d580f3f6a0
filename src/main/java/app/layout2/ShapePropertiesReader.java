/*
 * Reads a counted list of shape property records from a binary stream into a ShapeContainer3. The
 * position comes from the file information block: the reader seeks there, reads a short count and
 * then reads that many records in sequence. Each record has fixed fields followed by an optional
 * block whose fields are selected by flag bits. After that block the stream is repositioned to the
 * block's declared end, so the next record starts at the right place.
 */
package app.layout2;

import app.core.DataReader;

final class ShapePropertiesReader {

    /**
     * Reads one record: an int object id, an int color index, an int spacing value and short
     * flags. When the flags are non-zero, a short length and the optional fields selected by the
     * flag bits follow.
     */
    private static StyleState readShapeProperties(DataReader reader) {

        int objectId = reader.readInt();
        StyleState value = new StyleState(objectId);

        value.setColorIndex(reader.readInt());
        value.setSpacing(reader.readInt());
        short flags = reader.readShort();
        if (flags != 0) {

            // the optional fields below are selected by the flag bits
            int optionLength = reader.readShort();
            // The start of the option block is recorded so the seek below can jump to its declared
            // end whatever was read.
            long optionStart = reader.getStream().position();

            // The bits are tested in a fixed order that matches the order of the fields in the
            // stream. For example, flags 0x0101 read one int for property 1592 and then a short
            // offset.
            if ((flags & 0x0001) != 0) {
                value.getTextProperties().setProperty(1592, reader.readInt());
            }
            if ((flags & 0x0002) != 0) {
                value.getTextProperties().setProperty(1593, reader.readInt());
            }
            if ((flags & 0x0004) != 0) {
                value.getTextProperties().setProperty(1594, reader.readInt());
            }
            if ((flags & 0x0008) != 0) {
                value.getTextProperties().setProperty(1595, reader.readInt());
            }
            if ((flags & 0x0010) != 0) {
                // Bits 0x0010 to 0x0080 each read a cell style record through StyleCodec and store
                // it under a different property key.
                value.getTextProperties().setProperty(1360,
                        StyleCodec.readCellStyle(reader, null));
            }
            if ((flags & 0x0020) != 0) {
                value.getTextProperties().setProperty(1380,
                        StyleCodec.readCellStyle(reader, null));
            }
            if ((flags & 0x0040) != 0) {
                value.getTextProperties().setProperty(1350,
                        StyleCodec.readCellStyle(reader, null));
            }
            if ((flags & 0x0080) != 0) {
                value.getTextProperties().setProperty(1370,
                        StyleCodec.readCellStyle(reader, null));
            }
            if ((flags & 0x0100) != 0) {
                value.setOffset(reader.readShort());
            }
            // An offset of 8 is stored as 0.
            if (value.getOffset() == 8) {
                value.setOffset(0);
            }
            // The options end where their length says, also when some were not read here.
            reader.getStream().seek(optionStart + optionLength);
        }
        return value;
    }

    /**
     * Adds the records to entries in stream order. Nothing is read, and the stream is not moved,
     * when the second value of the pair is 0.
     */
    static void readEntries(FileInformationBlock fib, DataReader reader, ShapeContainer3 entries) {

        IntPair pair = fib.bookmarkInfo.OpB;
        if (pair.second == 0) {
            return;
        }
        // The first value of the pair is the absolute stream position of the record list.
        reader.getStream().seek(pair.first);
        // The count is a short, so a negative value makes the loop below run zero times.
        short entryCount = reader.readShort();
        for (int i = 0; i < entryCount; i++) {
            entries.add(readShapeProperties(reader));
        }
    }

}
