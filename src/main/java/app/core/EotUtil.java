/*
 * Validates and unpacks an EOT container held in a byte array. decodeEot walks the header field by
 * field, checks the total length, the version and the magic value, and then slices out the
 * payload. Depending on flag bits, it XORs the payload and then decompresses it. tryDecodeEot is
 * the public entry and turns every failure into null. The other helpers read single fields at
 * fixed offsets.
 */
package app.core;

public final class EotUtil {
	/**
	 * Unsigned 16-bit value at offset 82, which readName adds to a base offset.
	 */
	private static int readNameTableIndex(byte[] packedFile) {
		return BitConverter.toInt16(packedFile, 82) & 65535;
	}

	static void xorDecrypt(byte[] packedFile) {
		for (int i = 0; i < packedFile.length; i++) {
			int index = i;
			// Changes the caller's array in place, XORing every byte with one fixed key.
			packedFile[index] = (byte) (packedFile[index] & 255 ^ 80);
		}
	}

	public static boolean hasFlag(byte[] packedFile) {
		// Only the lowest bit of the 32-bit field at offset 12 is tested; the long mask does not
		// change that bit.
		return ((BitConverter.toInt32(packedFile, 12) & 4294967295L) & 1) != 0L;
	}

	public static int headerSize(byte[] packedFile) {
		// The first field is the total size and the second is the payload size, as decodeEot reads
		// them, so total 1000 and payload 900 give 100.
		return BitConverter.toInt32(packedFile, 0) - BitConverter.toInt32(packedFile, 4);
	}

	/**
	 * Only the three accepted versions map to nonzero values; any other version gives 0, which
	 * decodeEot rejects.
	 */
	private static int mapVersion(int version) {
		switch (version) {
		case 65536:
			return 65536;
		case 131073:
			return 131073;
		case 131074:
			return 131074;
		default:
			return 0;
		}
	}

	public static String readName(byte[] packedFile) {
		// The name's 16-bit byte length sits 86 bytes past the value at offset 82, and the text
		// starts 2 bytes after that length.
		int index = readNameTableIndex(packedFile) + 84 + 2;
		short value = BitConverter.toInt16(packedFile, index);
		return TextEncoding.getUnicode().decode(packedFile, index + 2, value & 65535);
	}

	private static byte[] decodeEot(byte[] packedFile) {
		if (packedFile == null || packedFile.length == 0) {
			return null;
		}
		var reader = new DataReader(new Buffer2(packedFile));
		try {
			// The first field must equal the whole input length, compared as unsigned.
			if ((reader.readInt32() & 4294967295L) != reader.getStream().getLength()) {
				throw new IllegalStateException("The EOT file is not valid.");
			}
			int eotSize = reader.readInt32();
			int version = mapVersion(reader.readInt32());
			if (version == 0) {
				throw new IllegalStateException("Unsupported EOT version.");
			}
			int flags = reader.readInt32();
			reader.getStream().setPosition(reader.getStream().getPosition() + 18);
			// magic number 0x504C
			if (reader.readInt16() != 20556) {
				throw new IllegalStateException("The EOT file is not valid.");
			}
			reader.getStream().setPosition(reader.getStream().getPosition() + 46);
			// Each name string is read as a 16-bit length followed by its bytes; the 2-byte skips
			// step over padding between strings, and no padding follows the full name.
			short lengthFamily = reader.readInt16();
			reader.getStream().setPosition(reader.getStream().getPosition() + (2 + (lengthFamily & 65535)));
			short lengthSubfamily = reader.readInt16();
			reader.getStream().setPosition(reader.getStream().getPosition() + (2 + (lengthSubfamily & 65535)));
			short lengthVersion = reader.readInt16();
			reader.getStream().setPosition(reader.getStream().getPosition() + (2 + (lengthVersion & 65535)));
			short lengthFull = reader.readInt16();
			reader.getStream().setPosition(reader.getStream().getPosition() + (lengthFull & 65535));
			// The two later versions carry extra length-prefixed blocks, and the highest version
			// adds a signature block and an extended data block.
			if (version == 131073 || version == 131074) {
				reader.getStream().setPosition(reader.getStream().getPosition() + 2);
				short lengthRoot = reader.readInt16();
				reader.getStream().setPosition(reader.getStream().getPosition() + (lengthRoot & 65535));
				if (version == 131074) {
					reader.getStream().setPosition(reader.getStream().getPosition() + 10);
					short lengthSignature = reader.readInt16();
					reader.getStream().setPosition(reader.getStream().getPosition() + (lengthSignature & 65535));
					reader.getStream().setPosition(reader.getStream().getPosition() + 4);
					int lengthExtendedData = reader.readInt32();
					reader.getStream().setPosition(reader.getStream().getPosition() + (lengthExtendedData & 4294967295L));
				}
			}
			// The header end plus the payload size must match the input exactly; a header ending
			// at 120 with a payload of 880 needs 1000 bytes.
			long count = reader.getStream().getPosition();
			long length = eotSize & 4294967295L;
			if (count + length != reader.getStream().getLength()) {
				throw new IllegalStateException("The EOT file is not valid.");
			}
			byte[] data = reader.readBytes((int) length);
			// The XOR must run before decompression because the compressed bytes are what carry
			// the XOR.
			if (FlagMerger.hasFlag(flags, 268435456)) {
				xorDecrypt(data);
			}
			if (FlagMerger.hasFlag(flags, 4)) {
				return Decompressor.decompress(data);
			}
			return data;
		} finally {
			// The reader is closed on both the return path and the exception path.
			reader.close();
		}
	}

	/**
	 * Null covers empty input as well as any exception thrown while decoding.
	 */
	public static byte[] tryDecodeEot(byte[] packedFile) {
		try {
			return decodeEot(packedFile);
		} catch (Exception e) {
		}
		return null;
	}
}
