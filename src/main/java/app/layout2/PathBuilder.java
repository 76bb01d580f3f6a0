package app.layout2;

import java.util.ArrayList;

/**
 * One path of a custom geometry (a:path): how it is filled, whether its outline is drawn,
 * the size of its coordinate space when it has one of its own, and the commands (move, line,
 * arc, curves, close) that draw it.
 * Fill modes: 0 lighten, 1 lightenLess, 2 darken, 3 darkenLess, 4 none, 5 norm.
 */
final class PathBuilder {
    private int fillMode = 5;
    private boolean stroked = true;
    private boolean extrusionOk = true;
    private int width;
    private boolean widthSet;
    private int height;
    private boolean heightSet;
    private final ArrayList<Copyable> components = new ArrayList<Copyable>();

    final int getFillMode() {
        return this.fillMode;
    }

    final void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    /**
     * True when the outline is drawn.
     */
    final boolean isStroke() {
        return this.stroked;
    }

    final void setStroked(boolean stroked) {
        this.stroked = stroked;
    }

    final boolean isExtrusionOk() {
        return this.extrusionOk;
    }

    final void setExtrusionOk(boolean extrusionOk) {
        this.extrusionOk = extrusionOk;
    }

    /**
     * The width of the path's coordinate space; 0 when it takes the shape's.
     */
    final int getWidth() {
        return this.width;
    }

    final void setWidth(int width) {
        this.width = width;
        this.widthSet = true;
    }

    final boolean isWidthSet() {
        return this.widthSet;
    }

    /**
     * The height of the path's coordinate space; 0 when it takes the shape's.
     */
    final int getHeight() {
        return this.height;
    }

    final void setHeight(int height) {
        this.height = height;
        this.heightSet = true;
    }

    final boolean isHeightSet() {
        return this.heightSet;
    }

    /**
     * The drawing commands in order, as a live list.
     */
    final ArrayList<Copyable> getComponents() {
        return this.components;
    }

    final void addSegment(Copyable segment) {
        this.components.add(segment);
    }
}
