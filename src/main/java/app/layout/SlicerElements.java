package app.layout;

/**
 * The element types of a slicer style (x14:slicerStyleElement type, in the order ECMA-376's
 * Office 2010 extensions list them): the binary record gives the type as this index.
 */
final class SlicerElements {

    static final String[] NAMES = {"unselectedItemWithData", "selectedItemWithData", "unselectedItemWithNoData",
            "selectedItemWithNoData", "hoveredUnselectedItemWithData", "hoveredSelectedItemWithData",
            "hoveredUnselectedItemWithNoData", "hoveredSelectedItemWithNoData"};

    private SlicerElements() {
    }

    /** The element index of a record's type value; -1 for a value that names no element. */
    static int slicerElementIndex(int type) {
        return type >= 0 && type < NAMES.length ? type : -1;
    }
}
