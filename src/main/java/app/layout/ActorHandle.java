/*
 * Wraps one fill-like setting belonging to a ChartModel. A lazily created SourceWrapper supplies a
 * Painter, and the painter's numeric type decides which colors the getters return: type 0 uses the
 * handle's own offset color, type 2 a gradient, type 5 a pattern. getNode first calls
 * releaseCallback and then creates the wrapper if it is missing, so even a plain getter can
 * allocate it. findNode returns null instead of allocating. The hidden flag and the offset color
 * live on the handle itself and are copied along with the painter.
 */
package app.layout;

import app.core.Color2;


public class ActorHandle {
    byte[] data;
    SourceWrapper path;
    /**
     * Returned by getTotal only while the painter type is 0. setOffset stores a new value only in
     * that case and silently ignores it for any other type.
     */
    private Color2 offset = Color2.TRANSPARENT;
    private boolean hidden = false;
    private ChartModel owner;
    Object callback;

    ActorHandle(ChartModel owner, Object callback) {
        this.owner = owner;
        this.callback = callback;
    }

    ChartModel getOwner() {
        return owner;
    }

    /**
     * Copies hidden and offset directly. If the source has no painter content, this handle's
     * wrapper is dropped. Otherwise the source's wrapper is copied into this one's, and the
     * wrapper on either side is created first if it is missing.
     */
    void copyFrom(ActorHandle source, ReferenceMapper context) {
        this.hidden = source.hidden;
        this.offset = source.offset;
        if (source.findNode() == null) {
            this.path = null;
        } else {
            ensurePath().copyFrom(source.ensurePath(), context);
        }
    }

    void setOffset(Color2 value) {
        if (getNode().getType() == 0) {
            offset = value;
        }
    }

    /**
     * Folds time into a cycle of 6 before asking the painter, so time 14 asks supports(2). A
     * negative time gives a negative remainder in Java, for example -1 gives -1. With no painter,
     * every time counts as enabled.
     */
    boolean isEnabledAt(int time) {
        int cycle = time % 6;
        Painter node = this.findNode();
        if (node != null) {
            return node.supports(cycle);
        } else {
            return true;
        }
    }

