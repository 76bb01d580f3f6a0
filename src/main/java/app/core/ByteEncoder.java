/*
 * Base class for converters that write chars into byte arrays through a CharsetEncoder taken from
 * a TextEncoding. Subclasses supply the chunk and whole-array encoding. encodeInto wraps one
 * encodeChunk call and passes its outcome back through three caller-supplied holders. The shared
 * position starts at zero and is reported as the cursor after each chunk.
 */
package app.core;

import java.nio.charset.CharsetEncoder;

public abstract class ByteEncoder {
    protected final CharsetEncoder encoder;
    /**
     * Starts at zero; this class only reads it in encodeInto, so it changes only where a subclass
     * updates it.
     */
    protected int position;
    protected final TextEncoding source;

    protected ByteEncoder(TextEncoding text) {
        this.position = 0;
        this.source = text;
        this.encoder = text.newEncoder();
    }

    public abstract int encodeChunk(char[] chars, int charOffset, int charLength, byte[] bytes, int byteOffset, int byteCapacity);

    public abstract int encodeAll(char[] chars, int charCount, byte[] outputBuffer);

    public final void encodeInto(char[] chars, int charOffset, int charLength,
                                 byte[] bytes, int byteOffset, int byteCapacity,
                                 app.layout2.Cursor2 cursor,
                                 app.layout2.Cursor2 consumed,
                                 app.layout2.BoolRef produced) {
        // The single return value of encodeChunk is reported twice: as the consumed count, and as
        // produced when it is above zero.
        int used = encodeChunk(chars, charOffset, charLength,
                bytes, byteOffset, byteCapacity);
        cursor.set(position);
        consumed.set(used);
        produced.set(used > 0);
    }

    public final CharsetEncoder getEncoder() {
        return this.encoder;
    }
}
