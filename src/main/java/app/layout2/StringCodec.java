package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils3;

final class StringCodec
{
    static int sizeOf(String value)
    {
        if (StringUtils3.isNotEmpty(value))
        {
            return 2 + (value.length() * 2);
        }
        return 2;
    }

    static void write(PrimitiveWriter peb, String value)
    {
        if (StringUtils3.isNotEmpty(value))
        {
            peb.writeShort((short) value.length());
            peb.writeBytes(CharsetCodec.getInstance(true).encode(value));
        }
        else
        {
            peb.writeShort((short) 0);
        }
    }

    static String read(DataReader cdi)
    {
        int num = cdi.readShort() & 0xFFFF;
        int num2 = num & 0x7FFF;
        boolean flag = (num & 0x8000) == 0;
        if (num2 > 0)
        {
            byte[] bytes = cdi.readBytes(flag ? (num2 * 2) : num2);
            return CharsetCodec.getInstance(flag).decode(bytes);
        }
        return "";
    }
}
