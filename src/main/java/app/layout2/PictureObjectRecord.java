/*
 * Reads and writes the binary record of a picture control using a flags word. Each optional
 * property sets one bit when written, and readBody restores only the properties whose bits are
 * set, so both methods must keep the same order, widths and bits. Bits 4 and 0x1000 carry booleans
 * with no payload.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class PictureObjectRecord extends ChartObject {
    /**
     * This initial size of 72 by 72 is passed to setFont by the constructor.
     */
    private RawSize pageSize = RawSize.fromDoubles(72.0D, 72.0D);

    PictureObjectRecord(String name) {
        super(name, new DefaultStylesheet());
        setFont(this.pageSize);
    }

    @Override
    protected final String getClassId() {
        return "4c599241-6926-101b-9992-00000b65c6f9";
    }

    private boolean getFlag() {
        // Reads the boolean stored under 31405, which readBody fills from bit 0x1000.
        return (Boolean) this.properties.getOrDefault(31405);
    }

    @Override
    final int getKind() {
        return 12;
    }

    @Override
    final void readBody(DataReader input) {
        input.skipPadding();
        input.skipPadding();
        int flags = (int) (input.readUnsignedInt() & 0xFFFFFFFFL);
        ControlPropertyReader reader = new ControlPropertyReader(input, this.properties);
        reader.flags = flags;
        reader.dispatchIntValue(8, 4, 31050);
        reader.dispatchIntValue(16, 4, 31005);
        reader.dispatchIntValue(32, 1, 31020);
        reader.dispatchIntValue(64, 1, 31045);
        reader.dispatchIntValue(128, 1, 31235);
        reader.dispatchIntValue(256, 1, 31055);
        reader.dispatchIntValue(1024, 2, 31060);
        reader.dispatchIntValue(2048, 1, 31230);
        reader.dispatchIntValue(8192, 4, 31010);
        reader.dispatchIntValue(16384, 2, 31070);
        // Bits 4 and 0x1000 are stored as booleans under 31400 and 31405 and consume no bytes.
        this.properties.setValue2(31400, (flags & 0x4) != 0);
        this.properties.setValue2(31405, (flags & 0x1000) != 0);
        // The 8-byte value under bit 0x200 is read after the fixed-width fields, matching
        // writeData, which writes it after aligning to 4.
        reader.readBytesRecord(flags & 0x200, 31025);
        if ((flags & 0x400) != 0) {
            reader.readGuidRecord(31060);
        }
        if ((0x4000 & flags) != 0) {
            reader.readGuidRecord(31070);
        }
    }

    @Override
    final int writeData(PrimitiveWriter output) {
        int start = (int) output.getStream().getPosition();
        output.writeLittleEndianShort((short) 512);
        output.computeChecksum(2, 1);
        output.computeChecksum(4, 1);
        BinaryRecordWriter writer = new BinaryRecordWriter(output, this.properties);
        // Each bit records which optional property was written.
        long flags = 0L;
        flags |= writer.writeProperty(31050, 4) ? 8L : 0L;
        flags |= writer.writeProperty(31005, 4) ? 16L : 0L;
        flags |= writer.writeProperty(31020, 1) ? 32L : 0L;
        flags |= writer.writeProperty(31045, 1) ? 64L : 0L;
        flags |= writer.writeProperty(31235, 1) ? 128L : 0L;
        flags |= writer.writeProperty(31055, 1) ? 256L : 0L;
        flags |= writer.writeProperty(31060, 2) ? 1024L : 0L;
        flags |= writer.writeProperty(31230, 1) ? 2048L : 0L;
        flags |= writer.writeProperty(31010, 4) ? 8192L : 0L;
        flags |= writer.writeProperty(31070, 2) ? 16384L : 0L;
        // Bit 4 comes from isEnabled() and bit 4096 from getFlag(); neither one writes any data.
        flags |= isEnabled() ? 4L : 0L;
        flags |= getFlag() ? 4096L : 0L;
        writer.align(4);
        flags |= writer.writeProperty(31025, 8) ? 512L : 0L;
        writer.align(4);
        writer.writeRecord(start, (int) flags);
        // Bits 1024 and 16384 also gate the trailing blobs, which readBody reads as GUID records
        // under 31060 and 31070.
        if ((flags & 0x400L) != 0L) {
            writer.writeBlob(getBinaryState());
        }
        if ((flags & 0x4000L) != 0L) {
            writer.writeBlob(getBinaryExtra());
        }
        // The return value is the number of bytes written, the end position minus start.
        return (int) (output.getStream().getPosition() - start);
    }

    @Override
    public final int getControlType() {
        return 11;
    }
}
