package app.layout2;

import app.core.BaseRenderingController;
import app.core.Buffer2;
import app.core.FontSource;
import app.core.HostSink;
import app.core.PageInfo2;
import app.core.PageOptions;
import app.core.Rectangle;
import app.core.TextEncoding;
import app.core.TextLayoutFactory;

/**
 * Draws a shape as an SVG image (format 37) for the writers that put such shapes inline (picture
 * fills, pictures drawn as vectors): the shape's drawing is laid on one page of the shape's size
 * and written by the SVG writer with the given fonts. When the host is the HTML writer's font
 * collector, the text of the drawing is reported to it, so its fonts can be embedded.
 */
final class ClipMapper
{
    private boolean prettyFormat;
    private FontSource fontSource;
    private HostSink host;
    
    ClipMapper(final boolean prettyFormat, final FontSource fontSource, final HostSink host) {
        this.prettyFormat = prettyFormat;
        this.fontSource = fontSource;
        this.host = host;
    }
    
    /**
     * The SVG bytes (UTF-8) of the shape with its bounds. The image is drawn at the shape's size,
     * so it needs no resizing (the payload is not marked for it).
     */
    final BinaryPayload2 map(final ShapeBase shape) {
        final ShapeDrawing drawing = shape.createWrapper();
        final Rectangle bounds = drawing.getMatrix();
        final long size = bounds.getPackedSize();
        final PageInfo2 page = new PageInfo2(size, 0, false);
        page.add(drawing.getCanvas());
        final PageOptions options = new PageOptions(this.fontSource);
        options.setWriterOptions(this.prettyFormat);
        options.setStandalone(true);
        final Buffer2 stream = new Buffer2();
        final byte[] data;
        try {
            final BaseRenderingController svg = new TextLayoutFactory(stream, options, null, TextEncoding.utf8());
            svg.resume();
            svg.paintOn(page);
            svg.suspend();
            data = stream.toByteArray();
        }
        finally {
            stream.close();
        }
        this.reportText(shape, data);
        return new BinaryPayload2(data, bounds, false);
    }
    
    /**
     * Reads the SVG back and draws its text into the HTML writer's font collector; other hosts
     * (or none) get nothing.
     */
    private void reportText(final ShapeBase shape, final byte[] data) {
        if (!(this.host instanceof ScriptHost) || shape.getMainDocument() == null) {
            return;
        }
        final Buffer2 stream = new Buffer2(data);
        try {
            final SvgDocument svg = LayoutFactory3.createLayout(stream, shape.getMainDocument());
            svg.drawTo((ScriptHost)this.host);
        }
        finally {
            stream.close();
        }
    }
}
