/*
 * Reads TrueType glyf and loca data through one shared reader that GlyphDataTable positions, and
 * either subsets the glyphs or turns their outlines into paths. prepare keeps original glyph ids:
 * it gathers the requested glyphs with all their composite components, then writes empty entries
 * for everything else. encode renumbers instead: it copies glyphs in new-id order and rewrites
 * component references, giving new ids to components it has not seen yet. buildGlyphs decodes
 * outlines through readGlyph, which recurses into composite components with accumulated matrices.
 * After prepare or encode, getTableBytes and getStreamBytes return the copied output, and the
 * writer has been reset.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

final class GlyphDecoder
{
    /**
     * Ids that readGlyph is currently decoding. A composite that reaches itself, directly or
     * through other composites, is skipped instead of recursing without end.
     */
    private final Set<Integer> glyphsInProgress = new HashSet<>();
    /**
     * Shared cursor for all reads. Every read method assumes header.seekTo has just positioned it,
     * and nested reads move it, so callers save and restore the position.
     */
    private DataReader2 reader;
    private GlyphDataTable header;
    private GlyphWriter writer;
    /**
     * Filled only by flushTables, so both arrays are null until prepare or encode has run.
     */
    private byte[] tableBytes;
    private byte[] streamBytes;
    /**
     * Created fresh by each writeGlyphs call; it receives one record per written glyph.
     */
    private Buffer2 outputStream;

    GlyphDecoder(DataReader2 reader, TableRecord loca, TableRecord glyf, boolean longOffsets)
    {
        this.reader = reader;
        this.header = new GlyphDataTable(reader, loca, glyf, longOffsets);
        this.writer = new GlyphWriter(longOffsets);
    }

    /**
     * Copies both buffers and then resets the writer. Anything read from the writer, such as
     * encode's offset count, must be read before this call.
     */
    private void flushTables()
    {
        this.tableBytes = this.writer.getTableBuffer().toByteArray();
        this.streamBytes = this.writer.getStreamBuffer().toByteArray();
        this.writer.reset();
    }

    // F2Dot14 value: two-bit signed integer part, fourteen-bit fraction
    private float readFixed()
    {
        // Example: raw 0x7000 (28672) gives 28672 >> 14 = 1 plus 0x3000 / 16384 = 0.75, so 1.75;
        // raw -16384 gives -1 + 0 = -1.0.
        short value = this.reader.readShort();
        return (value >> 14) + (value & 0x3FFF) / 16384.0F;
    }

    /**
     * Swaps keys and values position by position; writeGlyphs uses it to turn the
     * original-to-subset map into subset-to-original order.
     */
    private static SparseArray<Integer> invertMap(SparseArray<Integer> sparseIntArray)
    {
        SparseArray<Integer> sparseIntArray2 = new SparseArray<>();
        for (int i = 0; i < sparseIntArray.size(); i++)
        {
            int intValue = sparseIntArray.keyAt(i);
            sparseIntArray2.add(sparseIntArray.valueAt(i), intValue);
        }
        return sparseIntArray2;
    }

    /**
     * Writes one entry for every glyph of the source table and an empty entry for any id not in
     * the closure, so surviving glyphs keep their original ids. It then ends the last glyph,
     * appends the trailer bytes and closes the writer.
     */
    private void emitGlyphs(SparseArray<Integer> glyphOffsets)
    {
        for (int index = 0; index < this.header.count(); index++)
        {
            if (!glyphOffsets.containsKey(index))
            {
                this.writer.writeGlyph(new byte[0]);
            }
            else
            {
                byte[] glyphBytes = this.header.getGlyphBytes(index);
                this.writer.writeGlyph(glyphBytes);
            }
        }

        this.writer.endGlyph();
        this.writer.getTableWriter().writeBytes(this.header.getTrailer());
        this.writer.close();
    }

    /**
     * Starts from each requested key and adds every glyph reachable through composite components;
     * each entry maps an id to itself.
     */
    private SparseArray<Integer> collectClosure(SparseArray<Integer> glyphGlyphIndices)
    {
        SparseArray<Integer> result = new SparseArray<>();
        for (int index = 0; index < glyphGlyphIndices.size(); index++)
        {
            collectComponents(glyphGlyphIndices.keyAt(index), result);
        }
        return result;
    }

    /**
     * Size in bytes of the data after a component's flags and glyph index: 4 for word arguments
     * (bit 1), else 2. Add 2, 4 or 8 for a single scale (bit 8), x/y scales (bit 64) or a 2x2
     * matrix (bit 128), tested in that order. Example: flags 72 has bits 64 and 8; bit 8 wins,
     * giving 2 + 2 = 4.
     */
    private static int componentSize(int flags)
    {
        int size = (flags & 1) != 0 ? 4 : 2;
        if ((flags & 8) != 0)
        {
            size += 2;
        }
        else if ((flags & 64) != 0)
        {
            size += 4;
        }
        else if ((flags & 128) != 0)
        {
            size += 8;
        }
        return size;
    }

    /**
     * Returns the existing subset id, or appends a new one equal to the key at the last position
     * plus one, recorded in both maps. Example: keys 0, 1, 2 give new id 3. subsetToOriginal must
     * not be empty.
     */
    private static int mapGlyphId(SparseArray<Integer> originalToSubset, SparseArray<Integer> subsetToOriginal, int originalGlyphId)
    {
        if (originalToSubset.containsKey(originalGlyphId))
        {
            return originalToSubset.get(originalGlyphId);
        }
        else
        {
            int lastSubsetId = subsetToOriginal.keyAt(subsetToOriginal.size() - 1);
            int newSubsetId = lastSubsetId + 1;
            originalToSubset.add(originalGlyphId, newSubsetId);
            subsetToOriginal.add(newSubsetId, originalGlyphId);
            return newSubsetId;
        }
    }

    private void writeGlyphs(RecordBlock reader, SparseArray<Integer> glyphIds)
    {
        SparseArray<Integer> ordered = invertMap(glyphIds);

        this.outputStream = new Buffer2();

        ByteWriter dsOut = new ByteWriter(this.outputStream);

        // ordered.size() is re-read on each pass, so components that mapGlyphId appends during the
        // loop are written too.
        for (int i = 0; i < ordered.size(); i++)
        {
            int original = ordered.valueAt(i);

            writeCompositeGlyph(glyphIds, ordered, original);

            reader.getRecord(original).writeTo(dsOut);
        }

        this.writer.endGlyph();
        this.writer.getTableWriter().writeBytes(this.header.getTrailer());
        this.writer.close();
    }

    /**
     * Decodes a simple glyph into points for dst. Translation from m applies only to the first
     * point, while m's scale and skew apply to every point.
     */
    private void readSimpleGlyph(StateHolder dst, FloatMatrix m)
    {
        short contourCount = this.reader.readShort();

        // Skips the four bounding-box shorts.
        this.reader.readShort();
        this.reader.readShort();
        this.reader.readShort();
        this.reader.readShort();

        int[] endPts = new int[contourCount];
        for (int i = 0; i < contourCount; i++)
        {
            endPts[i] = '\uffff' & this.reader.readUnsignedShort();
        }
        // Gives last end point plus one for increasing end points: end points 2 and 5 give 2 + 1 =
        // 3, then 5 + 1 = 6 points.
        int pointCount = 0;
        for (int i = 0; i < contourCount; i++)
        {
            if (pointCount < endPts[i])
            {
                pointCount = endPts[i];
            }
            pointCount++;
        }

        // Instructions are read and discarded; only the outline is kept.
        int instructionLength = this.reader.readUnsignedShort() & '\uffff';
        this.reader.readByteArray(instructionLength);
        byte[] flags = new byte[pointCount];
        int flagIndex = 0;

        int nextIndex;
        byte flag;
        int count;
        int j;
        // Fills flags in order. When toBits reports entry 3, the next byte is a repeat count and
        // the same flag fills that many following slots. The inner loop stops at pointCount, so an
        // oversized count cannot run past the array.
        while (flagIndex < pointCount)
        {
            flag = this.reader.readByte();
            nextIndex = flagIndex + 1;
            flags[flagIndex] = flag;
            if (BitUtil.toBits(flag)[3])
            {
                count = this.reader.readByte() & 255;

                for (j = 0; j < count && nextIndex < pointCount; ++nextIndex)
                {
                    ++j;
                    flags[nextIndex] = flag;
                }
            }
            flagIndex = nextIndex;
        }
        int[] xPts = new int[pointCount];
        int coordinate;

        // Each x value is a signed short, or one unsigned byte when entry 1 is set, with entry 4
        // choosing its sign. When only entry 4 is set, the slot's own value is stored, which is
        // still zero in this new array.
        for (int percentCount = 0; percentCount < pointCount; ++percentCount)
        {
            boolean[] currentInfo = BitUtil.toBits(flags[percentCount]);
            if (currentInfo[1])
            {
                j = this.reader.readByte() & 255;
                boolean positive = currentInfo[4];
                coordinate = positive ? j : -j;
            }
            else if (currentInfo[4])
            {
                // Reads the slot being filled, not the previous point.
                coordinate = xPts[percentCount];
            }
            else
            {
                coordinate = this.reader.readShort();
            }

            xPts[percentCount] = coordinate;
        }
        int[] yPts = new int[pointCount];

        for (int percentCount = 0; percentCount < pointCount; ++percentCount)
        {
            boolean[] currentInfo = BitUtil.toBits(flags[percentCount]);
            if (currentInfo[2])
            {
                j = this.reader.readByte() & 255;
                boolean positive = currentInfo[5];
                coordinate = positive ? j : -j;
            }
            else if (currentInfo[5])
            {
                coordinate = yPts[percentCount];
            }
            else
            {
                coordinate = this.reader.readShort();
            }

            yPts[percentCount] = coordinate;
        }
        FloatMatrix offsetMatrix = null;
        if (m != null)
        {
            // Keeps only m's translation, so the first point alone is shifted by it.
            offsetMatrix = new FloatMatrix(1.0F, 0.0F, 0.0F, 1.0F, m.getTransX(), m.getTransY());
        }

        FloatMatrix transformMatrix = null;

        if (m != null)
        {
            transformMatrix = new FloatMatrix(m.getScaleX(), m.getSkewX(), m.getSkewY(), m.getScaleY(), 0.0F, 0.0F);
        }

        // The first point is translated here and then goes through the scale-and-skew matrix again
        // in the loop below.
        if (offsetMatrix != null)
        {
            long p = offsetMatrix.mapPackedPoint(PointFactory.pack(xPts[0], yPts[0]));
            // The packed value's low 32 bits hold x as float bits; they are turned back into a
            // float and truncated to int.
            xPts[0] = (int)Float.intBitsToFloat((int)p);
            yPts[0] = (int)PointFactory.getY(p);
        }

        int contourIndex = 0;

        for (int pointIndex = 0; pointIndex < pointCount; ++pointIndex)
        {
            boolean[] currentInfo = BitUtil.toBits(flags[pointIndex]);
            // A point ends its contour when it equals the current contour's end index, and then
            // the next contour's end is checked.
            boolean contourEnd = contourIndex < contourCount && endPts[contourIndex] == pointIndex;
            if (contourEnd)
            {
                ++contourIndex;
            }

            long p = PointFactory.pack(xPts[pointIndex], yPts[pointIndex]);
            if (transformMatrix != null)
            {
                p = transformMatrix.mapPackedPoint(p);
            }

            // The last argument marks only the very first point of the glyph.
            dst.getState().addPoint((int)Float.intBitsToFloat((int)p), (int)PointFactory.getY(p), currentInfo[0], contourEnd, pointIndex == 0);
        }
    }

    /**
     * Adds index and every glyph it reaches through composite components to components, using the
     * file's composite layout.
     */
    private void collectComponents(int index, SparseArray<Integer> components)
    {
        // Checking before adding stops repeat visits and breaks reference cycles between
        // composites.
        if (components.containsKey(index))
        {
            return;
        }

        if (index > this.header.count())
        {
            return;
        }

        // Recorded before its data is read, so a component pointing back here stops at the check
        // above.
        components.add(index, index);

        // An empty glyph stays in the set but has no components.
        if (this.header.glyphLength(index) == 0)
        {
            return;
        }

        this.header.seekTo(index);
        short numOfContours = this.reader.readShort();
        // A positive contour count means a simple glyph with no components.
        if (numOfContours > 0)
        {
            return;
        }

        // Skips the bounding box to reach the first component.
        this.reader.readByteArray(8);

        IntList componentIds = new IntList();

        int flags;
        do
        {
            flags = this.reader.readUnsignedShort() & '\uffff';
            int glyphIndex = this.reader.readUnsignedShort() & '\uffff';
            int args = componentSize(flags);
            this.reader.readByteArray(args);
            componentIds.add(glyphIndex);
        } while ((flags & 32) != 0);

        // Recursion waits until the whole component list has been read, because each recursive
        // call seeks the shared reader elsewhere.
        for (int i = 0; i < componentIds.size(); ++i)
        {
            this.collectComponents(componentIds.get(i), components);
        }
    }

    /**
     * Appends the outline of glyph index to dst, transformed by m, which becomes a new FloatMatrix
     * when null. Empty glyphs, zero-contour glyphs and glyphs already being decoded add nothing.
     */
    private void readGlyph(int index, StateHolder dst, FloatMatrix m)
    {
        if (this.header.glyphLength(index) == 0)
        {
            return;
        }

        this.header.seekTo(index);
        short contourCount = this.reader.readShort();
        if (contourCount == 0)
        {
            return;
        }

        // Steps back over the contour count so the simple or composite reader starts at the glyph
        // header.
        this.reader.getInput().seek(this.reader.getInput().position() - 2L);
        if (m == null)
        {
            m = new FloatMatrix();
        }

        if (!this.glyphsInProgress.add(index))
        {
            return;
        }

        try
        {
            if (contourCount < 0)
            {
                this.readCompositeGlyph(dst, m);
            }
            else
            {
                this.readSimpleGlyph(dst, m);
            }
        }
        finally
        {
            // Removed in finally, so the same glyph can still be used by a later, non-nested
            // component.
            this.glyphsInProgress.remove(index);
        }
    }

    /**
     * Copies one glyph into the writer, remapping composite component ids into the subset
     * numbering.
     */
    private void writeCompositeGlyph(SparseArray<Integer> originalToSubset, SparseArray<Integer> subsetToOriginal, int index)
    {
        // The glyph is begun before the length check, so an empty source glyph still gets an entry
        // with no bytes.
        this.writer.beginGlyph();
        this.header.seekTo(index);

        int glyphLength = this.header.glyphLength(index);
        if (glyphLength == 0)
        {
            return;
        }

        short contourCount = this.reader.readShort();
        // A negative count marks a composite; it is copied field by field so each component's
        // glyph id can be replaced.
        if (contourCount < 0)
        {
            this.writer.getTableWriter().writeShort(contourCount);
            byte[] mbox = this.reader.readByteArray(8);
            this.writer.getTableWriter().writeBytesLength(mbox, mbox.length);

            int flag;

            do
            {
                flag = this.reader.readUnsignedShort() & '\uffff';
                this.writer.getTableWriter().writeShort(flag);
                int glyphIndex = this.reader.readUnsignedShort() & '\uffff';
                glyphIndex = mapGlyphId(originalToSubset, subsetToOriginal, glyphIndex);
                int size = componentSize(flag);
                byte[] args = this.reader.readByteArray(size);

                this.writer.getTableWriter().writeShort(glyphIndex);
                this.writer.getTableWriter().writeBytesLength(args, args.length);

                // Instructions follow only the last component (bit 32 clear) and only when bit 256
                // is set.
                if ((flag & 32) == 0 && (flag & 256) != 0)
                {
                    int instructionLength = this.reader.readUnsignedShort() & '\uffff';
                    byte[] instructions = this.reader.readByteArray(instructionLength);

                    this.writer.getTableWriter().writeShort(instructionLength);
                    this.writer.getTableWriter().writeBytesLength(instructions, instructions.length);
                }
            }
            while ((flag & 32) != 0);
        }
        else
        {
            // A simple glyph is copied verbatim, including the contour count that was just read.
            this.reader.getInput().seek(this.reader.getInput().position() - 2L);
            byte[] simpleGlyphData = this.reader.readByteArray(glyphLength);

            this.writer.getTableWriter().writeBytesLength(simpleGlyphData, simpleGlyphData.length);
        }

        // Appends zero bytes until MathUtil.needsPadding accepts the table length.
        while (MathUtil.needsPadding(this.writer.getTableWriter().getStream().getLength()))
        {
            this.writer.getTableWriter().writeByte((byte) 0);
        }
    }

    /**
     * Decodes every component of a composite into dst, then shifts all collected points by the
     * glyph's xMin and yMin.
     */
    private void readCompositeGlyph(StateHolder dst, FloatMatrix m)
    {
        this.reader.readShort();
        short xMin = this.reader.readShort();
        short yMin = this.reader.readShort();
        this.reader.readShort();
        this.reader.readShort();
        FloatMatrix matrix = m.copy();
        FloatMatrix transformationMatrix = null;
        int previousGlyphIndex = -1;

        do
        {
            int flags = this.reader.readUnsignedShort() & '\uffff';
            int glyphIndex = this.reader.readUnsignedShort() & '\uffff';

            FloatMatrix currentMatrix;
            // A component that repeats the previous glyph id starts from m. Otherwise it starts
            // from the stored transformationMatrix if one is set, else from the copy of m.
            if (previousGlyphIndex == glyphIndex)
            {
                currentMatrix = m.copy();
            }
            else if (transformationMatrix == null)
            {
                currentMatrix = matrix.copy();
            }
            else
            {
                currentMatrix = transformationMatrix.copy();
            }

            if ((flags & 512) != 0)
            {
                // Stores this object itself, so the translation and scale applied below are part
                // of the base for later components.
                transformationMatrix = currentMatrix;
            }

            short argument1 = 0;
            short argument2 = 0;
            // Bit 1 means two signed shorts; otherwise two signed bytes.
            if ((flags & 1) != 0)
            {
                argument1 = this.reader.readShort();
                argument2 = this.reader.readShort();
            }
            else
            {
                argument1 = (short)this.reader.readByte();
                argument2 = (short)this.reader.readByte();
            }

            // The arguments are used as an offset only when bit 2 is set; otherwise they are read
            // and ignored.
            if ((flags & 2) != 0)
            {
                currentMatrix.translate(argument1, argument2, 0);
            }

            if ((flags & 8) != 0)
            {
                float p = this.readFixed();
                currentMatrix.scale(p, p, 0);
            }
            else if ((flags & 64) != 0)
            {
                currentMatrix.scale(this.readFixed(), this.readFixed(), 0);
            }
            else if ((flags & 128) != 0)
            {
                float xScale = this.readFixed();
                float scale01 = this.readFixed();
                float scale10 = this.readFixed();
                float yScale = this.readFixed();

                currentMatrix.concat(new FloatMatrix(xScale, scale01, scale10, yScale, 0.0F, 0.0F), 0);
            }

            // readGlyph seeks elsewhere for the nested glyph, so the position after this component
            // is saved and restored.
            long offset = this.reader.getInput().position();
            this.readGlyph(glyphIndex, dst, currentMatrix);
            this.reader.getInput().seek(offset);

            // Last component: skip any instructions, shift the points and stop.
            if ((flags & 32) == 0)
            {
                if ((flags & 256) != 0)
                {
                    int instructionLength = this.reader.readUnsignedShort() & '\uffff';
                    this.reader.readByteArray(instructionLength);
                }

                dst.getState().shiftPoints(xMin, yMin);

                return;
            }

            previousGlyphIndex = glyphIndex;
        }
        while (true);
    }

    final Buffer2 getOutputStream()
    {
        return this.outputStream;
    }

    final byte[] getTableBytes()
    {
        return this.tableBytes;
    }

    final byte[] getStreamBytes()
    {
        return this.streamBytes;
    }

    /**
     * Writes a table with original ids kept, containing the requested glyphs and their components,
     * then copies the result into the byte arrays.
     */
    final void prepare(SparseArray<Integer> glyphIds)
    {
        SparseArray<Integer> closure = this.collectClosure(glyphIds);

        this.emitGlyphs(closure);
        this.flushTables();
    }

    /**
     * Decodes each distinct id once, starting from an empty StateHolder and no matrix; repeated
     * ids in links reuse the first result.
     */
    final IntKeyDictionary<PathSegments> buildGlyphs(IntList links)
    {
        IntKeyDictionary<PathSegments> glyphs = new IntKeyDictionary<PathSegments>(links.size());
        for (int i = 0; i < links.size(); i++)
        {
            int id = links.get(i);
            if (!glyphs.containsKey(id))
            {
                StateHolder state = new StateHolder();
                this.readGlyph(id, state, null);
                PathSegments glyph = OutlinePathBuilder.build(state);
                glyphs.set(id, glyph);
            }
        }
        return glyphs;
    }

    /**
     * glyphIds maps original ids to subset ids and gains entries for any new components. The
     * return value is the number of glyphs written.
     */
    final int encode(RecordBlock reader, SparseArray<Integer> glyphIds)
    {
        this.writeGlyphs(reader, glyphIds);
        // The glyph count is one less than the loca offsets, taken before flushTables resets them.
        int glyphCount = this.writer.getOffsetCount() - 1;

        this.flushTables();

        return glyphCount;
    }
}
