/*
 * Splits a font's glyph outline data into three byte streams. buildGlyfTable reads the per-glyph
 * offsets from the loca table, walks each glyph in the glyf table and passes it to writeGlyph.
 * Simple glyphs go through point-count, flag and triplet-coordinate encoding, composite glyphs
 * through their header and raw data, and any trailing glyph program through writeRawGlyph. One
 * GlyphSink holds the three buffers for the whole walk, and their bytes are copied into the
 * returned triple before the buffers are closed.
 */
package app.core;

final class GlyfTransformer {
	static ByteTriple buildGlyfTable(FontFile font, boolean longFormat) {
		font.seekTable("loca");
		// The loca reader is told to use the short format when longFormat is false.
		CompressedIntList locations = CompressedIntList.readFrom(font.getStreamFile(), ((TableRecord) font.getTables().get("loca")).length, !longFormat);
		ByteTriple result = new ByteTriple();
		Buffer2 firstOutput = new Buffer2();
		Buffer2 thirdOutput = new Buffer2();
		Buffer2 secondOutput = new Buffer2();
		try {
			GlyphSink sink = new GlyphSink(firstOutput, secondOutput, thirdOutput);
			font.seekTable("glyf");
			int glyfOffset = (int) font.getStream().getPosition();
			DataReader2 reader = font.getStreamFile();
			IntList offsets = locations.getValues();
			int next;
			// N+1 offsets describe N glyphs, so the loop stops one short of the end; glyph i spans
			// from offset i to offset i+1.
			for (int index = 0; index < offsets.size() - 1; index = next) {
				next = index + 1;
				if (next < offsets.size() && offsets.get(index) == offsets.get(next)) {
					// Same offset as the following glyph: the glyph is empty
					sink.glyph().writeShort(0);
				} else {
					// Loca offsets are relative to the glyf table, so the table's start position
					// is added to them.
					reader.getInput().seek(locations.getValues().get(index) + glyfOffset);
					writeGlyph(DataElement.readElement(reader), sink);
				}
			}
			result.setFirst(firstOutput.toBytes());
			result.setSecond(secondOutput.toBytes());
			result.setThird(thirdOutput.toBytes());
		} finally {
			firstOutput.close();
			thirdOutput.close();
			secondOutput.close();
		}
		return result;
	}

	private static void writeSimpleGlyph(SimpleGlyph glyph, GlyphSink sink) {
		// A glyph that passes the isZero check stops after its kind, with no points or program.
		sink.glyph().writeShort(glyph.kind);
		if (glyph.isZero()) {
			return;
		}
		// Starting at -1 makes the first value the index of the first marked point and each later
		// value the distance from the previous marked point; marks at points 3 and 7 write 3, then
		// 4.
		int pointsInContour = -1;
		GlyphBounds[] points = glyph.contours;
		int index = 0;
		for (GlyphBounds point : points) {
			pointsInContour++;
			if (point.isBold()) {
				LengthCodec.writeCompactLength((short) pointsInContour & 0xffff, sink.glyph());
				pointsInContour = 0;
			}
		}
		int count = glyph.contours.length;
		byte[] flags = new byte[count];
		for (int i = 0; i < count; i++) {
			GlyphBounds point = glyph.contours[i];
			flags[i] = encodeFlag(point.getX(), point.getY());
			if (!point.isItalic()) {
				// Bit 7 of the flag is set for points whose isItalic is false; encodeFlag uses
				// only bits 0 to 6.
				flags[i] |= 0x80;
			}
			sink.glyph().writeByte(flags[i]);
		}
		// Coordinate bytes go through a bit writer on the same glyph stream, and flushPartial
		// writes out any pending bits before the program follows.
		BitWriter bits = new BitWriter(sink.glyph().getStream(), true);
		while (true) {
			GlyphBounds[] contours = glyph.contours;
			if (index >= contours.length) {
				break;
			}
			writeCoordinate(bits, flags[index], contours[index]);
			index++;
		}
		bits.flushPartial();
		writeRawGlyph(glyph.instructions, sink);
	}

	/**
	 * The WOFF2 triplet flag (bits 0-6) of a point moved by (dx, dy): 0-9 for dx 0 and |dy| below
	 * 1280, 10-19 for dy 0 and |dx| below 1280, 20-83 when both fit 1..64, 84-119 when both fit
	 * 1..768, 120-123 when both fit 12 bits, 124-127 otherwise. The low bit (or two bits) carry
	 * the signs, set for a value that is not negative.
	 */
	private static byte encodeFlag(int dx, int dy) {
		int absX = Math.abs(dx);
		int absY = Math.abs(dy);
		int xSign = dx < 0 ? 0 : 1;
		int ySign = dy < 0 ? 0 : 1;
		int xySigns = xSign + 2 * ySign;
		// Example: dx 0 and dy 300 give (256 >> 7) + 1 = 3, and writeCoordinate then writes 300 &
		// 0xff = 44, so 3 and 44 together carry 300.
		if (dx == 0 && absY < 1280) {
			return (byte) (((absY & 0xf00) >> 7) + ySign);
		}
		if (dy == 0 && absX < 1280) {
			return (byte) (10 + ((absX & 0xf00) >> 7) + xSign);
		}
		if (absX < 65 && absY < 65) {
			// Example: dx 5 and dy -3 give 20 + 0 + 0 + 1 = 21, and the data byte then holds 4 and
			// 2 as 0x42.
			return (byte) (20 + ((absX - 1) & 0x30) + (((absY - 1) & 0x30) >> 2) + xySigns);
		}
		if (absX < 769 && absY < 769) {
			return (byte) (84 + 12 * (((absX - 1) & 0x300) >> 8) + (((absY - 1) & 0x300) >> 6) + xySigns);
		}
		if (absX < 4096 && absY < 4096) {
			return (byte) (120 + xySigns);
		}
		return (byte) (124 + xySigns);
	}

