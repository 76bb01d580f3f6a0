package app.layout;

import java.util.ArrayList;

/// `ChartOptions` holds option values with their defaults.

public class ChartOptions
{
    int index;

    ArrayList entries;

    // the top left cell of the area
    CalendarDate startPoint;

    double width;

    // the bottom right cell of the area
    CalendarDate endPoint;

    // the byte buffer for an option
    byte[] data = new byte[ 2 ];

    IntStack fillStyle;

    /**
     * minCol and minRow start at -1 and zoom at 1.0; every other field keeps the Java default
     * until it is assigned.
     */
    int minCol = -1;

    /**
     * The date grouping of the field: 0 none (a numeric range), 1 seconds, 2 minutes, 3 hours, 4
     * days, 5 months, 6 quarters, 7 years (PivotLayout keeps the items of one unit per depth).
     */
    int type;

    /**
     * The group items of the grouping in depth order (PivotLayout walks depths 0 to
     * groups.size() - 1, the last being the field's own items).
     */
    ArrayList groups = new ArrayList();

    int minRow = -1;

    double zoom = 1.0;

    boolean visible = true;

    double height;

    boolean enabled = true;

    ///
    /// Creates a new chart options object.
    ///
    /// @param columnInfo The column information (not used).
    ///

    ChartOptions( ColumnInfo columnInfo )
    {
    }
}
