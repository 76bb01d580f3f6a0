package app.layout;

import java.util.ArrayList;

/**
 * A graphic that groups other graphics of a chart (the labels of one series, the titles of an
 * axis group): the graphics it holds, laid out and released together. A label whose parent is a
 * ContainerGraphic is not drawn while the chart's drawing state is suspended (LabelWidget), since
 * the container draws its graphics together.
 */
class ContainerGraphic extends Graphic {
    private final ArrayList<Graphic> children = new ArrayList<Graphic>();

    ContainerGraphic(PageView builder, Object parent, int index, int kind) {
        super(builder, parent, index, kind);
    }

    int getCount() {
        return this.children.size();
    }

    Graphic get(int index) {
        return this.children.get(index);
    }

    void add(Graphic graphic) {
        this.children.add(graphic);
    }

    /** The bounds of the container are those that enclose the bounds of its graphics. */
    @Override
    void computeBounds() {
        if (this.children.isEmpty()) {
            super.computeBounds();
            return;
        }
        int x0 = Integer.MAX_VALUE;
        int y0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE;
        int y1 = Integer.MIN_VALUE;
        for (Graphic g : this.children) {
            g.computeBounds();
            x0 = Math.min(x0, g.bounds.getX());
            y0 = Math.min(y0, g.bounds.getY());
            x1 = Math.max(x1, g.bounds.getX() + g.bounds.getWidth());
            y1 = Math.max(y1, g.bounds.getY() + g.bounds.getHeight());
        }
        this.bounds = new Rect2(x0, y0, x1 - x0, y1 - y0);
    }

    @Override
    void release() {
        for (Graphic g : this.children) {
            g.release();
        }
        this.children.clear();
        super.release();
    }
}
