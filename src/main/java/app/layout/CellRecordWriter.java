/*
 * Builds the body of a type-177 record for one pivot dimension: fillRecord sizes the data array
 * from the dimension's label, then writes four 2-byte fields, the label length and the label body
 * at fixed offsets.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class CellRecordWriter extends BiffRecord
{
    CellRecordWriter()
    {
        setType(177);
    }

    void fillRecord(BitCounter dimension)
    {
        PivotField field = dimension.owner;
        // Ten fixed bytes (four 2-byte fields plus the label length at offset 8) come before the
        // label body written at offset 10.
        int length = ByteWriter.encodedLength(dimension.label) + 6 + 4;

        setLength((short) length);
        data = new byte[getLength()];

        byte buffer[];
        ChoiceList feature = field.items;
        int count;
        if(feature == null)
            count = 0;
        else
            count = feature.getCount();
        short bits = dimension.bitCount();
        int flags = field.axis;
        if(field.isSorted())
            flags |= 8;
        buffer = ByteEncoder.toBytes(flags);
        System.arraycopy(buffer, 0, data, 0, 2);

        buffer = ByteEncoder.toBytes(bits);
        System.arraycopy(buffer, 0, data, 2, 2);

        buffer = ByteEncoder.toBytes(dimension.bits);
        System.arraycopy(buffer, 0, data, 4, 2);

        // With 3 bits and 5 items the field at offset 6 is 8; with no item list, or an empty one,
        // it stays 0.
        int mapPtr = 0;
        if(count != 0)
            mapPtr = bits + count;
        buffer = ByteEncoder.toBytes(mapPtr);
        System.arraycopy(buffer, 0, data, 6, 2);

        String label = dimension.label;
        if(label == null)
        {
            data[8] = -1;
            data[9] = -1;
        } else
        {
            buffer = ByteEncoder.toBytes((short) label.length());
            System.arraycopy(buffer, 0, data, 8, 2);
            ByteWriter.writeStringBody(data, 10, dimension.label);
        }
    }
}
