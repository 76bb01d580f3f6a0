package app.font.cff;

import app.layout.Point;
import app.layout.Transform;

import java.util.HashMap;

/**
 * The drawing surface of the EMF+ records of a metafile: it maps world coordinates through the
 * world transform (within the current container) and the page transform to device pixels at the
 * metafile's resolution, and keeps the drawing in points (1/72 inch), so the caller scales it by
 * resolution / 72 to place it in device units. Clips nest groups as the GDI playback does.
 */
public class RenderTarget {
    private boolean active;
    private float dpiX = 96f;
    private float dpiY = 96f;
    private DrawGroup result;
    private DrawGroup base;
    private DrawGroup target;
    private Transform world;
    private Transform container;
    private int pageUnit;
    private float pageScale;
    private final HashMap<Long, Saved> saved = new HashMap<Long, Saved>();

    public RenderTarget() {
        this.reset();
    }

    private static final class Saved {
        final Transform world;
        final Transform container;
        final DrawGroup base;
        final DrawGroup target;
        final int pageUnit;
        final float pageScale;

        Saved(RenderTarget t) {
            this.world = PlaybackState.copyOf(t.world);
            this.container = PlaybackState.copyOf(t.container);
            this.base = t.base;
            this.target = t.target;
            this.pageUnit = t.pageUnit;
            this.pageScale = t.pageScale;
        }
    }

    /**
     * While active the surface takes drawing; an inactive surface ignores it.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Starts a new drawing with the initial state: identity transforms, page unit pixel at scale 1,
     * no clip, nothing saved. The drawing given out before is kept by its holder.
     */
    public void reset() {
        this.result = new DrawGroup();
        this.base = this.result;
        this.target = this.result;
        this.world = new Transform();
        this.container = new Transform();
        this.pageUnit = 2;
        this.pageScale = 1f;
        this.saved.clear();
    }

    public float getDpiX() {
        return this.dpiX;
    }

    public float getDpiY() {
        return this.dpiY;
    }

    /**
     * The logical resolution of the metafile's reference device, from the EMF+ header.
     */
    public void setDpi(float dpiX, float dpiY) {
        if (dpiX > 0) {
            this.dpiX = dpiX;
        }
        if (dpiY > 0) {
            this.dpiY = dpiY;
        }
    }

    /**
     * What was drawn since the last reset, in points.
     */
    public DrawGroup getResult() {
        return this.result;
    }

    // ----- transforms -----

    public void setWorldTransform(Transform transform) {
        this.world = PlaybackState.copyOf(transform);
    }

    public void resetWorldTransform() {
        this.world = new Transform();
    }

    /**
     * Combines transform with the world transform: after it when append is set, before it
     * otherwise.
     */
    public void multiplyWorldTransform(Transform transform, boolean append) {
        this.world.multiply(transform, append ? 1 : 0);
    }

    /**
     * The page unit (0 world, 1 display, 2 pixel, 3 point, 4 inch, 5 document, 6 millimetre) and
     * the page scale.
     */
    public void setPageTransform(int unit, float scale) {
        this.pageUnit = unit;
        this.pageScale = scale;
    }

    /**
     * How many device pixels one unit is (horizontally when x, else vertically).
     */
    public float unitToPixels(int unit, boolean x) {
        float dpi = x ? this.dpiX : this.dpiY;
        switch (unit) {
        case 3:
            return dpi / 72f;
        case 4:
            return dpi;
        case 5:
            return dpi / 300f;
        case 6:
            return dpi / 25.4f;
        default:
            return 1f;
        }
    }

    /**
     * The transform from world coordinates to the points of the drawing.
     */
    public Transform toOutput() {
        Transform t = PlaybackState.copyOf(this.world);
        t.multiply(this.container, 1);
        float sx = this.unitToPixels(this.pageUnit, true) * this.pageScale * 72f / this.dpiX;
        float sy = this.unitToPixels(this.pageUnit, false) * this.pageScale * 72f / this.dpiY;
        t.multiply(new Transform(sx, 0f, 0f, sy, 0f, 0f), 1);
        return t;
    }

    /**
     * Page units per world unit as a font size factor: how many world units a size in unit is.
     */
    public float sizeToWorld(float size, int unit) {
        if (unit == 0) {
            return size;
        }
        float page = this.unitToPixels(this.pageUnit, false) * this.pageScale;
        return page == 0 ? size : size * this.unitToPixels(unit, false) / page;
    }

    /**
     * The points, in world coordinates, in the points of the drawing.
     */
    public Point[] map(Point[] points) {
        Point[] copy = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            copy[i] = new Point(points[i].getX(), points[i].getY());
        }
        this.toOutput().transformPoints(copy);
        return copy;
    }

    /**
     * How many points one world unit is (the scale of the transform, averaged over both axes).
     */
    public float scale() {
        float[] e = this.toOutput().getElements();
        return (float) Math.sqrt(Math.abs(e[0] * e[3] - e[1] * e[2]));
    }

    // ----- state -----

    /**
     * Save: keeps the graphics state under id.
     */
    public void save(long id) {
        this.saved.put(id, new Saved(this));
    }

    /**
     * Restore: goes back to the state saved (or the container begun) under id.
     */
    public void restore(long id) {
        Saved s = this.saved.remove(id);
        if (s == null) {
            return;
        }
        this.world = s.world;
        this.container = s.container;
        this.base = s.base;
        this.target = s.target;
        this.pageUnit = s.pageUnit;
        this.pageScale = s.pageScale;
    }

    /**
     * BeginContainer: saves the state under id and starts a container whose coordinates map through
     * transform, then through the transform in force; inside it the world transform starts as
     * identity.
     */
    public void beginContainer(long id, Transform transform) {
        this.saved.put(id, new Saved(this));
        Transform c = PlaybackState.copyOf(transform);
        c.multiply(this.world, 1);
        c.multiply(this.container, 1);
        this.container = c;
        this.world = new Transform();
        this.base = this.target;
    }

    // ----- clip -----

    /**
     * The clip becomes shape (in points), or its intersection with it when intersect is set.
     */
    public void clip(FilledShape shape, boolean intersect) {
        DrawGroup group = new DrawGroup();
        group.setClip(shape);
        if (intersect) {
            this.target.add(group);
        } else {
            this.base.add(group);
        }
        this.target = group;
    }

    public void resetClip() {
        this.target = this.base;
    }

    // ----- drawing -----

    /**
     * Adds a shape of the drawing (in points), when the surface is active.
     */
    public void add(Layer shape) {
        if (this.active) {
            this.target.add(shape);
        }
    }
}
