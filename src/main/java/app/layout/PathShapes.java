/*
 * Builds closed outlines as lists of cubic Bezier segments, each an 8-float array holding start,
 * two control points and end. octagonPath approximates a circle of the given radius around (cx,
 * cy) with eight quadratic arcs converted to cubics. roundRectPath traces an ellipse inscribed in
 * the given box with four cubic quarter arcs. Consecutive segments share endpoints, and both lists
 * start at a horizontal extreme.
 */
package app.layout;

import java.util.ArrayList;

abstract class PathShapes {
    /**
     * Each arc spans 45 degrees with both ends on the circle, since 0.70710677 squared twice sums
     * to 1. The control point lies where the tangents at both ends meet, e.g. (cx + radius, cy -
     * 0.41421357 * radius) for the first arc. The order runs from (cx + radius, cy) toward cy -
     * radius first and around back to the start.
     */
    public static ArrayList octagonPath(float radius, float cx, float cy) {
        ArrayList list = new ArrayList();
        ListUtil.add(list, quadToCubic(new float[]{cx + radius, cy, cx + radius, cy + (-0.41421357f * radius), cx + (0.70710677f * radius), cy + (-0.70710677f * radius)}));
        ListUtil.add(list, quadToCubic(new float[]{cx + (0.70710677f * radius), cy + (-0.70710677f * radius), cx + (0.41421357f * radius), cy + (-radius), cx, cy + (-radius)}));
        ListUtil.add(list, quadToCubic(new float[]{cx, cy + (-radius), cx + (-0.41421357f * radius), cy + (-radius), cx + (-0.70710677f * radius), cy + (-0.70710677f * radius)}));
        ListUtil.add(list, quadToCubic(new float[]{cx + (-0.70710677f * radius), cy + (-0.70710677f * radius), cx + (-radius), cy + (-0.41421357f * radius), cx + (-radius), cy}));
        ListUtil.add(list, quadToCubic(new float[]{cx + (-radius), cy, cx + (-radius), cy + (0.41421357f * radius), cx + (-0.70710677f * radius), cy + (0.70710677f * radius)}));
        ListUtil.add(list, quadToCubic(new float[]{cx + (-0.70710677f * radius), cy + (0.70710677f * radius), cx + (-0.41421357f * radius), cy + radius, cx, cy + radius}));
        ListUtil.add(list, quadToCubic(new float[]{cx, cy + radius, cx + (0.41421357f * radius), cy + radius, cx + (0.70710677f * radius), cy + (0.70710677f * radius)}));
        ListUtil.add(list, quadToCubic(new float[]{cx + (0.70710677f * radius), cy + (0.70710677f * radius), cx + radius, cy + (0.41421357f * radius), cx + radius, cy}));
        return list;
    }

    /**
     * Quarter arcs run left to top, top to right, right to bottom and bottom to left, with each
     * control point offset 0.5522848 of the half-size along the tangent. Example: left 0, top 0,
     * width 4, height 2 gives center (2, 1), start (0, 1) and top point (2, 0).
     */
    public static ArrayList roundRectPath(float left, float top, float width, float height) {
        float w = width / 2.0f;
        float cx = left + w;
        float h = height / 2.0f;
        float cy = top + h;
        float rx = 0.5522848f * w;
        float ry = h * 0.5522848f;
        float right = cx + w;
        float bottom = cy + h;
        ArrayList list = new ArrayList();
        ListUtil.add(list, new float[]{cx - w, cy, cx - w, cy - ry, cx - rx, cy - h, cx, cy - h});
        ListUtil.add(list, new float[]{cx, cy - h, cx + rx, cy - h, right, cy - ry, right, cy});
        ListUtil.add(list, new float[]{right, cy, right, cy + ry, cx + rx, bottom, cx, bottom});
        ListUtil.add(list, new float[]{cx, bottom, cx - rx, bottom, cx - w, cy + ry, cx - w, cy});
        return list;
    }

    /**
     * Degree elevation: the cubic keeps both ends and places its controls one third and two thirds
     * of the way through the quad control point, so the curve shape is unchanged. An input not of
     * length 6 gives an empty array.
     */
    public static float[] quadToCubic(float[] quad) {
        if (quad.length != 6) {
            return new float[0];
        }
        return new float[]{quad[0], quad[1], (quad[0] * 0.33333334f) + (quad[2] * 0.6666667f), (quad[1] * 0.33333334f) + (quad[3] * 0.6666667f), (quad[2] * 0.6666667f) + (quad[4] * 0.33333334f), (quad[3] * 0.6666667f) + (quad[5] * 0.33333334f), quad[4], quad[5]};
    }
}
