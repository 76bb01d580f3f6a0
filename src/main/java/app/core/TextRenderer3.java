/*
 * Turns a TextRunLayout into drawable items for a DeviceContext. create takes the x and y scales
 * from the canvas output, and the constructor replaces invalid scales with 1 and may rescale the
 * style by their ratio. render builds an Options tree holding an optional backdrop, the laid-out
 * glyph shapes and underline or strikeout lines under one block transform. Points travel as packed
 * longs, with x read from the low 32 bits through Float.intBitsToFloat. outlines and corners build
 * the same transform as render, so they place glyph paths and block corners where render draws
 * them.
 */
package app.core;

import app.layout2.CodeRun;
import java.util.ArrayList;

final class TextRenderer3 {
    private long timestamp = 0;
    private DeviceContext context;
    private TextRunLayout textStyle;
    private int depth;
    private boolean scaleLocked;

    private PathSegments target;
    private float scaleX;
    private float scaleY;

    public TextRenderer3(DeviceContext canvas, TextRunLayout style,
        long snapshot, int index, float targetSx, float targetSy,
        boolean useBaseline, PathSegments clip)
    {
        context = canvas;
        textStyle = style;
        timestamp = snapshot;
        depth = index;
        scaleLocked = useBaseline;
        target = clip;
        scaleX = targetSx;
        scaleY = targetSy;

        // Invalid scales fall back to 1 before scaledStyle divides scaleY by scaleX.
        if (MathUtil.isInvalidScale(scaleX))
            scaleX = 1;
        if (MathUtil.isInvalidScale(scaleY))
            scaleY = 1;

        // This must come after the scale fields are settled, because scaledStyle reads scaleX,
        // scaleY and scaleLocked.
        textStyle = scaledStyle();
    }

    private static void addBackdrop(DeviceContext canvas, Options parent, long position) {
        // Only draw mode 2 takes a colour from the context; any colour with zero alpha, including
        // the TRANSPARENT default, adds no backdrop.
        Color2 paint = canvas.getDrawMode() == 2 ? canvas.getCurrentPosition() : Color2.TRANSPARENT;
        if (paint.getAlpha() == 0)
            return;

        RenderItem dup = createOffset(canvas, position);
        dup.setClip(new ColorOperator(paint));
        parent.addChild(dup);
    }

    public static TextRenderer3 create(SourceContext greener,
        TextRunLayout textStyle, long target, boolean blocky, PathSegments color) {
        float scaleX = greener.getRenderContext().getCanvas().getOutput()
            .getScaleX();
        float scaleY = greener.getRenderContext().getCanvas().getOutput()
            .getScaleY();

        // Unscaled owners, or nested decoration depth, get each scale reduced through signum, so
        // mirroring can survive but magnitude does not. Windows metafiles (the legacy types)
        // size their text in logical units, so it follows the stretch of the mapping.
        if (!greener.getSettings().getOwner().isLegacy()
            || greener.getRenderContext().getBrush().getWidth() != 0) {
            scaleX = DecimalMath.signum(scaleX);
            scaleY = DecimalMath.signum(scaleY);
        }

        // Renderers made here always get depth 1.
        return new TextRenderer3(greener.getRenderContext(), textStyle, target,
            1, scaleX, scaleY, blocky, color);
    }

    private static RenderItem createOffset(DeviceContext canvas, long cachePosition) {
        // x is 0.0f, and y subtracts the clip font's ascent so the rectangle starts above the
        // origin.
        float x = Float.intBitsToFloat(0);
        float y = PointFactory.getY(0) - canvas.computeClip().getAscent();
        Rectangle rect = new Rectangle(PointFactory.pack(x, y), cachePosition);
        return RenderItem.fromRectangle(rect);
    }

