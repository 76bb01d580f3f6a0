/*
 * Builds the vector elements for one chart shape: filled rectangles, two-arc gradient outlines and
 * point-based pictures, each styled from a data point of the chart context and appended to the
 * render context's current node. Points and rectangles move between coordinate spaces through two
 * matrices taken from the rendering factory at construction. Static helpers rework a fill template
 * with value 0, treated as a ColorOperator, into a mirrored gradient, a shaded color, or a tinted
 * bitmap cached by ARGB.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.BitmapImage;
import app.core.BoxElement;
import app.core.ByteSink2;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.ColorTransform2;
import app.core.CoordinateCodec;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.FontLoader;
import app.core.GradientStop;
import app.core.ImageFormats;
import app.core.ImageProcessor;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MathUtil;
import app.core.Options;
import app.core.Page;
import app.core.PackedPoint;
import app.core.PageBox;
import app.core.PathElement;
import app.core.PathShape;
import app.core.Path2;
import app.core.Rectangle;
import app.core.StreamUtil;
import app.core.Template;

final class ShapeBuilder4
{

    private ChartContext chartContext;
    private RenderContext renderContext;
    private FloatMatrix forwardTransform;
    private FloatMatrix inverseTransform;

    /**
     * Gives one value per consecutive point pair, (1 - sin of the pair's atan2 angle) times 50, in
     * 0..100; x is read from a point's low 32 bits as float bits. Example: from (0,0) to (0,10)
     * the angle is -90 degrees, giving 100; a horizontal pair gives 50. At least one point is
     * required, since the result is one shorter.
     */
    static float[] toAngles(long points[])
    {
        float angles[] = new float[points.length - 1];
        for (int index = 0; index < angles.length; index++)
        {
            float yFrom = PackedPoint.getY(points[index]);
            float yTo = PackedPoint.getY(points[index + 1]);
            double angle = Math.atan2(yFrom - yTo, Float.intBitsToFloat((int) points[index]) - Float.intBitsToFloat((int) points[index + 1]));
            angles[index] = (1.0F - (float) Math.sin(angle)) * 50F;
        }

        return angles;
    }

    /**
     * For a value-0 template, returns a box over bounds filled with a five-stop gradient of its
     * color; when isNotFlipped is false the box and gradient are first rotated by 90 about the
     * bounds' center. Null stays null, and other templates pass through.
     */
    static Template prepareImage(Template imageTemplate, boolean isNotFlipped, Rectangle bounds)
    {
        if (imageTemplate == null)
            return null;
        if (imageTemplate.getValue() == 0)
        {
            FloatMatrix transformMatrix = new FloatMatrix();
            if (!isNotFlipped)
            {

                float centerX = (bounds.getLeft() + bounds.getRight()) / 2.0F;
                float centerY = (bounds.getTop() + bounds.getBottom()) / 2.0F;
                long center = PackedPoint.pack(centerX, centerY);

                transformMatrix.rotateAroundPivot(90F, center, 0);
            }
            Rectangle transformedBounds = transformMatrix.mapRect(bounds);
            BoxElement boxElement = new BoxElement(transformedBounds);
            boxElement.setStops(createGradientStops(((ColorOperator) imageTemplate).getColor()));
            boxElement.setTransform(transformMatrix);
            return boxElement;
        }
        return imageTemplate;
    }

    static Template applyScale(Template imageTemplate, float shadePercent)
    {
        if (imageTemplate == null)
            return null;
        // The percentage becomes a fraction, so 50 shades by 0.5.
        ShadeFilter shader = new ShadeFilter(shadePercent / 100F);
        if (imageTemplate.getValue() == 0)
            return new ColorOperator(shader.transform(((ColorOperator) imageTemplate).getColor()));
        return imageTemplate;
    }

    static Template loadImage(Template imageTemplate, Rectangle bounds, IntKeyDictionary<byte[]> cache)
    {
        if (imageTemplate == null || imageTemplate.getValue() != 0)
            return imageTemplate;
        byte shapeImage[] = loadColorMatrixImage(((ColorOperator) imageTemplate).getColor(), cache);
        PageBox shapeImageInfo = ImageFormats.readImageInfo(shapeImage);
        Page pathShape = new PathShape(shapeImage, 4);
        // Maps the image's own pixel size onto the target size at the origin, then translates to
        // the bounds' top-left.
        Rectangle fromBounds = new Rectangle(0.0F, 0.0F, shapeImageInfo.getWidth(), shapeImageInfo.getHeight());
        Rectangle toBounds = new Rectangle(0.0F, 0.0F, bounds.getWidth(), bounds.getHeight());
        pathShape.setTransform(FloatMatrix.fromRectToRect(fromBounds, CoordinateCodec.normalize(toBounds)));
        pathShape.getMatrix().translate(bounds.getLeft(), bounds.getTop(), 1);
        return pathShape;
    }

    private static byte[] loadColorMatrixImage(Color2 shapeColor, IntKeyDictionary<byte[]> cache)
    {
        int colorKey = shapeColor.getArgb();
        // Tinted images are cached by ARGB value, so each color loads and processes the resource
        // once per cache; entries are never evicted here.
        if (cache.get(colorKey) == null)
        {
            byte shapeImage[];
            ByteSink2 imageStream = FontLoader.loadStreamFor("Aspose.Words.Resources.3dBubble.jpg", Document.class);
            try
            {
                shapeImage = StreamUtil.readAll(imageStream);
            } finally
            {
                if (imageStream != null)
                    imageStream.close();
            }
            BitmapImage image = new BitmapImage(shapeImage);
            try
            {
                ImageProcessor imageProcessor = new ImageProcessor(image);
                // Scales red, green and blue by channel/127 and alpha by alpha/255, so 127 leaves
                // a channel unchanged and 254 doubles it.
                float colorTransformMatrix[][] = {
                {shapeColor.getRed() / 127F, 0.0F, 0.0F, 0.0F, 0.0F}, {0.0F, shapeColor.getGreen() / 127F, 0.0F, 0.0F, 0.0F}, {0.0F, 0.0F, shapeColor.getBlue() / 127F, 0.0F, 0.0F}, {0.0F, 0.0F, 0.0F, shapeColor.getAlpha() / 255F, 0.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 1.0F}
                };
                imageProcessor.getOperations().applyColorMatrix(new ColorTransform2(colorTransformMatrix));
                imageProcessor.flushOperations();
                cache.set(colorKey, imageProcessor.toBytes());
            } finally
            {
                image.close();
            }
        }
        return cache.get(colorKey);
    }

    /**
     * True for a rectangle of zero width or height, unless its packed value is all zero bits;
     * addGradientRect then falls back to a plain rectangle.
     */
    private static boolean isInvalidRect(Rectangle rect)
    {
        return !FloatPacker.isZeroBits(rect.getPacked()) && (MathUtil.isZero(rect.getWidth()) || MathUtil.isZero(rect.getHeight()));
    }

    /**
     * Styling uses the plain cell layout of the render context's layout.
     */
    private TableCellLayout getLayoutContext()
    {
        return renderContext.getLayout().getPlainCellLayout();
    }

    /**
     * Mirror-symmetric ramp: shade 0.25 at 0 and 1, shade 0.6 at 0.1 and 0.9, and the color itself
     * at 0.5.
     */
    private static GradientStop[] createGradientStops(Color2 startColor)
    {
        ColorTransform darkerShader = new ShadeFilter(0.25D);
        ColorTransform lighterShader = new ShadeFilter(0.59999999999999998D);
        return (new GradientStop[]
        {
            new GradientStop(darkerShader.transform(startColor), 0.0F), new GradientStop(lighterShader.transform(startColor), 0.1F), new GradientStop(startColor, 0.5F), new GradientStop(lighterShader.transform(startColor), 0.9F), new GradientStop(darkerShader.transform(startColor), 1.0F)
        });
    }

    final long[] copyInverse(long points[])
    {
        // Maps a copy so the caller's array is never handed to the matrix.
        long copiedPoints[] = new long[points.length];
        System.arraycopy(points, 0, copiedPoints, 0, points.length);
        inverseTransform.mapPackedPoints(copiedPoints);
        return copiedPoints;
    }

    final long[] copyForward(long points[])
    {
        long copiedPoints[] = new long[points.length];
        System.arraycopy(points, 0, copiedPoints, 0, points.length);
        forwardTransform.mapPackedPoints(copiedPoints);
        return copiedPoints;
    }

    final void addShape(Rectangle rectangle, int formatIndex)
    {
        // A zero-width or zero-height rectangle draws nothing.
        if (MathUtil.isZero(rectangle.getWidth()) || MathUtil.isZero(rectangle.getHeight()))
        {
            return;
        } else
        {
            PathElement pathElement = new PathElement();
            Path2 path = new Path2();
            path.add(new ArcPath(rectangle));
            Lists.addAndGetIndex(pathElement.getPath().getSegments(), path);
            Formats.applyStyle(pathElement, chartContext.getDataPoint(formatIndex), getLayoutContext(), chartContext.getIndex());
            // The fill is shaded at a fixed 50 percent.
            pathElement.setClip(applyScale(pathElement.getClip(), 50F));
            renderContext.currentNode().append(pathElement);
            return;
        }
    }

    final void addPicture(long points[], boolean flag, int clipFilterIndex, float brightness)
    {
        Options container = renderContext.currentNode();
        renderInto(points, flag, clipFilterIndex, brightness, container);
    }

    final long mapInverse(long point)
    {
        return inverseTransform.mapPackedPoint(point);
    }

    final long mapForward(long point)
    {
        return forwardTransform.mapPackedPoint(point);
    }

    final PathElement createPicture(long points[], boolean shouldStretch, int clipFilterIndex, float brightness)
    {
        PathElement pathElement = PathElement.fromPoints(points, shouldStretch, true);
        Formats.applyStyle(pathElement, chartContext.getDataPoint(clipFilterIndex), getLayoutContext(), chartContext.getIndex());
        // brightness is a percentage passed to applyScale, so 100 gives a shade factor of 1.
        pathElement.setClip(applyScale(pathElement.getClip(), brightness));
        Formats.finish(pathElement);
        return pathElement;
    }

    final void addGradientRect(Rectangle bounds1, Rectangle bounds2, int formatIndex, boolean isNotFlipped)
    {
        // The outline spans both rectangles; a union of zero area draws nothing.
        Rectangle finalBounds = Rectangle.union(bounds1, bounds2);
        if (MathUtil.isZero(finalBounds.getWidth()) || MathUtil.isZero(finalBounds.getHeight()))
            return;
        PathElement pathElement = new PathElement();
        Path2 path;
        if (isInvalidRect(bounds1) || isInvalidRect(bounds2))
        {
            path = Path2.fromRectangle(finalBounds);
            Lists.addAndGetIndex(pathElement.getPath().getSegments(), path);
        } else
        {
            float startAngle;
            // With isNotFlipped the first arc starts at -90, otherwise at -180; the second starts
            // 180 later, so the two arcs cover opposite halves of their own bounds.
            if (isNotFlipped)
                startAngle = -90F;
            else
                startAngle = -180F;
            path = new Path2();
            ArcPath arc1 = new ArcPath(bounds1, startAngle, 180D);
            ArcPath arc2 = new ArcPath(bounds2, startAngle + 180F, 180D);
            if (!FloatPacker.isZeroBits(arc1.getRadius()))
                path.add(arc1);
            // A zero-radius arc is left out and its center stands in as the line's end.
            long pointFrom = FloatPacker.isZeroBits(arc1.getRadius()) ? arc1.getCenterPoint() : arc1.getEndPoint();
            long pointTo = FloatPacker.isZeroBits(arc2.getRadius()) ? arc2.getCenterPoint() : arc2.getStartPoint();
            path.lineTo(pointFrom, pointTo);
            if (!FloatPacker.isZeroBits(arc2.getRadius()))
                path.add(arc2);
            path.close(true);
            Lists.addAndGetIndex(pathElement.getPath().getSegments(), path);
        }
        Formats.applyStyle(pathElement, chartContext.getDataPoint(formatIndex), getLayoutContext(), chartContext.getIndex());
        Template clipFilter = pathElement.getClip();
        Rectangle rectSum = finalBounds;
        boolean flipHorizontally = !isNotFlipped;
        // The gradient is rotated when isNotFlipped is true, since prepareImage receives the
        // negated flag.
        pathElement.setClip(prepareImage(clipFilter, flipHorizontally, rectSum));
        renderContext.currentNode().append(pathElement);
    }

    final void renderInto(long points[], boolean shouldStretch, int clipFilterIndex, float shadowPercentage, Options container)
    {
        // Appends the styled picture to the given container rather than to the current node.
        container.append(createPicture(points, shouldStretch, clipFilterIndex, shadowPercentage));
    }

    final Rectangle mapRectInverse(Rectangle rect)
    {
        return inverseTransform.mapRect(rect);
    }

    final Rectangle mapRect(Rectangle rect)
    {
        return forwardTransform.mapRect(rect);
    }

    /**
     * forward comes from the factory's front offset matrix for both indexes, inverse from its rear
     * offset matrix for the font index only.
     */
    public ShapeBuilder4(RenderingContext factory, ChartContext context, RenderContext formatContext, int clipFilterIndex, int chartFontIndex)
    {
        chartContext = context;
        renderContext = formatContext;
        forwardTransform = factory.getFrontOffsetMatrix(clipFilterIndex, chartFontIndex);
        inverseTransform = factory.getRearOffsetMatrix(chartFontIndex);
    }
}
