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