    private static void addDecorations(DeviceContext canvas, Options exceptions, long blockSize) {
        // Both lines get a stroke width of 5% of the clip font size. The underline runs along y 0,
        // and the strikeout sits at −0.28 × size; for size 20 that is a width of 1.0 at y −5.6.
        float percentPosition = canvas.computeClip().getSize();

        if (canvas.getBrush().isUnderline()) {
            RenderItem splitter = RenderItem.line(0, PointFactory.pack(
                Float.intBitsToFloat((int) blockSize), 0));
            splitter.setState(new StrokeStyle(canvas.getBackgroundColor(),
                percentPosition * 0.05f));
            exceptions.addChild(splitter);
        }

        if (canvas.getBrush().isStrikeout()) {
            float top = -0.28f * percentPosition;
            RenderItem decoration = RenderItem.line(PointFactory.pack(0, top),
                PointFactory.pack(Float.intBitsToFloat((int) blockSize), top));
            decoration.setState(new StrokeStyle(canvas.getBackgroundColor(),
                percentPosition * 0.05f));
            exceptions.addChild(decoration);
        }
    }

    private FloatMatrix createRenderer() {
        return context.buildTransform(this.timestamp,
            this.textStyle.getHeight(), this.depth, this.scaleX,
            this.scaleY);
    }

    private ArrayList<TextShape> collectRuns() {
        ArrayList<TextShape> result = new ArrayList<>();
        long x = 0;
        for (GlyphRun2 fragment : textStyle.getLayout().getRuns()) {
            // Each cursor keeps the running x and takes the previous cursor's y plus this run's
            // font size. With sizes 10 then 12, the second cursor's y is 12 greater, and its x is
            // shifted by the first run's measured width.
            long cursor = PointFactory.pack(Float.intBitsToFloat((int) x),
                PointFactory.getY(x) + fragment.getFontSize());
            float blockWidth = fragment.measureWidth();

            // collectRuns is only reached for simple layouts, so the glyph-array argument is null
            // here.
            TextShape clone = new TextShape(fragment.getFont(),
                context.getBackgroundColor(), Color2.TRANSPARENT, cursor,
                CodeRun.encodeAll(fragment.getGlyphs()),
                FloatPacker.pack(blockWidth, fragment.getFont().getSize()),
                0f, false,
                (textStyle.getLayout().isSimple() ? null
                    : fragment.getGlyphs()));

            Lists.addAndGetIndex(result, clone);
            x = PointFactory.pack(Float.intBitsToFloat((int) cursor)
                + blockWidth, PointFactory.getY(cursor));
        }
        return result;
    }

    private Iterable<TextShape> layoutGlyphs() {
        // Empty or all-whitespace text gives no shapes, leaving render with only the backdrop and
        // decorations.
        if (!StringUtils3.isNotEmpty(StringUtils2.trim(textStyle.getLayout()
            .getText()))) {
            return new ArrayList<>();
        }

        // Clipping, a non-flat layout or a non-simple layout gives one shape per CodeRun, each
        // with its own font transform. Otherwise collectRuns makes one shape per GlyphRun2, placed
        // only by its cursor.
        if (context.isClipped(depth, scaleX, scaleY)
            || !textStyle.getLayout().isFlat()
            || !textStyle.getLayout().isSimple())
        {
            ArrayList<TextShape> result = new ArrayList<>();
            long x = 0;
            for (GlyphRun2 runs : textStyle.getLayout().getRuns()) {
                // The pen's y grows by each GlyphRun2's font size before its code runs are placed,
                // while x keeps running across runs.
                x = PointFactory.pack(Float.intBitsToFloat((int) x),
                    PointFactory.getY(x) + runs.getFontSize());
                for (CodeRun run : runs.getGlyphs()) {
                    float availableWidth = run
                        .weightedSum(runs.getFont().getFont().getUnitsPerEm(),
                            runs.getFont().getSize());
                    TextShape clone = new TextShape(runs.getFont(),
                        context.getBackgroundColor(), Color2.TRANSPARENT, 0,
                        CodeRun.encodeAll(new CodeRun[] { run }),
                        FloatPacker.pack(availableWidth, runs.getFont()
                            .getSize()),
                        0f, false,
                        (textStyle.getLayout().isSimple() ? null
                            : new CodeRun[] { run }));
                    // The CJK flag for the font transform depends only on the run's first code.
                    boolean cJK = CharClasses.isCjk((char) run.getCodes()[0]);

                    clone.setCurrent(context.buildFontTransform(depth, scaleX,
                        scaleY, cJK));

                    // Each shape's transform is moved to the pen position, and the pen then
                    // advances by the run's weighted width.
                    clone.getCurrent().translate(
                        Float.intBitsToFloat((int) x),
                        PointFactory.getY(x),
                        1);
                    Lists.addAndGetIndex(result, clone);
                    x = PointFactory.pack(
                        Float.intBitsToFloat((int) x)
                            + availableWidth,
                        PointFactory.getY(x));
                }
            }
            return result;
        } else {
            return collectRuns();
        }
    }

