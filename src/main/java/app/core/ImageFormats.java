/*
 * Detects image and picture formats from their leading bytes, reads each format's size and
 * resolution, and builds BMP and Windows metafile byte arrays. The byte-array entry points wrap
 * the data in a Buffer2 and pass it to stream checks that read through DataReader.
 * detectFormatStream runs these checks in a fixed order, seeking back to the saved position after
 * each one, and returns the numeric id of the first match. readInfoByType then uses that id to
 * pick a header reader and restores the stream position afterwards. The only shared state is the
 * placeholder image cache, which is loaded once under a lock, and the fixed PNG chunk name list; a
 * few methods decode, rotate and re-encode through the Android graphics classes.
 */
package app.core;

import java.io.EOFException;
import java.util.ArrayList;

public final class ImageFormats {
	/**
	 * Sentinel that findNextMarker returns when it runs out of data in its end-aware mode;
	 * readExifOrientation compares each marker against it to stop scanning.
	 */
	private static short noMarker = -39;
	/**
	 * Lazily filled cache of the placeholder image; volatile so that the double-checked load in
	 * getNoImageBytes publishes a fully assigned array to other threads.
	 */
	private static volatile byte[] noImageBytes;
	/**
	 * Monitor taken only while the placeholder bytes are loaded for the first time.
	 */
	private static Object noImageLock = new Object();
	/**
	 * readPngPhysicalSize switches on the index of a chunk name in this list: 0, 1 or 2. Any other
	 * chunk name gives -1 and is just skipped.
	 */
	private static final TagList pngChunkNames = new TagList("IHDR", "pHYs", "IEND");

	/**
	 * Rebuilds a BMP file from a DIB at the reader's position. It reads the info header, then the
	 * palette, whose byte count comes from infoHeader.hash(). It then seeks to headerOffset past
	 * the starting position and lets assembleBmp copy bitmapDataSize pixel bytes from there. The
	 * start position is cast to int, so it must fit in an int.
	 */
	public static byte[] convertToBmp(DataReader reader, int headerOffset, int bitmapDataSize) {
		ByteSink2 stream = reader.getSource();
		int originalPosition = (int) stream.getPosition();
		InfoHeader infoHeader = AbstractBlock.readInfoHeader(reader);
		byte[] paletteData = reader.readBytes(infoHeader.hash());
		// The offset is measured from the start of the info header, not from where the palette
		// read stopped, so headerOffset must span the header and palette bytes.
		stream.seek(originalPosition + headerOffset);
		return assembleBmp(infoHeader, paletteData, reader, bitmapDataSize);
	}

