/*
 * Splits a text run into fragments whose characters fall in the same entry of two static range
 * tables. It then marks each matched fragment and, when its base font cannot draw the first
 * character, switches it to the entry's font name. applyFallbackFonts drives the walk: surrogate
 * pairs are looked up by full code point in the emoji table, other chars by value in the fallback
 * table, and each change of entry cuts the run with splitAt. applyRange sets run properties and
 * picks the font using document styles or installed fonts. Both tables are built once in the
 * static initializer and only read afterwards.
 */
package app.layout2;

import app.core.CodePoints;
import app.core.FontProgram;
import app.core.StringUtils2;
import app.core.UnicodeRangeSet;
import java.util.ArrayList;

final class FontFallback
{
    /**
     * Matched against whole code points decoded from surrogate pairs, so its ranges may lie above
     * 0xFFFF.
     */
    private static ArrayList<FontRange> emojiRanges;
    /**
     * Matched against single char values; the first entry in list order that contains the char
     * wins.
     */
    private static ArrayList<FontRange> fallbackRanges;

    /**
     * An inclusive code point range with a font name, a value copied to the run when non-zero, and
     * a flag that makes applyRange mark the run and sync its font properties.
     */
    private static final class FontRange
    {
        private String fontName;
        private int start;
        private int end;
        private int value;
        private boolean flagged;

        public FontRange(int start, int end, int value, String name, boolean hx)
        {
            this.start = start;
            this.end = end;
            this.value = value;
            this.fontName =name;
            this.flagged = hx;
        }

        public final String getFontName()
        {
            return fontName;
        }

        public final int getStart()
        {
            return start;
        }

        public final boolean isFlagged()
        {
            return flagged;
        }

        public final int getEnd()
        {
            return end;
        }

        public final int getValue()
        {
            return value;
        }
    }

    private static ArrayList<FontRange> createEmojiRanges()
    {
        ArrayList<FontRange> result = new ArrayList<FontRange>();
        result.add(new FontRange(0x1F600, 0x1F64F, 0, "Segoe UI Emoji", false));

        return result;
    }

    private static ArrayList<FontRange> createFallbackRanges()
    {
        ArrayList<FontRange> result = new ArrayList<FontRange>();
        result.add(new FontRange(0x0D80, 0x0DFF, 1115, "Iskoola Pota", true));
        result.add(new FontRange(0x0E00, 0x0E7F, 1054, "Angsana New", true));
        result.add(new FontRange(0x1200, 0x137F, 1118, "Nyala", true));
        result.add(new FontRange(0x1800, 0x18FF, 2128, "Mongolian Baiti", true));
        result.add(new FontRange(0x1200, 0x137F, 0, "Nyala", false));
        result.add(new FontRange(0x16A0, 0x16FF, 0, "Segoe UI Historic", false));
        result.add(new FontRange(0x1780, 0x17FF, 0, "DaunPenh", false));
        result.add(new FontRange(0x2060, 0x2060, 0, "Segoe UI Symbol", false));

        return result;
    }

    static
    {
        emojiRanges = createEmojiRanges();
        fallbackRanges = createFallbackRanges();
    }

    /**
     * Linear scan with both ends inclusive. It returns null when no entry holds the code point:
     * 0x1F600 matches and 0x1F650 does not.
     */
    private static FontRange findRangeForCodePoint(int codePoint)
    {
        for (FontRange range : emojiRanges)
            if (range.getStart() <= codePoint && codePoint <= range.getEnd())
                return range;
        return null;
    }

    /**
     * Copies three properties onto partners only where they differ: the value under 190 goes to
     * 350, the set state of 60 goes to 250, and that of 70 goes to 260.
     */
    private static void syncFontFlags(TextRun2 run)
    {
        int fontIndex1 = ((Integer) MergeUtil.getValue(run, 190, 0)).intValue();
        int fontIndex = ((Integer) MergeUtil.getValue(run, 350, 0)).intValue();
        
        if (fontIndex1 != fontIndex)
            run.getRunPr().setValue2(350, fontIndex1);
        
        boolean hasFlag = MergeUtil.isSet(run, 60);
        boolean hasFlag2 = MergeUtil.isSet(run, 250);
        
        if (hasFlag != hasFlag2)
            run.getRunPr().setValue2(250, BoolExpr.valueOf(hasFlag));
        
        boolean hasFlag3 = MergeUtil.isSet(run, 70);
        boolean hasFlag4 = MergeUtil.isSet(run, 260);

        if (hasFlag3 == hasFlag4)
            return;
        run.getRunPr().setValue2(260, BoolExpr.valueOf(hasFlag3));
    }

