/*
 * Holds a major version and an optional minor, where -1 means none. It tests itself against
 * another VersionComparator with an operator code; any other kind of filter value never matches.
 */
package app.layout2;

import app.core.Casts;
import app.core.IntComparator;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;

class VersionComparator {
    private int major;
    private int minor;

    VersionComparator(final int major) {
        this.major = major;
        this.minor = -1;
    }

    VersionComparator(final int major, final int minor) {
        this.major = major;
        this.minor = minor;
    }

    private boolean hasMinor() {
        return this.minor >= 0;
    }

    /**
     * Example: 5.2 against plain 5 compares the majors only and gives 0, while 5.2 against 5.3
     * falls through to comparing 2 with 3.
     */
    private int compareValue(final VersionComparator versionComparator) {
        final int compare = IntComparator.compare(this.major, versionComparator.major);
        // minor parts only count when both sides have one
        return compare == 0 && this.hasMinor() && versionComparator.hasMinor() ? IntComparator.compare(this.minor, versionComparator.minor) : compare;
    }

    /**
     * Operator codes relate this version to filterValue: 0 is equal, 1 greater, 2 greater or
     * equal, 3 less, 4 less or equal. Any other code throws IllegalStateException, and the check
     * only happens after a successful cast.
     */
    final boolean matchesOperator(final Object filterValue, final int n) {
        final VersionComparator versionComparator = Casts.tryCast(filterValue, VersionComparator.class);
        if (versionComparator == null) {
            return false;
        }
        final int compareValue = this.compareValue(versionComparator);
        switch (n) {
            default: {
                throw new IllegalStateException();
            }
            case 4: {
                return compareValue <= 0;
            }
            case 3: {
                return compareValue < 0;
            }
            case 2: {
                return compareValue >= 0;
            }
            case 1: {
                return compareValue > 0;
            }
            case 0: {
                return compareValue == 0;
            }
        }
    }

    /**
     * Prints the major alone when there is no minor, otherwise major.minor, for example 14.2.
     */
    @Override
    public String toString() {
        final String intToString = NumberFormatHelper.intToString(this.major);
        if (!this.hasMinor()) {
            return intToString;
        }
        return StringUtils2.concatNullSafe(intToString, "." + NumberFormatHelper.intToString(this.minor));
    }
}
