package app.core;

/**
 * One inline item of a paragraph (a text run is an {@link ItemGroup}).
 */
interface Item {

    /** The item's size information. */
    ItemBounds getBounds();
}
