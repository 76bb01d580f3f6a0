package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Character set converter with custom mapping support for non-standard encodings.
 *
 * Extends {@link CharsetTranscoder} to add support for custom byte-to-char mappings
 * and char-to-byte mappings.
 * <p>
 * The converter can be configured with:
 * <ul>
 * <li><b>Decode mappings:</b> Override byte-to-char conversions for bytes the charset cannot decode</li>
 * <li><b>Encode mappings:</b> Override char-to-byte conversions for unmappable characters</li>
 * <li><b>Fallback behavior:</b> Unmapped characters below 256 are written as bytes, others as the replacement byte</li>
 * </ul>
 *
 * @see CharsetTranscoder
 */
public final class MappedCharsetConverter extends CharsetTranscoder {
	/**
	 * Keys are unsigned byte values 0..255, mapped to Unicode code points.
	 */
	protected Map<Integer, Integer> decodeMap = new HashMap<Integer, Integer>();
	/**
	 * Keys are UTF-16 char values. Only the low 8 bits of each mapped value are written.
	 */
	protected Map<Integer, Integer> encodeMap = new HashMap<Integer, Integer>();

	/**
	 * Creates a new mapped charset converter for the specified code page.
	 *
	 * @param pageInfo code page information
	 */
	public MappedCharsetConverter(final CodePageInfo pageInfo) {
		super(pageInfo);
	}

	/**
	 * Adds custom encode mappings (Unicode to byte).
	 *
	 * @param x encode mapping from Unicode code points to byte values
	 * @return this converter for method chaining
	 */
	public final MappedCharsetConverter putEncodeMappings(final Map<Integer, Integer> x) {
		encodeMap.putAll(x);
		return this;
	}

	/**
	 * Adds custom decode mappings (byte to Unicode).
	 *
	 * @param x decode mapping from byte values to Unicode code points
	 * @return this converter for method chaining
	 */
	public final MappedCharsetConverter putDecodeMappings(final Map<Integer, Integer> x) {
		decodeMap.putAll(x);
		return this;
	}

	/**
	 * Core decoding implementation with custom mapping support.
	 *
	 * @param bytes byte array containing encoded data
	 * @param offset offset in bytes array where data starts
	 * @param length number of bytes to decode
	 * @param textResult reference to char array (set to a new array if empty)
	 * @param ignoredFlags currently unused
	 * @return number of characters decoded
	 */
	@Override
	public final int decodeCore(final byte[] bytes, final int offset, final int length,
			final AtomicReference<char[]> textResult, final int ignoredFlags) {
		CharBuffer txtOut;
		if (textResult.get() == null) {
			// With no caller array, the capacity equals the byte count, allowing one char per
			// byte.
			txtOut = CharBuffer.allocate(length);
		} else {
			txtOut = CharBuffer.wrap(textResult.get());
		}
		
		ByteBuffer bytesIn = ByteBuffer.wrap(bytes, offset, length);
		final CharsetDecoder DECODER = newDecoder();
		// The decoder is called with endOfInput false. Overflow or underflow ends the loop, so
		// only malformed or unmappable results reach the fallback below.
		while (bytesIn.remaining() > 0 && txtOut.remaining() > 0) {
			CoderResult decodeResult = DECODER.decode(bytesIn, txtOut, false);
			if (decodeResult.isOverflow() || decodeResult.isUnderflow()) {
				break;
			}
			// Bytes the charset rejects are consumed one at a time, as many as the result reports.
			// A decodeMap entry gives its code point (two chars above U+FFFF); otherwise the byte
			// becomes U+0000..U+00FF. Example: an unmapped 0x9F becomes U+009F.
			for (int i = decodeResult.length(); i > 0 && txtOut.hasRemaining() && bytesIn.hasRemaining(); i--) {
				int x = bytesIn.get();
				// Java bytes are signed, and the mask turns -1 into 255 so the map keys match.
				x = x & 255;

				if (decodeMap.containsKey(x)) {
					int mapped = decodeMap.get(x);
					char[] chars = Character.toChars(mapped);
					txtOut.put(chars);
				} else {
					txtOut.put((char) x);
				}
			}

		}
		((Buffer) txtOut).flip();
		// A caller array is filled from index 0 and kept. Otherwise a new array trimmed to the
		// decoded length is stored.
		if (textResult.get() == null) {
			textResult.set(TextEncoding.trimmedChars(txtOut));
		}
		return txtOut.limit();
	}

	@Override
	public final int encodeCore(final char[] text, final int offset, final int mode, final AtomicReference<byte[]> textResult,
			final int flags) {
		return encodeCoreRange(text, offset, mode, textResult, flags, Integer.MAX_VALUE);
	}

	@Override
	public final int encodeCoreRange(final char[] text, final int mode, final int offset,
			final AtomicReference<byte[]> textResult, final int flags,
			final int endIndex) {
		final CharsetEncoder ENCODER = newEncoder();
		// The second and third arguments are the start index and char count of the range.
		final CharBuffer INPUT = CharBuffer.wrap(text, mode, offset);
		// Output capacity is the char count times the encoder's average bytes per char, so 10
		// chars at 1.0 give 10 bytes. Encoding stops on overflow, and the result holds only what
		// fit.
		final int INITIAL_CAPACITY = (int)(INPUT.remaining() * ENCODER.averageBytesPerChar());
		ByteBuffer outputBuffer;
		if (textResult.get() == null) {
			outputBuffer = ByteBuffer.allocate(INITIAL_CAPACITY);
		} else {
			// With a caller array, writing starts at index flags and may use at most endIndex
			// bytes after it.
			outputBuffer = ByteBuffer.wrap(textResult.get(),flags,Math.min(textResult.get().length - flags,endIndex));
		}
		
		while (INPUT.hasRemaining()) {
			CoderResult cr = ENCODER.encode(INPUT, outputBuffer, false);
			// The encoder stops before an unmappable char, which is consumed here. It is replaced
			// by its encodeMap entry, by its own value if below 256, or else by the first
			// replacement byte.
			if (cr.isUnmappable()) {
				char c = INPUT.get();
				if (encodeMap.containsKey((int)c)) {
					outputBuffer.put((byte) (int)encodeMap.get((int)c));
				} else  if (c < 256) {
					outputBuffer.put((byte) c);
				} else {
					outputBuffer.put(ENCODER.replacement()[0]);
				}
			}

			// Underflow means all input was consumed. Malformed input, such as a lone surrogate,
			// stops encoding at that point.
			if (cr.isUnderflow() || cr.isMalformed())
				break;
			if (cr.isOverflow())
				break;
		}
		((Buffer) outputBuffer).flip();
		if (textResult.get() == null) {
			textResult.set(TextEncoding.trimmedBytes(outputBuffer));
		}
		// For a caller array this is an end index, not a count: flags 4 plus 10 bytes written
		// returns 14.
		return outputBuffer.limit();
	}
}
