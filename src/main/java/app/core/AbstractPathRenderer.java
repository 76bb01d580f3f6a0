/*
 * Builds paint elements for a shape from its Config, a ScaledMetrics context and an optional
 * NodeTransform. getPaint uses the context's point count to choose between two subclass hooks.
 * getBasePaint creates a single PathElement on first use, fills it from the config colour, and
 * returns that same element on every later call. getTransformed passes this cached element through
 * the transform when one is set. getBounds converts the configured width and height at the stored
 * scale and packs them into one long, multiplying them by the context weight unless the shape is
 * fixed size.
 */
package app.core;

abstract class AbstractPathRenderer {

    protected ScaledMetrics context;
    private NodeTransform transform;
    private Config shapeInfo;
    private PathElement cachedPaint;
    private int scale;

    protected AbstractPathRenderer(
        ScaledMetrics context, Config si, NodeTransform nt, int scale
    ) {
        this.context = context;
        this.shapeInfo = si;
        this.transform = nt;
        this.scale = scale;
    }

    /**
     * When the fill type is 2, the config colour is wrapped in a new Color2 built with 127 and
     * that colour. Any other fill type uses the config colour unchanged.
     */
    private static Color2 toPoint(Config si) {
        return (
            si.getFillType() == 2
                ? new Color2(127, si.getColor())
                : si.getColor()
        );
    }

    protected final PathElement getTransformed() {
        return this.transform != null
            ? this.transform.transform(this.getBasePaint())
            : this.getBasePaint();
    }

    protected final PathElement getBasePaint() {
        // The paint is built on the first call only, so later changes to the config colour or fill
        // type do not reach it.
        if (this.cachedPaint == null) {
            this.cachedPaint = new PathElement();
            this.cachedPaint.setFill(
                new ColorOperator(toPoint(this.shapeInfo))
            );
        }

        return this.cachedPaint;
    }

    protected final long getBounds() {
        // The ternary reads getWeight only for shapes that are not fixed size, so a fixed-size
        // shape never touches the context here.
        float scaleFactor = (
            this.shapeInfo.isFixedSize()
                ? 1.0F
                : this.context.getWeight()
        );

        float x = (float)UnitMath.convert(
            (float) this.shapeInfo.getWidth(),
            this.shapeInfo.getWidthUnit(),
            this.scale
        );

        float y = (float)UnitMath.convert(
            (float) this.shapeInfo.getHeight(),
            this.shapeInfo.getHeightUnit(),
            this.scale
        );

        // Example: if the converted width is 20 and the height is 10 with weight 1.5, a scaled
        // shape packs 30 and 15, while a fixed-size shape packs 20 and 10.
        return this.shapeInfo.isFixedSize()
            ? FloatPacker.pack(x, y)
            : FloatPacker.pack(x * scaleFactor, y * scaleFactor);
    }

    final PathElement getPaint() {
        // No context or no points gives an empty element; one point a layer; more points the
        // alternate.
        return (
            this.context != null && this.context.count() != 0
                ? (
                    this.context.count() == 1
                        ? this.createLayer()
                        : this.createAlternate()
                )
                : new PathElement()
        );
    }

    protected abstract PathElement createLayer();
    protected abstract PathElement createAlternate();

    protected final int getScale() {
        return this.scale;
    }

}
