package app.layout2;

import app.core.Buffer2;
import app.core.ImageFormats;
import app.core.StreamUtil;

/**
 * The picture conversion a document uses by default: an SVG picture, which Word keeps together
 * with a rendered copy, is drawn into that copy (a metafile for image type 2, a PNG for type 6);
 * data of any other kind is already a picture Word keeps and comes back unchanged.
 */
final class ImageDataOptions implements ImageFilter {

    @Override
    public final byte[] apply(byte[] data, Document document, DoublePair parentSize, DoublePair size, int imageType) {
        if (!ImageFormats.isSvgBytes(data)) {
            return data;
        }
        Buffer2 input = new Buffer2(data);
        try {
            SvgDocument svg = LayoutFactory3.createLayout(input, document);
            // The SVG is laid out in the given area; a size it does not set comes from size.
            SvgMeasurement measured = svg.computeSize(parentSize, size);
            ImageSaveOptions options = new ImageSaveOptions(EncryptDict.forContentType(imageType));
            Buffer2 output = new Buffer2();
            try {
                ImageWriter.write(measured.getContent(), measured.getSize(), output, options, measured.getWarnings(), document.getSettings());
                return StreamUtil.toByteArray(output);
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }
}
