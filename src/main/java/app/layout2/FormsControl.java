package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * An MS Forms control kept in the MorphData form (text box, list box, combo box, check box, option
 * and toggle buttons): one record whose display style tells which of them it is. The record is
 * the version (0, 2), its byte count, a 64-bit property mask and the data block with the set
 * properties in mask order, then the extra data block (size and value text) and the mouse icon.
 */
abstract class FormsControl extends FormControl
{
    FormsControl(String name)
    {
        super(name);
    }

    /** The control kind of the subclass. */
    abstract int getTypeCode();

    @Override
    final int getKind()
    {
        return getTypeCode();
    }

    /**
     * Sets how the control is shown (property 31085): 1 text box, 2 list box, 3 combo box, 4 check
     * box, 5 option button, 6 toggle button, 7 drop-down list.
     */
    final void setDisplayStyle(int style)
    {
        this.properties.setValue2(31085, style);
    }

    @Override
    final int serialize(PrimitiveWriter writer)
    {
        int start = (int) writer.getStream().getPosition();
        // Version 0.2, then room for the byte count and the two mask words, patched at the end.
        writer.writeLittleEndianShort((short) 512);
        writer.computeChecksum(2, 1);
        writer.computeChecksum(8, 1);
        BinaryRecordWriter record = new BinaryRecordWriter(writer, this.properties);
        int mask = (record.writeProperty(31010, 4) ? 1 : 0)
            | (record.writeProperty(31005, 4) ? 2 : 0)
            | (record.writeProperty(31000, 4) ? 4 : 0)
            | (record.writeProperty(31080, 4) ? 8 : 0)
            | (record.writeProperty(31085, 1) ? 64 : 0)
            | (record.writeProperty(31045, 1) ? 128 : 0)
            | (record.writeProperty(31065, 2) ? 512 : 0)
            | (record.writeProperty(31125, 1) ? 65536 : 0)
            | (record.writeProperty(31135, 1) ? 262144 : 0);
        // The value's length goes into the data block, its text into the extra data block.
        byte[] value = record.writeStringAligned((String) this.properties.getOrDefault(31305));
        mask |= value != null ? 0x400000 : 0;
        mask |= (record.writeProperty(31040, 4) ? 0x1000000 : 0)
            | (record.writeProperty(31050, 4) ? 0x2000000 : 0)
            | (record.writeProperty(31230, 4) ? 0x4000000 : 0)
            | (record.writeProperty(31070, 2) ? 0x8000000 : 0);
        record.align(4);
        mask |= record.writeProperty(31025, 8) ? 256 : 0;
        if (value != null)
        {
            record.writeBytes(value, 4);
            record.align(4);
        }
        record.writeRecordBody(mask, start, 0);
        if ((mask & 0x8000000) != 0)
        {
            record.writeBlob(this.getBinaryData());
        }
        return (int) (writer.getStream().getPosition() - (long) start);
    }

    @Override
    final void parse(DataReader reader)
    {
        reader.readUShort();
        reader.readUShort();
        int mask = (int) (reader.readUInt32() & 0xffffffffL);
        reader.readUInt32();
        // Properties are read under the same bits, and in the same order, as serialize writes them.
        ControlPropertyReader record = new ControlPropertyReader(reader, this.properties);
        record.flags = mask;
        record.dispatchIntValue(1, 4, 31010);
        record.dispatchIntValue(2, 4, 31005);
        record.dispatchIntValue(4, 4, 31000);
        record.dispatchIntValue(8, 4, 31080);
        record.dispatchIntValue(64, 1, 31085);
        record.dispatchIntValue(128, 1, 31045);
        record.dispatchIntValue(512, 2, 31065);
        record.dispatchIntValue(65536, 1, 31125);
        record.dispatchIntValue(262144, 1, 31135);
        int valueLength = record.readIntValue(0x400000, 4);
        record.dispatchIntValue(0x1000000, 4, 31040);
        record.dispatchIntValue(0x2000000, 4, 31050);
        record.dispatchIntValue(0x4000000, 4, 31230);
        record.dispatchIntValue(0x8000000, 2, 31070);
        record.readBytesRecord(256, 31025);
        record.dispatchOptionalString(0x400000, valueLength, 31305);
        record.alignTo(4);
        if ((mask & 0x8000000) != 0)
        {
            record.readGuidRecord(31070);
        }
    }
}
