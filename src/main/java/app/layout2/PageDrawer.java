/*
 * Holds a canvas of drawing objects and a base rectangle, and writes the canvas as an image
 * through ImageWriter. setCanvas must come before getMatrix, drawStream or setTransform, and
 * setContext before drawStream. setTransform stores the rectangle and sets the canvas's current
 * matrix so that it translates by the rectangle's negated minimum corner, keeping any existing
 * scale and skew. getMatrix evaluates the canvas bounds through FilteredPainter for as long as the
 * cached value equals EMPTY.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.FilteredPainter;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.ImageFormats;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PdfStreamObject;
import app.core.Rectangle;
import java.util.Objects;

public abstract class PageDrawer {
    private Options canvas;
    private DocumentNode2 context;
    private Rectangle currentMatrix;
    private Rectangle defaultMatrix;

    {
        this.defaultMatrix = Rectangle.EMPTY;
        this.currentMatrix = defaultMatrix;
    }

    private void updateMatrix() {
        this.currentMatrix = new FilteredPainter().evaluate(this.canvas);
    }

    private static float clampTinyValue(float value) {
        // Values strictly between 0 and 0.51 become 0. For example, a minimum x of -0.3 gives 0.3,
        // which becomes 0, while -0.6 gives 0.6, which is kept. Zero and negative values pass
        // through unchanged.
        return (0.0f < value && value < 0.51f) ? 0.0f : value;
    }

    final void setCanvas(Options canvas) {
        this.canvas = canvas;
    }

    final void setContext(DocumentNode2 context) {
        this.context = context;
    }

    final Rectangle getMatrix() {
        if (Rectangle.sameRect(this.currentMatrix, Rectangle.EMPTY)) {
            this.updateMatrix();
        }
        return this.currentMatrix;
    }

    final Rectangle getBaseMatrix() {
        return this.defaultMatrix;
    }

    final void drawStream(ByteSink2 stream, ImageSaveOptions options) {
        Objects.requireNonNull(stream, "stream");
        // A null options argument is replaced by ImageSaveOptions(101).
        ImageSaveOptions imageOptions = options == null ? new ImageSaveOptions(101) : options;
        long imageId = this.defaultMatrix.getPacked();
        // When the base rectangle packs to zero and the canvas is empty, a 32 by 32 placeholder at
        // the origin, using the no-image bytes, is added and its generation becomes the image id.
        // An empty canvas therefore still yields an image.
        if (FloatPacker.isZero(imageId) && this.canvas.size() == 0) {
            PdfStreamObject object = new PdfStreamObject(PackedPoint.pack(0.0f, 0.0f), FloatPacker.pack(32.0f, 32.0f), ImageFormats.getNoImageBytes());
            this.canvas.add(object);
            imageId = object.getGeneration();
        }
        ImageWriter.write(this.canvas, imageId, stream, imageOptions, this.context.getExporterValue(), this.context.getSettings());
    }

    final void setTransform(Rectangle rect) {
        this.defaultMatrix = rect;
        float scaleX = 1.0f;
        float skewX = 0.0f;
        float skewY = 0.0f;
        float scaleY = 1.0f;
        float tx = clampTinyValue(-rect.getMinX());
        float ty = clampTinyValue(-rect.getMinY());
        Options painter = this.canvas;
        if (painter.getCurrent() != null) {
            scaleX = painter.getCurrent().getScaleX();
            skewX = painter.getCurrent().getSkewX();
            skewY = painter.getCurrent().getSkewY();
            scaleY = painter.getCurrent().getScaleY();
        }
        painter.setCurrent(new FloatMatrix(scaleX, skewX, skewY, scaleY, tx, ty));
    }

    final Options getCanvas() {
        return this.canvas;
    }
}
