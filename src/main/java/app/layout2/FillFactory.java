/*
 * Turns a shape's NumericAttributes into a paint Template. buildFill dispatches on the attribute
 * format to a two-colour image, a bitmap, a pattern image, a rotated BoxElement gradient or a
 * TilingPattern gradient. A solid ColorOperator is the fallback when data is missing, the format
 * is unknown or the gradient is uniform. Sizes travel as a packed long: the low 32 bits are the
 * float bits of the width, and the high half, read by FloatPacker.highFloat, is the height.
 * Gradient builders fill their SkinnedShape through addStops, which picks explicit stops or a
 * blended ramp, and every stop array then passes through adjustStops.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.BoxElement;
import app.core.Color2;
import app.core.ColorInterpolator;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.GradientStop;
import app.core.Lists;
import app.core.PageBox;
import app.core.Path2;
import app.core.PathElement;
import app.core.PathShape;
import app.core.TilingPattern;
import app.core.PointPacker;
import app.core.Rectangle;
import app.core.SkinnedShape;
import app.core.ColorOperator;
import app.core.Template;

/**
 * Создаёт заливку вектора/контура.
 * Фабрика заливок.
 */
final class FillFactory {

    /**
     * True only for formats 4, 7 and 8 whose angle truncates to -135, -90 or -45. adjustStops then
     * shifts the stop width by 100, so 50 becomes -50, -30 becomes 70 and 0 becomes 100.
     */
    private static boolean isMirrored(NumericAttributes attrs) {
        int type = attrs.getFormat();
        if (type == 4 || type == 7 || type == 8) {
            // The cast truncates, so an angle of -45.7 becomes -45 and still matches.
            int gradientAngle = (int)attrs.getAngle();
            if (gradientAngle == -135 || gradientAngle == -90 || gradientAngle == -45)
                return true;
        }
        return false;
    }

    /**
     * Converts explicit stops to core GradientStops and pads the ends so the gradient covers 0 to
     * 1. It needs at least one stop, and addStops calls it only when hasNoStops is false.
     */
    private static void addLinearStops(ChartPart shape, SkinnedShape skinnedShape) {
        NumericAttributes attrs = shape.getFillSource();
        app.layout2.GradientStop[] stops = attrs.getChildren();
        GradientStop[] stops2 = new GradientStop[stops.length];
        for (int i = 0; i < stops2.length; i++) {
            // Stop positions are 16.16 fixed point, so 32768 gives 0.5. Opacity is blended
            // linearly from getHeight() at position 0 to getScale() at position 1: a height of 0.2
            // and a scale of 1.0 give 0.6 at the middle.
            float position = (float)(stops[i].position / 65536.0);
            double opacity = attrs.getHeight() + (attrs.getScale() - attrs.getHeight()) * position;
            Color2 clrWithAlpha = withAlpha(stops[i].color, opacity);
            stops2[i] = new GradientStop(clrWithAlpha, position);
        }
        // Each end not already at 0 or 1 adds one slot. Positions 0.2 and 0.8 yield four stops at
        // 0, 0.2, 0.8 and 1, and the added ends repeat the nearest colour.
        int count = stops2.length;
        if (stops2[0].getPosition() > 0)
            ++count;
        if (stops2[stops2.length-1].getPosition() < 1)
            ++count;
        if (count > stops2.length) {
            GradientStop[] newStops = new GradientStop[count];
            int start = 0;
            if (stops2[0].getPosition() > 0) {
                newStops[start] = new GradientStop(stops2[0].getColor(), 0);
                ++start;
            }
            // start is 1 when a leading stop was inserted, so the originals land after it and the
            // last slot stays free for the closing stop.
            ArrayUtils.arrayCopyConverting(stops2, 0, newStops, start, stops2.length);
            if (stops2[stops2.length-1].getPosition() < 1)
                newStops[newStops.length-1] = new GradientStop(stops2[stops2.length-1].getColor(), 1f);
            stops2 = newStops;
        }
        skinnedShape.setBones(adjustStops(stops2, attrs));
    }

    private static boolean hasNoStops(NumericAttributes attrs) {
        return attrs.getChildren() == null || attrs.getChildren().length == 0;
    }

