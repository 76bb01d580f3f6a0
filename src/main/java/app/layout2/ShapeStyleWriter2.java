/*
 * Writes a list of style states in a binary layout. It starts with a short count, then for each
 * style writes three little-endian ints, a short flag mask and, when any flag is set, a short byte
 * length followed by the option values. writeStyles records the block's start position and total
 * length in fib.bookmarkInfo.OpB.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.PrimitiveWriter;

final class ShapeStyleWriter2 {
    // Each option that is present sets one bit in the returned mask.
    private static int buildFlags(PrimitiveWriter writer, StyleState style) {
        DocumentProperties properties = style.getTextProperties();
        // Values are written in bit order. For example, if only keys 1593 and 1360 are present,
        // flags is 2 | 16 = 18.
        int flags = (writeOption(writer, properties, 1592) ? 1 : 0)
                | (writeOption(writer, properties, 1593) ? 2 : 0)
                | (writeOption(writer, properties, 1594) ? 4 : 0)
                | (writeOption(writer, properties, 1595) ? 8 : 0)
                | (writeOption(writer, properties, 1360) ? 16 : 0)
                | (writeOption(writer, properties, 1380) ? 32 : 0)
                | (writeOption(writer, properties, 1350) ? 64 : 0)
                | (writeOption(writer, properties, 1370) ? 128 : 0);
        // A nonzero offset goes last as a little-endian short and sets bit 0x100.
        if (style.getOffset() != 0) {
            writer.writeLittleEndianShort((short) style.getOffset());
            flags |= 0x100;
        }

        return flags;
    }

    private static void writeStyle(PrimitiveWriter writer, StyleState style) {
        writer.writeLittleEndianInt(style.getIndex());
        writer.writeLittleEndianInt(style.getColorIndex());
        writer.writeLittleEndianInt(style.getSpacing());
        // Options go to a separate buffer first, so the flags and byte length can be written ahead
        // of them.
        PrimitiveWriter optionWriter = new PrimitiveWriter(new Buffer2());
        int flags = buildFlags(optionWriter, style);
        writer.writeShort((short) flags);
        // A zero mask is followed by nothing.
        if (flags != 0) {
            writer.writeShort((short) ((int) optionWriter.getStream().size()));
            writer.writeBytes(((Buffer2) optionWriter.getStream()).getBytes());
        }

    }

    static void writeStyles(FileInformationBlock fib, PrimitiveWriter writer, ShapeContainer3 styles) {
        // An empty container writes nothing and leaves OpB unset.
        if (styles.size() != 0) {
            fib.bookmarkInfo.OpB.first = (int) writer.getStream().position();
            writer.writeShort((short) styles.size());

            for (int index = 0; index < styles.size(); ++index) {
                writeStyle(writer, styles.getAt(index));
            }

            // The length is measured from the count short to the end of the last style.
            fib.bookmarkInfo.OpB.second = (int) (writer.getStream().position() - (long) fib.bookmarkInfo.OpB.first);
        }
    }

    /**
     * Null values write nothing and return false. LineFormat values are written with StyleCodec,
     * and any other value is written as an Integer.
     */
    private static boolean writeOption(PrimitiveWriter writer, DocumentProperties properties, int key) {
        Object value = properties.getOrDefault(key);
        if (value == null) {
            return false;
        } else {
            if (value instanceof LineFormat) {
                StyleCodec.writeStyleEx((LineFormat) value, writer, true);
            } else {
                writer.writeLittleEndianInt((Integer) value);
            }

            return true;
        }
    }
}
