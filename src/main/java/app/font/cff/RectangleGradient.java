package app.font.cff;

import app.core.Color2;
import app.layout.Point;

/**
 * One rectangle of a gradient fill record: the indexes of its upper left and lower right
 * vertices. It is filled with a linear gradient from the colour of the upper left vertex on its
 * left edge to the colour of the lower right vertex on its right edge.
 */
public class RectangleGradient extends GradientShape {
    private final RenderOptions device;
    private final long upperLeft;
    private final long lowerRight;

    public RectangleGradient(MapDataReader reader, RenderOptions device) {
        this.upperLeft = reader.readUInt();
        this.lowerRight = reader.readUInt();
        this.device = device;
    }

    @Override
    public void applyVertices(ColorEntry[] vertices) {
        ColorEntry a = vertices[(int) this.upperLeft];
        ColorEntry b = vertices[(int) this.lowerRight];
        // a vertex keeps its x and y in startIndex and endIndex
        float left = Math.min(a.startIndex, b.startIndex);
        float right = Math.max(a.startIndex, b.startIndex);
        float top = Math.min(a.endIndex, b.endIndex);
        float bottom = Math.max(a.endIndex, b.endIndex);
        FilledShape shape = FilledShape.fromPoints(new Point[] { new Point(left, top), new Point(right, top),
                new Point(right, bottom), new Point(left, bottom) }, true);
        shape.setFill(new FontSubset(new Point(left, top), new Point(right, top), new Color2(255, a.color),
                new Color2(255, b.color), 1f));
        shape.setTransform(this.device.getState().getTransform());
        this.device.getCanvas().add(shape);
    }
}
