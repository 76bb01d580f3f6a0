package app.layout2;

import app.core.PageInfo2;

/**
 * Renders laid-out pages: one page on its own, or a span of two pages (a spread) read from a given offset.
 */
interface RangeRenderer
{
    /**
     * Renders one page.
     */
    PageInfo2 renderSingle(ObjectLayout page, SourceData hook);

    /**
     * Renders two pages side by side; either page may be null when it lies past the end of the document.
     */
    PageInfo2 renderSpan(ObjectLayout first, ObjectLayout second, long readOffset, int mode, SourceData hook);
}
