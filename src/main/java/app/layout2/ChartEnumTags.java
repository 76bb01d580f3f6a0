/*
 * Two-way lookup tables between the text tags of chart enumerations and the integer ids the rest
 * of the package uses. Each table is built once, when the class is initialized, by
 * MapFactory.createMap from a tag array and an id array that are paired by index. Each parseX
 * method looks a tag up with idOf and passes a default id chosen per table. Each xToString method
 * looks an id up with nameOrDefault and passes the empty string as its default. No method here
 * reassigns a table, so calls keep no state between them and may come in any order.
 */
package app.layout2;

import app.core.FontNameRegistry;

final class ChartEnumTags {
    /**
     * Ids follow the alphabetical order of the tags: b 0, l 1, r 2, t 3. legendSideTags holds the
     * same four tags numbered l 0, t 1, r 2, b 3, so an id read through one of these tables must
     * not be written back through the other.
     */
    private static FontNameRegistry sidePositionTags =
            MapFactory.createMap(
                    new String[]{"b", "l", "r", "t"},
                    new int[]{0, 1, 2, 3});

    /**
     * bar is 0 and col is 1; parseBarDir passes 1, col, as its default.
     */
    private static FontNameRegistry barDirTags =
            MapFactory.createMap(
                    new String[]{"bar", "col"},
                    new int[]{0, 1});

    /**
     * Alphabetical, clustered 0 through standard 3. parseGrouping's default of 0 is therefore
     * clustered.
     */
    private static FontNameRegistry groupingTags =
            MapFactory.createMap(
                    new String[]{"clustered", "percentStacked", "stacked", "standard"},
                    new int[]{0, 1, 2, 3});

