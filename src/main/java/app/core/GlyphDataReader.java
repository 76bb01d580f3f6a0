/*
 * Reads one glyph text record field by field in stream order: a size pair, a count, flags, an
 * index and an x/y position stored as float bits, then an optional box and glyph data.
 */
package app.core;

final class GlyphDataReader extends TextOutRecord
    {
        @Override
        protected final void readGlyph()
        {
            long size = getReader().readIntPair();
            int count = getReader().readInt();
            int flags = getReader().readInt();
            setIndex(getReader().readInt());
            setX(Float.intBitsToFloat(getReader().readInt()));
            setY(Float.intBitsToFloat(getReader().readInt()));
            Rectangle box;
            // With flag 0x100 no box is read and an empty Rectangle is used.
            if ((flags & 0x100) != 0)
            {
                box = new Rectangle();
            }
            else
            {
                box = getReader().readBox();
            }

            int[] glyphIds = null;
            String glyphNames = null;
            // Glyph ids win over strings; otherwise 0x200 selects ASCII and its absence UTF-16,
            // each reading count units.
            boolean hasGlyphIds = (flags & 0x10) != 0;
            boolean hasGlyphNames = (flags & 0x200) != 0;
            if (hasGlyphIds)
            {
                glyphIds = getReader().readShortInts(count);
            }
            else
            {
                glyphNames = hasGlyphNames ? getReader().readAsciiString(count) : getReader().readUtf16String(count);
            }

            ShapeEntry shapeEntry = count == 0 ? ShapeEntry.empty() : new ShapeEntry(size, box, flags, glyphIds, glyphNames);
            setEntry(shapeEntry);
        }
    }