	/** Writes the data bytes that follow a point's triplet flag (see encodeFlag). */
	private static void writeCoordinate(BitWriter bits, byte flag, GlyphBounds point) {
		int absX = Math.abs(point.getX());
		int absY = Math.abs(point.getY());
		int f = flag & 0x7f;
		// Each branch uses the same bounds as encodeFlag, writing one byte for the first three
		// ranges and then two, three or four bytes; signs and high bits are already in the flag.
		if (f < 10) {
			bits.WriteInt(absY & 0xff, 8);
		} else if (f < 20) {
			bits.WriteInt(absX & 0xff, 8);
		} else if (f < 84) {
			bits.WriteInt((((absX - 1) & 0xf) << 4) | ((absY - 1) & 0xf), 8);
		} else if (f < 120) {
			bits.WriteInt((absX - 1) & 0xff, 8);
			bits.WriteInt((absY - 1) & 0xff, 8);
		} else if (f < 124) {
			bits.WriteInt(absX >> 4, 8);
			bits.WriteInt(((absX & 0xf) << 4) | (absY >> 8), 8);
			bits.WriteInt(absY & 0xff, 8);
		} else {
			bits.WriteInt(absX >> 8, 8);
			bits.WriteInt(absX & 0xff, 8);
			bits.WriteInt(absY >> 8, 8);
			bits.WriteInt(absY & 0xff, 8);
		}
	}

	/**
	 * Writes a value list to out and collapses values that repeat at every second position. When a
	 * value recurs two and four places on, it is written once along with the values between, and a
	 * marker byte, -5 or -4 when a further repeat follows, takes the place of the repeats. Values
	 * with no such repeat are written one at a time.
	 */
	private static void writeCoordinates(IntList values, ByteWriter out) {
		int index = 0;
		while (index < values.size()) {
			int value = values.get(index);
			int before = index - 2;
			int marker = -5;
			int after;
			if (before >= 0 && (after = index + 2) < values.size() && values.get(before) == value && values.get(after) == value) {
				int ahead = index + 4;
				if (ahead < values.size() && values.get(ahead) == value) {
					marker = -4;
				}
				out.writeByte((byte) marker);
				Interrupter.writeCoordinate((short) values.get(index + 1), out);
				index += 3;
				if (marker != -4) {
					continue;
				}
			} else {
				int ahead = index + 4;
				if (ahead >= values.size() || values.get(index + 2) != value || values.get(ahead) != value) {
					int nextIndex = index + 1;
					Interrupter.writeCoordinate((short) values.get(index), out);
					index = nextIndex;
					continue;
				}
				Interrupter.writeCoordinate((short) value, out);
				Interrupter.writeCoordinate((short) values.get(index + 1), out);
				int farAhead = index + 6;
				if (farAhead < values.size() && values.get(farAhead) == value) {
					marker = -4;
				}
				out.writeByte((byte) marker);
				Interrupter.writeCoordinate((short) values.get(index + 3), out);
				index += 5;
				if (marker != -4) {
					continue;
				}
			}
			Interrupter.writeCoordinate((short) values.get(index), out);
			index += 2;
		}
	}

	/**
	 * A non-negative kind marks a simple glyph; a negative kind is read as a composite record.
	 */
	private static void writeGlyph(DataElement element, GlyphSink sink) {
		if (element.kind >= 0) {
			writeSimpleGlyph((SimpleGlyph) element, sink);
			return;
		}
		writeCompositeGlyph((ExtendedRecord) element, sink);
	}

	private static void writeCompositeGlyph(ExtendedRecord record, GlyphSink sink) {
		record.writeHeader(sink.glyph());
		sink.glyph().writeBytes(record.data);
		// A composite's program is written only when its hasInstructions flag is set.
		if (record.hasInstructions) {
			writeRawGlyph(record.instructions, sink);
		}
	}

	private static void writeRawGlyph(byte[] data, GlyphSink sink) {
		Buffer2 buffer = new Buffer2(data);
		try {
			DataReader2 reader = new DataReader2(buffer);
			IntList values = ValueListReader.read(reader);
			// The value count and the remaining byte count go to the glyph stream as compact
			// lengths, the values go to the compressed stream, and the remaining bytes go to the
			// instructions stream.
			LengthCodec.writeCompactLength((short) values.size() & 0xffff, sink.glyph());
			// This is measured after ValueListReader has consumed its part of the buffer, so it
			// counts only the bytes that readByteArray takes below; the cast keeps it to 16 bits.
			int remaining = (short) (int) (buffer.getLimit() - buffer.getPosition()) & 0xffff;
			LengthCodec.writeCompactLength(remaining, sink.glyph());
			writeCoordinates(values, sink.compressed());
			byte[] bytes = reader.readByteArray(remaining);
			sink.instructions().writeBytesLength(bytes, bytes.length);
		} finally {
			buffer.close();
		}
	}
}
