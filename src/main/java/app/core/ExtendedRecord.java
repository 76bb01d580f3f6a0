package app.core;

import java.io.ByteArrayOutputStream;

/**
 * A composite glyph of a glyf table (negative contour count): the header, the component records
 * kept as stored, and the instructions that follow them when a component sets
 * WE_HAVE_INSTRUCTIONS.
 */
final class ExtendedRecord extends DataElement {
    /** The component records, byte for byte as read. */
    public byte[] data;
    public boolean hasInstructions;
    public byte[] instructions;

    /**
     * Reads a composite glyph at the reader's position: the five header values (in the order
     * SimpleGlyph reads them), then components until one clears MORE_COMPONENTS.
     */
    public static ExtendedRecord readRecord(DataReader2 in) {
        ExtendedRecord result = new ExtendedRecord();
        result.kind = in.readUnsignedShort();
        result.level = in.readUnsignedShort();
        result.depth = in.readUnsignedShort();
        result.size = in.readUnsignedShort();
        result.count = in.readUnsignedShort();
        ByteArrayOutputStream components = new ByteArrayOutputStream();
        int flags;
        do {
            // flags and glyph index, big-endian as in every TrueType table
            byte[] head = in.readByteArray(4);
            components.write(head, 0, head.length);
            flags = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
            // ARG_1_AND_2_ARE_WORDS: two 16-bit arguments, else two bytes.
            int length = (flags & 0x1) != 0 ? 4 : 2;
            if ((flags & 0x8) != 0) {
                // WE_HAVE_A_SCALE
                length += 2;
            } else if ((flags & 0x40) != 0) {
                // WE_HAVE_AN_X_AND_Y_SCALE
                length += 4;
            } else if ((flags & 0x80) != 0) {
                // WE_HAVE_A_TWO_BY_TWO
                length += 8;
            }
            byte[] rest = in.readByteArray(length);
            components.write(rest, 0, rest.length);
            if ((flags & 0x100) != 0) {
                result.hasInstructions = true;
            }
        } while ((flags & 0x20) != 0);
        result.data = components.toByteArray();
        if (result.hasInstructions) {
            int length = in.readShort() & 0xFFFF;
            result.instructions = in.readByteArray(length);
        }
        return result;
    }

    /**
     * Reads the component records alone (the header read elsewhere), until one clears
     * MORE_COMPONENTS; hasInstructions tells whether a program follows, which is not read here.
     */
    public final void readComponents(DataReader2 in) {
        ByteArrayOutputStream components = new ByteArrayOutputStream();
        int flags;
        do {
            byte[] head = in.readByteArray(4);
            components.write(head, 0, head.length);
            flags = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
            int length = (flags & 0x1) != 0 ? 4 : 2;
            if ((flags & 0x8) != 0) {
                length += 2;
            } else if ((flags & 0x40) != 0) {
                length += 4;
            } else if ((flags & 0x80) != 0) {
                length += 8;
            }
            byte[] rest = in.readByteArray(length);
            components.write(rest, 0, rest.length);
            if ((flags & 0x100) != 0) {
                this.hasInstructions = true;
            }
        } while ((flags & 0x20) != 0);
        this.data = components.toByteArray();
    }

    /**
     * Writes the composite glyph as glyf holds it: the header, the component records and, when a
     * component asks for one, the program with its 16-bit length.
     */
    @Override
    public void write(ByteWriter os) {
        writeFields(os);
        os.writeBytes(this.data);
        if (this.hasInstructions) {
            byte[] program = this.instructions != null ? this.instructions : new byte[0];
            os.writeShort(program.length);
            os.writeBytesLength(program, program.length);
        }
    }

    /** Writes the glyph header: contour count and bounding box. */
    public final void writeHeader(ByteWriter os) {
        writeFields(os);
    }
}
