package app.layout;

import app.core.Color2;

/**
 * A chart element that draws with a font group and a text colour (DrawingContext): the colour it
 * draws its text in, the font group, the line format that notifies changes, and its switches
 * (enabled, automatic update, read-only, dirty); close releases what it holds.
 */
interface Drawable {

    /** Sets the text colour; the element stops following the theme. */
    void setStyle(Color2 style);

    void setEnabled(boolean enabled);

    /** The line format whose changes the element reports. */
    MotionBody getNotifier();

    void setAutoUpdate(boolean autoUpdate);

    boolean isAutoUpdate();

    /** Releases the font group and the listeners. */
    void close();

    void setDirty(boolean dirty);

    /** Gives the element its font group (it then makes none of its own). */
    void setGraphics(DrawingFont group);

    void setReadOnly(boolean readOnly);
}
