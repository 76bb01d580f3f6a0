/*
 * Writes and reads one control record whose body is a flag word followed by optional properties.
 * writeData writes each property through BinaryRecordWriter and sets a bit for each one actually
 * written, then writes the body with those flags and any trailing blobs. readBody reads the flags
 * and uses the same bits, in the same order, to decide what to read back.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class EmbeddedObject extends ChartObject
{
    @Override
    final int getKind()
    {
        return 17;
    }

    @Override
    protected final String getClassId()
    {
        return "d7053240-ce69-11cd-a777-00dd01143c57";
    }

    @Override
    final int writeData(PrimitiveWriter w)
    {
        // Accumulates the flag word: each successful write ORs in its bit, so writing only 31000
        // and 31060 gives 1 | 128 = 129.
        long recordStartPositionL = 0;
        int recordStartPosition = (int) w.getStream().getPosition();
        w.writeLittleEndianShort((short) 512);
        w.computeChecksum(2, 1);
        w.computeChecksum(4, 1);

        BinaryRecordWriter streamWriter = new BinaryRecordWriter(w,
                properties);
        if (streamWriter.writeProperty(31000, 4))
        {
            recordStartPositionL |= 1;
        }
        if (streamWriter.writeProperty(31005, 4))
        {
            recordStartPositionL |= 2;
        }
        if (streamWriter.writeProperty(31010, 4))
        {
            recordStartPositionL |= 4;
        }
        // The name is handled between 31010 and 31040, the slot where readBody reads its length
        // under bit 8, while the returned bytes are written only after the first align.
        byte[] propertyBytes = streamWriter.writeStringAligned(getName());
        if (streamWriter.writeProperty(31040, 4))
        {
            recordStartPositionL |= 16;
        }
        if (streamWriter.writeProperty(31045, 1))
        {
            recordStartPositionL |= 64;
        }
        if (streamWriter.writeProperty(31060, 2))
        {
            recordStartPositionL |= 128;
        }
        if (streamWriter.writeProperty(31065, 2))
        {
            recordStartPositionL |= 256;
        }
        if (streamWriter.writeProperty(31070, 2))
        {
            recordStartPositionL |= 1024;
        }
        // Bit 512 is set when property 31500 is false; readBody restores 31500 as true exactly
        // when bit 512 is clear.
        if (!(Boolean) this.properties.getOrDefault(31500))
        {
            recordStartPositionL |= 512;
        }
        streamWriter.align(4);
        if (streamWriter.writeBytes(propertyBytes, 4))
        {
            recordStartPositionL |= 8;
        }
        if (streamWriter.writeProperty(31025, 8))
        {
            recordStartPositionL |= 32;
        }
        streamWriter.align(4);
        // The flag word goes to writeRecordBody only after every optional property, because the
        // flags are known only then.
        streamWriter.writeRecordBody(recordStartPosition, (int) recordStartPositionL, -1);
        int flags = (int) (recordStartPositionL & 0xFFFFFFFF);
        // The blobs for bits 128 and 1024 follow the body, matching the two readGuidRecord calls
        // in readBody.
        if ((flags & 128) != 0)
        {
            streamWriter.writeBlob(getBinaryState());
        }
        if ((flags & 1024) != 0)
        {
            streamWriter.writeBlob(getBinaryExtra());
        }
        PasswordProtection.writeProtection(w, this.properties);
        // Returns the number of bytes written since the record start.
        return (int) (w.getStream().getPosition() - recordStartPosition);
    }

    @Override
    final void readBody(DataReader reader)
    {
        reader.readUnsignedShort();
        reader.readUnsignedShort();
        // The two leading shorts are read and dropped. The dispatches below must stay in
        // writeData's order.
        int flags = (int) (reader.readUnsignedInt() & 0xFFFFFFFF);
        ControlPropertyReader streamReader = new ControlPropertyReader(reader,
                properties);
        streamReader.flags = flags;
        streamReader.dispatchIntValue(1, 4, 31000);
        streamReader.dispatchIntValue(2, 4, 31005);
        streamReader.dispatchIntValue(4, 4, 31010);
        int propLen = streamReader.readIntValue(8, 4);
        streamReader.dispatchIntValue(16, 4, 31040);
        streamReader.dispatchIntValue(64, 1, 31045);
        streamReader.dispatchIntValue(128, 2, 31060);
        streamReader.dispatchIntValue(256, 2, 31065);
        streamReader.dispatchIntValue(1024, 2, 31070);
        properties.setValue2(31500, (flags & 512) == 0);
        streamReader.dispatchOptionalString(8, propLen, 31015);
        streamReader.readBytesRecord(32, 31025);
        streamReader.alignTo(4);
        if ((flags & 128) != 0)
        {
            streamReader.readGuidRecord(31060);
        }
        if ((flags & 1024) != 0)
        {
            streamReader.readGuidRecord(31070);
        }
        PasswordProtection.readProtection(reader, properties);
    }

    /**
     * Starts with a 72 by 24 RawSize, which is also passed to setFont.
     */
    EmbeddedObject(String n)
    {
        super(n);
        size = RawSize.fromDoubles(72, 24);
        setFont(size);
    }

    private RawSize size;

    @Override
    public final int getControlType()
    {
        return 10;
    }
}
