/*
 * Turns a radial shading into a TilingPattern whose shape is the shading's circle and whose stops
 * are laid out for an enlarged copy of it. buildRoute maps the shading into the box, shifts and
 * clamps its BottomRight point, which becomes the pattern centre, draws the circle as a closed
 * ArcPath, copies the shading data and applies the shading transform. It then scales the shape
 * about that centre until it reaches every box corner, and buildStops lays the stops out across
 * the extra area.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;

public final class GradientBuilder {
    /**
     * Reverses the list and maps each offset o to 1 − o, so an ascending list stays ascending with
     * its ends swapped: 0.2 becomes 0.8.
     */
    private static void reverseAndInvert(ArrayList<GradientStop> stops) {
        Collections.reverse(stops);
        for (int i = 0; i < stops.size(); i++) {
            GradientStop stop = stops.get(i);
            stop.setOffset(1.0f - stop.getOffset());
        }
    }

    /**
     * Linear step from from toward to, truncated toward zero by the int cast.
     */
    private static int lerpInt(int from, int to, float t) {
        if (from == to) {
            return from;
        }
        return (int) (((float) from) + (((float) (to - from)) * t));
    }

    public static TilingPattern buildRoute(TransformableShape shading, Rectangle bbox) {
        TransformableShape mappedShading = shading.transform(bbox);
        PathSegments segs = new PathSegments();
        Path2 path = new Path2();
        mappedShading.setBottomRight(computeControlPoint(mappedShading));
        long clamped = FixedMath.clampToCircle(mappedShading.getCenter().toPackedPoint(), mappedShading.getRadius().getValue(), mappedShading.getBottomRight().toPackedPoint());
        mappedShading.setBottomRight(new Corner(clamped));
        // Circle bounding square: top-left at the centre minus the radius, side 2r; the
        // one-argument ArcPath draws 0° to 360° in it.
        float r = mappedShading.getRadius().getValue() * 2.0f;
        float dx = mappedShading.getCenter().getX().getValue() - mappedShading.getRadius().getValue();
        float dy = mappedShading.getCenter().getY().getValue() - mappedShading.getRadius().getValue();
        path.setArc(new ArcPath(new Rectangle(dx, dy, r, r)));
        path.setClosed(true);
        Lists.addAndGetIndex(segs.getSegments(), path);
        TilingPattern pattern = copyTo(mappedShading, segs);
        applyTransform(mappedShading, pattern);
        // scale starts at 1 and ends as the largest computeScale ratio over the four box corners,
        // so the shape is never shrunk.
        long[] corners = FixedMath.getCorners(bbox);
        float scale = 1.0f;
        for (int i = 0; i < 4; i++) {
            float s = computeScale(pattern, corners[i]);
            if (s > scale) {
                scale = s;
            }
        }
        FloatMatrix baseMatrix = new FloatMatrix();
        baseMatrix.translate(-Float.intBitsToFloat((int) pattern.getCenter()), -PackedPoint.getY(pattern.getCenter()), 1);
        baseMatrix.scale(scale, scale, 1);
        baseMatrix.translate(Float.intBitsToFloat((int) pattern.getCenter()), PackedPoint.getY(pattern.getCenter()), 1);
        pattern.setStops(buildStops(mappedShading.getStops(), scale, mappedShading.getFocalRadius().getValue() / mappedShading.getRadius().getValue(), mappedShading.getSpreadMethod()));
        pattern.getShape().transform(baseMatrix);
        return pattern;
    }

    private static float computeScale(TilingPattern pattern, long point) {
        LongList intersection = PointCollector.collectPoints(pattern.getShape(), pattern.getCenter(), point);
        // With no collected point the corner yields 1, which never raises the maximum.
        if (intersection.size() == 0) {
            return 1.0f;
        }
        float minDist = Float.MAX_VALUE;
        for (int j = 0; j < intersection.size(); j++) {
            float dist = FixedMath.distance(pattern.getCenter(), intersection.get(j));
            if (dist < minDist) {
                minDist = dist;
            }
        }
        // Ratio of the corner distance to the nearest collected point: a corner 30 away whose
        // nearest point is 10 away gives 3.
        return FixedMath.distance(pattern.getCenter(), point) / minDist;
    }

    private static TilingPattern copyTo(TransformableShape shading, PathSegments segs) {
        // Domain and coordinates are cloned and each stop goes through copy(); the segment list is
        // passed on as is.
        TilingPattern tilingPattern = new TilingPattern(segs, shading.getBottomRight().toPackedPoint());
        if (shading.getDomain() != null) {
            tilingPattern.setDomain((float[]) shading.getDomain().clone());
        }
        if (shading.getCoords() != null) {
            tilingPattern.setCoords((float[]) shading.getCoords().clone());
        }
        if (shading.getStops() != null) {
            tilingPattern.setStops(new GradientStop[shading.getStops().length]);
            for (int i = 0; i < shading.getStops().length; i++) {
                tilingPattern.getStops()[i] = shading.getStops()[i].copy();
            }
        }
        return tilingPattern;
    }

    private static Corner computeControlPoint(TransformableShape shading) {
        float dx = shading.getBottomRight().getX().getValue() - shading.getCenter().getX().getValue();
        float dy = shading.getBottomRight().getY().getValue() - shading.getCenter().getY().getValue();
        // A point on the centre is returned unchanged, which also keeps distance from being zero
        // in the divisions below.
        if (MathUtil.isZero(dx) && MathUtil.isZero(dy)) {
            return shading.getBottomRight();
        }
        float distance = (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
        float ratio = shading.getFocalRadius().getValue() / shading.getRadius().getValue();
        // Moves the point outward along the centre-to-point direction by factor = ((r + d)·q − f)
        // / (1 − q), with q = f / r: r 10, f 2, d 3 give q 0.2 and factor (2.6 − 2) / 0.8 = 0.75.
        float factor = (((shading.getRadius().getValue() + distance) * ratio) - shading.getFocalRadius().getValue()) / (1.0f - ratio);
        return new Corner(shading.getBottomRight().getX().getValue() + ((dx / distance) * factor), false, shading.getBottomRight().getY().getValue() + ((dy / distance) * factor), false);
    }

    private static Color2 lerpColor(Color2 c1, Color2 c2, float t) {
        return Color2.argb(lerpInt(c1.getAlpha(), c2.getAlpha(), t), lerpInt(c1.getRed(), c2.getRed(), t), lerpInt(c1.getGreen(), c2.getGreen(), t), lerpInt(c1.getBlue(), c2.getBlue(), t));
    }

    private static void applyTransform(TransformableShape shading, TilingPattern pattern) {
        // A null or identity transform leaves the pattern as it is; otherwise the shape and centre
        // are mapped and the bounds are cleared.
        if (!FloatMatrix.isIdentityOrNull(shading.getTransform())) {
            pattern.getShape().transform(shading.getTransform());
            pattern.setCenter(shading.getTransform().mapPackedPoint(pattern.getCenter()));
            pattern.setBounds(null);
        }
    }

    /**
     * Lays one pass of sourceStops over startT to endT. Offset o lands at startT + o·t, or at
     * startT − o·t when startT > endT; reversed walks the stops backward with mirrored offsets.
     * Backward passes insert at the front, so the list stays ascending. A position past 1 or below
     * 0 is clamped, and its colour is blended with the current last or first stop, which must
     * therefore exist: last stop 0.9 and position 1.2 give the fraction (1 − 0.9) / (1.2 − 0.9) ≈
     * 0.33.
     */
    private static void addStops(ArrayList<GradientStop> stops, GradientStop[] sourceStops, boolean reversed, float t, float startT, float endT) {
        boolean reverseDirection = startT > endT;
        int n = sourceStops.length;
        for (int i = 0; i < n; i++) {
            int k = reversed ? (n - i) - 1 : i;
            GradientStop stop = sourceStops[k].copy();
            float offset = reversed ? 1.0f - stop.getOffset() : stop.getOffset();
            float d = (offset * t) * (reverseDirection ? -1.0f : 1.0f);
            float pos = startT + d;
            GradientStop first;
            GradientStop last;
            if (reverseDirection) {
                if (pos < 0.0f) {
                    first = stops.get(0);
                    stop.setColor(ColorMath.interpolate(first.getColor(), stop.getColor(), first.getOffset() / (first.getOffset() - pos)));
                    pos = 0.0f;
                }
                stop.setOffset(pos);
                stops.add(0, stop);
            } else {
                if (pos > 1.0f) {
                    last = stops.get(stops.size() - 1);
                    stop.setColor(lerpColor(last.getColor(), stop.getColor(), (1.0f - last.getOffset()) / (pos - last.getOffset())));
                    pos = 1.0f;
                }
                stop.setOffset(pos);
                Lists.addAndGetIndex(stops, stop);
            }
        }
    }

    private static GradientStop[] buildStops(GradientStop[] stops, float scale, float focalRatio, int spreadMethod) {
        // 0 repeats, 1 to 3 reflect, anything else pads with a single pass
        boolean singlePass;
        boolean reflect;
        if (spreadMethod != 0) {
            if (spreadMethod == 1 || spreadMethod == 2 || spreadMethod == 3) {
                singlePass = false;
                reflect = true;
            } else {
                singlePass = true;
                reflect = false;
            }
        } else {
            singlePass = false;
            reflect = false;
        }
        int n = stops.length;
        // passes only sizes the list; the loops below decide how many passes run.
        int passes = singlePass ? 1 : (int) scale;
        ArrayList<GradientStop> result = new ArrayList<>(passes * n);
        // Forward passes each span step = (1 − q) / scale, starting at q / scale: scale 3 and q
        // 0.25 give step 0.25 and passes starting at 0.083, 0.333, 0.583 and 0.833, the last one
        // clamped at 1.
        float step = (1.0f - focalRatio) / scale;
        float start = focalRatio / scale;
        boolean done = false;
        boolean reverse = false;
        float end;
        // In single-pass mode the update sets done, so the body runs exactly once; otherwise it
        // runs while pos < 1.
        for (float pos = start; singlePass ? !done : pos < 1.0f; pos = end, done = true) {
            end = pos + step;
            addStops(result, stops, reverse, step, pos, end);
            reverse = reflect && !reverse;
        }
        if (singlePass) {
            // Padding copies the last stop to offset 1 and the first stop to offset 0 when the
            // single pass leaves either end open.
            GradientStop last = result.get(result.size() - 1).copy();
            if (last.getOffset() < 1.0f) {
                last.setOffset(1.0f);
                Lists.addAndGetIndex(result, last);
            }
            GradientStop first = result.get(0).copy();
            if (first.getOffset() > 0.0f) {
                first.setOffset(0.0f);
                result.add(0, first);
            }
        } else if (focalRatio > 0.0f) {
            // fill the range between the focal point and zero
            boolean backReverse = !reflect;
            // Backward passes fill from start down past 0: start 0.083 and step 0.25 give one
            // pass, from 0.083 to −0.167, clamped at 0. Repeat keeps backReverse true, while
            // reflect flips it on each pass.
            while (true) {
                float pos = start;
                if (!(pos > 0.0f)) {
                    break;
                }
                start = pos - step;
                addStops(result, stops, backReverse, step, pos, start);
                backReverse = !reflect || !backReverse;
            }
        }
        reverseAndInvert(result);
        return result.toArray(new GradientStop[0]);
    }
}