    /**
     * Returns an emoji entry only when pos starts a complete high/low pair inside the run; for
     * example, D83D DE00 decodes to 0x1F600 and matches. A lone high surrogate at the last index,
     * or a pair with no emoji entry, gives null.
     */
    private static FontRange surrogateRangeAt(TextRun2 run, int pos)
    {
        final String text = run.getText();

        if (pos + 1 < run.getLength() && Character.isHighSurrogate(text.charAt(pos)))
            if (Character.isLowSurrogate(text.charAt(pos + 1)))
                return findRangeForCodePoint(CodePoints.toCodePoint(text.charAt(pos), text.charAt(pos + 1)));
        return null;
    }

    /**
     * Walks the run, keeping the entry of the previous character. When the entry changes, the part
     * before i is split off and styled with the previous entry, and the scan restarts at index 0
     * of what remains. Example: a Latin char followed by two chars in 0x0E00..0x0E7F splits at 1
     * into an unstyled fragment, and the last two chars get the 0x0E00 entry after the loop.
     */
    static void applyFallbackFonts(TextRun2 run)
    {
        FontRange lastRange = null;
        int i = 0;

        while (i < run.getLength())
        {
            // Re-read on each pass because splitAt shortens the run.
            String text = run.getText();
            FontRange currentRange = surrogateRangeAt(run, i); // beware of surrogate pairs
            boolean isSurrogate = (currentRange != null);

            // A pair with no emoji entry is not treated as a pair: only its high surrogate is
            // tested here, and the low one gets its own pass.
            if (!isSurrogate)
                currentRange = findRangeForChar(text.charAt(i));

            // Entries are compared by reference. At a first char with an entry, the change from
            // the initial null still calls splitAt(0), but nothing is applied because lastRange is
            // null.
            if (lastRange != currentRange)
            {
                TextRun2 fragment = run.splitAt(i);

                if (null != lastRange)
                {
                    applyRange(fragment, lastRange);
                }
                // the remaining run now starts at the current character
                i = 0;
            }
            if (isSurrogate)
                i++; // skip the low surrogate
            i++;
            lastRange = currentRange;
        }
        // The last stretch never triggers a split, so it is styled here on the run itself.
        if (lastRange != null)
            applyRange(run, lastRange);
    }

    /**
     * Only the fragment's first character decides the font switch.
     */
    private static void applyRange(TextRun2 fragment, FontRange range)
    {
        // Read before this method sets 268, so a flagged entry on a run without 268 still syncs
        // properties and uses the ASCII font as its base.
        boolean isComplex = MergeUtil.isSet(fragment, 268);

        if (range.isFlagged())
        {
            if (!isComplex)
                syncFontFlags(fragment);
            fragment.getRunPr().put(268, BoolExpr.TRUE);
        }
        // A zero value leaves key 340 unchanged.
        if (0 != range.getValue())
        {
            fragment.getRunPr().put(340, range.getValue());
        }

        // Comes after the flags and value are written, so those apply even when the font stays.
        if (StringUtils2.equalsNullSafe(range.getFontName(), fragment.getHelper().getAsciiFont()))
            return; // no fallback necessary
        if (fragment.getLength() == 0)
            return;

        String text = fragment.getText();

        char first = text.charAt(0);
        FontProgram fontEntry;
        String baseFontName;

        if (isComplex)
            baseFontName = fragment.getHelper().getComplexFont();
        else
            baseFontName = fragment.getHelper().getAsciiFont();

        Profile fontEntry2 = fragment.getDocument().getStyles().findFont(baseFontName);
        boolean apply = false;

        // A style font with a non-empty range set decides alone. If it is missing or empty, the
        // installed font is checked instead, and the switch happens when that font is not found,
        // the document is not a Document, or its cmap lacks the first char.
        if (fontEntry2 != null && !fontEntry2.getBlob().equals(UnicodeRangeSet.EMPTY))
        {
            apply = !fontEntry2.getBlob().hasCodePoint(first);
        }
        // The installed font of that name (regular style) as the document's font services find it.
        else if (((fontEntry = fragment.getDocument() instanceof Document ? ((Document) fragment.getDocument()).getRenderOptionsOrDefault().findFont(baseFontName, 0) : null) == null ) || (! fontEntry.getCmapTable().hasCodePoint(first)))
            apply = true;

        if (apply)
            fragment.getHelper().setFontName(range.getFontName());
    }

    /**
     * The char is widened to int for the comparison; surrogate chars lie above every entry here,
     * so they yield null.
     */
    private static FontRange findRangeForChar(char c)
    {
        for (FontRange range : fallbackRanges)
            if (range.getStart() <= c && c <= range.getEnd())
                return range;
        return null;
    }
}
