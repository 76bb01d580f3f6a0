/*
 * Reads and writes the binary record of one embedded control. writeData emits a fixed header, then
 * optional properties whose presence is recorded as bits in a flags word, then trailing blobs and
 * protection data. readBody walks the same layout back into the property bag and restores each
 * property only when its bit is set. Both methods must keep the same field order, widths and bit
 * assignments.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class OleObjectRecord extends ChartObject {
    private RawSize pageSize = RawSize.fromDoubles(72.0D, 18.0D);

    OleObjectRecord(String name) {
        super(name, new DefaultTableStyle());
        setFont(this.pageSize);
    }

    @Override
    protected final String getClassId() {
        return "978c9e23-d4b0-11ce-bf2d-00aa003f40d0";
    }

    @Override
    final int getKind() {
        return 21;
    }

    @Override
    final int writeData(PrimitiveWriter output) {
        // The start offset lets the method return the total length written as the end position
        // minus start.
        int start = (int) output.getStream().getPosition();
        output.writeLittleEndianShort((short) 512);
        output.computeChecksum(2, 1);
        output.computeChecksum(4, 1);
        BinaryRecordWriter writer = new BinaryRecordWriter(output, this.properties);
        // Each bit records which optional property was written.
        long flags = 0L;
        flags |= writer.writeProperty(31000, 4) ? 1L : 0L;
        flags |= writer.writeProperty(31005, 4) ? 2L : 0L;
        flags |= writer.writeProperty(31010, 4) ? 4L : 0L;
        // The name is encoded here, but its bytes are written only later, after the alignment,
        // under bit 8; readBody reads a 4-byte value under bit 8 at this same point in the
        // sequence.
        byte[] bytes = writer.writeStringAligned(getName());
        flags |= writer.writeProperty(31040, 4) ? 16L : 0L;
        flags |= writer.writeProperty(31045, 1) ? 64L : 0L;
        flags |= writer.writeProperty(31050, 4) ? 128L : 0L;
        flags |= writer.writeProperty(31020, 2) ? 256L : 0L;
        flags |= writer.writeProperty(31055, 2) ? 512L : 0L;
        flags |= writer.writeProperty(31060, 2) ? 1024L : 0L;
        flags |= writer.writeProperty(31065, 2) ? 2048L : 0L;
        flags |= writer.writeProperty(31070, 2) ? 4096L : 0L;
        writer.align(4);
        flags |= writer.writeBytes(bytes, 4) ? 8L : 0L;
        flags |= writer.writeProperty(31025, 8) ? 32L : 0L;
        writer.align(4);
        // The flags are complete only after every optional field, so they are passed to
        // writeRecord together with the start offset.
        writer.writeRecord(start, (int) flags);
        // Bits 1024 and 4096 also gate the trailing blobs, which readBody reads as GUID records
        // under 31060 and 31070.
        if ((flags & 0x400L) != 0L) {
            writer.writeBlob(getBinaryState());
        }
        if ((flags & 0x1000L) != 0L) {
            writer.writeBlob(getBinaryExtra());
        }
        PasswordProtection.writeProtection(output, this.properties);
        return (int) (output.getStream().getPosition() - start);
    }

    @Override
    final void readBody(DataReader input) {
        input.skipHeader();
        input.skipPadding();
        // The flags word is read as unsigned and then narrowed to int; the reader checks it for
        // every dispatch below.
        int flags = (int) (input.readUnsignedInt() & 0xFFFFFFFFL);
        ControlPropertyReader reader = new ControlPropertyReader(input, this.properties);
        reader.flags = flags;
        reader.dispatchIntValue(1, 4, 31000);
        reader.dispatchIntValue(2, 4, 31005);
        reader.dispatchIntValue(4, 4, 31010);
        int strLen = reader.readIntValue(8, 4);
        reader.dispatchIntValue(16, 4, 31040);
        reader.dispatchIntValue(64, 1, 31045);
        reader.dispatchIntValue(128, 4, 31050);
        reader.dispatchIntValue(256, 2, 31020);
        reader.dispatchIntValue(512, 2, 31055);
        reader.dispatchIntValue(1024, 2, 31060);
        reader.dispatchIntValue(2048, 2, 31065);
        reader.dispatchIntValue(4096, 2, 31070);
        reader.dispatchOptionalString(flags & 0x8, strLen, 31015);
        reader.readBytesRecord(flags & 0x20, 31025);
        reader.alignTo(4);
        if ((flags & 0x400) != 0) {
            reader.readGuidRecord(31060);
        }
        if ((flags & 0x1000) != 0) {
            reader.readGuidRecord(31070);
        }
        PasswordProtection.readProtection(input, this.properties);
    }

    @Override
    public final int getControlType() {
        return 1;
    }
}