    /**
     * Two handles are equal when their hidden flags agree and either both lack a painter or both
     * painters match under ctx. The offset color is not compared.
     */
    boolean isSameAs(ActorHandle other, EmptyHolder2 ctx) {
        if (hidden != other.hidden) {
            return false;
        } else {
            Painter node2 = other.findNode();
            Painter node1 = this.findNode();
            if (node2 == null && node1 == null) {
                return true;
            } else {
                if (node1 == null || node2 == null) {
                    return false;
                }

                if (!node1.matches(node2, ctx)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    boolean isActive() {
        Painter node = this.findNode();
        // Only painter types 3, 4 and 5 count as active. A missing painter counts as inactive.
        return node != null && (node.getType() == 5 || node.getType() == 4 || node.getType() == 3);
    }

    /**
     * A ShapeProperties callback is disabled. A FontDescriptor callback has its source cleared,
     * and its cache too when bits 5 and 6 of the book flags equal 2; flags 0x40 give (64 >> 5) & 3
     * = 2. The callback field itself stays set, so this runs again on each later call.
     */
    void releaseCallback() {
        if (this.callback != null) {
            if (this.callback instanceof ShapeProperties) {
                ((ShapeProperties) this.callback).disable(null);
            } else if (this.callback instanceof FontDescriptor) {
                ((FontDescriptor) this.callback).setSource(null);
                if (((this.getOwner().getWorkbook().getContext().getSettings().getBookFlags() >> 5) & 3) == 2) {
                    ((FontDescriptor) this.callback).setCache(null);
                }
            }
        }
    }

    void reset() {
        this.releaseCallback();
    }

    /**
     * Returns the first color of the gradient (type 2) or of the pattern (type 5), and null for
     * any other type.
     */
    Color2 getStartPoint() {
        if (getNode().getType() == 2) {
            return getNode().getGradient().getColor();
        } else {
            return getNode().getType() == 5 ? getNode().getPattern().getColor() : null;
        }
    }

    /**
     * Returns the second color for the same two types; any other type gives null.
     */
    Color2 getEndPoint() {
        if (getNode().getType() == 2) {
            return getNode().getGradient().getSecondColor();
        } else {
            return getNode().getType() == 5 ? getNode().getPattern().getSecondColor() : null;
        }
    }

    /**
     * Binds a new wrapper to the owner's workbook context and to this handle on first use. Later
     * calls reuse that wrapper.
     */
    SourceWrapper ensurePath() {
        if (this.path == null) {
            this.path = new SourceWrapper(owner.getWorkbook().getContext(), this);
        }
        return this.path;
    }

    /**
     * Checks the pattern before the gradient and falls back to transparent rather than null,
     * unlike getStartPoint.
     */
    public Color2 getValue() {
        if (getNode().getType() == 5) {
            return getNode().getPattern().getColor();
        } else {
            return getNode().getType() == 2 ? getNode().getGradient().getColor() : Color2.TRANSPARENT;
        }
    }

    public Painter getNode() {
        releaseCallback();
        return ensurePath().getPainter();
    }

    /**
     * Type 0 yields the local offset color. Types 2 and 5 yield their second color, and every
     * other type yields transparent.
     */
    public Color2 getTotal() {
        if (getNode().getType() == 0) {
            return offset;
        } else if (getNode().getType() == 2) {
            return getNode().getGradient().getSecondColor();
        } else {
            return getNode().getType() == 5 ? getNode().getPattern().getSecondColor() : Color2.TRANSPARENT;
        }
    }

    /**
     * Collapses painter types into three modes: type 0 gives 0, type 1 gives 1, and every other
     * type, including 3 to 5, reports 2.
     */
    public int getMode() {
        if (getNode().getType() == 0) {
            return 0;
        } else {
            return getNode().getType() == 1 ? 1 : 2;
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Turns the opacity percent into the remaining fraction, rounded to two places. A percent of
     * 30 gives (100 - 30) / 100 = 0.7. With no painter the percent is 100, which gives 0.0.
     */
    public double getRatio() {
        return PowerMath.round((100 - getPercent()) / 100.0, 2);
    }

    int getPercent() {
        // Tests with findNode first, so asking for the percent never creates a wrapper.
        return this.findNode() != null ? ensurePath().getPainter().getOpacityPercent() : 100;
    }

    /**
     * Gives null when there is no wrapper or the wrapper has no content.
     */
    Painter findNode() {
        return this.path != null && this.path.content != null ? path.getPainter() : null;
    }

    /**
     * Forces mode 2 first, which turns type 0 or 1 into type 2, so the color lands on the
     * gradient. Types 3 and 4 keep their type, and the color is not stored for them.
     */
    public void setValue(Color2 value) {
        setMode(2);
        if (getNode().getType() == 2) {
            getNode().getGradient().setColor(value);
        } else if (getNode().getType() == 5) {
            getNode().getPattern().setColor(value);
        }

        releaseCallback();
    }

    /**
     * Modes 0 and 1 set the type outright. Mode 2 only promotes type 0 or 1 to type 2 and leaves
     * types 2 to 5 unchanged. Any other mode changes nothing but still releases the callback.
     */
    public void setMode(int valueMode) {
        if (valueMode == 0) {
            getNode().setType(0);
        } else if (valueMode == 1) {
            getNode().setType(1);
        } else if (valueMode == 2 && (getNode().getType() == 0 || getNode().getType() == 1)) {
            getNode().setType(2);
        }

        releaseCallback();
    }

    public void setHidden(boolean hide) {
        this.hidden = hide;
    }

    /**
     * Validates before touching the wrapper, so an out-of-range value throws error 6 and never
     * allocates one.
     */
    public void setTransparency(double transparency) {
        if (transparency < 0.0 || transparency > 1.0) {
            throw new FormatException(6, "Transparency must between 0.0 (opaque) and 1.0 (clear)");
        }
        ensurePath().getPainter().setTransparency(transparency);
    }
}
