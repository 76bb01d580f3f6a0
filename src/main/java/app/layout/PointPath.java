/*
 * Collects 2D points as floats in a map keyed by position, with x at even keys and y at odd keys
 * and count holding the number of floats, then flattens them into a LineSegment2.
 */
package app.layout;

import java.util.HashMap;
import app.font.cff.LineSegment2;

class PointPath {
    private int count;
    private final HashMap values = new HashMap<>();

    public boolean hasLine() {
        // Four stored floats mean at least two points.
        return values.size() >= 4;
    }

    // Skips a point that repeats the last one.
    public boolean addPoint(float x, float y) {
        int count = this.count;
        if (count != 0) {
            HashMap values = this.values;
            count -= 2;
            // Uses exact float equality against the last pair: after (1, 2) count is 2, so adding
            // (1, 2) again returns false and leaves count at 2.
            if (((Float) values.get(Integer.valueOf(count))).floatValue() == x
                    && ((Float) this.values.get(Integer.valueOf(this.count - 1))).floatValue() == y) {
                return false;
            }
        }
        this.values.put(this.count++, x);
        this.values.put(this.count++, y);
        return true;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public float getLastX() {
        // Call only when not empty: with count 0 the key is -2, the lookup yields null and
        // unboxing throws.
        return (Float) values.get(count - 2);
    }

    public float getLastY() {
        return (Float) values.get(count - 1);
    }

    public void clear() {
        values.clear();
        count = 0;
    }

    public LineSegment2 toSegment() {
        float[] points = new float[count];
        for (int i = 0; i < count; i++) {
            points[i] = (Float) values.get(i);
        }
        return new LineSegment2(points);
    }
}
