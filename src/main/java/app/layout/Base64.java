/*
 * Encodes bytes as Base64 text using the standard alphabet in encodeTable. encodeWithLineBreaks
 * and encode wrap an array in streams, size the output buffer and delegate to encodeStream.
 * encodeStream turns each group of three input bytes into four characters and pads a short final
 * group with '='. The static block fills decodeTable as the reverse of encodeTable, with extra
 * markers for whitespace and padding.
 */
package app.layout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Base64
{
	/**
	 * Reads up to three bytes per pass and writes exactly four characters per group. The loop ends
	 * when a read returns -1. Example: four input bytes give one full group plus a one-byte group
	 * written as two characters and "==", so 8 characters in all.
	 */
	public static void encodeStream(InputStream src, OutputStream dst, boolean lineBreaks) throws IOException {
		int cycle = 0;
		int[] buffer = new int[3];
		boolean endOfData = false;
		do {
			// cycle counts characters on the current line. Because the check runs before each
			// group and groups are 4 characters, every full line holds exactly 76 characters.
			if (lineBreaks && cycle >= 76) {
				dst.write(10);
				cycle = 0;
			}
			// If the first byte of a group is missing, continue jumps to the loop test, which now
			// fails, so no padding group is written for input whose length is a multiple of three.
			endOfData = (buffer[0] = src.read()) == -1;
			if (endOfData) {
				continue;
			}

			buffer[1] = src.read();
			buffer[2] = src.read();

			dst.write(encodeTable[buffer[0] >> 2]);

			// data has finished, still in the first byte
			if (buffer[1] == -1) {
				// Only the low two bits of the first byte are left; they become the top of a 6-bit
				// index. Example: 0x4D gives 'T' from 19 and 'Q' from 16, so the output is "TQ==".
				dst.write(encodeTable[(buffer[0] << 4) & 0x30]);
				dst.write('=');
				dst.write('=');
				endOfData = true;
			} else {
				dst.write(encodeTable[(buffer[0] << 4 & 0x30) | buffer[1] >> 4]);

				// data has finished, still in the second byte
				if (buffer[2] == -1) {
					dst.write(encodeTable[(buffer[1] << 2) & 0x3c]);
					dst.write('=');
					endOfData = true;
				} else {
					dst.write(encodeTable[(buffer[1] << 2 & 0x3c) | buffer[2] >> 6]);
					dst.write(encodeTable[buffer[2] & 0x3f]);
				}
			}

			cycle += 4;
		} while (!endOfData);

		// Ends a partly filled last line with a newline. Empty input writes nothing, not even a
		// newline.
		if (lineBreaks && cycle > 0) {
			dst.write(10);
		}

		dst.flush();
	}


	public static byte[] encode(byte[] data) {
		return encodeWithLineBreaks(data, false);
	}


	/**
	 * The capacity below rounds the length up to a multiple of three and counts four characters
	 * per three bytes. Example: 4 bytes are padded to 6, giving 8. Newlines are not counted, so
	 * the buffer may grow when lineBreaks is set.
	 */
	public static byte[] encodeWithLineBreaks(byte[] data, boolean lineBreaks) {
		ByteArrayInputStream src = new ByteArrayInputStream(data);

		int dataSize = data.length;

		/* Initial capacity: the padded input length in base64 characters.
		 */
		if (dataSize % 3 != 0) {
			dataSize += 3 - dataSize % 3;
		}
		int encSize = (dataSize * 4) / 3;

		ByteArrayOutputStream dst = new ByteArrayOutputStream(encSize);

		try {
			encodeStream(src, dst, lineBreaks);
		} catch (IOException e) {
			// Rethrown unchecked so that neither encode method has to declare IOException.
			throw new RuntimeException(e);
		}

		return dst.toByteArray();
	}


	protected static final byte[] encodeTable = new byte[] {
		(byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F', (byte)'G',
		(byte)'H', (byte)'I', (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N',
		(byte)'O', (byte)'P', (byte)'Q', (byte)'R', (byte)'S', (byte)'T', (byte)'U',
		(byte)'V', (byte)'W', (byte)'X', (byte)'Y', (byte)'Z',
		(byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f', (byte)'g',
		(byte)'h', (byte)'i', (byte)'j', (byte)'k', (byte)'l', (byte)'m', (byte)'n',
		(byte)'o', (byte)'p', (byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u',
		(byte)'v', (byte)'w', (byte)'x', (byte)'y', (byte)'z',
		(byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5',
		(byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'+', (byte)'/'
	};

	/**
	 * Indexed by byte value 0..255. Alphabet characters map to their 6-bit value, whitespace maps
	 * to -2, '=' maps to -3, and everything else maps to -1.
	 */
	protected static final byte[] decodeTable = new byte[256];

	static {
		{
			for (int i = 0; i < decodeTable.length; ++i) {
				decodeTable[i] = -1;
			}
			for (byte i = 0; i < encodeTable.length; ++i) {
				decodeTable[encodeTable[i]] = i;
			}
			// Special values to indicate whitespace and padding
			decodeTable[' '] = -2;
			decodeTable['\n'] = -2;
			decodeTable['\r'] = -2;
			decodeTable['\t'] = -2;
			decodeTable['\f'] = -2;
			decodeTable['='] = -3;
		}
	}

}
