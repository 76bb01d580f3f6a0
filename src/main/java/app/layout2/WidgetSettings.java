/*
 * Holds the properties of a kind-16 control and converts them to and from a binary record.
 * serialize writes a header, then each present property in a fixed order with a presence bit in a
 * mask, then optional binary data. parse reads in the same order, taking each property only when
 * its bit is set. The two methods must keep the same bit, size and key pairings.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class WidgetSettings extends TextStyleBase {

    private RawSize bounds = RawSize.fromDoubles(13, 26);

    WidgetSettings(String defaultText) {
        super(defaultText);
        // bounds is initialized before this constructor body runs, so setDefaultSize receives a
        // non-null value.
        setDefaultSize(bounds);
    }

    @Override
    final int getKind() {
        return 16;
    }

    @Override
    protected final String getClassId() {
        return "79176fb0-b7f2-11ce-97ef-00aa006d2776";
    }

    @Override
    final int serialize(PrimitiveWriter writer) {
        int start = (int) writer.getStream().getPosition();
        int version = 512;
        writer.writeLittleEndianShort((short) version);
        // The 2- and 4-byte placeholders match the int16 and 32-bit flags that parse reads after
        // the version. writeRecord later receives start and the final mask.
        writer.writePlaceholder(2, 1);
        writer.writePlaceholder(4, 1);
        BinaryRecordWriter records = new BinaryRecordWriter(writer, properties);
        int mask = (records.writeProperty(31000, 4) ? 1 : 0) | 0;
        if (records.writeProperty(31005, 4)) {
            mask |= 2;
        }

        if (records.writeProperty(31010, 4)) {
            mask |= 4;
        }

        if (records.writeProperty(31160, 4)) {
            mask |= 32;
        }

        if (records.writeProperty(31165, 4)) {
            mask |= 64;
        }

        if (records.writeProperty(31170, 4)) {
            mask |= 0x80;
        }

        if (records.writeProperty(31175, 4)) {
            mask |= 0x100;
        }

        if (records.writeProperty(31180, 4)) {
            mask |= 0x200;
        }

        if (records.writeProperty(31185, 4)) {
            mask |= 0x400;
        }

        if (records.writeProperty(31190, 4)) {
            mask |= 0x800;
        }

        if (records.writeProperty(31195, 4)) {
            mask |= 0x1000;
        }

        if (records.writeProperty(31070, 2)) {
            mask |= 0x2000;
        }

        if (records.writeProperty(31045, 1)) {
            mask |= 0x4000;
        }

        records.align(4);
        // The 8-byte property 31025 is written after 4-byte alignment and sets bit value 8. For
        // example, only 31000 and 31025 present gives mask 9.
        int fullMask = (int) (((long) mask) | (!records.writeProperty(31025, 8) ? 0 : 8));
        records.align(4);
        records.writeRecord(start, fullMask);
        // Binary data follows only when 31070 was written (bit 0x2000). The return value is the
        // total bytes written from start.
        if ((fullMask & 0x2000) == 0) {
            return (int) (writer.getStream().getPosition() - ((long) start));
        }

        records.writeBlob(getBinaryData());
        return (int) (writer.getStream().getPosition() - ((long) start));
    }

    @Override
    final void parse(DataReader reader) {
        reader.readUShort();
        reader.readInt16();
        // These 32 bits are the mask serialize wrote, in the same bit layout.
        int flags = (int) (reader.readUInt32() & 0xFFFFFFFFL);
        ControlPropertyReader records = new ControlPropertyReader(reader, properties);
        records.flags = flags;
        records.dispatchIntValue(1, 4, 31000);
        records.dispatchIntValue(2, 4, 31005);
        records.dispatchIntValue(4, 4, 31010);
        records.dispatchIntValue(32, 4, 31160);
        records.dispatchIntValue(64, 4, 31165);
        records.dispatchIntValue(128, 4, 31170);
        records.dispatchIntValue(256, 4, 31175);
        records.dispatchIntValue(512, 4, 31180);
        records.dispatchIntValue(1024, 4, 31185);
        records.dispatchIntValue(2048, 4, 31190);
        records.dispatchIntValue(4096, 4, 31195);
        records.dispatchIntValue(8192, 2, 31070);
        records.dispatchIntValue(16384, 1, 31045);
        records.readBytesRecord(8, 31025);
        // Without bit 0x2000 no GUID record follows.
        if ((flags & 0x2000) == 0) {
            return;
        }

        records.readGuidRecord(31070);
    }

    @Override
    public final int getControlType() {
        return 5;
    }
}
