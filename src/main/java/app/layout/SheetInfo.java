package app.layout;

/**
 * A cell style record of the binary styles part (BrtStyle) as the styles reader keeps it until the
 * cell formats are built: the index of the style XF it names and its name (a built-in style's name
 * is made from its built-in id and level).
 */
class SheetInfo {

    /** The index of the style XF (ixf). */
    int index;

    /** The style's name; "Normal" for the default style. */
    String name;
}
