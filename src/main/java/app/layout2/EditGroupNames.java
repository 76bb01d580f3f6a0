package app.layout2;

/**
 * The editor groups a range permission (w:permStart w:edGrp) can be granted to. The codes are the
 * positions in the table: 0 unspecified (no attribute), then the XML values in alphabetical
 * order, 1 administrators to 7 owners.
 */
final class EditGroupNames {
    private static final String[] NAMES = { "", "administrators", "contributors", "current", "editors",
        "everyone", "none", "owners" };

    private EditGroupNames() {
    }

    /** The w:edGrp value of a group code; "" (nothing written) for unspecified or unknown codes. */
    static String toXmlValue(int group) {
        return group > 0 && group < NAMES.length ? NAMES[group] : "";
    }

    /** The group code of a w:edGrp value; 0 (unspecified) for a missing or unknown value. */
    static int fromXmlValue(String value) {
        if (value != null) {
            for (int i = 1; i < NAMES.length; i++) {
                if (NAMES[i].equals(value)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
