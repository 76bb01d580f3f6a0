package app.layout;

import app.font.cff.DrawGroup;

/**
 * A frame of a page (a header or footer area, a text box row) that text is flowed into: a
 * LayoutFrame with its position on the page (RenderSettings2 takes it as its offset) and the
 * drawing group its output is added to (PageWriter draws into it).
 */
class Frame extends LayoutFrame {

    /** Left of the frame on the page, in points. */
    double x;

    /** Top of the frame on the page, in points. */
    double y;

    /** The group the frame's drawing goes into; null until one is given. */
    DrawGroup group;
}
