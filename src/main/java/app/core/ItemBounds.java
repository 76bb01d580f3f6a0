package app.core;

/**
 * The size information of an inline item: the range of heights (font sizes) its content uses.
 */
interface ItemBounds {

    ValueRange getExtent();
}
