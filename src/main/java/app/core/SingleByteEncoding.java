/*
 * Single-byte text encoding built either on a Charset or on code page info alone, with the unicode
 * flag set only through the second public constructor. Encoding wraps the input chars and writes
 * into the caller's array when the AtomicReference holds one, or else into a fresh buffer. It
 * grows the buffer on overflow and puts the encoder's replacement bytes in place of unmappable
 * characters. The decoder replaces bad input with U+FFFD.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.concurrent.atomic.AtomicReference;

class SingleByteEncoding extends CharsetTranscoder {
  protected boolean unicode;
  public SingleByteEncoding(CodePageInfo chi, Charset cs) {
    this(chi, cs, (byte) 0);
  }

  private SingleByteEncoding(CodePageInfo chi, Charset cs, byte dummy) {
    super(chi, cs);
    unicode = false;
  }

  public SingleByteEncoding(CodePageInfo chi, boolean unicode) {
    super(chi);
    this.unicode = unicode;
  }

  @Override
  protected final   CharsetDecoder newDecoder() {
    CharsetDecoder dec = super.newDecoder();
    dec.replaceWith("\uFFFD");
    return dec;
  }

  @Override
  public int encodeCore(char[] chars, int offset, int length,
                     AtomicReference<byte[]> b,
                     int off) {
    // No cap here, so only the array length bounds the output window.
    return encodeCoreRange(chars, offset, length, b, off, Integer.MAX_VALUE);
  }

  @Override
  public int encodeCoreRange(char[] chars, int offset, int length, AtomicReference<byte[]> the_bytes, int off, int max)  {
    CharsetEncoder coder = newEncoder();
    CharBuffer in = CharBuffer.wrap(chars, offset, length);

    // estimate size needed
    int size = (int)(in.remaining() * coder.averageBytesPerChar());
    // Example: 10 chars at 1.0 average bytes per char give an initial size of 10, and the first
    // overflow grows it to max(10, capacity) * 2 + 1 = 21.
    ByteBuffer out;
    if (the_bytes.get() != null)
      out = ByteBuffer.wrap(the_bytes.get(), off,
                            Math.min(the_bytes.get().length - off, max));
    else
      out = ByteBuffer.allocate(size);


    for (;in.hasRemaining();) {
      CoderResult result = coder.encode(in, out, false);

      if (result.isUnderflow())
        break; // done
      else if (result.isOverflow() && in.hasRemaining()) {
        // need bigger buffer
        // be greedy
        size = Math.max(size, out.capacity()) * 2 + 1;
        ByteBuffer nb = ByteBuffer.allocate(size);
        ((Buffer)out).flip();
        nb.put(out);
        out = nb;
      }
      else if (result.isUnmappable())
        for (int i = 0; i < result.length(); ++i) {
          in.get();
          out.put(coder.replacement());
        }

    } // for
    ((Buffer)out).flip();
    // a new array is handed back when the caller supplied none or the buffer had to grow
    if (the_bytes.get() == null || out.array() != the_bytes.get())
      the_bytes.set(TextEncoding.trimmedBytes(out));
    // With a supplied array and no growth, the buffer's indices start at 0 of that array, so this
    // value is off plus the bytes written.
    return out.limit();
  } // encode


}// class
