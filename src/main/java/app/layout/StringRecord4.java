/*
 * Builds a record with id 0x0430 holding a string: byte 0 is 8, bytes 4 and 5 hold the character
 * count, and the encoded text starts at byte 6.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StringRecord4 extends BaseRecord
{
    StringRecord4(String str)
    {
        sid = 0x0430;
        // Sized at two bytes per character plus six header bytes: "abc" gives 12.
        data = new byte[str.length() * 2 + 4 + 2];
        data[0] = 8;
        // Copies only the first two bytes of the count's encoding into bytes 4 and 5.
        System.arraycopy(ByteEncoder.toBytes(str.length()), 0, data, 4,
            2);
        byte[] bData = TextDecoder.unicode().encode(str);
        System.arraycopy(bData, 0, data, 6, bData.length);
    }
}
