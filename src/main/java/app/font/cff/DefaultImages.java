package app.font.cff;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Images used in place of data that cannot be read.
 */
public class DefaultImages {

	/**
	 * A PNG of one fully transparent pixel.
	 */
	public static byte[] emptyImage() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
		// width 1, height 1, 8 bits, colour type 6 (RGBA), default compression, filter, no interlace
		writeChunk(out, "IHDR", new byte[] { 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0 });
		Deflater deflater = new Deflater();
		// one row: filter byte 0, then R, G, B and A all 0
		deflater.setInput(new byte[5]);
		deflater.finish();
		byte[] buffer = new byte[64];
		int length = deflater.deflate(buffer);
		deflater.end();
		byte[] compressed = new byte[length];
		System.arraycopy(buffer, 0, compressed, 0, length);
		writeChunk(out, "IDAT", compressed);
		writeChunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) {
		writeInt(out, data.length);
		byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
