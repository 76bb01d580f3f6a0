/*
 * Holds a section's start and end positions, a format rectangle that defaults to Rectangle.EMPTY,
 * and optional items, offsets and pages arrays. The arrays stay null until set and are stored as
 * the given references.
 */
package app.layout2;

import app.core.Rectangle;

final class SectionInfo
{
    private PathSegmentType[] items;
    private long[] offsets;
    private OverflowFlags[] pages;

    private long end = 0;
    private long start = 0;
    private Rectangle format = Rectangle.EMPTY;

    SectionInfo(long start, long end)
    {
        this.start = start;
        this.end = end;
    }

    final void setItems(PathSegmentType[] v)
    {
        this.items = v;
    }


    final long getStart()
    {
        return this.start;
    }

    final long getEnd()
    {
        return this.end;
    }

    final Rectangle getFormat()
    {
        return this.format;
    }

    final long[] getOffsets()
    {
        return this.offsets;
    }

    final PathSegmentType[] getItems()
    {
        return items;
    }


    final void setPages(OverflowFlags[] v)
    {
        this.pages = v;
    }


    final void setFormat(Rectangle v)
    {
        this.format = v;
    }

    /**
     * Returns null when no pages array was set. Otherwise index must be within the array, or Java
     * throws ArrayIndexOutOfBoundsException.
     */
    final OverflowFlags pageAt(int index)
    {
        if(this.pages == null) return null;
        return pages[index];
    }


    final void setOffsets(long[] v)
    {
        this.offsets = v;
    }
}
