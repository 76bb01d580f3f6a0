package app.layout;

import app.core.Color2;

/**
 * The text pieces a TextLayout lays out (ItemCollection2): each a ChartSource with its text, font,
 * colour and item kind, in order.
 */
interface SourceList {

    int getCount();

    Object get(int index);

    /** The piece at index, or null past the end. */
    ChartSource getSeries(int index);

    /** Appends a piece of text with its font, colour and style, of item kind dataMode. */
    ChartSource addItem(String label, DrawingFont font, Color2 color, ViewOptions style, int dataMode);
}
