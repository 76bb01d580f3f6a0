package app.layout;

/**
 * The 3-D view of a chart as SheetFormatRecord writes it into a Chart3d record (BIFF 0x103A,
 * 14 bytes): rotation, elevation, perspective, height and depth percent, gap depth and the flags
 * (perspective, clustered, auto scaling, 2-D walls). The getter names follow the record writer's
 * own calls.
 */
interface Context3 {

    /** The rotation angle (anRot, 0..360). */
    int getVersion();

    /** The elevation angle (anElev, -90..90). */
    int getFirstCol();

    /** Half the perspective distance (pcDist is written as twice this value). */
    int getDefaultRowHeight();

    /** The height of the plot as a percent of its width (pcHeight). */
    int getLastCol();

    /** The depth of the plot as a percent of its width (pcDepth). */
    int getLastRow();

    /** The gap between series as a percent of the data point depth (pcGap). */
    int getFlags();

    /** True when the chart scales automatically (f3DScaling is set then). */
    boolean isDefaultVisible();

    /** True for right-angle axes; fPerspective is set only when this is false. */
    boolean isCustomHeight();

    /** The chart type; the clustered types set fCluster. */
    int getChartType();

    /** True when the walls and floor are drawn in 2-D (fWalls2D). */
    boolean isCollapsed();
}
