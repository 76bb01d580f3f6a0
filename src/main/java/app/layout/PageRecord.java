package app.layout;

import app.font.cff.DrawGroup;

/**
 * One page of a sheet export: the sheet it shows (null for a blank page), its paper size in inches
 * and its drawing -- the layers the page was laid out into, in points from the top left corner of
 * the paper (null while the page has not been laid out, and for a blank page).
 */
class PageRecord {

    /** The sheet the page shows; null for a blank page. */
    Sheet sheet;

    /** The paper width in inches. */
    double width;

    /** The paper height in inches. */
    double height;

    /** The page's drawing in points; null when the page has none. */
    DrawGroup content;

    /** A page of the given paper size (inches) that shows nothing (a workbook without sheets). */
    static PageRecord createBlank(double width, double height) {
        PageRecord page = new PageRecord();
        page.width = width;
        page.height = height;
        return page;
    }
}
