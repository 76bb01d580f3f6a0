package app.layout;

/**
 * The element types of a timeline style (x15:timelineStyleElement type, in the order the Office 2013
 * extensions list them): the binary record gives the type as this index.
 */
final class TextKinds {

    static final String[] NAMES = {"selectionLabel", "timeLevel", "periodLabel1", "periodLabel2",
            "selectedTimeBlock", "unselectedTimeBlock", "selectedTimeBlockSpace"};

    private TextKinds() {
    }

    /** The element kind of a record's type value; -1 for a value that names no element. */
    static int kindAt(int type) {
        return type >= 0 && type < NAMES.length ? type : -1;
    }
}
