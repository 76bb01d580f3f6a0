/*
 * Fills the body of a type-197 record from a LabelNamer: six 2-byte fields at offsets 0 to 10,
 * then a 2-byte character count at 12 and the display name from offset 14.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SheetPropertyRecord extends BiffRecord
{

    SheetPropertyRecord()
    {
        setType(197);
    }

    void fillRecord(LabelNamer item)
    {
        // Fourteen fixed bytes come before the name; with no baseName the record is exactly 14
        // bytes long.
        int length = (item.baseName == null ? 0 : ByteWriter.encodedLength(item.getDisplayName())) + 12 + 2;

        setLength((short)length);
        data = new byte[getLength()];
        byte itsBuffer[] = ByteEncoder.toBytes((short)item.source.getIndex());

        System.arraycopy(itsBuffer, 0, data, 0, 2);
        itsBuffer = ByteEncoder.toBytes((short)item.kind);
        System.arraycopy(itsBuffer, 0, data, 2, 2);
        itsBuffer = ByteEncoder.toBytes(item.staff);
        System.arraycopy(itsBuffer, 0, data, 4, 2);
        itsBuffer = ByteEncoder.toBytes((short)item.measure);
        System.arraycopy(itsBuffer, 0, data, 6, 2);
        // A source of kind 0 or 1 writes a fixed code at offset 8 in place of the tick.
        if(item.source.getKind() == 0)
            itsBuffer = ByteEncoder.toBytes(32763);
        else
        if(item.source.getKind() == 1)
            itsBuffer = ByteEncoder.toBytes(32764);
        else
            itsBuffer = ByteEncoder.toBytes((short)item.tick);
        System.arraycopy(itsBuffer, 0, data, 8, 2);
        itsBuffer = ByteEncoder.toBytes(item.slot);
        System.arraycopy(itsBuffer, 0, data, 10, 2);
        if(item.baseName == null)
        {
            // Both bytes set to -1 mark an absent name, and no body follows them.
            data[12] = -1;
            data[13] = -1;
            return;
        }
        String label = item.getDisplayName();
        itsBuffer = ByteEncoder.toBytes((short)label.length());
        System.arraycopy(itsBuffer, 0, data, 12, 2);
        ByteWriter.writeStringBody(data, 14, label);
    }
}
