/*
 * Rebuilds glyph and offset tables from three input buffers. decodeGlyfTable walks the glyph
 * buffer, and for each record readGlyph peeks the leading count to pick the simple or composite
 * reader. Both readers take their fields from the glyph stream and pass any trailing data to
 * compressGlyphData, which pulls values through readTriplets. All readers share one GlyphStreams
 * object, so each stream's position carries over from one glyph to the next and the reads must
 * happen in exactly this order.
 */
package app.core;

final class Woff2GlyfDecoder {
    /**
     * Reads two compact lengths from the glyph stream, a value count and an instruction byte
     * count, then writes the decoded values as shorts followed by the instruction bytes into one
     * array; the temporary buffer is closed in finally even when a read throws.
     */
    private static byte[] compressGlyphData(final GlyphStreams streams) {
        final int nPoints = LengthCodec.readCompactLength(streams.glyphStream());
        final int instructionSize = LengthCodec.readCompactLength(streams.glyphStream());
        final Buffer2 temp = new Buffer2();

        try {
            final ByteWriter dataWriter = new ByteWriter(temp);
            final short[] tripletPoints = readTriplets(streams.flagStream(), nPoints);
            ShortArrayWriter.write(dataWriter, tripletPoints);
            final byte[] instructionBytes = streams.instructionStream().readByteArray(instructionSize);
            dataWriter.writeBytesLength(instructionBytes, instructionBytes.length);
            return temp.toByteArray();
        }
        finally {
            temp.close();
        }
    }

    /**
     * Fills exactly nPoints values; a repeat code fills several slots at once, so the bounds
     * checks keep it from reading before index 0 or writing past the array.
     */
    private static short[] readTriplets(final DataReader2 flagReader, final int nPoints) {
        final short[] result = new short[nPoints];

        for (int idx = 0; idx < nPoints; ) {
            final short requestedCount;
            final short flagByte = (short) (flagReader.readByte() & 0xff);

            if (flagByte == 251) {
                if (idx < 2 || idx + 3 > nPoints)
                    throw new IllegalStateException("Repeat code out of range in glyph data.");

                // Example: with result starting [a, b] and idx at 2, code 251 and a read value v
                // give [a, b, a, v, a]; code 252 adds a second read value and one more a.
                requestedCount = result[idx - 2];
                result[idx++] = requestedCount;
                result[idx++] = Interrupter.read255Short(flagReader);
                result[idx++] = requestedCount;
                continue;
            }

            if (flagByte == 252) {
                if (idx < 2 || idx + 5 > nPoints)
                    throw new IllegalStateException("Repeat code out of range in glyph data.");

                requestedCount = result[idx - 2];
                result[idx++] = requestedCount;
                result[idx++] = Interrupter.read255Short(flagReader);
                result[idx++] = requestedCount;
                result[idx++] = Interrupter.read255Short(flagReader);
                result[idx++] = requestedCount;
                continue;
            }

            // Not a repeat code: step back one byte and read the value
            flagReader.getInput().seek(flagReader.getInput().getPosition() - 1);
            // The seek above rewinds one byte because the flag byte just read is the first byte of
            // this value, which read255Short reads again.
            result[idx++] = Interrupter.read255Short(flagReader);
        }

        return result;
    }

