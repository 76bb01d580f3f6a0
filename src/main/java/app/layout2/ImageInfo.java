package app.layout2;

import java.util.ArrayList;

/**
 * The horizontal rule settings of a shape: width as a percentage of the page (property 915, in
 * tenths of a percent), alignment (property 916: 0 left, 1 center, 2 right) and no-shade
 * (property 947). Values missing on the shape come from the shape defaults.
 */
final class ImageInfo {
    private final ShapeBase shape;

    ImageInfo(ShapeBase shape) {
        this.shape = shape;
    }

    /**
     * One info for each of the shapes, in their order.
     */
    static ImageInfo[] createAll(DocumentNode2 document, ArrayList<ShapeBase> shapes) {
        ImageInfo[] infos = new ImageInfo[shapes.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new ImageInfo(shapes.get(i));
        }
        return infos;
    }

    final ShapeBase getShape() {
        return this.shape;
    }

    /**
     * The width in percent of the page; 0 when the shape gives no relative width.
     */
    final double getRelativeWidth() {
        Object value = this.shape.getProperty(915);
        return value instanceof Number ? ((Number) value).intValue() / 10.0 : 0.0;
    }

    /**
     * The width in percent of the page, or NaN when the shape gives no relative width.
     */
    final double getWidthPercent() {
        double width = this.getRelativeWidth();
        return width > 0 ? width : Double.NaN;
    }

    /**
     * 0 left, 1 center, 2 right.
     */
    final int getAlignment() {
        Object value = this.shape.getProperty(916);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value instanceof Enum ? ((Enum<?>) value).ordinal() : 0;
    }

    final boolean isNoShade() {
        return Boolean.TRUE.equals(this.shape.getProperty(947));
    }
}
