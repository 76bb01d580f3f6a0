package app.core;

/**
 * One text string of a text record (an EMRTEXT): the reference point, the ETO_* options, the
 * clipping rectangle, the characters (or glyph indices with ETO_GLYPH_INDEX) and the optional
 * inter-character spacing.
 */
final class ShapeEntry
{
    private static final ShapeEntry EMPTY = new ShapeEntry(0L, new Rectangle(), 0, null, "");

    private final long position;
    private final Rectangle clip;
    private final int options;
    private final int[] glyphIds;
    private final String text;
    private int[] spacing;

    ShapeEntry(long position, Rectangle clip, int options, int[] glyphIds, String text)
    {
        this.position = position;
        this.clip = clip;
        this.options = options;
        this.glyphIds = glyphIds;
        this.text = text;
    }

    /** An entry without characters: it draws nothing. */
    static ShapeEntry empty()
    {
        return EMPTY;
    }

    /**
     * Reads an EMRTEXT at the reader's position. The string and the spacing array lie at offsets
     * from the start of the record (recordOffset); the reader is left just after the EMRTEXT, so
     * a following one can be read next.
     */
    static ShapeEntry read(DataReader3 reader, long recordOffset, boolean ansi)
    {
        long position = reader.readIntPair();
        int count = reader.readInt();
        int textOffset = reader.readInt();
        int options = reader.readInt();
        // ETO_NO_RECT: no clipping rectangle is stored.
        Rectangle clip = (options & 0x100) != 0 ? new Rectangle() : reader.readBox();
        int spacingOffset = reader.readInt();
        long next = reader.getBaseStream().getPosition();
        if (count <= 0)
        {
            return EMPTY;
        }

        int[] glyphIds = null;
        String text = null;
        reader.getBaseStream().setPosition(recordOffset + textOffset);
        if ((options & 0x10) != 0)
        {
            glyphIds = reader.readShortInts(count);
        }
        else
        {
            text = ansi ? reader.readAsciiString(count) : reader.readUtf16String(count);
        }

        ShapeEntry entry = new ShapeEntry(position, clip, options, glyphIds, text);
        if (spacingOffset != 0)
        {
            // ETO_PDY: a horizontal and a vertical advance per character.
            int values = (options & 0x2000) != 0 ? count * 2 : count;
            reader.getBaseStream().setPosition(recordOffset + spacingOffset);
            int[] spacing = new int[values];
            for (int i = 0; i < values; i++)
            {
                spacing[i] = reader.readInt();
            }
            entry.spacing = spacing;
        }

        reader.getBaseStream().setPosition(next);
        return entry;
    }

    /**
     * The entry laid out with the font: the characters (or glyph indices) with the spacing array
     * as their advances when there is one (with ETO_PDY each advance also moves down), read right
     * to left with ETO_RTLREADING.
     */
    public final TextRunLayout layout(FontLayout font, FontSource fonts)
    {
        LongList positions = null;
        if (this.spacing != null)
        {
            boolean paired = (this.options & 0x2000) != 0;
            int count = paired ? this.spacing.length / 2 : this.spacing.length;
            positions = new LongList(count);
            for (int i = 0; i < count; i++)
            {
                float dx = paired ? this.spacing[2 * i] : this.spacing[i];
                float dy = paired ? -this.spacing[2 * i + 1] : 0f;
                positions.add(PackedPoint.pack(dx, dy));
            }
        }
        if (this.glyphIds != null)
        {
            return TextRunLayout.fromGlyphs(this.glyphIds, positions, font);
        }
        return TextRunLayout.fromText(this.text, (this.options & 0x80) != 0, positions, 0f, font, fonts);
    }

    /** Whether the entry has no characters to draw. */
    public final boolean isEmpty()
    {
        return this.glyphIds == null && (this.text == null || this.text.length() == 0);
    }

    /** The reference point (packed), which the text alignment relates the string to. */
    public final long getPosition()
    {
        return this.position;
    }

    /** The advance of each character in logical units, or null when the font's own are used. */
    public final int[] getSpacing()
    {
        return this.spacing;
    }

    /** The ETO_* options. */
    public final int getOptions()
    {
        return this.options;
    }

    /** The clipping or opaquing rectangle; empty with ETO_NO_RECT. */
    public final Rectangle getClip()
    {
        return this.clip;
    }

    /** The characters, or null when the entry holds glyph indices. */
    public final String getText()
    {
        return this.text;
    }

    /** The glyph indices (ETO_GLYPH_INDEX), or null. */
    public final int[] getGlyphIds()
    {
        return this.glyphIds;
    }
}
