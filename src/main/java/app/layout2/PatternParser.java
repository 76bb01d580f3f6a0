package app.layout2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.Options;
import app.core.PathShape;
import app.core.Rectangle;
import app.core.RenderSettings;
import app.core.Template;
import java.io.ByteArrayOutputStream;

/**
 * Makes the paint of an SVG pattern element: its content is drawn once into an image of one tile
 * (x, y, width and height; fractions of the painted bounds under the default objectBoundingBox
 * patternUnits), and the image fills the shape as a brush tiled from that rectangle (wrap mode 0),
 * moved by the patternTransform. The content is taken in user space (patternContentUnits
 * userSpaceOnUse); a viewBox on the pattern and href inheritance are not applied.
 */
final class PatternParser {
    /** Pixels per user unit of the tile image, so the fill stays sharp when it is drawn scaled. */
    private static final float RESOLUTION = 2.0F;

    /** Longest side of a tile image, in pixels. */
    private static final int MAX_SIZE = 2048;

    private PatternParser() {
    }

    /**
     * The brush of the pattern, or null when its tile has no area or it has nothing to draw (the
     * shape then gets no fill from it).
     */
    static Template parsePattern(HtmlContext context, SvgElement element, Rectangle bounds) {
        float x = SvgStyleParser.getFloatAttr(context, element, "x", 0.0F);
        float y = SvgStyleParser.getFloatAttr(context, element, "y", 0.0F);
        float width = SvgStyleParser.getFloatAttr(context, element, "width", 0.0F);
        float height = SvgStyleParser.getFloatAttr(context, element, "height", 0.0F);
        if (!"userSpaceOnUse".equals(SvgStyleParser.getAttrOr(element, "patternUnits", "")) && bounds != null) {
            x = bounds.getX() + x * bounds.getWidth();
            y = bounds.getY() + y * bounds.getHeight();
            width *= bounds.getWidth();
            height *= bounds.getHeight();
        }
        if (width <= 0.0F || height <= 0.0F) {
            return null;
        }

        // The content is drawn into a group of its own, kept out of the drawing being built.
        context.pushGroup(false);
        Options content = SvgRenderer.renderGroup(context, element);
        context.endGroup();
        if (content == null) {
            return null;
        }

        PathShape brush = new PathShape(renderTile(context, content, width, height), 0);
        brush.setTransform(new Rectangle(x, y, width, height));
        FloatMatrix transform = SvgStyleParser.parseTransformNamed(context, element, "patternTransform", null);
        if (transform != null) {
            brush.setMatrix(transform);
        }
        return brush;
    }

    /**
     * The tile as a PNG image: the content from (0, 0) to (width, height) in user units, drawn at
     * RESOLUTION pixels per unit (capped at MAX_SIZE a side).
     */
    private static byte[] renderTile(HtmlContext context, Options content, float width, float height) {
        int w = Math.max(1, Math.min(MAX_SIZE, (int) Math.ceil(width * RESOLUTION)));
        int h = Math.max(1, Math.min(MAX_SIZE, (int) Math.ceil(height * RESOLUTION)));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        app.core.DocumentRenderer renderer = new app.core.DocumentRenderer(null, new RenderSettings(context.getWriterContext()));
        try {
            renderer.renderScaled(content, FloatPacker.pack(width, height), new Canvas(bitmap), 0.0F, 0.0F, w, h);
        } finally {
            renderer.release();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
