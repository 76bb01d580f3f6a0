/*
 * Holds a char buffer with its ReferenceIndex position and a base offset, and maps char indices to
 * stream offsets and text positions.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.layout2.ReferenceIndex;

final class Matcher2
{
    private ReferenceIndex span;

    private char[] chars;

    private int offset;

    /**
     * Copies chars i to j-1 of mv, appending '\r' when flag is set. For example, i=2, j=5 with
     * flag gives 4 chars ending in '\r'.
     */
    Matcher2(Matcher2 mv, int i, int j, boolean flag)
    {
        this.chars = new char[j - i + (flag ? 1 : 0)];
        if (flag)
        {
            this.chars[this.chars.length - 1] = '\r';
        }
        ArrayUtils.arrayCopyConverting(mv.chars, i, this.chars, 0, j - i);
        this.span = new ReferenceIndex(mv.span.getFragment(), mv.span.getIndex() + i);
        this.offset = mv.offset + i * (!mv.span.getFragment().isCompressed ? 2 : 1);
    }

    Matcher2(char[] chars, ReferenceIndex ti, int i)
    {
        this.chars = chars;
        this.span = ti;
        this.offset = i;
    }

    final boolean isRtl()
    {
        return !this.span.getFragment().isCompressed;
    }

    final char lastChar()
    {
        return this.chars[this.chars.length - 1];
    }

    final ReferenceIndex getSpan()
    {
        return this.span;
    }

    /**
     * Each char takes 2 units when the fragment isn't compressed, otherwise 1. For example, offset
     * 100 and i=3 uncompressed give 106.
     */
    final int toCharOffset(int i)
    {
        return this.offset + i * (!this.span.getFragment().isCompressed ? 2 : 1);
    }

    final int toTextOffset(int i)
    {
        return this.span.getFragment().getPosition().getStart() + this.span.getIndex() + i;
    }

    final char[] getChars()
    {
        return this.chars;
    }
}
