package app.layout;

/**
 * The built-in slicer styles by index (a slicer's style as CellFormat5 keeps it): 0 to 5
 * SlicerStyleLight1..6, 6 and 7 SlicerStyleOther1..2, 8 to 13 SlicerStyleDark1..6; 14 stands for a
 * name that is no built-in style.
 */
final class BuiltInStyles {

    /** The index of a name that is no built-in style. */
    static final int NONE = 14;

    private static final String[] NAMES = {
            "SlicerStyleLight1", "SlicerStyleLight2", "SlicerStyleLight3", "SlicerStyleLight4",
            "SlicerStyleLight5", "SlicerStyleLight6", "SlicerStyleOther1", "SlicerStyleOther2",
            "SlicerStyleDark1", "SlicerStyleDark2", "SlicerStyleDark3", "SlicerStyleDark4",
            "SlicerStyleDark5", "SlicerStyleDark6" };

    private BuiltInStyles() {
    }

    /** The index of the built-in style of that name (case ignored); NONE for any other name or null. */
    static int indexOf(String name) {
        if (name != null) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return NONE;
    }

    /** The name of the built-in style at index; null outside 0..13. */
    static String nameOf(int index) {
        return index >= 0 && index < NAMES.length ? NAMES[index] : null;
    }
}
