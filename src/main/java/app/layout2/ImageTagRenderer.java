/*
 * Turns an SVG image element into one stream node in the render context, with its position from x
 * and y, its size from width and height, and its bytes loaded from href. When the element has a
 * transform or a clip-path, the node is added inside a pushed group that carries them; otherwise
 * it is added directly.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.ImageFormats;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathSegments;
import app.core.PdfStreamObject;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ImageTagRenderer {
    static void render(HtmlContext context, SvgElement element) {
        PathSegments clip = null;
        float xPos = SvgStyleParser.getFloatAttr(context, element, "x", 0);
        float yPos = SvgStyleParser.getFloatAttr(context, element, "y", 0);

        String url = element.format("href");
        byte[] data = null;

        // An empty href skips loading, so data stays null and the error-and-placeholder path below
        // is taken.
        boolean dataUri = StringUtils3.isNotEmpty(url);
        if (dataUri) {
            data = context.loadBytes(url);
            // Bytes that came from a data URI are also stored on the element as a resource keyed
            // by that URI.
            if (context.isFromDataUri()) {
                element.putResource(url, data);
            }
        }

        FloatMatrix mtx = SvgStyleParser.parseTransformAttr(context, element, null);

        String clipPath = element.getStrokeStyle().getStringProperty("clip-path");
        if (StringUtils3.isNotEmpty(clipPath)) {
            clip = context.findImage(clipPath);
        }

        // A failed load is reported with code 1 and replaced by the built-in no-image bytes, so a
        // node is still emitted.
        if (data == null) {
            context.reportError(1, StringUtils2.format("Cannot load image \"{0}\"", url));
            data = ImageFormats.getNoImageBytes();
        }

        float width = (float) SvgStyleParser.getLengthValue(context, element, "width", 0);
        float height = (float) SvgStyleParser.getLengthValue(context, element, "height", 0);

        PdfStreamObject node = new PdfStreamObject(PackedPoint.pack(xPos, yPos), FloatPacker.pack(width, height), data);

        // endGroup must follow addNode so that the group closes around exactly this node.
        if (mtx != null || clip != null) {
            Options group = context.pushGroup(true);
            group.setCurrent(mtx);
            group.setTransform(clip);
            context.addNode(node);
            context.endGroup();
        } else {
            context.addNode(node);
        }
    }
}