    /**
     * Builds a linear-gradient BoxElement rotated by the fill angle and the shape rotation. It
     * returns null for a zero size and a solid paint for a uniform gradient.
     */
    private static Template buildRotatedImage(ChartPart shape, long scaledSize) {
        NumericAttributes attrs = shape.getFillSource();
        if (NumberChecks.isZeroFloat(scaledSize))
            return null;
        if (isSolidColor(attrs))
            return solidPaint(attrs.getFallbackHandle(), attrs.getScale());
        // n.b. Scaled size can not be equal to zero at this time
        Rectangle orig = new Rectangle(0, 0, Float.intBitsToFloat((int)scaledSize), FloatPacker.highFloat(scaledSize));
        // An angle of 0 gives a fill angle of -90, and an angle of 45 gives -135.
        float fillAngle = -(float)attrs.getAngle() - 90f;
        float rotateAngle = (float)shape.getRotation();
        Rectangle bounds = Rectangle.EMPTY;
        FloatMatrix matrix = new FloatMatrix();
        boolean signum = shape.isFlipped();
        matrix.rotateAroundPivot(fillAngle, FixedMath.pivotOf(orig), 1);
        // For a flipped shape, the bounds come from the unrotated rectangle and the shape rotation
        // is appended to the matrix. Otherwise the shape rotation is folded into the bounds first,
        // and the matrix carries only the fill rotation.
        if (signum) {
			bounds = FixedMath.rotatedBounds(orig, -fillAngle);
            rotateAroundCenter(matrix, fillAngle, orig);
            matrix.rotateAroundPivot(rotateAngle, FixedMath.pivotOf(orig), 1);
        }
        else {
            Rectangle rotated = FixedMath.rotatedBounds(orig, rotateAngle);
            bounds = FixedMath.rotatedBounds(rotated, -fillAngle);
            rotateAroundCenter(matrix, fillAngle, rotated);
        }
        
        BoxElement box = new BoxElement(bounds);
        box.setMatrix(matrix);
        // Inflate rectangle a little
        box.getMatrix().scale(1.00001f, 1.00001f, 0);
        box.setSpreadMethod(1);
        addStops(shape, box);
        return box;
    }

    /**
     * Solid-colour fallback shared by the builders here; the opacity takes effect only when the
     * colour is fully opaque, as withAlpha decides.
     */
    static Template solidPaint(Color2 color, double opacity) {
        return new ColorOperator(withAlpha(color, opacity));
    }

    /**
     * Used when no explicit stops exist. Six evenly spaced stops at 0, 0.2 and so on up to 1 run
     * from the fallback colour at getScale() opacity to the resolved handle colour at getHeight()
     * opacity, and each inner colour is interpolated at its own position.
     */
    private static void addBlendedStops(ChartPart shape, SkinnedShape skinnedShape) {
        NumericAttributes attrs = shape.getFillSource();
        Color2 backgroundColor = attrs.getFallbackHandle();
        Color2 fillColor = ColorResolver.resolveFallback(attrs.getHandle(), shape);
        Color2 ca = withAlpha(backgroundColor, attrs.getScale());
        Color2 cb = withAlpha(fillColor, attrs.getHeight());
        skinnedShape.setBones(adjustStops(new GradientStop[] {
                new GradientStop(ca, 0),
                new GradientStop(ColorInterpolator.interpolate(ca, cb, 0.2f), 0.2f),
                new GradientStop(ColorInterpolator.interpolate (ca, cb, 0.4f), 0.4f),
                new GradientStop(ColorInterpolator.interpolate (ca, cb, 0.6f), 0.6f),
                new GradientStop(ColorInterpolator.interpolate (ca, cb, 0.8f), 0.8f),
                new GradientStop(cb, 1f)
                }, attrs));
    }

    /**
     * A gradient with no stops, the same ARGB at both ends and equal opacities would paint one
     * flat colour, so callers swap in solidPaint.
     */
    private static boolean isSolidColor(NumericAttributes attrs) {
        return hasNoStops(attrs) && attrs.getFallbackHandle().getArgb() == attrs.getHandle().getArgb() && attrs.getScale() == attrs.getHeight();
    }

    private static Color2 withAlpha(Color2 color, double alpha) {
        // A colour that already carries its own alpha keeps it. Only opaque colours take the
        // requested opacity, so 0.5 gives (int)127.5 = 127.
        int argb = (color.getAlpha() != 255) ? color.getAlpha() : (int)(alpha * 255);
        return new Color2(argb, color);
    }

    /**
     * Builds a TilingPattern over one closed rectangular path, with a packed offset point derived
     * from the attribute offset and ratio.
     */
    private static Template buildClipped(ChartPart shape, long scaledSize) {
        NumericAttributes attrs = shape.getFillSource();
        PathElement path = new PathElement();
        Path2 data = new Path2();
        data.setClosed(true);
        Lists.addAndGetIndex(path.getPath().getSegments(), data);
        Rectangle orig = new Rectangle(0, 0, Float.intBitsToFloat((int)scaledSize), FloatPacker.highFloat(scaledSize));
		long offset;
		Rectangle bounds;
		// A flipped shape uses the size rectangle expanded by the border width and scales the
		// offset about its centre by that width. Otherwise the rectangle is what rotatedBounds
		// returns for the size rectangle and the border width, and the offset is taken within it.
		if (shape.isFlipped()) {
		    offset = FixedMath.scaleAboutPivot(FixedMath.offsetFromRect((float)attrs.getOffset(), (float)attrs.getRatio(), orig), FixedMath.pivotOf(orig), (float)shape.getBorderWidth());
		    data.append(Path2.fromRect(FixedMath.expandRect(orig, (float)shape.getBorderWidth())));
		} else {
		    bounds = FixedMath.rotatedBounds(orig, (float)shape.getBorderWidth());
		    offset = FixedMath.offsetFromRect((float)attrs.getOffset(), (float)attrs.getRatio(), bounds);
		    data.append(Path2.fromRect(bounds));
		}
		return buildFromPath(shape, path, offset);
    }

