package app.layout2;

import app.core.BitConverter;
import app.core.ByteWriter;
import app.core.TextEncoding;

/**
 * The skeleton entry of one part (one XHTML file) of a KF8 book: its label ("SKEL" and the part
 * number in seven digits), how many fragments are inserted into the skeleton, and where the
 * skeleton's text starts in the book text and how many bytes it takes.
 */
final class BlockRecord extends FillHandler {
    private final String name;
    private final TextEncoding encoding;
    private final int fragmentCount;
    private final int offset;
    private final int length;

    BlockRecord(int partNumber, TextEncoding encoding, int fragmentCount, int offset, int length) {
        this.name = "SKEL" + String.format("%07d", partNumber);
        this.encoding = encoding;
        this.fragmentCount = fragmentCount;
        this.offset = offset;
        this.length = length;
    }

    @Override
    final String getTagName() {
        return this.name;
    }

    @Override
    final void writeTo(ByteWriter writer) {
        // The label is written with a one-byte length, as FieldRecord writes its label.
        byte[] label = this.encoding.encode(this.name);
        writer.writeByte((byte) label.length);
        writer.writeBytes(label);
        writer.writeByte((byte) 3);
        writer.writeBytes(BitConverter.toBytes(this.fragmentCount));
        writer.writeBytes(BitConverter.toBytes(this.offset));
        writer.writeBytes(BitConverter.toBytes(this.length));
    }

    final int getFragmentCount() {
        return this.fragmentCount;
    }

    final int getOffset() {
        return this.offset;
    }

    final int getLength() {
        return this.length;
    }
}
