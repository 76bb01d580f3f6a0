/*
 * Forwards each visited drawing element to the writer of a Document4 built from the stream and
 * settings. The begin and end visits come in pairs: groups, filled shapes, points, and paths that
 * visitClose ends. visitGlyph may first resample an image shape's data to the maximum resolution
 * in the settings. visitLayer lets the layer paint itself back through this visitor, and finish
 * completes the document.
 */
package app.font.cff;

import app.layout.ConverterFactory;
import app.layout.DocumentConverter;
import app.layout.ByteBuffer2;
import app.layout.ByteStream;

public class PageRenderer extends TableCell {
    private Document4 renderer;

    public PageRenderer(NameMapper nameMapper, ByteStream stream, GlyphSubset glyphSubset) {
        super(nameMapper);
        this.renderer = new Document4(stream, glyphSubset);
    }

    @Override
    public void finish() {
        this.renderer.finish();
    }

    @Override
    public void visitPath(BezierPath bezierPath) {
        this.renderer.getWriter().writeBezierPath(bezierPath);
    }

    @Override
    public void visitLine(LineSegment lineSegment) {
        this.renderer.getWriter().writeLineSegment(lineSegment);
    }

    @Override
    public void visitArc(ArcSegment arcSegment) {
        this.renderer.getWriter().writeArcSegment(arcSegment);
    }

    @Override
    public void visitText(TextItem shapeItem) {
        this.renderer.getWriter().writeShapeItem(shapeItem);
    }

    @Override
    public void visitCurve(CurveSegment curveSegment) {
        this.renderer.getWriter().writeCurveSegment(curveSegment);
    }

    @Override
    public void visitLayer(Layer layer) {
        // The layer calls back into this visitor for its contents, so nested elements take the
        // same paths.
        layer.paint(this);
    }

    @Override
    public void visitGlyph(PlacedShape placedShape) {
        // The shape's color, if any, is emitted before the shape.
        if (placedShape.getColor() != null) {
            this.visitShapeColor(placedShape.getColor());
        }
        int type = placedShape.getType();
        if (type != 0) {
            // Types 2 and 3 are written directly, without resampling.
            if (type == 2 || type == 3) {
                this.renderer.getWriter().writePlacedShape(placedShape, this.getContext());
                return;
            }
            // Types 0, 5, 6, 7, 66 and 67 go on to resampling. Any other type is dropped without
            // output, after an assertion failure when assertions are enabled.
            if (type != 5 && type != 6 && type != 7 && type != 66 && type != 67) {
                assert false;
                return;
            }
        }
        // The limit in pixels per inch; zero or less skips resampling and writes the image as it
        // is.
        int size = this.renderer.getSettings().getMaxResolution();
        if (size > 0) {
            try {
                DocumentConverter app = new DocumentConverter(new ByteBuffer2(placedShape.getImageData()));
                try {
                    double imageInches = UnitConverter.pointsToInches(placedShape.getBounds().getWidth());
                    double imageInches2 = UnitConverter.pointsToInches(placedShape.getBounds().getHeight());
                    // Pixels per inch along each axis, from the image's pixel size and the shape's
                    // bounds converted to inches.
                    double d = app.getWidth() / imageInches;
                    double val1 = app.getHeight() / imageInches2;
                    // The image mode is set whenever the image can be decoded, whether or not it
                    // is then resized.
                    this.renderer.getSettings().setImageMode(5);
                    // downscale images whose resolution exceeds the limit
                    if (d > (double) size && val1 > (double) size) {
                        // Both axes must exceed the limit. The new pixel size is the printed size
                        // times the limit; for example, 2 inches at 1200 pixels with a limit of
                        // 300 becomes 600 pixels, which is then re-encoded as PNG.
                        DocumentConverter document = new DocumentConverter(app, (int) (imageInches * (double) size), (int) (imageInches2 * (double) size));
                        try {
                            ByteBuffer2 imageStream = new ByteBuffer2();
                            try {
                                document.save(imageStream, ConverterFactory.FORMAT_PNG);
                                placedShape.setImageData(imageStream.toByteArray());
                            } finally {
                                imageStream.close();
                            }
                        } finally {
                            document.dispose();
                        }
                    }
                } finally {
                    app.dispose();
                }
            } catch (Exception exception) {
                // the image is kept unchanged when it cannot be resampled
            }
        }
        // Reached with either the original or the resampled image data.
        this.renderer.getWriter().writePlacedShape(placedShape, this.getContext());
    }

    @Override
    public void visitGroup(DrawGroup drawGroup) {
        this.renderer.getWriter().beginDrawGroup(drawGroup);
    }

    @Override
    public void visitPointStart(PointSegment pointSegment) {
        this.renderer.beginPoint(pointSegment.getPoint(), pointSegment.isSmooth());
    }

    @Override
    public void visitShapeColor(ShapeColor color) {
        this.renderer.getWriter().writeShapeColor(color);
    }

    @Override
    public void visitFill(FilledShape filledArea) {
        this.renderer.getWriter().beginFilledShape(filledArea);
    }

    @Override
    public void visitLine(LineSegment2 lineSegment2) {
        this.renderer.getWriter().writeLineSegment2(lineSegment2);
    }

    @Override
    public void visitClose(BezierPath bezierPath) {
        this.renderer.getWriter().endBezierPath(bezierPath);
    }

    @Override
    public void visitGroupEnd(DrawGroup drawGroup) {
        this.renderer.getWriter().endDrawGroup(drawGroup);
    }

    @Override
    public void visitPointEnd(PointSegment pointSegment) {
        this.renderer.endPoint();
    }

    @Override
    public void visitFillEnd(FilledShape filledShape) {
        this.renderer.getWriter().endFilledShape(filledShape);
    }

    /**
     * Exposes the document being written, so callers can reach its writer and settings.
     */
    public Document4 getState() {
        return this.renderer;
    }
}