    private TextRunLayout scaledStyle() {
        // For example, scales 1 and 2 give ratio 2, so the style is scaled by 2. The ±1 scales
        // produced by create give ratio 1, so the style is kept.
        if ((scaleLocked) || (!context.getBrush().isScalable())) {
            return textStyle;
        } else {
            float ratio = Math.abs(scaleY / scaleX);

            if (MathUtil.nearlyEqual(ratio, 1, 0.05f)) {
                return textStyle;
            } else {
                return textStyle.scale(ratio);
            }
        }
    }

    public final Options render() {
        FloatMatrix blockMatrix = createRenderer();

        // A non-null clip path is drawn to the canvas output and also becomes the outer group's
        // transform.
        if (target != null)
            target.drawTo(context.getCanvas().getOutput());

        Options environment = new Options();
        environment.setTransform(target);

        Options savedTransform = new Options();
        savedTransform.setCurrent(blockMatrix);

        // Backdrop, glyph shapes and decorations are added under blockMatrix in that order.
        environment.addChild(savedTransform);
        addBackdrop(context, savedTransform, textStyle.getHeight());
        savedTransform.addItems(layoutGlyphs());
        addDecorations(context, savedTransform, textStyle.getWidth());
        return environment;
    }

    /** The glyph outlines of {@link #outlines()}, in order, as an array. */
    public final PathSegments[] getOutlines() {
        ArrayList<PathSegments> list = new ArrayList<>();
        for (PathSegments outline : outlines()) {
            list.add(outline);
        }
        return list.toArray(new PathSegments[0]);
    }

    public final Iterable<PathSegments> outlines() {
        // Built with the same arguments as createRenderer, so the outlines fall where render
        // places the glyphs.
        FloatMatrix result = context.buildTransform(this.timestamp, this.textStyle.getHeight(), this.depth, this.scaleX, this.scaleY);
        ArrayList<PathSegments> resultTable = new ArrayList<>();
        FontLayout font = context.computeClip();
        GlyphOutlineBuilder resolver = new GlyphOutlineBuilder(font.getFont(), font.getSize(), this.textStyle.getLayout().getText());

        for (TextShape glyphs : layoutGlyphs()) {
            // Only the first code point of each shape's text is outlined, so each shape from
            // collectRuns contributes one glyph path for its whole run.
            PathSegments outline = resolver.getGlyphPath(CodePoints.codePointAt(glyphs.getText(), 0));

            if (outline == null)
                continue;

            // Each shape starts from its own copy of the block transform, so one shape's transform
            // does not carry into the next.
            FloatMatrix currentPlacement = result.copy();

            if (glyphs.getCurrent() != null) {
                FloatMatrix combined = currentPlacement;
                combined.concat(glyphs.getCurrent(), 0);
            }

            outline.drawTo(currentPlacement);
            Lists.addAndGetIndex(resultTable, outline);
        }
        return resultTable;
    }

    public final long[] corners() {
        long cornerPosition = this.textStyle.getHeight();
        FloatMatrix result = context.buildTransform(this.timestamp, cornerPosition, this.depth, this.scaleX, this.scaleY);
        // The packed height gives the width from its low 32 bits and the height through highFloat.
        // The corners (0,0), (w,0), (0,h) and (w,h) are mapped through the block transform.
        long[] coords = new long[] {
                PointFactory.pack(0f, 0f),
                PointFactory.pack(Float.intBitsToFloat((int) cornerPosition), 0f),
                PointFactory.pack(0f, FloatPacker.highFloat(cornerPosition)),
                PointFactory.pack(Float.intBitsToFloat((int) cornerPosition), FloatPacker.highFloat(cornerPosition)) };

        result.mapPackedPoints(coords);
        return coords;
    }
}