    /**
     * The packed point is handed to the TilingPattern unchanged, and the stops come from addStops.
     */
    private static Template buildFromPath(ChartPart shape, PathElement path, long optimalSize) {
        NumericAttributes attrs = shape.getFillSource();
        if (isSolidColor(attrs))
            return solidPaint(attrs.getFallbackHandle(), attrs.getScale());
        TilingPattern texture = new TilingPattern(path.getPath(), optimalSize);
        addStops(shape, texture);
        return texture;
    }

    /**
     * Without image data the fallback colour is painted. Otherwise the image is rotated and, when
     * visible, scaled only by its resolution, because no layout is passed.
     */
    private static Template buildBitmap(NumericAttributes attrs, float rotationAngle, boolean visible) {
        if (attrs.getData() == null)
            return solidPaint(attrs.getFallbackHandle(), attrs.getScale());
        PathShape bitmap = new PathShape(attrs.getData(), (byte) 0);
        bitmap.getMatrix().rotate(rotationAngle, 0);
        if (visible)
            applyResolution(bitmap, null);
        return bitmap;
    }

    /**
     * Picks the builder from attrs.getFormat(). Formats 4, 7, 8 and 10 share the rotated gradient,
     * 5 uses the clipped pattern, and unlisted formats fall back to a solid colour.
     */
    static Template buildFill(NumericAttributes attrs, long scaledSize, float rotationAngle, PageLayout layout, boolean visible,
            PathElement path) {
        Template castFill;
        ChartPart shape = layout.getPage();
        switch (attrs.getFormat()) {
            case 1:
                castFill = buildTwoColorImage(attrs.getData(), attrs.getFallbackHandle(), attrs.getHandle(), (float)attrs.getScale());
                break;
            case 2:
                castFill = buildBitmap(attrs, rotationAngle, visible);
                break;
            case 3:
                castFill = buildPattern(attrs, layout, visible);
                break;
            case 4:
            case 7:
            case 8:
            case 10:
                castFill = buildRotatedImage(shape, scaledSize);
                break;
            case 5:
                castFill = buildClipped(shape, scaledSize);
                break;
            case 6:
                // A shape with no border that is not special fills along its own path, centred at
                // half the size: 200 by 100 gives the point (100, 50). Otherwise the clipped
                // rectangle is used.
                if (!shape.hasBorder() && !NumberChecks.isSpecialType(shape))
                    castFill = buildFromPath(shape, path, app.core.PackedPoint.pack(Float.intBitsToFloat((int)scaledSize) * 0.5f, FloatPacker.highFloat(scaledSize) * 0.5f));
                else
                    castFill = buildClipped(shape, scaledSize);
                break;
            default:
                castFill = solidPaint(attrs.getFallbackHandle(), attrs.getScale());
                break;
        }
        return castFill;
    }

    /**
     * Visible images get resolution scaling through the layout. Hidden ones are mapped onto the
     * layout bounds from the image's pixel area.
     */
    private static Template buildPattern(NumericAttributes attrs, PageLayout layout, boolean visible) {
        if (attrs.getData() == null)
            return solidPaint(attrs.getFallbackHandle(), attrs.getScale());
        PathShape image = new PathShape(attrs.getData(), visible ? 0 : 4);
        image.setLimit((float)attrs.getScale());
        if (visible)
            applyResolution(image, layout);
        else {
            PageBox imageFormat = app.core.ImageFormats.readImageInfo(attrs.getData());
            image.setMatrix(layout.computeBoundsTransform(imageFormat.getPixelArea(), attrs.isVisible()));
        }
        return image;
    }

    /**
     * Missing data gives the background at full opacity. Otherwise the palette lists white, the
     * background, black and the fill colour in that order, and ordinal becomes the image limit.
     */
    static Template buildTwoColorImage(byte[] data, Color2 backgroundColor, Color2 fillColor, float ordinal) {
        if (data == null)
            return solidPaint(backgroundColor, 1);
        PathShape image = new PathShape(data);
        image.setChildren(new Color2[] { Color2.WHITE, backgroundColor, Color2.BLACK, fillColor });
        image.setLimit(ordinal);
        // Scale image to 75%
        image.getMatrix().scale(0.75f, 0.75f, 0);
        return image;
    }

