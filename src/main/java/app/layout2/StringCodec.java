/*
 * Writes a string as a two-byte character count followed by its UTF-16LE text, gives the byte size
 * of that form, and reads it back; on reading, the count's high bit can mark single-byte text
 * instead.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class StringCodec
{
    static int sizeOf(String value)
    {
        if (StringUtils3.isNotEmpty(value))
        {
            // Two count bytes plus two per character: "abc" takes 8 bytes.
            return 2 + (value.length() * 2);
        }
        return 2;
    }

    static void write(PrimitiveWriter peb, String value)
    {
        if (StringUtils3.isNotEmpty(value))
        {
            peb.writeShort((short) value.length());
            peb.writeBytes(TextEncoding.utf16Le().encode(value));
        }
        else
        {
            peb.writeShort((short) 0);
        }
    }

    static String read(DataReader cdi)
    {
        int num = cdi.readShort() & 0xFFFF;
        // The low 15 bits give the character count; 0x8003 reads 3 single bytes, 0x0003 reads 6.
        int num2 = num & 0x7FFF;
        boolean flag = (num & 0x8000) == 0;
        if (num2 > 0)
        {
            byte[] bytes = cdi.readBytes(flag ? (num2 * 2) : num2);
            // A clear high bit marks UTF-16LE text, a set one single-byte (code page 1252) text.
            return (flag ? TextEncoding.utf16Le() : TextEncoding.forCodePage(1252)).decodeBytes(bytes);
        }
        return "";
    }
}
