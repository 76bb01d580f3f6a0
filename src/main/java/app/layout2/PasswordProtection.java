/*
 * Serializes a protection record held in StyleDefaults. writeProtection sets a flag bit for each
 * field it actually writes. readProtection reads those flags back and dispatches each field under
 * the same bit, width and key, in the same order.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * Writes and reads a flag record whose values are kept in StyleDefaults
 * under the ids 31600 to 31630.
 */
final class PasswordProtection
{
    /** Storage keys for the six boolean protection flags. */
    private static final int[] BOOL_KEYS =
    {
        31605, 31610, 31615, 31620, 31625, 31630
    };

    static void writeProtection(PrimitiveWriter writer, StyleDefaults defaults)
    {
        // The start position is kept because the flags passed to writeRecord are known only after
        // every field is written.
        int marker = (int) writer.getStream().getPosition();
        writer.writeLittleEndianShort((short) 512);
        writer.computeChecksum(2, 1);
        writer.computeChecksum(4, 1);
        BinaryRecordWriter rw = new BinaryRecordWriter(writer, defaults);
        // The string is prepared here but written after the boolean fields, in the order the
        // reader expects.
        byte[] passwordData = rw.writeStringAligned(
            (String) defaults.getOrDefault(31600));

        // flag bits 2, 4, 16, 32, 64 and 128
        long boolValue = 0;
        for (int i = 0; i < 6; i++)
        {
            int key = BOOL_KEYS[i];
            // For i = 0 this gives 1 << 1 = 2 with width 4, and for i = 2 it gives 1 << 4 = 16
            // with width 1, so bit value 8 is never used.
            long bit = (1L << (i < 2 ? i + 1 : i + 2)) & 0xffffffffL;
            int width = (i < 2) ? 4 : (i == 5) ? 2 : 1;
            if (rw.writeProperty(key, width))
            {
                boolValue |= bit;
            }
        }

        int flags = (int) boolValue;
        rw.align(4);
        // Bit value 1 is set only when writeBytes reports the string data written.
        if (rw.writeBytes(passwordData, 4)) flags |= 1;
        rw.align(4);
        rw.writeRecord(marker, flags);
    }

    /** Reads a protection record from the stream into defaults. */
    static void readProtection(DataReader reader, StyleDefaults defaults)
    {
        reader.readShort();
        reader.readShort();
        int flags = (int) (reader.readInt() & 0xFFFFFFFFL);

        ControlPropertyReader fieldReader = new ControlPropertyReader(reader, defaults);
        fieldReader.flags = flags;
        // The length read under bit 1 sizes the optional string read last.
        int dataLength = fieldReader.readIntValue(1, 4);
        fieldReader.dispatchIntValue(2, 4, BOOL_KEYS[0]);
        fieldReader.dispatchIntValue(4, 4, BOOL_KEYS[1]);
        fieldReader.dispatchIntValue(16, 1, BOOL_KEYS[2]);
        fieldReader.dispatchIntValue(32, 1, BOOL_KEYS[3]);
        fieldReader.dispatchIntValue(64, 1, BOOL_KEYS[4]);
        fieldReader.dispatchIntValue(128, 2, BOOL_KEYS[5]);
        fieldReader.dispatchOptionalString(1, dataLength, 31600);
        fieldReader.alignTo(4);
    }

    /** @return true if every property of the protection record is defined. */
    static boolean isProtected(StyleDefaults defaults)
    {
        for (int key : BOOL_KEYS)
        {
            if (!defaults.containsKey(key)) return false;
        }
        return defaults.containsKey(31600);
    }
}
