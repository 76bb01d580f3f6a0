package app.core;

/**
 * An object a metafile creates and then selects into the device context by its table index:
 * type 1 brush, 2 pen, 4 palette, 6 font, 10 and 11 regions and colour spaces.
 */
abstract class GdiObject {
    abstract int getType();
}
