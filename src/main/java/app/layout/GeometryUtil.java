/*
 * Rectangle and string helpers: boundingBox finds the axis-aligned box of points, expandBounds
 * grows a one-element output array to cover a transformed rectangle, and the split methods split
 * on delimiters joined into one regular expression.
 */
package app.layout;


class GeometryUtil {
    /**
     * Precondition: pts has at least one element, because pts[0] seeds the minimum and maximum.
     * Width and height are max minus min, so they are never negative.
     */
    public static Rect3 boundingBox(final Point[] pts) {
        float minx = pts[0].getX();
        float miny = pts[0].getY();
        float maxx = pts[0].getX();
        float maxy = pts[0].getY();
        for (int i = 1; i < pts.length; ++i) {
            if (pts[i].getX() < minx) {
                minx = pts[i].getX();
            }
            if (pts[i].getY() < miny) {
                miny = pts[i].getY();
            }
            if (pts[i].getX() > maxx) {
                maxx = pts[i].getX();
            }
            if (pts[i].getY() > maxy) {
                maxy = pts[i].getY();
            }
        }
        return new Rect3(minx, miny, Math.abs(maxx - minx), Math.abs(maxy - miny));
    }
    
    /**
     * outBounds is an out parameter; only element 0 is read and replaced.
     */
    public static void expandBounds(Transform transform, final Rect3 rectangle, final Rect3[] outBounds) {
        final Point[] pts = { new Point(rectangle.getX(), rectangle.getY()), new Point(rectangle.getRight(), rectangle.getY()), new Point(rectangle.getRight(), rectangle.getBottom()), new Point(rectangle.getX(), rectangle.getBottom()) };
        if (transform == null) {
            // A null transform is replaced by a fresh Transform, which is meant to leave the
            // corners where they are.
            transform = new Transform();
        }
        transform.transformPoints(pts);
        // A current bound with zero width or height is treated as empty and replaced outright;
        // otherwise the result covers both the old box and the four transformed corners.
        if (0.0f == outBounds[0].getWidth() || 0.0f == outBounds[0].getHeight()) {
            outBounds[0] = boundingBox(pts);
        } else {
            final Point[] pts2 = { pts[0], pts[1], pts[2], pts[3], new Point(outBounds[0].getX(), outBounds[0].getY()), new Point(outBounds[0].getRight(), outBounds[0].getY()), new Point(outBounds[0].getRight(), outBounds[0].getBottom()), new Point(outBounds[0].getX(), outBounds[0].getBottom()) };
            outBounds[0] = boundingBox(pts2);
        }
    }
    
    public static String[] splitByString(final String s, final String delimiter) {
        return splitByAny(s, new String[]{ delimiter });
    }
    
    public static String[] splitByAny(final String s, final String[] delimiters) {
        // Delimiters are regular expressions, not literal text: {";", ","} becomes ";|," so
        // "a;b,c" splits into a, b, c. String.split drops trailing empty strings.
        String regex = delimiters[0];
        for (int i = 1; i < delimiters.length; ++i) {
            regex = regex + "|" + delimiters[i];
        }
        return s.split(regex);
    }
}