	/**
	 * Reads shorts at fixed places and accepts one of two layouts: sixth short 0x11 followed by
	 * 0x02FF, or sixth short 0x111 followed, after five skipped shorts, by the bytes 0x11 and 1.
	 * An IllegalStateException from a short read counts as no match.
	 */
	private static boolean isDcxStream(ByteSink2 stream) {
		DataReader reader = new DataReader(stream);
		try {
			reader.readShort();
			reader.readShort();
			reader.readShort();
			reader.readShort();
			reader.readShort();
			// The value is masked to 16 bits so the comparisons below work on 0 to 65535, whatever
			// sign widenShort leaves.
			int bitsPerPixel = FlagMerger.widenShort(reader.readShort()) & 0xffff;
			if (bitsPerPixel == 0x11)
			{
				int bmType = FlagMerger.widenShort(reader.readShort()) & 0xffff;
				if (bmType != 0x02FF) {
					return false;
				}

				return true;
			} else if (bitsPerPixel == 0x111)
			{
				reader.readShort();
				reader.readShort();
				reader.readShort();
				reader.readShort();
				reader.readShort();

				int isCharacter = reader.readByte() & 0xff;
				if (isCharacter != 0x11) {
					return false;
				}

				int bmType = reader.readByte() & 0xff;
				return bmType == 1;
			}

			return false;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Same as convertToBmpSimple, but width and height in the header are replaced before it is
	 * written out. The pixel byte count is bitmapDataSize minus what the header and palette used:
	 * with 1000, a 40-byte header and a 64-byte palette, 896 bytes are copied.
	 */
	public static byte[] convertToBmpPart(DataReader reader, int bitmapDataSize, int width, int height) {
		long originalPosition = reader.getSource().getPosition();
		InfoHeader infoHeader = AbstractBlock.readInfoHeader(reader);
		infoHeader.setWidth(width);
		infoHeader.setHeight(height);

		byte[] paletteData = readPixelData(reader, infoHeader, bitmapDataSize, originalPosition);
		return assembleBmp(infoHeader, paletteData, reader,
				bitmapDataSize - (int) (reader.getSource().getPosition() - originalPosition));
	}

	// Checks signature block
	public static boolean isSignatureBlock(ByteSink2 stream) {
		// Needs four readable bytes. Only the low three bytes of the int are compared, so the
		// fourth byte may hold anything.
		DataReader reader = new DataReader(stream);
		if (!StreamUtil.hasBytes(reader, 4)) {
			return false;
		}

		int magic = reader.readInt() & 0xFFFFFF;
		if (magic != 0x464947) {
			return false;
		}

		return true;
	}

	/**
	 * Reads the palette only when the bytes already used plus the palette size stay below
	 * bitmapDataSize; otherwise it returns an empty array and no palette is written. Example: 40
	 * bytes used, a 1024-byte palette and a size of 1000 gives 1064, which is not below 1000, so
	 * the result is empty.
	 */
	private static byte[] readPixelData(DataReader reader, InfoHeader infoHeader, int bitmapDataSize,
			long originalPosition) {
		byte[] paletteData = new byte[0];
		if (reader.getSource().getPosition() - originalPosition + infoHeader.hash() < bitmapDataSize) {
			paletteData = reader.readBytes(infoHeader.hash());
		}
		return paletteData;
	}

	/**
	 * Walks a BMP file header and info header field by field and rejects the data at the first
	 * field out of range. Any IllegalStateException from the reader also gives false.
	 */
	public static boolean isBmpStream(ByteSink2 stream) {
		DataReader reader = new DataReader(stream);
		try {
			// signature
			int magic = reader.readShort() & 0xFFFF;
			if (magic != 0x4d42) {
				return false;
			}

			int size = reader.readInt();
			// Skip reserved
			reader.readInt();
			int dataOffset = reader.readInt();
			// Both values are compared as unsigned 32-bit numbers, so a negative int counts as a
			// large size. A declared size of 0 skips this check.
			if (size != 0 && (dataOffset & 0xFFFFFFFFL) > (size & 0xFFFFFFFFL)) {
				return false;
			}

			int headerSize = reader.readInt();
			// A 12-byte header keeps width and height as two shorts, one int together, while
			// larger headers keep them as two ints. That is why one int fewer is skipped before
			// the planes field.
			boolean isIcoHeader = headerSize == 12;
			if (!isIcoHeader && ((0xFFFFFFFFL & headerSize) < 16)) {
				return false;
			}

			if (!isIcoHeader) {
				reader.readInt();
			}
			reader.readInt();

			int planesCount = reader.readShort();
			if (planesCount != 1) {
				return false;
			}

			// number of bits per pixel
			short bpp = reader.readShort();
			// Only these six depths pass; a depth of 2 or 64 returns false.
			return Lists.toShortList((short) 1, (short) 4, (short) 8, (short) 16, (short) 24, (short) 32).contains(bpp);
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Puts a 22-byte header of eleven 16-bit words before data: the two key words, a zero handle,
	 * four bound values, the X resolution, two zero words and a checksum. This is the same 22-byte
	 * length that stripIconHeader removes. The call on the next line ignores its result.
	 */
	public static byte[] writeTiffWithInfo(byte[] data, PageBox info) {

		isIconBytes(data);

		Buffer2 stream = new Buffer2();
		try {
			PrimitiveWriter writer = new PrimitiveWriter(stream, TextEncoding.utf16Le());
			// Placeable metafile key and handle
			writer.writeShort((short) 0xCDD7);
			writer.writeShort((short) 0x9AC6);
			writer.writeShort((short) 0x0000);

			// Checksum is the XOR of all preceding words
			int checksum = 0xCDD7 ^ 0x9AC6 ^ 0x0000;

			// Each value is cut to 16 bits when written, while the checksum XORs the full ints.
			// Since the checksum itself is cut to 16 bits when written, its low half equals the
			// XOR of the written words.
			writer.writeShort((short) info.getX());
			checksum ^= info.getX();

			writer.writeShort((short) info.getY());
			checksum ^= info.getY();

			writer.writeShort((short) info.getRight());
			checksum ^= info.getRight();

			writer.writeShort((short) info.getBottom());
			checksum ^= info.getBottom();

			// The resolution is truncated toward zero before it is narrowed to a short, so 96.7 is
			// written as 96.
			writer.writeShort((short) (int) info.getXResolution());
			checksum ^= (int) info.getXResolution();

			writer.writeShort((short) 0);
			writer.writeShort((short) 0);
			checksum ^= 0;
			checksum ^= 0;

			writer.writeShort((short) checksum);

			writer.writeBytes(data);

			return stream.toByteArray();
		} finally {
			stream.close();
		}
	}

	/**
	 * Returns 1 unless a JPEG APP1 segment carrying Exif is found; in that case the value is
	 * TiffImageReader.getSamplesPerPixel on that segment. The isJpegBytes result is not used.
	 */
	public static int getExifOrientation(byte[] data) {
		isJpegBytes(data);

		Buffer2 s = new Buffer2(data);
		try {
			return readExifOrientation(s);
		} finally {
			s.close();
		}
	}

	/**
	 * Reads two unsigned shorts at offsets 6 and 8 through readBmpInfo and reports them as width
	 * and height, with resolution 0.
	 */
	public static PageBox readDibInfo(byte[] data) {
		isPsdBytes(data);

		Buffer2 s = new Buffer2(data);
		try {
			return readBmpInfo(s);
		} finally {
			s.close();
		}
	}

	public static boolean isQuickTimeBytes(byte[] data) {
		Buffer2 s = new Buffer2(data);
		try {
			return isQuickTimeStream(s);
		} finally {
			s.close();
		}
	}

	public static boolean isSvgBytes(byte[] data) {
		// Data that ArrayOps.isNotEmpty rejects returns false before any stream is made.
		if (!ArrayOps.isNotEmpty(data)) {
			return false;
		}

		Buffer2 s = new Buffer2(data);
		try {
			return isSvgStream(s);
		} finally {
			s.close();
		}
	}

	/**
	 * Indexes 0 to 3 are read without a length check, so callers must pass at least four bytes.
	 */
	private static boolean hasPdfHeader(byte[] data) {
		if (data == null) {
			return false;
		}

		return (data[0] & 0xFF) == 0x25 && (data[1] & 0xFF) == 0x50 && (data[2] & 0xFF) == 0x44
				&& (data[3] & 0xFF) == 0x46;
	}

	public static boolean isDibBytes(byte[] data) {
		Buffer2 s = new Buffer2(data);
		try {
			return isDibStream(s);
		} finally {
			s.close();
		}
	}

	/**
	 * Returns the extractor result only for ids 2 and 3 from detectFormat, which are the DIB match
	 * and the icon or special-signature match. Every other id, including 0, gives null.
	 */
	public static ArrayList<String> getFormatEntries(byte[] inputData) {
		int format = detectFormat(inputData);

		switch (format) {
		case 2:
			return TokenExtractor.extract(inputData);
		case 3:
			return TextExtractor.extract(inputData);
		default:
			return null;
		}
	}

	public static boolean isMultiFrame(byte[] inputData) {
		int format = detectFormat(inputData);
		return isMultiPageFormat(format);
	}

	/**
	 * True when either the icon header check or the 22-byte special header check matches.
	 */
	public static boolean isKnownIcon(byte[] source) {
		return isIconBytes(source) || isSpecialSignature(source);
	}

	private static boolean isSpecialSignature(byte[] stream) {
		Buffer2 s = new Buffer2(stream);
		try {
			return isSpecialFormatStream(s);
		} finally {
			s.close();
		}
	}

	public static boolean isIconBytes(byte[] imageBytes) {
		Buffer2 s = new Buffer2(imageBytes);
		try {
			return isIcoStream(s);
		} finally {
			s.close();
		}
	}

	/** Same as {@link #isIconBytes(byte[])}. */
	public static boolean isIco(byte[] imageBytes) {
		return isIconBytes(imageBytes);
	}

	public static boolean isCursorBytes(byte[] imageBytes) {
		Buffer2 s = new Buffer2(imageBytes);
		try {
			return isCurStream(s);
		} finally {
			s.close();
		}
	}

	public static boolean isDibHeaderBytes(byte[] data) {
		Buffer2 s = new Buffer2(data);
		try {
			return isDibHeaderStream(s);
		} finally {
			s.close();
		}
	}

	public static boolean isDcxBytesChecked(byte[] data) {
		// The data must be longer than 0x20C (524) bytes. The first 0x200 (512) bytes are skipped
		// and isDcxStream runs on what follows.
		if (data.length <= 0x20C) {
			return false;
		}

		Buffer2 s = new Buffer2(data);
		try {
			s.seek(0x200);
			return isDcxStream(s);
		} finally {
			s.close();
		}
	}

	public static boolean isDcxBytes(byte[] data) {
		Buffer2 s = new Buffer2(data);
		try {
			return isDcxStream(s);
		} finally {
			s.close();
		}
	}

	public static boolean isPsdBytes(byte[] data) {
		Buffer2 s = new Buffer2(data);
		try {
			return isSignatureBlock(s);
		} finally {
			s.close();
		}
	}

	public static boolean isPngBytes(byte[] data) {
		Buffer2 s = new Buffer2(data);
		try {
			return isPngStream(s);
		} finally {
			s.close();
		}
	}

	public static boolean isJpegBytes(byte[] data) {
		Buffer2 s = new Buffer2(data);
		try {
			return isJpegStream(s);
		} finally {
			s.close();
		}
	}

	public static boolean isExifBytes(byte[] data) {
		return TiffImageReader.isTiffHeader(data);
	}

	/** Same as {@link #readImageInfo(byte[])}: the size (and resolution) of an encoded image. */
	public static PageBox getImageSize(byte[] data) {
		return readImageInfo(data);
	}

	/**
	 * Detects first, then reads. Unrecognised data gets id 0, which falls to readInfoByType's
	 * default of 100 by 100 at 96.
	 */
	public static PageBox readImageInfo(byte[] data) {
		int format = detectFormat(data);

		return readInfoByFormat(data, format);
	}

	public static int detectFormat(byte[] data) {
		// Null or empty data gives 0 without building a stream. Otherwise the stream left after
		// PayloadHeaderCodec.skipHeader is what gets checked.
		if (data == null || data.length == 0) {
			return 0;
		}

		ByteSink2 s = new Buffer2(data);
		try {
			return detectFormatStream(PayloadHeaderCodec.skipHeader(s));
		} finally {
			s.close();
		}
	}

	public static boolean isCompressedTiff(byte[] data) {
		return BitmapImage.hasAlpha2(data);
	}

	public static boolean exceedsPixelLimit(int width, int height) {
		// The limit is 20,971,520 pixels. The product is taken in long so large sides cannot
		// overflow: 5000 by 5000 is 25,000,000 and returns true, while 4096 by 4096 is 16,777,216
		// and returns false.
		int maximumPixels = 20 * 1024 * 1024;
		return (long) width * height > maximumPixels;
	}

	public static boolean isPlaceholderImage(byte[] bytes) {
		// bytes must not be null. It matches only when both the length and every byte equal the
		// cached placeholder.
		byte[] placeholder = getNoImageBytes();

		return bytes.length == placeholder.length && ArrayOps.prefixEquals(bytes, placeholder, bytes.length);
	}

	/**
	 * Builds a 26-word metafile: a 9-word header, then SETMAPMODE (4 words), SETWINDOWORG (5),
	 * SETWINDOWEXT (5) and EOF (3), giving 9+4+5+5+3 = 26. The extent is stored one larger than
	 * asked, so height 100 and width 200 are written as 101 and 201.
	 */
	public static byte[] buildTemplate(int height, int width) {
		// Generate an empty metafile of the given extent
		Buffer2 ms = new Buffer2();
		PrimitiveWriter writer = new PrimitiveWriter(ms);
		{
			writer.writeShort((short) 1); // HEADER: memory metafile
			writer.writeShort((short) 9); // HEADER: header size in words
			writer.writeShort((short) 768); // HEADER: version
			writer.writeLittleEndianInt(26); // HEADER: file size in words
			writer.writeShort((short) 0); // HEADER: number of objects
			writer.writeLittleEndianInt(5); // HEADER: largest record in words
			writer.writeShort((short) 0); // HEADER: unused
			writer.writeLittleEndianInt(4); // SETMAPMODE: record size
			writer.writeShort((short) 0x0103); // SETMAPMODE
			writer.writeShort((short) 8); // SETMAPMODE: anisotropic
			writer.writeLittleEndianInt(5); // SETWINDOWORG: record size
			writer.writeShort((short) 0x020B); // SETWINDOWORG
			writer.writeShort((short) 0); // SETWINDOWORG: y
			writer.writeShort((short) 0); // SETWINDOWORG: x
			writer.writeLittleEndianInt(5); // SETWINDOWEXT: record size
			writer.writeShort((short) 0x020C); // SETWINDOWEXT
			writer.writeShort((short) (height + 1)); // SETWINDOWEXT: y
			writer.writeShort((short) (width + 1)); // SETWINDOWEXT: x
			writer.writeLittleEndianInt(3); // EOF: record size
		}

		// The EOF function word is written after the braced block; the block only groups the lines
		// and does not change their order.
		writer.writeShort((short) 0x0000); // EOF

		writer.flush();

		byte[] array = ms.toByteArray();
		return array;
	}

	/**
	 * Wraps a whole BMP file in a metafile that draws it with one DIBSTRETCHBLT record, bracketed
	 * by SAVEDC and RESTOREDC. Width and height come from the info header, which is read once and
	 * then rewound over.
	 */
	public static byte[] wrapWithHeader(byte[] imageBytes) {
		// Gather basic image describing fields
		Buffer2 stream = new Buffer2(imageBytes);
		DataReader reader = new DataReader(stream);

		// Header reading
		BitmapFileHeader bitmapHeader = new BitmapFileHeader();
		bitmapHeader.readFrom(reader);

		long pos = stream.getPosition();

		InfoHeader infoHeader = AbstractBlock.readInfoHeader(reader);

		// After the rewind the copy below starts at the info header. It takes the array length
		// minus 14 bytes, which is the rest of the array when the file header read used 14 bytes.
		stream.seek(pos); // Rewind back

		// DIB data without the 14-byte file header
		int dataSize = imageBytes.length - 14;
		byte[] data = new byte[dataSize];
		stream.read(data, 0, dataSize);

		// Size in words of the DIBSTRETCHBLT record
		int additionalSize = (dataSize + 26 + 1) / 2;

		Buffer2 buffer = new Buffer2();
		{
			PrimitiveWriter writer = new PrimitiveWriter(buffer);

			// Header
			writer.writeShort((short) 1); // HEADER: memory metafile
			writer.writeShort((short) 9); // HEADER: header size in words
			writer.writeShort((short) 768); // HEADER: version
			// 30 words cover everything before the DIBSTRETCHBLT record (9+4+5+5 header and setup,
			// 3 for SAVEDC, 4 for SETSTRETCHBLTMODE); 4 and 3 add RESTOREDC and EOF.
			writer.writeLittleEndianInt(additionalSize + 30 + 4 + 3); // HEADER: file size in words
			writer.writeShort((short) 0); // HEADER: number of objects
			writer.writeLittleEndianInt(additionalSize); // HEADER: largest record in words
			writer.writeShort((short) 0); // HEADER: unused
			writer.writeLittleEndianInt(4); // SETMAPMODE: record size
			writer.writeShort((short) 0x0103); // SETMAPMODE
			writer.writeShort((short) 8); // SETMAPMODE: anisotropic
			writer.writeLittleEndianInt(5); // SETWINDOWORG: record size
			writer.writeShort((short) 0x020B); // SETWINDOWORG
			writer.writeShort((short) 0); // SETWINDOWORG: y
			writer.writeShort((short) 0); // SETWINDOWORG: x
			writer.writeLittleEndianInt(5); // SETWINDOWEXT: record size
			writer.writeShort((short) 0x020C); // SETWINDOWEXT
			writer.writeShort((short) (infoHeader.getHeight() + 1)); // SETWINDOWEXT: y
			writer.writeShort((short) (infoHeader.getWidth() + 1)); // SETWINDOWEXT: x
			writer.writeLittleEndianInt(3); // SAVEDC: record size

			writer.writeShort((short) 0x001E); // SAVEDC
			writer.writeLittleEndianInt(4); // SETSTRETCHBLTMODE: record size
			writer.writeShort((short) 0x0107); // SETSTRETCHBLTMODE
			writer.writeShort((short) 4); // SETSTRETCHBLTMODE: mode
			writer.writeLittleEndianInt(additionalSize); // DIBSTRETCHBLT: record size
			writer.writeShort((short) 0x0B41); // DIBSTRETCHBLT
			writer.writeLittleEndianInt(0x00CC0020); // SRCCOPY
			writer.writeShort((short) infoHeader.getHeight()); // Source height
			writer.writeShort((short) infoHeader.getWidth()); // Source width
			writer.writeShort((short) 0); // Source y
			writer.writeShort((short) 0); // Source x

			writer.writeShort((short) infoHeader.getHeight()); // Destination height
			writer.writeShort((short) infoHeader.getWidth()); // Destination width
			writer.writeShort((short) 0); // Destination y
			writer.writeShort((short) 0); // Destination x

			// Data
			writer.writeBytes(data);
			// An odd byte count gets one zero byte, so the next record starts on a word boundary
			// and the record has the length counted in additionalSize.
			if (MathUtil.isOdd(dataSize)) {
				writer.writeByte((byte) 0);
			}

			writer.writeLittleEndianInt(4); // RESTOREDC: record size
			writer.writeShort((short) 0x0127); // RESTOREDC
			// The RESTOREDC parameter is 0xFFFF, which is -1 as a signed 16-bit value.
			writer.writeShort((short) 0xFFFF);

			writer.writeLittleEndianInt(3); // EOF: record size
			writer.writeShort((short) 0x0000); // EOF

			// End
			writer.flush();
		}

		byte[] bytes = buffer.toByteArray();

		return bytes;
	}

	/**
	 * Compares the first two ints from the reader against two fixed constants. A read that fails
	 * with IllegalStateException counts as no match.
	 */
	public static boolean isPngStream(ByteSink2 stream) {
		DataReader reader = new DataReader(stream);

		try {
			int signatureChunk1 = reader.readInt();
			if (signatureChunk1 != 0x474E5089) {
				return false;
			}

			int signatureChunk2 = reader.readInt();
			if (signatureChunk2 != 0x0A1A0A0D) {
				return false;
			}

			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public static byte[] stripIconHeader(byte[] imageBytes) {
		// Only data that carries the 22-byte special header is copied without it. Any other input
		// is returned as the same array.
		if (isSpecialSignature(imageBytes)) {
			int resultBytesCount = imageBytes.length - 22;
			byte[] res = new byte[resultBytesCount];
			ArrayUtils.arrayCopyConverting(imageBytes, 22, res, 0, resultBytesCount);
			return res;
		}
		return imageBytes;
	}

	public static boolean isJpegStream(ByteSink2 stream) {
		DataReader reader = new DataReader(stream);
		try {
			// Only the first 16 bits are read, and they are masked so the comparison is unsigned.
			int signature = reader.readShort() & 0xFFFF;
			if (signature != 0xD8FF) {
				return false;
			}

			return true;

		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Reads a header from the start of the bytes with readWmfHeader. The isDcxBytes result is not
	 * used.
	 */
	public static PageBox parseBytesInfo(byte[] bytes) {
		isDcxBytes(bytes);
		Buffer2 stream = new Buffer2(bytes);
		try {
			return readWmfHeader(stream);
		} finally {
			stream.close();
		}
	}

	/**
	 * Runs the format checks in a fixed order and returns the id of the first one that matches. A
	 * null or empty stream gives 0. The order decides ties: data that would pass both isBmpStream
	 * and isDcxStream gets 7, because the BMP check runs first.
	 */
	public static int detectFormatStream(ByteSink2 stream) {
		if (stream == null || stream.getLength() == 0) {
			return 0;
		}

		// Save the stream position.
		long streamPosition = stream.getPosition();

		try {
			// Detect standard image format.
			boolean isIco = isIcoStream(stream);
			// Each check advances the stream, so the position is restored before every return. A
			// caller such as readInfoByType can then read the header from where detection started.
			stream.seek(streamPosition);
			if (isIco) {
				return 3;
			}

			boolean isSpecialSignature = isSpecialFormatStream(stream);
			stream.seek(streamPosition);
			if (isSpecialSignature) {
				return 3;
			}

			boolean isDib = isDibStream(stream);
			stream.seek(streamPosition);
			if (isDib) {
				return 2;
			}

			boolean isJpeg = isJpegStream(stream);
			stream.seek(streamPosition);
			if (isJpeg) {
				return 5; // Jpeg
			}

			boolean isPng = isPngStream(stream);
			stream.seek(streamPosition);
			if (isPng) {
				return 6; // Png
			}

			boolean isBmp = isBmpStream(stream);
			stream.seek(streamPosition);
			if (isBmp) {
				return 7; // Bmp
			}

			boolean isDcx = isDcxStream(stream);
			stream.seek(streamPosition);
			if (isDcx) {
				return 4;
			}

			boolean isSignature = isSignatureBlock(stream);
			stream.seek(streamPosition);
			if (isSignature) {
				return 9;
			}

			boolean isTiff = TiffImageReader.isTiff(stream);
			stream.seek(streamPosition);
			if (isTiff) {
				return 8; // Tiff
			}

			// Detect vector format.
			boolean isPdf = isPdfStream(stream);
			stream.seek(streamPosition);
			if (isPdf) {
				return 34; // Pdf
			}

			boolean isSvg = isSvgStream(stream);
			stream.seek(streamPosition);
			if (isSvg) {
				return 37; // Svg
			}

			boolean isQuickTime = isQuickTimeStream(stream);
			stream.seek(streamPosition);
			if (isQuickTime) {
				return 43;
			}

			boolean isCur = isCurStream(stream);
			stream.seek(streamPosition);
			if (isCur) {
				return 44;
			}
		} catch (Exception ignored) {
		}

		stream.seek(streamPosition);
		return 0;
	}

	public static PageBox parseEpsBytesInfo(byte[] data) {
		Buffer2 s = new Buffer2(data);
		// Bounds and resolution come from readEpsInfo on a new stream over the bytes.
		return readEpsInfo(s);
	}

	public static byte[] getNoImageBytes() {
		// Double-checked loading: only the first caller reads the resource, and every later call
		// returns the same array instance. If reading throws, the field stays null and the next
		// call tries again.
		if (noImageBytes == null) {
			synchronized (noImageLock) {
				if (noImageBytes == null) {
					ByteSink2 stream = FontLoader.loadDefaultResource("Aspose.Resources.NoImage.png");
					try {
						byte[] result = StreamUtil.readAll(stream);
						noImageBytes = result;
					} finally {
						if (stream != null) {
							stream.close();
						}
					}
				}
			}
		}

		return noImageBytes;
	}

	public static byte[] extractImage(byte[] data) {
		Buffer2 stream = new Buffer2(data);
		try {
			return extractImageBytes(stream);
		} finally {
			stream.close();
		}
	}

	public static ByteSink2 openNoImageStream() {
		// Each call makes a new Buffer2 over the cached placeholder bytes.
		byte[] imageBytes = getNoImageBytes();
		ByteSink2 stream = new Buffer2(imageBytes);
		return stream;
	}

	// Checks whether the first non-whitespace byte of the stream is '<'.
	private static boolean looksLikeText(ByteSink2 stream) {
		// Read either first 200 bytes or the full stream.
		final int max = 200;
		// Reads up to 200 bytes, a count taken from the total stream length, then seeks to offset
		// 0 rather than back to the starting position. Example: BOM bytes followed by two spaces
		// and then '<' skips the BOM and spaces and returns true. Empty data, or data that is all
		// whitespace, returns false.
		int readCount;
		if (stream.getLength() > max) {
			readCount = max;
		} else {
			readCount = (int) stream.getLength();
		}

		byte[] res = new byte[max];
		stream.read(res, 0, readCount);
		// Rewind the stream
		stream.seek(0);
		for (int i = 0; i < readCount; i++) {
			byte b = res[i];
			if (isWhitespaceByte(b)) {
				continue;
			}

			// check whether the data starts with '<'
			return (b & 255) == 60;
		}

		return false;
	}

	public static PageBox readInfoByFormat(byte[] data, int format) {
		Buffer2 stream = new Buffer2(data);
		// Dispatch happens in readInfoByType on a new stream over the bytes.
		return readInfoByType(stream, format);
	}

	/**
	 * Reads from the current position: skips one short, then takes the next four shorts as top,
	 * left, bottom and right. The widths passed to CoordinateCodec.toPointUnits are the
	 * differences, so left 0 and right 1440 passes 1440.
	 */
	private static PageBox readWmfHeader(ByteSink2 stream) {
		DataReader r = new DataReader(stream);
		r.readShort();

		short top = FlagMerger.normalizeShort(r.readShort());
		short left = FlagMerger.normalizeShort(r.readShort());
		short bottom = FlagMerger.normalizeShort(r.readShort());
		short right = FlagMerger.normalizeShort(r.readShort());

		return PageBox.fromFrame(left, top, right, bottom, CoordinateCodec.toPointUnits(right - left),
				CoordinateCodec.toPointUnits(bottom - top));
	}

	/**
	 * Returns the colour table size in bytes. 16- and 32-bit images have 12 bytes of masks when
	 * compression is 3, and none otherwise. Other depths above 8 bits have no table. Depths of 8
	 * or fewer use 4 bytes per colour, and a colour count of 0 means 2 to the power of bitCount.
	 * Example: 8-bit with count 0 gives 1024; 4-bit with count 10 gives 40.
	 */
	static int paletteRowBytes(int compression, int bitCount, int colorCount) {
		int paletteSize;
		if (bitCount == 32 || bitCount == 16) {
			if (compression == 3) {
				paletteSize = 3 * 4;
			} else {
				paletteSize = 0;
			}
		} else {
			if (bitCount > 8) {
				paletteSize = 0;
			} else {
				paletteSize = 4 * ((colorCount == 0) ? (1 << bitCount) : colorCount);
			}
		}

		return paletteSize;
	}

	/**
	 * Whether an image of the format (a FileFormats id) has to be rendered to a bitmap before it
	 * can be placed: PostScript (41), the format of EPS pictures.
	 */
	public static boolean needsRendering(int formatId) {
		return formatId == 41;
	}

	public static PageBox readEpsInfo(ByteSink2 stream) {
		// The frame bounds and the horizontal and vertical DPI come straight from a Metafile
		// parsed over the stream.
		Metafile eps = new Metafile(stream);
		IntRect bounds = eps.getFrame();
		return PageBox.ofBounds(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom(),
				eps.getDpiX(), eps.getDpiY());
	}

	private static boolean isWhitespaceByte(byte c) {
		// Besides tab, LF, CR and space, NUL and the bytes of the UTF-8 and UTF-16 byte order
		// marks also count as skippable. Comparisons are on signed bytes, so (byte) 0xFE matches
		// -2.
		byte[] whitespaces = new byte[] { (byte) 0xFE, (byte) 0xFF, (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 0, 13, 10, 9,
				32 };

		for (int i = 0; i < whitespaces.length; i++) {
			if (whitespaces[i] == c) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads the 6-byte directory header and then only the first 16-byte entry. Width and height
	 * are unsigned bytes from 0 to 255, so a stored 0 stays 0, and resolution is fixed at 96.
	 */
	private static PageBox readIcoInfo(ByteSink2 icon) {
		DataReader r = new DataReader(icon);
		int pReserved = r.readShort();
		int pType = r.readShort();
		int pCount = r.readShort() & 0xffff;
		int pImageIndex = 0;
		// check index
		if (pCount <= pImageIndex) {
			throw new IllegalArgumentException("Couldn't extract image with index " + pImageIndex
					+ " from .ico file, because it contains only " + pCount + " image(s).");
		}
		// read the directory entry of the first image
		int imageNumber = 0;
		int W = 0;
		int H = 0;
		for (imageNumber = 0; imageNumber <= pImageIndex; imageNumber++) {
			W = r.readByte() & 0xff;
			H = r.readByte() & 0xff;
			r.readByte();
			r.readByte();
			r.readShort();
			r.readShort();
			r.readInt();
			r.readInt();
		}

		// check number
		if (imageNumber <= 0) {
			throw new IllegalStateException("Couldn't extract BMP/PNG image from .ico file.");
		}

		return PageBox.ofSizeAtResolution(W, H, 96.0);
	}

	private static boolean isExifSegment(DataReader2 reader) {
		// Consumes six chars from the reader and matches if "Exif" occurs in them, using the
		// SequenceConstants.FIVE comparison mode.
		char[] pId = reader.readChars(6);
		String identifier = new String(pId);
		return StringUtils2.contains(identifier, "Exif", SequenceConstants.FIVE);
	}

	private static PageBox readExifStreamInfo(ByteSink2 s) {
		TiffImageReader tiff = new TiffImageReader(s);
		// The resolution numerator and denominator go in as the first two arguments of
		// PageBox.ofSize, followed by the X and Y resolution.
		return PageBox.ofSize(tiff.getResolutionNumerator(), tiff.getResolutionDenominator(), tiff.getXResolution(), tiff.getYResolution());
	}

	/**
	 * Saves the image as type 7 into memory, rewinds, and decodes that copy as a new image. The
	 * caller must close the returned image.
	 */
	private static BitmapImage toUncompressed(BitmapImage im) {
		Buffer2 buf = new Buffer2();
		im.saveAs(buf, 7);
		buf.seek(0);
		return new BitmapImage(buf);
	}

	/**
	 * Walks JPEG segments from the marker after SOI until a start-of-frame marker supplies height
	 * and width. Along the way it folds any APP0, APP1 or APP13 resolution into one packed long.
	 * Any IllegalStateException, including running out of data before a frame marker, gives
	 * PageBox.empty().
	 */
	private static PageBox readJpegInfo(ByteSink2 jpeg) {
		final int SOF0 = 0xFFC0;
		final int SOF1 = 0xFFC1;
		final int SOF2 = 0xFFC2;
		final int SOF3 = 0xFFC3;

		final int SOF5 = 0xFFC5;
		final int SOF6 = 0xFFC6;
		final int SOF7 = 0xFFC7;

		final int JPG = 0xFFC8;

		final int SOF9 = 0xFFC9;
		final int SOF10 = 0xFFCA;
		final int SOF11 = 0xFFCB;

		final int SOF13 = 0xFFCD;
		final int SOF14 = 0xFFCE;
		final int SOF15 = 0xFFCF;

		final int APP0 = 0xFFE0;
		final int APP1 = 0xFFE1;
		final int APP13 = 0xFFED;

		long density = 0;

		try {
			DataReader2 reader = new DataReader2(jpeg);
			// Skip the first segment marker (SOI)
			reader.readShort();

			short jpegMarker = findNextMarker(reader, false);

			int height = 0;
			int width = 0;

			boolean isReadCompleted = false;
			while (!isReadCompleted) {
				// Read the length bytes of a segment
				short segmentLength = reader.readShort();

				// The segment length counts its own two bytes. Example: a length of 16 read so
				// that the position is now 6 gives a next segment at 6+16-2 = 20.
				long skipAmount = jpeg.getPosition() + (segmentLength & 0xffff) - 2;

				// Process each segment depending on the marker
				switch (jpegMarker & 0xffff) {
				case SOF0:
				case SOF1:
				case SOF2:
				case SOF3:

				case SOF5:
				case SOF6:
				case SOF7:

				case JPG:

				case SOF9:
				case SOF10:
				case SOF11:

				case SOF13:
				case SOF14:
				case SOF15: {
					reader.readByte(); // data precision
					height = reader.readShort() & 0xFFFF;
					width = reader.readShort() & 0xFFFF;

					isReadCompleted = true;
					break;
				}
				case APP0: {
					// Read Jfif data
					density = readJfifUnits(reader, density);
					break;
				}
				case APP1: {
					density = readJfifDensity(reader, density);
					break;
				}

				case (APP13): {

					// skipAmount is an absolute stream position, so the APP13 value is read only
					// when this segment ends at offset 48 or later.
					if (skipAmount >= 28 + 20) {
						density = TagScanner.readValue(reader, density);
					}

					break;
				}
				}

				// Skip to the next segment
				jpeg.seek(skipAmount);

				jpegMarker = findNextMarker(reader, false);
			}

			// The low 32 bits of density hold the X value as float bits. When no resolution
			// segment was found, density is 0 and X is 0.0.
			float x = Float.intBitsToFloat((int) density);
			float y = PackedPoint.getY(density);
			return PageBox.ofSize(width, height, x, y);
		} catch (IllegalStateException e) {
			return PageBox.empty();
		}
	}

	/**
	 * True for exactly the ten ids listed. Detected ids 34 and 43, for example, return false.
	 */
	public static boolean isMultiPageFormat(int format) {
		return format == 7 // Bmp
				|| format == 2
				|| format == 9
				|| format == 5 // Jpeg
				|| format == 6 // Png
				|| format == 8 // Tiff
				|| format == 3
				|| format == 4
				|| format == 44
				|| format == 37;
	}

	/**
	 * Starts at 1 and looks for the first APP1 segment carrying Exif, skipping non-Exif APP1 and
	 * all other segments. Reaching the end, or a read that fails with IllegalStateException, keeps
	 * the last value of result.
	 */
	private static int readExifOrientation(ByteSink2 stream) {
		int result = 1;

		try {
			DataReader2 reader = new DataReader2(stream);

			reader.readShort();

			while (true) {
				short jpegMarker = findNextMarker(reader, true);

				if (jpegMarker == noMarker) {
					break;
				}

				short segmentLength = reader.readShort();
				long skipAmount = stream.getPosition() + (segmentLength & 0xffff) - 2;

				if ((jpegMarker & 0xffff) == 0xFFE1) {
					if (isExifSegment(reader)) {
						TiffImageReader tiff = new TiffImageReader(reader);
						result = tiff.getSamplesPerPixel();
						break;
					}
				}

				stream.seek(skipAmount);
			}
		} catch (IllegalStateException e) {
			// return result
		}

		return result;
	}

	/** Whether images of the format can be decoded: the formats {@link #isMultiPageFormat(int)} lists. */
	public static boolean isSupportedFormat(int format) {
		return isMultiPageFormat(format);
	}

	public static boolean isMultiPageFormat2(int format) {
		// True only for ids 2 and 3, the two ids getFormatEntries extracts from.
		return format == 3 || format == 2;
	}

	/**
	 * Walks PNG chunks from offset 8, absolute, so the stream must start at the PNG signature.
	 * Width and height come from the header chunk. Resolution comes from the physical-size chunk
	 * only when its unit is 1, pixels per metre; 2835 per metre becomes about 72.0 per inch. A
	 * unit of 0 leaves resolution 0.
	 */
	private static PageBox readPngPhysicalSize(ByteSink2 imageStream) {
		DataReader2 r = new DataReader2(imageStream);
		// 8 is the skip of PNG signature
		imageStream.seek(8);

		double horizontalRes = 0;
		double verticalRes = 0;

		boolean isCompleted = false;
		boolean foundIhdr = false;
		int width = 0;
		int height = 0;

		while ((!isCompleted) && (imageStream.getPosition() < imageStream.getLength())) {
			int chunkLength = r.readInt();
			String key = new String(r.readChars(4));
			int chunkNameId = pngChunkNames.indexOf(key);
			switch (chunkNameId) {
			case 0: // Image header chunk(should be first)
			{
				width = r.readUnsignedInt();
				height = r.readUnsignedInt();

				// Step back over width and height
				imageStream.seekFrom(-8, 1);
				foundIhdr = true;
				break;
			}
			case 1: // Physical pixel dimensions chunk
			{
				long horPelsPerUnit = r.readInt() & 0xFFFFFFFFL;
				long verPelsPerUnit = r.readInt() & 0xFFFFFFFFL;
				short unitId = (short) (r.readByte() & 0xFF);
				if (unitId == 1) {
					verticalRes = verPelsPerUnit / 39.37007874015748;
					horizontalRes = horPelsPerUnit / 39.37007874015748;
				}

				isCompleted = true;
				break;
			}
			case 2: // Image end chunk
			{
				isCompleted = true;
				break;
			}
			}

			// The +4 covers the CRC after the data. Example: a 13-byte header chunk skips 17 bytes
			// from its data start to the next length field.
			int skipAmount = (int) ((chunkLength & 0xFFFFFFFFL) + 4);
			// After the header chunk is seen, the walk stops when the next chunk's 8-byte
			// length-and-name could not fit before the end.
			if (foundIhdr && (imageStream.getPosition() + (skipAmount & 0xFFFFFFFFL) + 8 >= imageStream.getLength())) {
				break;
			}

			imageStream.seekFrom((skipAmount & 0xFFFFFFFFL), 1);
		}

		return PageBox.ofSize(width, height, horizontalRes, verticalRes);
	}

	/**
	 * Chooses a header reader by detected id and restores the starting position on success.
	 * Several of the readers seek to absolute offsets (6, 8 or 14), so the stream must begin at
	 * the image start. Any failure is rethrown wrapped in a RuntimeException, with the position
	 * not restored.
	 */
	public static PageBox readInfoByType(ByteSink2 stream, int type) {
		try {
			long streamPos = stream.getPosition();

			PageBox info;
			if (type == 44)
			{
				info = readIcoInfo(stream);
			} else {
				switch (type) {
				case 2:
				case 3:
				{
					info = readEpsInfo(stream);
					break;
				}
				case 4:
				{
					info = readWmfHeader(stream);
					break;
				}
				case 5: // Jpeg
				{
					info = readJpegInfo(stream);
					break;
				}
				case 6: // Png
				{
					info = readPngPhysicalSize(stream);
					break;
				}
				case 7: // Bmp
				{
					info = readTiffDimensions(stream);
					break;
				}
				case 8: // Tiff
				{
					info = readExifStreamInfo(stream);
					break;
				}
				case 9:
				{
					info = readBmpInfo(stream);
					break;
				}
				default: {
					// Unknown ids, including 0, get a fixed 100 by 100 size at 96.
					info = PageBox.ofSizeAtResolution(100, 100, 96.0);
				}
				}
			}

			stream.seek(streamPos);
			return info;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private static PageBox readBmpInfo(ByteSink2 st) {
		// The offset is absolute. Both values are unsigned 16-bit, so the largest is 65535, and
		// resolution is reported as 0.
		st.seek(6);

		DataReader r = new DataReader(st);
		int width = r.readShort() & 0xffff;
		int height = r.readShort() & 0xffff;

		return PageBox.ofSizeAtResolution(width, height, 0.0);
	}

	private static boolean hasExifFlag(Buffer2 stream) {
		// Checks for TIFF, reopens from the same point to ask isRgb16, and restores the position
		// on both paths so the image decoder reads from the start.
		long position = stream.getPosition();
		boolean res = false;
		if (TiffImageReader.isTiff(stream)) {
			stream.seek(position);
			TiffImageReader tiff = new TiffImageReader(stream);
			res = tiff.isRgb16();
		}

		stream.seek(position);
		return res;
	}

	private static PageBox readTiffDimensions(ByteSink2 stream) {
		// Skips the 14-byte file header. The height is made positive because a negative stored
		// height still has the same size. Pixels per metre are divided by 39.37 to get per inch,
		// so 3780 gives about 96.01.
		stream.seek(14);

		DataReader reader = new DataReader(stream);
		InfoHeader info = AbstractBlock.readInfoHeader(reader);
		int width = info.getWidth();
		int height = Math.abs(info.getHeight());
		return PageBox.ofSize(width, height, ((long) info.getXPelsPerMeter()) / 39.37007874015748,
				((long) info.getYPelsPerMeter()) / 39.37007874015748);
	}

	private static byte[] toPixelBytes(Color2[] bits) {
		// Writes one 4-byte blue, green, red, zero entry per colour, so three colours give 12
		// bytes.
		byte[] pixelData = new byte[bits.length * 4];
		for (int i = 0; i < bits.length; i++) {
			int pos = i * 4;
			pixelData[pos] = (byte) bits[i].getBlue();
			pixelData[pos + 1] = (byte) bits[i].getGreen();
			pixelData[pos + 2] = (byte) bits[i].getRed();
			pixelData[pos + 3] = (byte) 0;
		}

		return pixelData;
	}

	private static boolean isQuickTimeStream(ByteSink2 stream) {
		// Needs 16 bytes from the current position. Bytes 4 to 9 are decoded as ASCII and
		// compared, and the position is moved back by 16 so the check consumes nothing.
		long length = 16;
		if (stream.getPosition() + length > stream.getLength()) {
			return false;
		}

		DataReader reader = new DataReader(stream);
		byte[] buffer = reader.readBytes((int) length);
		String signature = TextEncoding.ascii().decode(buffer, 4, 6);

		stream.seek(stream.getPosition() - length);

		return "ftypqt".equals(signature);
	}

	// 0xFFE1 Exif - segment
	private static long readJfifDensity(DataReader2 reader, long density) {
		// Sets density only when the Exif segment has positive X and Y resolution. A byte order
		// flag of 3 means the values are per centimetre and are multiplied by 2.54; otherwise the
		// incoming density is returned unchanged.
		if (isExifSegment(reader)) {
			TiffImageReader tiff = new TiffImageReader(reader);

			if (tiff.getXResolution() > 0 && tiff.getYResolution() > 0) {
				double dpiX = tiff.getXResolution();
				double dpiY = tiff.getYResolution();
				// Resolution must be in dpi, while that one is in cm, so, let's convert it to inches (1 inch = 2.54 cm)
				if (tiff.getByteOrderFlag() == 3) {
					dpiX *= 2.54;
					dpiY *= 2.54;
				}

				density = PackedPoint.pack((float) dpiX, (float) dpiY);
			}
		}
		return density;
	}

	public static boolean isSvgStream(ByteSink2 stream) {
		// The text check rewinds to offset 0, so the token is read from the start of the stream
		// and must be exactly "svg". A tokenizer IllegalStateException gives false.
		if (!looksLikeText(stream)) {
			return false;
		}

		try {
			String token = new TokenReader(stream).nextToken();
			return "svg".equals(token);
		} catch (IllegalStateException exc) {
			return false;
		}
	}

	private static byte[] extractImageBytes(Buffer2 stream) {
		// When the TIFF check reports 16-bit RGB, the image is first re-saved through
		// toUncompressed. In both branches the output is saved as type 6, and every image and
		// buffer is closed in finally blocks.
		boolean needConvert = hasExifFlag(stream);

		BitmapImage bi = new BitmapImage(stream);
		try {
			Buffer2 ms = new Buffer2();
			try {
				if (needConvert) {
					BitmapImage uncompressed = toUncompressed(bi);
					try {
						uncompressed.saveAs(ms, 6);
					} finally {
						uncompressed.close();
					}
				} else {
					bi.saveAs(ms, 6);
				}

				return StreamUtil.readAll(ms);
			} finally {
				ms.close();
			}
		} finally {
			bi.close();
		}
	}

	private static boolean isPdfStream(ByteSink2 stream) {
		// Reads four bytes from the current position and checks them against the fixed header
		// bytes in hasPdfHeader.
		byte[] buffer = StreamUtil.readBytes(stream, 4);
		return hasPdfHeader(buffer);
	}

	public static int computeHash(String fileName) {
		// Maps a file name to a FileFormats id through its extension alone; the file content is
		// not read.
		String ext = PathUtils.getFileExtension(fileName);
		return FileFormats.getTypeIdForExtension(ext);
	}

	/**
	 * Returns 0 when the first 512 bytes fail isDibBytes. Otherwise it follows the offset stored
	 * in the second int to a record: a size other than 70, a different type, or a version other
	 * than 0x4001 gives 3; a matching record gives 5 when bit 0 of the next short is set and 4
	 * when it is clear.
	 */
	private static int detectDibStream(ByteSink2 stream) {
		// The header bytes and the record walk below both start at the beginning of the stream.
		stream.seek(0);
		byte[] buffer = StreamUtil.readBytes(stream, 0x200);
		stream.seek(0);
		if (isDibBytes(buffer)) {
			DataReader b = new DataReader(stream);

			b.readInt();
			int offsetbytes = b.readInt();

			b.getSource().seek(offsetbytes & 0xffffffffL);

			int size = b.readInt();

			if (size != 70) {
				return 3;
			}
			b.readInt();
			b.readInt();

			int type = b.readInt();
			if (type == 0x2B464D45) {
				int version = b.readShort() & 0xffff;
				if (version != 0x4001) {
					return 3;
				}

				int description = b.readShort() & 0xffff;
				if ((description & 1) == 1) {
					return 5;
				}

				return 4;
			}

			return 3;
		}
		return 0;
	}

	// 0xFFE0 JFIF - segment
	private static long readJfifUnits(DataReader2 reader, long density) {
		// Moves 7 bytes forward from the current position to reach the units byte. Units 1 packs
		// the raw X and Y densities; units 2 scales per-centimetre values by 2.54, so 118 becomes
		// 299.72; any other unit leaves density unchanged.
		reader.getInput().seekFrom(7, 1);
		short units = (short) (reader.readByte() & 0xFF);
		short xDens = reader.readShort();
		short yDens = reader.readShort();
		switch (units) {
		case 1:
			density = PackedPoint.pack(xDens, yDens);
			break;
		case 2: // its cm
			double xDpi = ((xDens & 0xFFFF)) * 2.54;
			double yDpi = ((yDens & 0xFFFF)) * 2.54;
			density = PackedPoint.pack((float) xDpi, (float) yDpi);
			break;
		}
		return density;
	}

	private static boolean isDibStream(ByteSink2 stream) {
		DataReader reader = new DataReader(stream);

		// Needs 44 bytes. The first int must be 1 and the int at absolute offset 40 must equal the
		// constant, so the stream must start at the record.
		if (!StreamUtil.hasBytes(reader, 44)) {
			return false;
		}

		// The first record type must be 1
		int planes = reader.readInt();
		if (planes != 1) {
			return false;
		}

		stream.seek(40);
		// Signature at offset 40
		int magic = reader.readInt();
		if (magic != 0x464D4520) {
			return false;
		}

		return true;
	}

	/**
	 * Scans for a 0xFF byte and returns it combined with the byte after it. A 0x00 after 0xFF
	 * starts the scan again, and a second 0xFF is treated as the new lead byte, so FF FF E1 yields
	 * 0xFFE1. With isApp1Block set, reaching the end returns noMarker; without it, reading past
	 * the end is left to the reader.
	 */
	private static short findNextMarker(DataReader2 reader, boolean isApp1Block) {
		// According to the specification, JPEG segment marker should start
		// with 0xFF. However, in some cases there is some garbage in the stream:
		// compression program can skip this byte in the cases, when
		// segment marker follows the 0xFF byte block in the stream.
		// That's why we should go forward through the stream to find the next
		// segment marker.

		short lastByteRead = 0;
		while (true) {
			// Skip everything up to the next 0xFF byte
			while (lastByteRead != 255 && (!isApp1Block || !reader.isEof())) {
				lastByteRead = (short) (reader.readByte() & 0xff);
			}

			if (isApp1Block && reader.isEof()) {
				return noMarker;
			}

			// 0x00 and 0xFF following 0xFF are not segment markers
			short b = (short) (reader.readByte() & 0xff);
			if (b != 0 && b != 255) {
				// Get the segment marker value
				return (short) (0xff00 | b & 0xff);
			}

			lastByteRead = b;
		}
	}

	public static int detectFormatSimple(ByteSink2 stream) {
		// Uses its own ids, not detectFormat's: 1 for the icon header, 2 for the 22-byte special
		// header, then whatever detectDibStream returns (0, 3, 4 or 5). Only the first 512 bytes
		// are checked for the first two.
		stream.seek(0);
		byte[] bytes = StreamUtil.readBytes(stream, 0x200);
		if (isIconBytes(bytes)) {
			return 1;
		}

		if (isSpecialSignature(bytes)) {
			return 2;
		}

		return detectDibStream(stream);
	}

	/**
	 * Builds a 1-bit BMP with a two-entry black and white palette. More than one plane throws, and
	 * any other bit depth returns null. The 62-byte data offset is 14 for the file header, 40 for
	 * the info header and 8 for the palette.
	 */
	public static byte[] buildBmpFromPixels(int width, int height, int xPelsPerMeter, int yPelsPerMeter,
			int pPlanes, int pBitsPerPixel, int pWidthBytes, byte[] pBuffer) {
		if (pPlanes != 1)
			throw new IllegalStateException("Expected 1 plane only here.");
		if (pBitsPerPixel != 1)
			return null;

		// The array is sized at 62 bytes plus twice the input length.
		int fileSize = 62 + 2 * pBuffer.length;
		byte[] bitmapBytes = new byte[fileSize];
		Buffer2 b = new Buffer2(bitmapBytes);
		try {
			PrimitiveWriter w = new PrimitiveWriter(b);

			BitmapFileHeader t = new BitmapFileHeader();
			t.size = fileSize;
			t.dataOffset = 62;
			t.writeTo(w);

			InfoHeader h = new InfoHeader();
			h.setWidth(width);
			h.setHeight(height);
			h.setPlanes((short) pPlanes);
			h.setBitCount((short) pBitsPerPixel);
			h.setXPelsPerMeter(xPelsPerMeter);
			h.setYPelsPerMeter(yPelsPerMeter);
			h.writeTo(w);

			// palette 0 is black
			w.writeLittleEndianInt(0x00000000);
			// palette 1 is white
			w.writeLittleEndianInt(0x00FFFFFF);
			w.finish();

			// Each row is padded up to a multiple of 4 bytes, so 3 bytes per row gets 1 padding
			// byte and 8 gets none.
			int paddingBytes = MathUtil.roundUp(pWidthBytes, 4) - pWidthBytes;
			// Copy bitmap while reversing scans and padding each scan to 4 bytes
			int pos = (int) (t.dataOffset & 0xffffffffL);
			// Rows are copied last row first, because BMP stores a positive height bottom-up;
			// input row s lands at output row height-1-s.
			for (int s = height - 1; s >= 0; s--) {
				for (int x = 0; x < pWidthBytes; x++) {
					bitmapBytes[pos++] = pBuffer[s * pWidthBytes + x];
				}

				for (int p = 0; p < paddingBytes; p++) {
					bitmapBytes[pos++] = 0;
				}
			}
		} finally {
			b.close();
		}

		return bitmapBytes;
	}

	private static boolean isSpecialFormatStream(ByteSink2 stream) {
		DataReader r = new DataReader(stream);

		// Needs 6 bytes: the int must equal the key constant and the following short must be 0.
		// The mask on the int leaves its value unchanged.
		if (!StreamUtil.hasBytes(r, 6)) {
			return false;
		}
		// Read/check the key followed by a zero short
		int signature = r.readInt() & 0xffffffff;
		if (signature != 0x9AC6CDD7) {
			return false;
		}

		int type = r.readShort() & 0xffff;
		if (type != 0) {
			return false;
		}

		return true;
	}

	private static byte[] assembleBmp(AbstractBlock bitmapInfo, byte[] paletteHeaderBytes, DataReader rdr,
			int bitmapDataLength) {
		// 54 counts a 14-byte file header and a 40-byte info header. Example: a 1024-byte palette
		// and 10000 pixel bytes give a data offset of 1078 and a file of 11078 bytes.
		int paletteOffset = paletteHeaderBytes.length + 54;
		int fileSize = paletteOffset + bitmapDataLength;
		byte[] bitmapBytes = new byte[fileSize];
		Buffer2 b = new Buffer2(bitmapBytes);
		try {
			PrimitiveWriter w = new PrimitiveWriter(b);

			// Header
			BitmapFileHeader t = new BitmapFileHeader();
			t.size = fileSize;
			t.dataOffset = paletteOffset;
			t.writeTo(w);

			// Bitmap info
			bitmapInfo.writeTo(w);

			// Palette
			w.writeBytes(paletteHeaderBytes);
			w.finish();

			// Data
			rdr.readInto(bitmapBytes, paletteOffset, bitmapDataLength);
		} finally {
			b.close();
		}

		return bitmapBytes;
	}

	private static boolean isIcoStream(ByteSink2 stream) {
		long length = 18;

		// The whole stream must hold at least 18 bytes. The first short must be 0 or 1, the second
		// 9, and the short after the next 12 skipped bytes must be 0.
		if (stream.getLength() < length) {
			return false;
		}
		DataReader reader = new DataReader(stream);
		int imageId = reader.readShort();
		if (imageId != 0 && imageId != 1) {
			return false;
		}

		int imageCount = reader.readShort();
		if (imageCount != 9)
		{
			return false;
		}

		reader.readShort();
		reader.readInt();
		reader.readShort();
		reader.readInt();

		int tail = reader.readShort();
		if (tail != 0) {
			return false;
		}

		return true;
	}

	static byte[] assembleBmpFromPixels(AbstractBlock bitmapInfo, Color2[] bits, DataReader rdr,
			int bitmapDataLength) {
		// The colour table is built from the colours as 4-byte entries and then written like any
		// palette.
		byte[] paletteHeaderBytes = toPixelBytes(bits);
		return assembleBmp(bitmapInfo, paletteHeaderBytes, rdr, bitmapDataLength);
	}

	public static boolean isCurStream(ByteSink2 stream) {
		// The header must have reserved 0, type 1 and a count above 0. Every entry then needs a
		// zero reserved byte and a 16-bit field of 0 or 1 at its bytes 5 and 6. Counts are
		// unsigned, so up to 65535 entries are checked, and a short read counts as no match.
		DataReader r = new DataReader(stream);
		try {
			// * Bytes 1-2: 0 (reserved)
			if ((r.readShort() & 0xffff) != 0) {
				return false;
			}

			// * Bytes 3-4: type, must be 1
			if ((r.readShort() & 0xffff) != 1) {
				return false;
			}

			// * Bytes 5-6: image count
			int imageCount = r.readShort() & 0xffff;

			if (imageCount <= 0) {
				return false;
			}

			// Loop through each image described
			for (int i = 0; i < imageCount; i++) {
				// * Byte 1: image width
				r.readByte();

				// * Byte 2: image height
				r.readByte();

				// * Byte 3: number of colors in image
				r.readByte();

				// * Byte 4: 0 (reserved)
				int reserved = r.readByte() & 0xff;
				if (reserved != 0)
					return false;

				// * Bytes 5-6: 0 or 1
				int hotSpotX = r.readShort() & 0xffff;
				if (hotSpotX != 0 && hotSpotX != 1)
					return false;

				// * Bytes 7-8
				r.readShort();

				// * Bytes 9-12: size of image data in bytes
				r.readInt();

				// * Bytes 13-16: offset of image data in file
				r.readInt();
			}
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Like convertToBmpPart, but the header's own width and height are kept.
	 */
	public static byte[] convertToBmpSimple(DataReader reader, int bitmapDataSize) {
		ByteSink2 stream = reader.getSource();
		long originalPosition = stream.getPosition();
		InfoHeader infoHeader = AbstractBlock.readInfoHeader(reader);

		byte[] paletteData = readPixelData(reader, infoHeader, bitmapDataSize, originalPosition);
		return assembleBmp(infoHeader, paletteData, reader,
				bitmapDataSize - (int) (stream.getPosition() - originalPosition));
	}

	static boolean isDibHeaderStream(ByteSink2 stream) {
		// Compares the first two bytes, as a 16-bit value, with 40 and then restores the caller's
		// position. When the stream holds fewer than two bytes it returns false with the position
		// left at 0.
		long pPost = stream.getPosition();
		stream.seek(0);

		if (stream.getLength() < 2) {
			return false;
		}

		byte[] buf = new byte[2];
		stream.read(buf, 0, 2);
		stream.seek(pPost);
		return (BitConverter.toInt16(buf, 0) & 0xffff) == 40;
	}

	/** True when the EXIF data of the image asks for a rotation or flip (orientation 2 to 8). */
	public static boolean hasOrientation(byte[] data) {
		return isJpegBytes(data) && getExifOrientation(data) > 1;
	}

	/**
	 * The image turned upright as its EXIF orientation asks: 2 mirror, 3 turn 180, 4 flip, 5
	 * transpose, 6 turn 90 clockwise, 7 transverse, 8 turn 270. The result is a JPEG for JPEG input
	 * and a PNG otherwise; data that cannot be decoded, or orientation 1, is returned as is.
	 */
	public static byte[] applyOrientation(byte[] data, int orientation) {
		if (orientation < 2 || orientation > 8) {
			return data;
		}
		// BitmapFactory returns null for data it cannot decode, and the data is then returned
		// unchanged.
		android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return data;
		}
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		switch (orientation) {
			case 2: matrix.setScale(-1, 1); break;
			case 3: matrix.setRotate(180); break;
			case 4: matrix.setScale(1, -1); break;
			// Orientations 5 and 7 rotate first and then mirror horizontally; the post-scale
			// applies after the rotation.
			case 5: matrix.setRotate(90); matrix.postScale(-1, 1); break;
			case 6: matrix.setRotate(90); break;
			case 7: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
			default: matrix.setRotate(-90); break;
		}
		// Passing true filters the result, so the transformed pixels are smoothed rather than
		// sampled.
		android.graphics.Bitmap turned = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The output format follows the input: JPEG stays JPEG and anything else becomes PNG.
		// Quality 100 has no effect on PNG, which is lossless.
		turned.compress(isJpegBytes(data) ? android.graphics.Bitmap.CompressFormat.JPEG : android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The image re-encoded as PNG; data the platform cannot decode is returned as is. */
	public static byte[] convertToPng(byte[] data) {
		// Null input is returned as null, since no decode is attempted.
		android.graphics.Bitmap bitmap = data == null ? null : android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return data;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** True when the platform image decoder can read the data. */
	public static boolean isDecodable(byte[] data) {
		if (data == null || data.length == 0) {
			return false;
		}
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		// Only the bounds are decoded, so no pixel memory is used. outWidth and outHeight stay at
		// or below zero when the decoder cannot read the data.
		options.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/**
	 * True for QuickDraw PICT picture data without the 512-byte file header: a picture frame
	 * followed by the version 2 opcodes 0x0011 0x02FF, or the version 1 opcode 0x1101.
	 */
	public static boolean isPictData(byte[] data) {
		return isPictAt(data, 0);
	}

	/** True for a PICT file: a 512-byte header followed by PICT picture data. */
	public static boolean isPictFile(byte[] data) {
		return isPictAt(data, 512);
	}

	private static boolean isPictAt(byte[] data, int offset) {
		// Needs offset+14 bytes, because the version 2 test reads four bytes starting 10 bytes
		// past offset.
		if (data == null || data.length < offset + 14) {
			return false;
		}
		int at = offset + 10;
		boolean v2 = data[at] == 0x00 && data[at + 1] == 0x11 && data[at + 2] == 0x02 && (data[at + 3] & 0xFF) == 0xFF;
		boolean v1 = data[at] == 0x11 && data[at + 1] == 0x01;
		return v2 || v1;
	}

	/** The next count bytes of the stream; EOFException when it holds fewer. */
	private static byte[] readSignature(Buffer2 stream, int count) throws EOFException {
		byte[] head = stream.readBytes(count);
		if (head.length < count) {
			throw new EOFException();
		}
		return head;
	}

	/**
	 * Compares each byte as unsigned against the signature value. data must be at least as long as
	 * signature, which readSignature ensures for the checks below.
	 */
	private static boolean startsWith(byte[] data, int... signature) {
		for (int i = 0; i < signature.length; i++) {
			if ((data[i] & 0xFF) != signature[i]) {
				return false;
			}
		}
		return true;
	}

	/** A Windows metafile: placeable WMF (D7 CD C6 9A) or EMF (record type 1 with " EMF" at 40). */
	public static boolean isFormatA(Buffer2 stream) throws EOFException {
		// Always reads 44 bytes, so data shorter than that throws EOFException even when the first
		// four bytes match. The stream is left advanced, and callers must rewind before another
		// check.
		byte[] head = readSignature(stream, 44);
		return startsWith(head, 0xD7, 0xCD, 0xC6, 0x9A)
				|| (startsWith(head, 0x01, 0x00, 0x00, 0x00) && head[40] == ' ' && head[41] == 'E' && head[42] == 'M' && head[43] == 'F');
	}

	/** A GIF image ("GIF8"). */
	public static boolean isFormatB(Buffer2 stream) throws EOFException {
		// Consumes four bytes with no rewind, as the other isFormat checks do for their own
		// lengths.
		return startsWith(readSignature(stream, 4), 'G', 'I', 'F', '8');
	}

	/** A BMP image ("BM"). */
	public static boolean isFormatC(Buffer2 stream) throws EOFException {
		return startsWith(readSignature(stream, 2), 'B', 'M');
	}

	/** A JPEG image (FF D8 FF). */
	public static boolean isFormatD(Buffer2 stream) throws EOFException {
		return startsWith(readSignature(stream, 3), 0xFF, 0xD8, 0xFF);
	}

	/** A PNG image (the 8-byte PNG signature). */
	public static boolean isFormatE(Buffer2 stream) throws EOFException {
		return startsWith(readSignature(stream, 8), 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A);
	}

	/** A TIFF image ("II*\0" or "MM\0*"). */
	public static boolean isFormatF(Buffer2 stream) throws EOFException {
		byte[] head = readSignature(stream, 4);
		return startsWith(head, 'I', 'I', 0x2A, 0x00) || startsWith(head, 'M', 'M', 0x00, 0x2A);
	}

	/** Image data of any format {@link #detectFormat(byte[])} knows. */
	public static boolean isFormatData(byte[] data) {
		// True for any non-zero id from detectFormat. Null or empty data is false.
		return detectFormat(data) != 0;
	}
}