    private static DataElement readSimpleGlyph(final GlyphStreams streams) {
        final short numberOfContours = streams.glyphStream().readUnsignedShort();
        final SimpleGlyph glyph = new SimpleGlyph();
        // Only for this exact count are the five header values read explicitly; any other count is
        // kept as is and the bounds are computed from the decoded points.
        final boolean hasBbox = numberOfContours == 32767;

        if (hasBbox) {
            glyph.kind = streams.glyphStream().readUnsignedShort();
            glyph.level = streams.glyphStream().readUnsignedShort();
            glyph.depth = streams.glyphStream().readUnsignedShort();
            glyph.size = streams.glyphStream().readUnsignedShort();
            glyph.count = streams.glyphStream().readUnsignedShort();
        } else {
            glyph.kind = numberOfContours;
        }

        if (!glyph.isZero()) {
            final IntList endPtsOfContours = new IntList(glyph.kind);

            // End points are running sums of the compact lengths: lengths 3 and 4 give ends 3 and
            // 7, and with the +1 below, 8 points and 8 flag bytes.
            int totalPoints = 0;
            for (int i = 0; i < glyph.kind; i++) {
                totalPoints += LengthCodec.readCompactLength(streams.glyphStream());
                endPtsOfContours.add(totalPoints);
            }

            final int nPoints = totalPoints + 1;
            final byte[] flagBytes = streams.glyphStream().readByteArray(nPoints);

            glyph.contours = new GlyphBounds[nPoints];
            int x = 0;
            int y = 0;

            // Each flag byte tells RecordHeader.parse how to read the point's deltas; x and y add
            // them up into absolute coordinates, and a point ends a contour when its index is in
            // the end list.
            for (int i = 0; i < nPoints; i++) {
                final RecordHeader spec = RecordHeader.parse(streams.glyphStream(), flagBytes[i]);
                x += spec.left;
                y += spec.top;
                glyph.contours[i] = new GlyphBounds(spec.left, spec.top, x, y, spec.compressed, endPtsOfContours.contains(i));
            }

            if (!hasBbox)
                glyph.computeBounds();

            glyph.instructions = compressGlyphData(streams);
        }

        return glyph;
    }

    private static DataElement readCompositeGlyph(final GlyphStreams streams) {
        final short numberOfContours = streams.glyphStream().readUnsignedShort();
        final ExtendedRecord composite = new ExtendedRecord();

        composite.kind = numberOfContours;
        composite.level = streams.glyphStream().readUnsignedShort();
        composite.depth = streams.glyphStream().readUnsignedShort();
        composite.size = streams.glyphStream().readUnsignedShort();
        composite.count = streams.glyphStream().readUnsignedShort();
        composite.readComponents(streams.glyphStream());

        if (composite.hasInstructions)
            composite.instructions = compressGlyphData(streams);

        return composite;
    }

    private static DataElement readGlyph(final GlyphStreams streams) {
        final short numberOfContours = streams.glyphStream().readUnsignedShort();
        // Rewinds the two bytes just read so the chosen reader sees the count again as its first
        // field; a negative count selects the composite reader.
        streams.glyphStream().getInput().seek(streams.glyphStream().getInput().getPosition() - 2);

        if (numberOfContours >= 0)
            return readSimpleGlyph(streams);

        return readCompositeGlyph(streams);
    }

    static void decodeGlyfTable(final KeyedBlobWriter decodedTableWriter, final byte[] glyphData, final byte[] encodedGlyphData, final byte[] instructionData, final HeadTable headTable) {
        final Buffer2 glyphBuffer = new Buffer2(glyphData);
        final Buffer2 instructionBuffer = new Buffer2(encodedGlyphData);
        final Buffer2 boxBuffer = new Buffer2(instructionData);

        try {
            final GlyphStreams streams = new GlyphStreams(glyphBuffer, instructionBuffer, boxBuffer);
            final Buffer2 glyfBuffer = new Buffer2();

            try {
                final ByteWriter glyfWriter = new ByteWriter(glyfBuffer);
                final CompressedIntList locaValues = new CompressedIntList();

                // Each glyph's start offset is recorded before it is read, so a glyph for which
                // isZero() is true still gets an offset entry even though nothing is written for
                // it.
                while (glyphBuffer.getPosition() < glyphBuffer.size()) {
                    locaValues.getValues().add((int) glyfBuffer.getPosition());
                    final DataElement glyph = readGlyph(streams);

                    if (!glyph.isZero())
                        glyph.write(glyfWriter);

                    StreamUtil.pad(glyfBuffer, 4);
                }

                // This final offset closes the last glyph, giving one more offset than glyphs;
                // after updateCompact, the head table's loca format is set to the negation of
                // isCompact().
                locaValues.getValues().add((int) glyfBuffer.getPosition());
                locaValues.updateCompact();
                headTable.setLocaFormat(!locaValues.isCompact());
                decodedTableWriter.setEntry("glyf", glyfBuffer.toByteArray());
                decodedTableWriter.setEntry("loca", locaValues.toBytes());
            }
            finally {
                glyfBuffer.close();
            }
        }
        finally {
            glyphBuffer.close();
            instructionBuffer.close();
            boxBuffer.close();
        }
    }
}
