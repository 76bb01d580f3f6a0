/*
 * Reads and writes UTF-16LE strings followed by a two-byte terminator. writeString writes (length
 * + 1) * 2 bytes, 6 for "ab", leaving the last two bytes zero. readString decodes all but the last
 * two bytes it reads.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.TextEncoding;

final class TextCodec
{
    private static TextEncoding codec;
    
    static String readString(final DataReader reader, final int length) {
        if (length == 0) {
            return "";
        }
        final byte[] buffer = reader.readBytes(length);
        return TextCodec.codec.decode(buffer, 0, length - 2);
    }
    
    static int writeString(final String str, final PrimitiveWriter writer) {
        final int byte_length = (str.length() + 1) * 2;
        final byte[] buffer = new byte[byte_length];
        TextCodec.codec.encodeStringInto(str, str.length(), buffer, 0);
        writer.writeBytes(buffer);
        return byte_length;
    }
    
    static {
        TextCodec.codec = TextEncoding.utf16Le();
    }
}
