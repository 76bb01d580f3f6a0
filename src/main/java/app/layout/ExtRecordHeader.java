/*
 * Builds the body of a record of type 0x0862, with the type id in the first two bytes, the body
 * length at byte 12, pos as a four-byte int at 16 and a color from byte 24. The three-argument
 * form always writes the 40-byte form with the color and the low byte of pos again at 20. The
 * two-argument form does this only for color type 0x04 and otherwise writes a 20-byte body without
 * color.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ExtRecordHeader extends BiffRecord
{
    public ExtRecordHeader(int pos, int mode, ColorSpec color)
    {
        setType(0x0862);
        setLength(0x0028);
        data = new byte[40];
        // The bytes 0x62, 0x08 are the type 0x0862 in little-endian order.
        data[0] = 0x62;
        data[1] = 0x08;
        data[12] = 0x28;
        System.arraycopy(ByteEncoder.toBytes(pos), 0, data, 16, 4);
        data[20] = (byte) pos;
        ColorEncoder.write(color, 
            data, 24);
    }
    
    public ExtRecordHeader(int pos, ColorSpec color)
    {
        setType(0x0862);
        if (color.getType() == 0x04)
        {
            setLength(0x28);
            data = new byte[40];
            data[12] = 0x28;
            data[20] = (byte) pos;
        } 
        else
        {
            setLength(0x14);
            data = new byte[20];
            data[12] = 0x14;
        }
        data[0] = 0x62;
        data[1] = 0x08;
        System.arraycopy(ByteEncoder.toBytes(pos), 0, data, 16, 4);
        if (color.getType() == 0x04)
        {
            ColorEncoder.write(color, data, 
                24);
        }
    }
}