    /**
     * Ids start at 2, not 0, so ids 0 and 1 have no tag here. percentage comes last with id 11
     * even though it is out of alphabetical order. For example, thousands is 9 and millions is 6.
     */
    private static FontNameRegistry displayUnitTags =
            MapFactory.createMap(
                    new String[]{
                            "billions",
                            "hundredMillions",
                            "hundreds",
                            "hundredThousands",
                            "millions",
                            "tenMillions",
                            "tenThousands",
                            "thousands",
                            "trillions",
                            "percentage"
                    },
                    new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11});

    private static FontNameRegistry crossBetweenTags =
            MapFactory.createMap(
                    new String[]{"between", "midCat"},
                    new int[]{0, 1});

    private static FontNameRegistry crossesTags =
            MapFactory.createMap(
                    new String[]{"autoZero", "max", "min"},
                    new int[]{0, 1, 2});

    /**
     * Ids run 1 to 9, so id 0 has no tag. The default that parseDataLabelPos passes is 0, which
     * keeps it apart from every real position.
     */
    private static FontNameRegistry dataLabelPosTags =
            MapFactory.createMap(
                    new String[]{"b", "bestFit", "ctr", "inBase", "inEnd", "l", "outEnd", "r", "t"},
                    new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9});

    private static FontNameRegistry blanksAsTags =
            MapFactory.createMap(
                    new String[]{"gap", "span", "zero"},
                    new int[]{0, 1, 2});

    private static FontNameRegistry errDirTags =
            MapFactory.createMap(
                    new String[]{"x", "y"},
                    new int[]{0, 1});

    private static FontNameRegistry errBarTypeTags =
            MapFactory.createMap(
                    new String[]{"both", "minus", "plus"},
                    new int[]{0, 1, 2});

    private static FontNameRegistry errValTypeTags =
            MapFactory.createMap(
                    new String[]{"cust", "fixedVal", "percentage", "stdDev", "stdErr"},
                    new int[]{0, 1, 2, 3, 4});

    /**
     * ctr 1, l 2, r 3; no tag takes id 0.
     */
    private static FontNameRegistry textAlignTags =
            MapFactory.createMap(
                    new String[]{"ctr", "l", "r"},
                    new int[]{1, 2, 3});

    private static FontNameRegistry layoutModeTags =
            MapFactory.createMap(
                    new String[]{"edge", "factor"},
                    new int[]{0, 1});

    private static FontNameRegistry layoutTargetTags =
            MapFactory.createMap(
                    new String[]{"inner", "outer"},
                    new int[]{0, 1});

    /**
     * Numbered 1 to 5, so 0 has no tag. tr, with id 5, is a fifth position that sidePositionTags
     * and legendSideTags do not have.
     */
    private static FontNameRegistry legendPosAllTags =
            MapFactory.createMap(
                    new String[]{"b", "l", "r", "t", "tr"},
                    new int[]{1, 2, 3, 4, 5});

    /**
     * The eleven symbols take ids 1 to 11 in alphabetical order, so id 0 belongs to no symbol.
     */
    private static FontNameRegistry markerSymbolTags =
            MapFactory.createMap(
                    new String[]{
                            "circle", "dash", "diamond", "dot", "none", "picture", "plus", "square", "star",
                            "triangle", "x"
                    },
                    new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});

    private static FontNameRegistry ofPieTypeTags =
            MapFactory.createMap(
                    new String[]{"bar", "pie"},
                    new int[]{0, 1});

    private static FontNameRegistry orientationTags =
            MapFactory.createMap(
                    new String[]{"maxMin", "minMax"},
                    new int[]{0, 1});

    static {
        MapFactory.createMap(
                new String[]{"default", "landscape", "portrait"},
                new int[]{0, 1, 2});
    }

    private static FontNameRegistry blipStretchTags =
            MapFactory.createMap(
                    new String[]{"stack", "stackScale", "stretch"},
                    new int[]{0, 1, 2});

    private static FontNameRegistry radarStyleTags =
            MapFactory.createMap(
                    new String[]{"filled", "marker", "standard"},
                    new int[]{0, 1, 2});

    private static FontNameRegistry lineChartStyleTags =
            MapFactory.createMap(
                    new String[]{"line", "lineMarker", "marker", "none", "smooth", "smoothMarker"},
                    new int[]{0, 1, 2, 3, 4, 5});

    private static FontNameRegistry shapeTypeTags =
            MapFactory.createMap(
                    new String[]{"box", "cone", "coneToMax", "cylinder", "pyramid", "pyramidToMax"},
                    new int[]{0, 1, 2, 3, 4, 5});

    private static FontNameRegistry viewTypeTags =
            MapFactory.createMap(
                    new String[]{"area", "w"},
                    new int[]{0, 1});

    private static FontNameRegistry dataLabelTypeTags =
            MapFactory.createMap(
                    new String[]{"auto", "cust", "percent", "pos", "val"},
                    new int[]{0, 1, 2, 3, 4});

    private static FontNameRegistry tickLabelPosTags =
            MapFactory.createMap(
                    new String[]{"high", "low", "nextTo", "none"},
                    new int[]{0, 1, 2, 3});

    /**
     * Ids are not in array order: none is 3 and out is 2. So tickMarkTypeToString(2) looks up out
     * and tickMarkTypeToString(3) looks up none.
     */
    private static FontNameRegistry tickMarkTypeTags =
            MapFactory.createMap(
                    new String[]{"cross", "in", "none", "out"},
                    new int[]{0, 1, 3, 2});

    /**
     * days 1, months 2, years 3; id 0 has no tag.
     */
    private static FontNameRegistry timeUnitTags =
            MapFactory.createMap(
                    new String[]{"days", "months", "years"},
                    new int[]{1, 2, 3});

    private static FontNameRegistry trendlineTypeTags =
            MapFactory.createMap(
                    new String[]{"exp", "linear", "log", "movingAvg", "poly", "power"},
                    new int[]{0, 1, 2, 3, 4, 5});

    /**
     * Ids follow the array order, not the alphabet: val 0, x 1, y 2, size 3, cat 4.
     */
    private static FontNameRegistry dataLabelFieldTags =
            MapFactory.createMap(
                    new String[]{"val", "x", "y", "size", "cat"},
                    new int[]{0, 1, 2, 3, 4});

    private static FontNameRegistry pivotAxisTags =
            MapFactory.createMap(
                    new String[]{"col", "row"},
                    new int[]{0, 1});

    /**
     * Same tags as sidePositionTags but in the order l, t, r, b, so here b is 3 rather than 0.
     */
    private static FontNameRegistry legendSideTags =
            MapFactory.createMap(
                    new String[]{"l", "t", "r", "b"},
                    new int[]{0, 1, 2, 3});

    /**
     * Ids follow position rather than the alphabet: min 0, ctr 1, max 2.
     */
    private static FontNameRegistry textAnchorTags =
            MapFactory.createMap(
                    new String[]{"min", "ctr", "max"},
                    new int[]{0, 1, 2});

    /**
     * The eight types are numbered 0 to 7 alphabetically, from boxWhisker 0 to waterfall 7.
     */
    private static FontNameRegistry chartExTypeTags =
            MapFactory.createMap(
                    new String[]{
                            "boxWhisker", "clusteredColumn", "funnel", "paretoLine", "regionMap", "sunburst",
                            "treemap", "waterfall"
                    },
                    new int[]{0, 1, 2, 3, 4, 5, 6, 7});

    /**
     * none is 0 here and also in overlayModeTags, so the default of 0 that both parse methods pass
     * selects none.
     */
    private static FontNameRegistry dLblOverlapTags =
            MapFactory.createMap(
                    new String[]{"none", "bestFitOnly", "showAll"},
                    new int[]{0, 1, 2});

    private static FontNameRegistry overlayModeTags =
            MapFactory.createMap(
                    new String[]{"none", "banner", "overlapping"},
                    new int[]{0, 1, 2});

    /**
     * Only two sides, l 0 and r 1. These differ from sidePositionTags, where l is 1 and r is 2.
     */
    private static FontNameRegistry sideLeftRightTags =
            MapFactory.createMap(
                    new String[]{"l", "r"},
                    new int[]{0, 1});

    private static FontNameRegistry intervalTypeTags =
            MapFactory.createMap(
                    new String[]{"inclusive", "exclusive"},
                    new int[]{0, 1});

    /**
     * Looks id value up in the inclusive 0, exclusive 1 table. For example, 1 looks up exclusive.
     */
    static String intervalTypeToString(int value) {
        return intervalTypeTags.nameOrDefault(value, "");
    }

    static String sideToString(int value) {
        return sideLeftRightTags.nameOrDefault(value, "");
    }

    static String overlayToString(int value) {
        return overlayModeTags.nameOrDefault(value, "");
    }

    static String overlapToString(int value) {
        return dLblOverlapTags.nameOrDefault(value, "");
    }

    static String chartExTypeToString(int value) {
        return chartExTypeTags.nameOrDefault(value, "");
    }

    static String textAnchorToString(int value) {
        return textAnchorTags.nameOrDefault(value, "");
    }

    static String legendSideToString(int value) {
        return legendSideTags.nameOrDefault(value, "");
    }

    static String pivotAxisToString(int value) {
        return pivotAxisTags.nameOrDefault(value, "");
    }

    static String dataLabelFieldToString(int value) {
        return dataLabelFieldTags.nameOrDefault(value, "");
    }

    static String trendlineTypeToString(int value) {
        return trendlineTypeTags.nameOrDefault(value, "");
    }

    static String timeUnitToString(int value) {
        return timeUnitTags.nameOrDefault(value, "");
    }

    static int parseIntervalType(String value) {
        return intervalTypeTags.idOf(value, 0);
    }

    static int parseSide(String value) {
        return sideLeftRightTags.idOf(value, 0);
    }

    static int parseOverlay(String value) {
        return overlayModeTags.idOf(value, 0);
    }

    static int parseOverlap(String value) {
        return dLblOverlapTags.idOf(value, 0);
    }

    static int parseChartExType(String value) {
        return chartExTypeTags.idOf(value, 0);
    }

    /**
     * Passes 1 as the default, which is the id of ctr.
     */
    static int parseTextAnchor(String value) {
        return textAnchorTags.idOf(value, 1);
    }

    /**
     * Passes 1 as the default, which is the id of t in this l, t, r, b numbering.
     */
    static int parseLegendSide(String value) {
        return legendSideTags.idOf(value, 1);
    }

    static int parsePivotAxis(String value) {
        return pivotAxisTags.idOf(value, 0);
    }

    static int parseDataLabelField(String value) {
        return dataLabelFieldTags.idOf(value, 0);
    }

    /**
     * Passes 1 as the default, the id of linear.
     */
    static int parseTrendlineType(String value) {
        return trendlineTypeTags.idOf(value, 1);
    }

    /**
     * Passes 1 as the default, the id of days.
     */
    static int parseTimeUnit(String value) {
        return timeUnitTags.idOf(value, 1);
    }

    /**
     * Passes 3 as the default. In this table 3 is none, not out, which is the fourth tag in the
     * array.
     */
    static int parseTickMarkType(String value) {
        return tickMarkTypeTags.idOf(value, 3);
    }

    /**
     * Passes 2 as the default, the id of nextTo.
     */
    static int parseTickLabelPos(String value) {
        return tickLabelPosTags.idOf(value, 2);
    }

    static int parseDataLabelType(String value) {
        return dataLabelTypeTags.idOf(value, 0);
    }

    static int parseViewType(String value) {
        return viewTypeTags.idOf(value, 0);
    }

    /**
     * The ids are out of array order, so 2 looks up out and 3 looks up none.
     */
    static String tickMarkTypeToString(int value) {
        return tickMarkTypeTags.nameOrDefault(value, "");
    }

    static int parseShapeType(String value) {
        return shapeTypeTags.idOf(value, 0);
    }

    static String tickLabelPosToString(int value) {
        return tickLabelPosTags.nameOrDefault(value, "");
    }

    /**
     * Passes 2 as the default, the id of marker.
     */
    static int parseLineChartStyle(String value) {
        return lineChartStyleTags.idOf(value, 2);
    }

    static String dataLabelTypeToString(int value) {
        return dataLabelTypeTags.nameOrDefault(value, "");
    }

    /**
     * Passes 2 as the default, the id of standard.
     */
    static int parseRadarStyle(String value) {
        return radarStyleTags.idOf(value, 2);
    }

    static String viewTypeToString(int value) {
        return viewTypeTags.nameOrDefault(value, "");
    }

    static int parseBlipStretch(String value) {
        return blipStretchTags.idOf(value, 0);
    }

    static String shapeTypeToString(int value) {
        return shapeTypeTags.nameOrDefault(value, "");
    }

    /**
     * Passes 1 as the default, the id of minMax.
     */
    static int parseOrientation(String value) {
        return orientationTags.idOf(value, 1);
    }

    static String lineChartStyleToString(int value) {
        return lineChartStyleTags.nameOrDefault(value, "");
    }

    /**
     * Passes 1 as the default, the id of pie.
     */
    static int parseOfPieType(String value) {
        return ofPieTypeTags.idOf(value, 1);
    }

    static String radarStyleToString(int value) {
        return radarStyleTags.nameOrDefault(value, "");
    }

    /**
     * Passes 0 as the default. No symbol has id 0, so this result cannot be taken for a real
     * symbol.
     */
    static int parseMarkerSymbol(String value) {
        return markerSymbolTags.idOf(value, 0);
    }

    static String blipStretchToString(int value) {
        return blipStretchTags.nameOrDefault(value, "");
    }

    /**
     * Passes 3 as the default, the id of r in this 1-based table.
     */
    static int parseLegendPosAll(String value) {
        return legendPosAllTags.idOf(value, 3);
    }

    static String orientationToString(int value) {
        return orientationTags.nameOrDefault(value, "");
    }

    /**
     * Passes 1 as the default, the id of outer.
     */
    static int parseLayoutTarget(String value) {
        return layoutTargetTags.idOf(value, 1);
    }

    static String ofPieTypeToString(int value) {
        return ofPieTypeTags.nameOrDefault(value, "");
    }

    /**
     * Passes 1 as the default, the id of factor.
     */
    static int parseLayoutMode(String value) {
        return layoutModeTags.idOf(value, 1);
    }

    /**
     * Passes 1 as the default, the id of ctr.
     */
    static int parseTextAlign(String value) {
        return textAlignTags.idOf(value, 1);
    }

    static String markerSymbolToString(int value) {
        return markerSymbolTags.nameOrDefault(value, "");
    }

    /**
     * Passes 1 as the default, the id of fixedVal.
     */
    static int parseErrValType(String value) {
        return errValTypeTags.idOf(value, 1);
    }

    static String legendPosAllToString(int value) {
        return legendPosAllTags.nameOrDefault(value, "");
    }

    static int parseErrBarType(String value) {
        return errBarTypeTags.idOf(value, 0);
    }

    static String layoutTargetToString(int value) {
        return layoutTargetTags.nameOrDefault(value, "");
    }

    static int parseErrDir(String value) {
        return errDirTags.idOf(value, 0);
    }

    static String layoutModeToString(int value) {
        return layoutModeTags.nameOrDefault(value, "");
    }

    /**
     * Passes 2 as the default, the id of zero.
     */
    static int parseBlanksAs(String value) {
        return blanksAsTags.idOf(value, 2);
    }

    static String textAlignToString(int value) {
        return textAlignTags.nameOrDefault(value, "");
    }

    /**
     * Passes 0 as the default, an id that no position in the table has.
     */
    static int parseDataLabelPos(String value) {
        return dataLabelPosTags.idOf(value, 0);
    }

    static String errValTypeToString(int value) {
        return errValTypeTags.nameOrDefault(value, "");
    }

    static int parseCrosses(String value) {
        return crossesTags.idOf(value, 0);
    }

    static String errBarTypeToString(int value) {
        return errBarTypeTags.nameOrDefault(value, "");
    }

    static int parseCrossBetween(String value) {
        return crossBetweenTags.idOf(value, 0);
    }

    static String errDirToString(int value) {
        return errDirTags.nameOrDefault(value, "");
    }

    /**
     * Passes 9 as the default, which is the id of thousands in this table that starts at 2.
     */
    static int parseDisplayUnit(String value) {
        return displayUnitTags.idOf(value, 9);
    }

    static String blanksAsToString(int value) {
        return blanksAsTags.nameOrDefault(value, "");
    }

    /**
     * Passes 0 as the default, the id of clustered.
     */
    static int parseGrouping(String value) {
        return groupingTags.idOf(value, 0);
    }

    static String dataLabelPosToString(int value) {
        return dataLabelPosTags.nameOrDefault(value, "");
    }

    /**
     * Passes 1 as the default, the id of col.
     */
    static int parseBarDir(String value) {
        return barDirTags.idOf(value, 1);
    }

    static String crossesToString(int value) {
        return crossesTags.nameOrDefault(value, "");
    }

    static String crossBetweenToString(int value) {
        return crossBetweenTags.nameOrDefault(value, "");
    }

    static int parseSidePosition(String value) {
        return sidePositionTags.idOf(value, 0);
    }

    static String groupingToString(int value) {
        return groupingTags.nameOrDefault(value, "");
    }

    /**
     * Ids 0 and 1 are absent from this table. Only 2 to 11 have tags.
     */
    static String displayUnitToString(int value) {
        return displayUnitTags.nameOrDefault(value, "");
    }

    static String barDirToString(int value) {
        return barDirTags.nameOrDefault(value, "");
    }

    /**
     * Uses the alphabetical b, l, r, t numbering, not the one in legendSideTags.
     */
    static String sidePositionToString(int value) {
        return sidePositionTags.nameOrDefault(value, "");
    }
}
