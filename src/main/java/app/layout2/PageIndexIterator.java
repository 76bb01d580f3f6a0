/*
 * Iterates over page indices that are checked and resolved once, when the iterator is built.
 */
package app.layout2;

import java.util.Iterator;

final class PageIndexIterator extends IterableBase implements Iterator<Integer>
{
    private int[] pages;
    private int position;

    /**
     * Integer.MAX_VALUE stands for the last page, total minus one, and any other index at or above
     * total throws. Example: total 5 turns [0, MAX_VALUE] into [0, 4], while [5] throws
     * IllegalArgumentException.
     */
    PageIndexIterator(int[] pageIndices, int total)
    {
        position = -1;
        int last = total - 1;
        pages = new int[pageIndices.length];
        for (int j = 0; j < pageIndices.length; j++)
        {
            int index = pageIndices[j];
            if (index == Integer.MAX_VALUE)
                index = last;
            else if (index >= total)
                throw new IllegalArgumentException(
                    "Page index exceeds the index of the last page in the document.\r\nParameter name: pageIndex");
            pages[j] = index;
        }
    }

    @Override
    public final Integer next()
    {
        return pages[position];
    }

    @Override
    public final boolean hasNext()
    {
        // The cursor moves here rather than in next, so exactly one hasNext must come before each
        // next. A second hasNext skips an element, and next before any hasNext reads index -1 and
        // throws.
        position++;
        return position < pages.length;
    }

    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException();
    }
}