    /**
     * Explicit stops take priority; a null or empty stop list falls back to the blended ramp.
     */
    private static void addStops(ChartPart shape, SkinnedShape skinnedShape) {
        if (hasNoStops(shape.getFillSource()))
            addBlendedStops(shape, skinnedShape);
        else
            addLinearStops(shape, skinnedShape);
    }

    /**
     * First scales to the layout's packed size, but only when the image has a non-default
     * resolution, a layout is given, and the page is an image or uses format 2 or 3. Every image
     * is then scaled by 72 over its resolution, so 144 dpi gives 0.5.
     */
    private static void applyResolution(PathShape image, PageLayout layout) {
        PageBox imageFormat = app.core.ImageFormats.readImageInfo(image.getPayload());
        if (!imageFormat.isDefaultResolution() && layout != null 
                && (layout.getPage().isImage() || layout.getPage().getFillSource()
                        .getFormat() == 3 || layout.getPage().getFillSource().getFormat() == 2)) {
            // A layout width of 300 points against an image 150 points wide gives a horizontal
            // factor of 2.
            float w = Float.intBitsToFloat((int)layout.getScaledSize()); 
            float h = FloatPacker.highFloat(layout.getScaledSize());
            float hScale = (float)(w/imageFormat.getWidthPoints());
            float vScale = (float)(h/imageFormat.getHeightPoints());
            image.getMatrix().scale(hScale, vScale, 1);
        }
        float hScale = (float)(72d/imageFormat.getXResolution());
        float vScale = (float)(72d/imageFormat.getYResolution());
        image.getMatrix().scale(hScale, vScale, 1);
    }

    /**
     * Multiples of 90 degrees leave the bounds axis-aligned, so no compensation is needed. This
     * includes -90, whose float remainder is -0.0.
     */
    private static void rotateAroundCenter(FloatMatrix matrix, float fillAngle, Rectangle rect) {
		if (fillAngle % 90 == 0)
		    return;
		// Scale around the center
		Rectangle bounds2 = FixedMath.rotatedBounds(rect, fillAngle);
		// Each axis is scaled about the centre by sqrt(2) times its size over the rotated bounds.
		// A 100 by 100 square at 30 degrees has bounds about 136.6 wide, giving about 1.035; at 45
		// degrees the factor is exactly 1.
		float delta = (float)Math.sqrt(2.0);
		matrix.translate(-rect.getWidth() / 2f, -rect.getHeight() / 2f, 1);
		matrix.scale((delta * rect.getWidth()) / bounds2.getWidth(), (delta * rect.getHeight()) / bounds2.getHeight(), 1);
		matrix.translate(rect.getWidth() / 2f, rect.getHeight() / 2f, 1);
	}

    /**
     * Preprocesses an array of gradient stops to comply with the attributes supplied.
     * 
     * @param source
     *            Source array of stops to preprocess
     * @param attributes
     *            Numeric attributes containing parameters for preprocessing
     */
    private static GradientStop[] adjustStops(GradientStop[] source, NumericAttributes attributes) {
        // The attribute index acts as a percentage. 0 keeps the stops, 100 reverses them, and any
        // other value folds the gradient into a reflected one twice as long.
        float width = attributes.getIndex();
        if (isMirrored(attributes)) {
            if (width > 0)
                width -= 100;
            else
                width += 100;
        }
        if (width == 0)
            return source;
        if (width == 100) {
            GradientStop[] stops = new GradientStop[source.length];
            int length = source.length;
            for (int i = 0; i < source.length; i++) {
                stops[length - 1 - i] = new GradientStop(source[i].getColor(), 1f - source[i].getPosition());
            }
            return stops;
        }
        float b = width * 0.01f;
        float m = b;
        float k;
        if (m > 0) {
            k = 1 - b;
        } else {
            k = -b;
            b += 1;
        }
        // Each source stop writes one stop into the first half and its mirror into the matching
        // slot of the second half, so the result is always twice the source length.
        GradientStop[] stops = new GradientStop[source.length * 2];
        int length = source.length;
        for (int i = 0; i < source.length; i++) {
            int currentIndex = (m > 0) ? i : (length - 1 - i);
            GradientStop current = source[currentIndex];
            // Mirror current offset if needed
            float o = current.getPosition();
            if (!(m > 0))
                o = 1 - o;
            stops[i] = new GradientStop(current.getColor(), o * k);
            stops[stops.length - 1 - i] = new GradientStop (current.getColor(), 1 - o * b);
        }
        return stops;
    }

}
