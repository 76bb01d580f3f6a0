/*
 * Translates between the short text tokens of diagram layout attributes and small integer ids, in
 * both directions. The static initializer builds each FontNameRegistry once through
 * MapFactory.createMap from a token array and a parallel id array. Parse methods look a token up
 * with idOf and a default id chosen per table. Format methods turn an id back into its token with
 * nameOrDefault, giving an empty string for an unknown id. List variants split on single spaces,
 * or join with spaces and trim, and parseValue and formatValue handle a value that is either a
 * number or a named key.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.Casts;
import app.core.FontNameRegistry;
import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class FormatUtil {
    /**
     * Each registry is filled only by the static block below. Several tables assign ids out of
     * array order, so a token's id must be read from the parallel id array, not from its position.
     */
    private static FontNameRegistry boundsAlign;
    private static FontNameRegistry connShapes;
    private static FontNameRegistry relTypes;
    private static FontNameRegistry filterTypes;
    private static FontNameRegistry treeAlign;
    private static FontNameRegistry nodeTypes;
    private static FontNameRegistry counterKinds;
    private static FontNameRegistry arrowModes;
    private static FontNameRegistry loopKinds;
    private static FontNameRegistry constraintOps;
    private static FontNameRegistry textAnchors;
    private static FontNameRegistry centerFlags;
    private static FontNameRegistry gravityModes;
    private static FontNameRegistry relOps;
    private static FontNameRegistry horzPos;
    private static FontNameRegistry dirModes;
    private static FontNameRegistry horzAnchors;
    private static FontNameRegistry vertAnchors;
    private static FontNameRegistry vertPosNone;
    private static FontNameRegistry axisTypes;
    private static FontNameRegistry alignBases;
    private static FontNameRegistry dimKinds;
    private static FontNameRegistry algTypes;
    private static FontNameRegistry orientations;
    private static FontNameRegistry layoutKinds;
    private static FontNameRegistry branchModes;
    private static FontNameRegistry centerModes;
    private static FontNameRegistry relModes;
    private static FontNameRegistry vertPos;
    private static FontNameRegistry rotDirs;
    private static FontNameRegistry axisRefs;
    private static FontNameRegistry flowDirs;
    private static FontNameRegistry posAnchors;
    private static FontNameRegistry orgChartProps;
    private static FontNameRegistry growModes;
    private static FontNameRegistry shapeProps;
    static {
        // Every table is built by its own createMap call and none reads another, so the order of
        // these assignments does not matter.
        FormatUtil.relTypes = MapFactory.createMap(new String[] { "parOf", "presOf", "presParOf", "unknownRelationship" }, new int[] { 0, 1, 2, 3 });
        // Ids here do not follow array order: asst is 0, doc 1, node 2, parTrans 3, pres 4 and
        // sibTrans 5, which is why parseNodeType's default of 2 means node.
        FormatUtil.nodeTypes = MapFactory.createMap(new String[] { "node", "asst", "doc", "pres", "parTrans", "sibTrans" }, new int[] { 2, 0, 1, 4, 3, 5 });
        FormatUtil.boundsAlign = MapFactory.createMap(new String[] { "b", "t" }, new int[] { 0, 1 });
        FormatUtil.algTypes = MapFactory.createMap(new String[] { "composite", "conn", "cycle", "hierChild", "hierRoot", "lin", "pyra", "snake", "sp", "tx" }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
        FormatUtil.axisTypes = MapFactory.createMap(new String[] { "ancst", "ancstOrSelf", "ch", "des", "desOrSelf", "follow", "followSib", "none", "par", "preced", "precedSib", "root", "self" }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
        FormatUtil.filterTypes = MapFactory.createMap(new String[] { "all", "asst", "doc", "node", "nonAsst", "nonNorm", "norm", "parTrans", "pres", "sibTrans" }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
        // none takes id 0 and the operators take 1 to 3, so a constraint id of 0 and the default
        // of parseConstraintOp both mean none.
        FormatUtil.constraintOps = MapFactory.createMap(new String[] { "equ", "gte", "lte", "none" }, new int[] { 1, 2, 3, 0 });
        FormatUtil.axisRefs = MapFactory.createMap(new String[] { "ch", "des", "self" }, new int[] { 0, 1, 2 });
        FormatUtil.flowDirs = MapFactory.createMap(new String[] { "norm", "rev" }, new int[] { 0, 1 });
        // Ids are l 0, r 1, hang 2, std 3, init 4, so parseTreeAlign's default of 3 is std.
        FormatUtil.treeAlign = MapFactory.createMap(new String[] { "hang", "init", "l", "r", "std" }, new int[] { 2, 4, 0, 1, 3 });
        // branch is 2, none 0 and one 1, so parseBranchMode's default of 1 is the token one.
        FormatUtil.branchModes = MapFactory.createMap(new String[] { "branch", "none", "one" }, new int[] { 2, 0, 1 });
        // The ids reverse the array order: ctr 2, lvl 1, none 0.
        FormatUtil.alignBases = MapFactory.createMap(new String[] { "ctr", "lvl", "none" }, new int[] { 2, 1, 0 });
        FormatUtil.relModes = MapFactory.createMap(new String[] { "exact", "rel" }, new int[] { 0, 1 });
        FormatUtil.counterKinds = MapFactory.createMap(new String[] { "cnt", "depth", "maxDepth", "pos", "posEven", "posOdd", "revPos", "var" }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
        FormatUtil.orgChartProps = MapFactory.createMap(new String[] { "animLvl", "animOne", "bulEnabled", "chMax", "chPref", "dir", "hierBranch", "none", "orgChart", "resizeHandles" }, new int[] { 1, 2, 3, 4, 5, 6, 7, 0, 8, 9 });
        FormatUtil.relOps = MapFactory.createMap(new String[] { "equ", "gt", "gte", "lt", "lte", "neq" }, new int[] { 0, 1, 2, 3, 4, 5 });
        FormatUtil.loopKinds = MapFactory.createMap(new String[] { "cycle", "repeat", "span" }, new int[] { 0, 1, 2 });
        // cw is 1 and ccw is 0, so formatRotDir(0) gives ccw and parseRotDir's default of 1 is cw.
        FormatUtil.rotDirs = MapFactory.createMap(new String[] { "cw", "ccw" }, new int[] { 1, 0 });
        FormatUtil.posAnchors = MapFactory.createMap(new String[] { "ctr", "l", "r" }, new int[] { 0, 1, 2 });
        // Same tokens as vertPosNone below, but t is 2 here and 3 there because vertPosNone puts
        // none at 2, so ids from the two tables must not be mixed.
        FormatUtil.vertPos = MapFactory.createMap(new String[] { "b", "mid", "t" }, new int[] { 0, 1, 2 });
        FormatUtil.dimKinds = MapFactory.createMap(new String[] { "1D", "2D" }, new int[] { 0, 1 });
        // ctr is 0 here, as in posAnchors, whereas horzAnchors gives ctr id 1. An id only has
        // meaning together with the table it came from.
        FormatUtil.horzPos = MapFactory.createMap(new String[] { "ctr", "l", "none", "r" }, new int[] { 0, 1, 2, 3 });
        FormatUtil.vertPosNone = MapFactory.createMap(new String[] { "b", "mid", "none", "t" }, new int[] { 0, 1, 2, 3 });
        FormatUtil.growModes = MapFactory.createMap(new String[] { "bal", "endCnv", "fixed" }, new int[] { 0, 1, 2 });
        FormatUtil.centerModes = MapFactory.createMap(new String[] { "ctr", "off" }, new int[] { 0, 1 });
        FormatUtil.dirModes = MapFactory.createMap(new String[] { "revDir", "sameDir" }, new int[] { 0, 1 });
        // grav is 1 and upr is 2, so parseGravity's default of 2 is upr.
        FormatUtil.gravityModes = MapFactory.createMap(new String[] { "none", "upr", "grav" }, new int[] { 0, 2, 1 });
        FormatUtil.horzAnchors = MapFactory.createMap(new String[] { "l", "ctr", "r" }, new int[] { 0, 1, 2 });
        FormatUtil.centerFlags = MapFactory.createMap(new String[] { "ctr", "none" }, new int[] { 0, 1 });
        FormatUtil.vertAnchors = MapFactory.createMap(new String[] { "b", "mid", "t" }, new int[] { 0, 1, 2 });
        FormatUtil.orientations = MapFactory.createMap(new String[] { "horz", "vert" }, new int[] { 0, 1 });
        // Most ids match positions, but two runs are reordered. b sits at position 5 with id 2,
        // begMarg gets 3, bendDist 5, connDist 8 and ctrX 9, while r gets 24 and primFontSz 22.
        // formatShapeProp(2) therefore gives b.
        FormatUtil.shapeProps = MapFactory.createMap(new String[] { "none", "alignOff", "begMarg", "bendDist", "begPad", "b", "bMarg", "bOff", "ctrX", "ctrXOff", "ctrY", "ctrYOff", "connDist", "diam", "endMarg", "endPad", "h", "hArH", "hOff", "l", "lMarg", "lOff", "r", "rMarg", "rOff", "primFontSz", "pyraAcctRatio", "secFontSz", "sibSp", "secSibSp", "sp", "stemThick", "t", "tMarg", "tOff", "userA", "userB", "userC", "userD", "userE", "userF", "userG", "userH", "userI", "userJ", "userK", "userL", "userM", "userN", "userO", "userP", "userQ", "userR", "userS", "userT", "userU", "userV", "userW", "userX", "userY", "userZ", "w", "wArH", "wOff" }, new int[] { 0, 1, 3, 5, 4, 2, 6, 7, 9, 10, 11, 12, 8, 13, 14, 15, 16, 17, 18, 19, 20, 21, 24, 25, 26, 22, 23, 27, 29, 28, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63 });
        FormatUtil.layoutKinds = MapFactory.createMap(new String[] { "1D", "2D", "cust" }, new int[] { 0, 1, 2 });
        FormatUtil.textAnchors = MapFactory.createMap(new String[] { "auto", "bCtr", "bL", "bR", "ctr", "midL", "midR", "radial", "tCtr", "tL", "tR" }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
        FormatUtil.arrowModes = MapFactory.createMap(new String[] { "arr", "auto", "noArr" }, new int[] { 0, 1, 2 });
        FormatUtil.connShapes = MapFactory.createMap(new String[] { "bend", "curve", "longCurve", "stra" }, new int[] { 0, 1, 2, 3 });
    }

    /**
     * Unknown tokens default to 0, horz.
     */
    static int parseOrientation(final String orientation) {
        return FormatUtil.orientations.idOf(orientation, 0);
    }

    /**
     * Unknown tokens default to 1, which is mid in vertAnchors.
     */
    static int parseVertAnchor(final String vertical) {
        return FormatUtil.vertAnchors.idOf(vertical, 1);
    }

    /**
     * Defaults to 1, the id of none.
     */
    static int parseCenterFlag(final String center) {
        return FormatUtil.centerFlags.idOf(center, 1);
    }

    /**
     * Defaults to 1, which is ctr in this table, unlike posAnchors, where ctr is 0.
     */
    static int parseHorzAnchor(final String horizontal) {
        return FormatUtil.horzAnchors.idOf(horizontal, 1);
    }

    static int parseGravity(final String gravity) {
        return FormatUtil.gravityModes.idOf(gravity, 2);
    }

    /**
     * Defaults to 0, all.
     */
    static int parseFilter(final String filter) {
        return FormatUtil.filterTypes.idOf(filter, 0);
    }

    /**
     * Splits on single spaces and maps each piece through parseAxis, keeping order: 'ch des' gives
     * {2, 3}, and an unknown piece gives 7, the id of none.
     */
    static int[] parseAxisList(final String axisList) {
        final String[] axes = StringUtils2.splitChar(axisList, ' ');
        final int[] axisIds = new int[axes.length];
        for (int i = 0; i < axes.length; ++i) {
            axisIds[i] = parseAxis(axes[i]);
        }
        return axisIds;
    }

    /**
     * Defaults to 7, which is none in axisTypes.
     */
    private static int parseAxis(final String axis) {
        return FormatUtil.axisTypes.idOf(axis, 7);
    }

    /**
     * Defaults to 0, composite.
     */
    static int parseAlgType(final String algType) {
        return FormatUtil.algTypes.idOf(algType, 0);
    }

    /**
     * Defaults to 0, b.
     */
    static int parseBoundsAlign(final String align) {
        return FormatUtil.boundsAlign.idOf(align, 0);
    }

    static int parseNodeType(final String nodeType) {
        return FormatUtil.nodeTypes.idOf(nodeType, 2);
    }

    /** The dgm:pt type name of a point type id (the inverse of parseNodeType). */
    static String formatTypeName(final int nodeType) {
        return FormatUtil.nodeTypes.nameOf(nodeType);
    }

    /**
     * Defaults to 0, parOf.
     */
    static int parseRelType(final String relType) {
        return FormatUtil.relTypes.idOf(relType, 0);
    }

    /**
     * Empty input yields null. Otherwise parseIntDefaultMin is tried first, and Integer.MIN_VALUE
     * is treated as the not-a-number result, so such text is wrapped in a NamedKey read through a
     * ByteReader, while '5' becomes IntKey(5).
     */
    static PictureBase parseValue(final String value) {
        if (!StringUtils3.isNotEmpty(value)) {
            return null;
        }
        final int result = NumberFormatHelper.parseIntDefaultMin(value);
        if (result == Integer.MIN_VALUE) {
            final ByteReader st = new ByteReader(value);
            return new NamedKey(st);
        }
        return new IntKey(result);
    }

    /**
     * Each space-separated piece is converted on its own with parseIntSafe, so the array has one
     * entry per piece splitChar returns.
     */
    static int[] parseIntList(final String numList) {
        final String[] numbers = StringUtils2.splitChar(numList, ' ');
        final int[] numArr = new int[numbers.length];
        for (int i = 0; i < numbers.length; ++i) {
            numArr[i] = NumberFormatHelper.parseIntSafe(numbers[i]);
        }
        return numArr;
    }

    /**
     * Same shape as parseIntList, with TokenReader.parseBoolean applied to each piece.
     */
    static boolean[] parseBoolList(final String boolList) {
        final String[] booleans = StringUtils2.splitChar(boolList, ' ');
        final boolean[] boolArray = new boolean[booleans.length];
        for (int i = 0; i < booleans.length; ++i) {
            boolArray[i] = TokenReader.parseBoolean(booleans[i]);
        }
        return boolArray;
    }

    /**
     * Defaults to 1, sameDir.
     */
    static int parseDirMode(final String dir) {
        return FormatUtil.dirModes.idOf(dir, 1);
    }

    /**
     * Defaults to 1, off.
     */
    static int parseCenterMode(final String center) {
        return FormatUtil.centerModes.idOf(center, 1);
    }

    /**
     * Defaults to 1, endCnv.
     */
    static int parseGrowMode(final String grow) {
        return FormatUtil.growModes.idOf(grow, 1);
    }

    /**
     * Defaults to 2, which is none in this table.
     */
    public static int parseVertPosNone(final String vertical) {
        return FormatUtil.vertPosNone.idOf(vertical, 2);
    }

    /**
     * Reads horzPos, where 2 is none, which is also the default.
     */
    static int parseHorzPosNone(final String horizontal) {
        return FormatUtil.horzPos.idOf(horizontal, 2);
    }

    /**
     * Defaults to 0, 1D.
     */
    static int parseDimKind(final String dim) {
        return FormatUtil.dimKinds.idOf(dim, 0);
    }

    /**
     * Defaults to 0, b; compare parseVertPosNone, whose table gives t a different id.
     */
    static int parseVertPos(final String vertical) {
        return FormatUtil.vertPos.idOf(vertical, 0);
    }

    /**
     * Defaults to 0, ctr.
     */
    static int parsePosAnchor(final String pos) {
        return FormatUtil.posAnchors.idOf(pos, 0);
    }

    static int parseRotDir(final String rot) {
        return FormatUtil.rotDirs.idOf(rot, 1);
    }

    /**
     * Defaults to 2, span.
     */
    static int parseLoopKind(final String loop) {
        return FormatUtil.loopKinds.idOf(loop, 2);
    }

    /**
     * Defaults to 0, equ.
     */
    static int parseRelOp(final String op) {
        return FormatUtil.relOps.idOf(op, 0);
    }

    /**
     * Appends each number followed by a space and trims the result, so {1, 2, 3} becomes '1 2 3'
     * and an empty array becomes ''.
     */
    static String formatIntList(final int[] numList) {
        final StringBuilder sb = new StringBuilder();
        for (final int num : numList) {
            sb.append(num);
            sb.append(' ');
        }
        return StringUtils2.trim(sb.toString());
    }

    /**
     * Defaults to 0, which is none; every other token in orgChartProps has an id from 1 to 9.
     */
    static int parseOrgChartProp(final String prop) {
        return FormatUtil.orgChartProps.idOf(prop, 0);
    }

    /**
     * Unknown ids give an empty string. Because the table is reordered, 8 gives connDist, not
     * ctrX.
     */
    static String formatShapeProp(final int v) {
        return FormatUtil.shapeProps.nameOrDefault(v, "");
    }

    /**
     * Defaults to 0, cnt.
     */
    static int parseCounterKind(final String kind) {
        return FormatUtil.counterKinds.idOf(kind, 0);
    }

    static String formatRotDir(final int d) {
        return FormatUtil.rotDirs.nameOrDefault(d, "");
    }

    /**
     * Returns true when FontNameRegistry.isUnset is false for lookupId's result in relModes, so
     * unlike parseRelMode no default id takes part. The other isNot methods follow the same
     * pattern with their own tables.
     */
    static boolean isNotRelMode(final String mode) {
        return !FontNameRegistry.isUnset(FormatUtil.relModes.lookupId(mode));
    }

    static String formatLoopKind(final int k) {
        return FormatUtil.loopKinds.nameOrDefault(k, "");
    }

    /**
     * Defaults to 1, rel.
     */
    static int parseRelMode(final String mode) {
        return FormatUtil.relModes.idOf(mode, 1);
    }

    static String formatRelOp(final int op) {
        return FormatUtil.relOps.nameOrDefault(op, "");
    }

    static boolean isNotAlignBase(final String base) {
        return !FontNameRegistry.isUnset(FormatUtil.alignBases.lookupId(base));
    }

    static String formatOrgChartProp(final int p) {
        return FormatUtil.orgChartProps.nameOrDefault(p, "");
    }

    /**
     * Defaults to 0, none.
     */
    static int parseAlignBase(final String base) {
        return FormatUtil.alignBases.idOf(base, 0);
    }

    static String formatCounterKind(final int k) {
        return FormatUtil.counterKinds.nameOrDefault(k, "");
    }

    static boolean isNotBranchMode(final String mode) {
        return !FontNameRegistry.isUnset(FormatUtil.branchModes.lookupId(mode));
    }

    static String formatRelMode(final int m) {
        return FormatUtil.relModes.nameOrDefault(m, "");
    }

    static int parseBranchMode(final String mode) {
        return FormatUtil.branchModes.idOf(mode, 1);
    }

    static String formatAlignBase(final int b) {
        return FormatUtil.alignBases.nameOrDefault(b, "");
    }

    static boolean isNotTreeAlign(final String align) {
        return !FontNameRegistry.isUnset(FormatUtil.treeAlign.lookupId(align));
    }

    static int parseTreeAlign(final String align) {
        return FormatUtil.treeAlign.idOf(align, 3);
    }

    static String formatBranchMode(final int m) {
        return FormatUtil.branchModes.nameOrDefault(m, "");
    }

    static String formatTreeAlign(final int a) {
        return FormatUtil.treeAlign.nameOrDefault(a, "");
    }

    static boolean isNotFlowDir(final String dir) {
        return !FontNameRegistry.isUnset(FormatUtil.flowDirs.lookupId(dir));
    }

    static String formatFlowDir(final int d) {
        return FormatUtil.flowDirs.nameOrDefault(d, "");
    }

    /**
     * Defaults to 0, norm.
     */
    static int parseFlowDir(final String dir) {
        return FormatUtil.flowDirs.idOf(dir, 0);
    }

    static String formatAxisRef(final int r) {
        return FormatUtil.axisRefs.nameOrDefault(r, "");
    }

    /**
     * Defaults to 2, self.
     */
    static int parseAxisRef(final String ref) {
        return FormatUtil.axisRefs.idOf(ref, 2);
    }

    static String formatConstraintOp(final int c) {
        return FormatUtil.constraintOps.nameOrDefault(c, "");
    }

    /**
     * Defaults to 0, none.
     */
    static int parseConstraintOp(final String op) {
        return FormatUtil.constraintOps.idOf(op, 0);
    }

    static String formatFilter(final int f) {
        return FormatUtil.filterTypes.nameOrDefault(f, "");
    }

    /**
     * Like parseAxisList, but unknown pieces map to 0, all.
     */
    static int[] parseFilterList(final String filterList) {
        final String[] filters = StringUtils2.splitChar(filterList, ' ');
        final int[] filterArray = new int[filters.length];
        for (int i = 0; i < filters.length; ++i) {
            filterArray[i] = parseFilter(filters[i]);
        }
        return filterArray;
    }

    private static String formatAxis(final int axis) {
        return FormatUtil.axisTypes.nameOrDefault(axis, "");
    }

    /**
     * Writes true or false for each entry, space-joined and trimmed: {true, false} gives 'true
     * false'.
     */
    static String formatBoolList(final boolean[] boolList) {
        final StringBuilder sb = new StringBuilder();
        for (final boolean b : boolList) {
            StringBuilders.appendIfNotNull(sb, b ? "true" : "false");
            sb.append(' ');
        }
        return StringUtils2.trim(sb.toString());
    }

    static String formatAlgType(final int type) {
        return FormatUtil.algTypes.nameOrDefault(type, "");
    }

    /**
     * An id missing from filterTypes formats as an empty string, yet its separating space is still
     * appended. So {3, 99, 0} gives 'node  all' with two inner spaces, since trim removes only the
     * trailing one.
     */
    static String formatFilterList(final int[] filterList) {
        final StringBuilder sb = new StringBuilder();
        for (final int filterId : filterList) {
            StringBuilders.appendIfNotNull(sb, formatFilter(filterId));
            sb.append(' ');
        }
        return StringUtils2.trim(sb.toString());
    }

    static String formatBoundsAlign(final int align) {
        return FormatUtil.boundsAlign.nameOrDefault(align, "");
    }

    /**
     * Same joining as formatFilterList, using the axisTypes names: {2, 3} gives 'ch des'.
     */
    static String formatAxisList(final int[] axisList) {
        final StringBuilder sb = new StringBuilder();
        for (final int axisId : axisList) {
            StringBuilders.appendIfNotNull(sb, formatAxis(axisId));
            sb.append(' ');
        }
        return StringUtils2.trim(sb.toString());
    }

    /**
     * Goes through nameOrDefault, so an unknown id gives '', whereas formatTypeName uses nameOf on
     * the same table.
     */
    static String formatNodeType(final int type) {
        return FormatUtil.nodeTypes.nameOrDefault(type, "");
    }

    static String formatRelType(final int type) {
        return FormatUtil.relTypes.nameOrDefault(type, "");
    }

    /**
     * Checks IntKey before NamedKey. An IntKey prints through its toString, a NamedKey is
     * upper-cased and wrapped in braces (a key printing as 'ab' gives '{AB}'), and any other value
     * gives ''.
     */
    static String formatValue(final PictureBase value) {
        final IntKey intValue = Casts.<IntKey>castTo(value, IntKey.class);
        if (intValue != null) {
            return intValue.toString();
        }
        final NamedKey var = Casts.<NamedKey>castTo(value, NamedKey.class);
        if (var != null) {
            return "{" + var.toString().toUpperCase() + "}";
        }
        return "";
    }

    /**
     * Defaults to 3, stra.
     */
    static int parseConnShape(final String shape) {
        return FormatUtil.connShapes.idOf(shape, 3);
    }

    /**
     * Defaults to 1, auto.
     */
    static int parseArrowMode(final String mode) {
        return FormatUtil.arrowModes.idOf(mode, 1);
    }

    /**
     * Defaults to 0, auto.
     */
    static int parseTextAnchor(final String anchor) {
        return FormatUtil.textAnchors.idOf(anchor, 0);
    }

    /**
     * Defaults to 1, 2D.
     */
    static int parseLayoutKind(final String kind) {
        return FormatUtil.layoutKinds.idOf(kind, 1);
    }

    /**
     * Defaults to 0, none.
     */
    static int parseShapeProp(final String prop) {
        return FormatUtil.shapeProps.idOf(prop, 0);
    }

}
