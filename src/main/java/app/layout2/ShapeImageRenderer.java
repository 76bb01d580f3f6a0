/*
 * Turns shapes and shape groups into image URLs for output, either as base64 data URIs or as URLs
 * returned by the image writer or converter. render sends groups (shape code -1) to renderGroup
 * and other shapes to renderShape. renderShape can reuse a linked file path, reuse the shape's
 * existing image bytes, or redraw the shape through its ShapeDrawing. renderBitmap and checkFormat
 * share a CachedKeyState that carries the detected format code, any bytes read from a linked
 * source, and a dirty flag meaning the shape must be redrawn. All produced bytes pass through
 * encodeImage, and output that is not a data URI is cached by byte content.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.Base64Codec3;
import app.core.BitmapCreationException;
import app.core.ByteArrayKey;
import app.core.Buffer2;
import app.core.CoordinateCodec;
import app.core.FileFormats;
import app.core.FloatPacker;
import app.core.ImageFormats;
import app.core.LongOps;
import app.core.MathUtil;
import app.core.ObjectMap;
import app.core.Options;
import app.core.PageBox;
import app.core.Rectangle;
import app.core.StringBuilders;
import app.core.StringUtils3;
import app.core.UriUtils;
import java.util.Objects;

final class ShapeImageRenderer {
    /**
     * Maps image content to its URL, so identical bytes are written through source only once per
     * renderer.
     */
    private ObjectMap<String> cache = new ObjectMap<>();
    private ImageWriter2 source;
    private boolean passThrough;

    private ImageUrlBuilder converter;

    private boolean forceRaster;

    ShapeImageRenderer(ImageWriter2 source, boolean passThrough, ImageUrlBuilder converter) {
        this.source = source;
        this.passThrough = passThrough;
        this.converter = converter;
        // With a converter whose format is 54, every rendered image is forced to format code 5 and
        // is redrawn when it is not already in that format.
        forceRaster = converter != null && converter.getFormat() == 54;
    }

    /**
     * Scans a shape's property table and returns true at the first entry that forces redrawing;
     * keys accepted by isKnownCode are ignored, and an empty table returns false. Line formats
     * count only when styled, the boolean keys only when true, and key 4096 only when nonzero. Any
     * other key counts unless needsRecord excludes it.
     */
    private static boolean needsRasterize(FontFaceParser styles) {
        for (int index = 0; index < styles.getCount(); ++index) {
            int key = styles.keyAt(index);
            if (!isKnownCode(key)) {
                Object value = styles.valueAt(index);
                switch (key) {
                    case 256:
                    case 257:
                    case 258:
                        return true;
                    case 4106:
                    case 4107:
                    case 4108:
                    case 4109:
                        if (((LineFormat) value).isStyled()) {
                            return true;
                        }
                        break;
                    case 508:
                    case 443:
                    case 441:
                    case 442:
                    case 317:
                    case 318:
                        if ((Boolean) value) {
                            return true;
                        }
                        break;
                    case 4096:
                        if ((Integer) value != 0) {
                            return true;
                        }
                        break;
                    default:
                        if (needsRecord(key)) {
                            return true;
                        }
                }
            }
        }

        return false;
    }

    private String encodeCached(ShapeBase shape, byte[] bytes, int offset, int length, int format, boolean ready) {
        // The cache key covers bytes 0 to length, so two parts with equal content share one
        // written image.
        ByteArrayKey key = new ByteArrayKey(bytes, 0, length);
        String url = cache.get(key);
        if (url == null) {
            url = source.writeImage(shape, bytes, 0, length, format, ready);
            // When a converter is set, the URL kept and returned is the converter's next embed URL
            // for the format's MIME type, not the writer's.
            if (converter != null) {
                String mimeType = FileFormats.getMimeType(format);
                url = converter.nextEmbedUrl(mimeType);
            }

            cache.add(key, url);
        }

        return url;
    }

    /**
     * Returns the highest resolution needed by a group's images, starting from maxSize, or
     * Integer.MAX_VALUE when any child cannot be judged that way. Single-frame images of shape
     * code 75 contribute the larger of their clamped X and Y resolutions, or keep maxSize at
     * default resolution. Other chart parts, missing or multi-frame bytes, and non-inline nodes
     * give MAX_VALUE, and nested groups recurse. For example, starting at 96 with one 150 by 300
     * image that clamping leaves unchanged yields 300.
     */
    private int maxImageSize(GroupShape group, int maxSize) {
        NodeCollection<ShapeBase> children = group.getChildren();

        for (Node2 child : children) {
            int size;
            if (child instanceof ChartPart) {
                ChartPart part = (ChartPart) child;
                if (part.getShapeCode() == 75) {
                    byte[] bytes = part.getImageData().getBytesData();
                    if (bytes != null && !ImageFormats.isMultiFrame(bytes)) {
                        PageBox info = ImageFormats.readImageInfo(bytes);
                        if (!info.isDefaultResolution()) {
                            size = Math.max(MathUtil.clampResolution(info.getXResolution()), MathUtil.clampResolution(info.getYResolution()));
                        } else {
                            size = maxSize;
                        }
                    } else {
                        size = Integer.MAX_VALUE;
                    }
                } else {
                    size = Integer.MAX_VALUE;
                }

                maxSize = Math.max(maxSize, size);
            } else if (child instanceof GroupShape) {
                maxSize = this.maxImageSize((GroupShape) child, maxSize);
            } else {
                maxSize = NodeUtils2.isInlineType(child.getNodeType()) ? maxSize : Integer.MAX_VALUE;
            }

            // No larger value is possible once MAX_VALUE is reached, so the remaining children are
            // skipped.
            if (maxSize == Integer.MAX_VALUE) {
                break;
            }
        }

        return maxSize;
    }

    /**
     * Calls finishImage on the writer, then builds data:<mime>;base64,<payload> from the first
     * length bytes, with the MIME type taken from the format code.
     */
    private String toDataUri(ShapeBase shape, byte[] bytes, int offset, int length, int bits, boolean ready) {
        source.finishImage(shape, bits, ready);
        StringBuilder sb = new StringBuilder();
        StringBuilders.appendIfNotNull(sb, "data:");
        StringBuilders.appendIfNotNull(sb, FileFormats.getMimeType(bits));
        StringBuilders.appendIfNotNull(sb, ";base64,");
        StringBuilders.appendIfNotNull(sb, Base64Codec3.encode(bytes, 0, length));
        return sb.toString();
    }

    /**
     * Decides whether a shape's existing image bytes can be reused or the shape must be redrawn,
     * and returns the URL with the final format code. The state starts dirty when the part changed
     * or needsRasterize finds a forcing style. Only shape codes 75, -2 and 201 are inspected by
     * checkFormat; other shapes are always redrawn.
     */
    private NamedValue5 renderBitmap(ChartPart part, ShapeDrawing drawing, CharFormat options) {
        CachedKeyState state = new CachedKeyState();
        state.dirty = part.isStateChanged();
        if (needsRasterize(part.getPropertyTable())) {
            state.dirty = true;
        }

        if (part.getShapeCode() == 75 || part.getShapeCode() == -2 || part.getShapeCode() == 201) {
            checkFormat(part, drawing, state, options);
        } else {
            state.dirty = true;
        }

        // Format codes outside isEncodedType reset the state.
        if (!isEncodedType(state.checksum)) {
            state.initialize();
        }

        if (this.forceRaster && state.checksum != 5) {
            state.dirty = true;
        }

        // A clean state reuses stored bytes: those read from the linked source if present,
        // otherwise the embedded image data.
        if (!state.dirty) {
            byte[] imageBytes = state.key;
            if (imageBytes == null && part.getImageData() != null) {
                imageBytes = part.getImageData().getBytesData();
            }

            String outputUrl = this.encodeImage(part, imageBytes, imageBytes.length, state.checksum, state.isReady(), options.underline);
            return new NamedValue5(outputUrl, state.checksum);
        } else {
            ChartPart target;
            ShapeDrawing drawingRef;
            // Bytes from a linked source are set on a copy of the part as property 4102, so the
            // drawing uses them while the original part stays unchanged.
            if (state.key != null) {
                target = (ChartPart) part.copy(false);
                target.setProperty(4102, state.key);
                drawingRef = target.createWrapper();
            } else {
                drawingRef = drawing;
                target = part;
            }

            // Multi-page formats are redrawn as format 6.
            if (ImageFormats.isMultiPageFormat(state.checksum)) {
                state.checksum = 6;
            }

            // Format 5 with transparent image data is switched to 6 and a warning is reported,
            // except under forceRaster, which sets 5 anyway below.
            if (!this.forceRaster && state.checksum == 5 && hasTransparency(target)) {
                reportWarning(part, 65536, "JPEG images with transparent areas are not supported. The image is converted to PNG.");
                state.checksum = 6;
            }

            if (this.forceRaster) {
                state.checksum = 5;
            }

            String imageUrl = renderImage(part, drawingRef, state.checksum, state.isReady(), options);
            return new NamedValue5(imageUrl, state.checksum);
        }
    }

    /**
     * Groups are always drawn to format code 6 and treated as ready.
     */
    private RenderedImage renderGroup(GroupShape shapeGroup, CharFormat options) {
        ShapeDrawing drawing = shapeGroup.createWrapper();
        String url = this.renderImage(shapeGroup, drawing, 6, true, options);
        return new RenderedImage(url, 6, drawing.getMatrix(), drawing.getCanvas());
    }

    private RenderedImage renderShape(ChartPart part, CharFormat options) {
        // Wrapped images are drawn from a copy whose OLE format is unlocked and whose image source
        // is released, leaving the original part as it is.
        boolean isWrapped = HtmlElementWriter.isWrappedImage(part);
        ChartPart target;
        if (isWrapped) {
            target = (ChartPart) part.copy(false);
            target.getOleFormat().setLocked(false);
            if (target.getImageData() != null) {
                target.getImageData().getSource().release();
            }
        } else {
            target = part;
        }

        ShapeDrawing drawing = target.createWrapper();
        Options drawingOptions = drawing.getCanvas();
        Rectangle bounds = drawing.getMatrix();
        // Nothing is drawn when both the drawing matrix and the base matrix are empty, and the
        // caller gets null.
        if (bounds.isEmpty() && drawing.getBaseMatrix().isEmpty()) {
            return null;
        } else {
            boolean isSimple = target.getShapeCode() == 75 || target.getShapeCode() == -2 || target.getShapeCode() == 201;
            // Unless passThrough is set, a simple shape that is unchanged, has no embedded bytes,
            // and has alt text that is a path with a drive spec keeps that path as its URL. A hash
            // of the path takes the place of a format code.
            if (isSimple && !this.passThrough && !target.isStateChanged() && !ArrayOps.isNotEmpty(target.getImageData().getBytesData()) && StringUtils3.isNotEmpty(target.getImageData().getAltText()) && UriUtils.hasDriveSpec(target.getImageData().getAltText())) {
                int checksum = ImageFormats.computeHash(target.getImageData().getAltText());
                return new RenderedImage(target.getImageData().getAltText(), checksum, bounds, drawingOptions);
            } else {
                NamedValue5 rendered = this.renderBitmap(part, drawing, options);
                return new RenderedImage(rendered.getName(), rendered.getValue(), bounds, drawingOptions);
            }
        }
    }

    /**
     * Draws the shape into a memory buffer with save options built from the format code and
     * options, then encodes the bytes. Resolution starts at options.colorIndex. For a group,
     * unless options.bold is set, it becomes the group's maxImageSize result when that is not
     * MAX_VALUE, and maxImageSize never returns less than its start value.
     */
    private String renderImage(ShapeBase shapeBase, ShapeDrawing drawing, int bits, boolean ready, CharFormat options) {
        Objects.requireNonNull(options, "options");
        int quality = options.colorIndex;
        if (!options.bold && shapeBase instanceof GroupShape) {
            int size = this.maxImageSize((GroupShape) shapeBase, quality);
            if (size != Integer.MAX_VALUE) {
                quality = size;
            }
        }

        ImageSaveOptions config = new ImageSaveOptions(CodeTables.levelOf(bits));
        config.setIncludeMetadata(bits == 5);
        config.setResolution(quality);
        config.setScale(options.scale);
        config.setHidden(options.hidden);
        config.getMetrics().setIndentEnd(0);
        // For format 5, metadata is kept and quality depends on the smaller of the two floats
        // packed into the matrix size. Below 256 gives 100 and anything else gives 85, so 200 by
        // 400 gives 100.
        if (bits == 5) {
            float bounds = Math.min(Float.intBitsToFloat((int) drawing.getMatrix().getPackedSize()), FloatPacker.highFloat(drawing.getMatrix().getPackedSize()));
            int level = bounds < 256.0F ? 100 : 85;
            config.setQuality(level);
        }

        Buffer2 stream = new Buffer2();

        String result;
        try {
            drawing.drawStream(stream, config);
            stream.size();
            // The format passed on is the category of the save format chosen by config, which need
            // not equal bits.
            result = this.encodeImage(shapeBase, stream.toByteArray(), (int) stream.size(), CodeTables.categoryOf(config.getSaveFormat()), ready, options.underline);
        } finally {
            stream.close();
        }

        return result;
    }

    /**
     * Data URIs skip the cache, and other output goes through encodeCached.
     */
    private String encodeImage(ShapeBase shape, byte[] bytes, int length, int format, boolean ready, boolean asDataUri) {
        return asDataUri ? this.toDataUri(shape, bytes, 0, length, format, ready) : this.encodeCached(shape, bytes, 0, length, format, ready);
    }

    /**
     * Fills the state's format code from the embedded bytes, otherwise from the alt bytes (kept in
     * state.key), otherwise marks the state dirty. For a clean state, multi-page formats are
     * redrawn as 6 unless options.fontSize is 2. When options.bold is set, the image's pixel area
     * must equal the area computed from drawing size, scale and options.colorIndex, or the shape
     * is redrawn.
     */
    private static void checkFormat(ChartPart part, ShapeDrawing drawing, CachedKeyState state, CharFormat options) {
        if (ArrayOps.isNotEmpty(part.getImageData().getBytesData())) {
            state.checksum = ImageFormats.detectFormat(part.getImageData().getBytesData());
        } else if (StringUtils3.isNotEmpty(part.getImageData().getAltText())) {
            state.key = part.getImageData().getAltBytes();
            if (ArrayOps.isNotEmpty(state.key)) {
                state.checksum = ImageFormats.detectFormat(state.key);
            } else {
                state.initialize();
            }
        } else {
            state.dirty = true;
        }

        if (!state.dirty) {
            PageBox info;
            int resolution;
            long expectedArea;
            if (ImageFormats.isMultiPageFormat(state.checksum)) {
                if (options.fontSize != 2) {
                    state.dirty = true;
                    state.checksum = 6;
                }
            } else if (options.bold) {
                byte[] imageBytes = state.key != null ? state.key : part.getImageData().getBytesData();
                info = ImageFormats.readInfoByFormat(imageBytes, state.checksum);
                resolution = options.colorIndex;
                expectedArea = CoordinateCodec.encodeCoordinates(drawing.getMatrix().getPackedSize(), options.scale, resolution, resolution);
                if (!LongOps.areEqual(info.getPixelArea(), expectedArea)) {
                    state.dirty = true;
                }
            }
        }

        if (!state.dirty && state.key == null) {
            part.getImageData().getBytesData();
        }

    }

    /**
     * Warnings are dropped when the document has no exporter handler, and each one carries the
     * given type and the fixed value 8.
     */
    private static void reportWarning(ShapeBase shapeBase, int type, String message) {
        EventHandler handler = shapeBase.getDocument().getExporterValue();
        if (handler != null) {
            handler.handle(new FormatMapper(type, 8, message));
        }

    }

    /**
     * True only when image data exists and reports isVertical.
     */
    private static boolean hasTransparency(ChartPart shapePart) {
        return shapePart.getImageData() != null && shapePart.getImageData().isVertical();
    }

    // Style keys that are skipped when deciding whether a shape must be rasterized.
    private static boolean isKnownCode(int code) {
        return code >= 64 && code <= 127 || code == 128 || code == 267 || code == 319 || code == 509 || code == 827 || code == 828 || code == 829
                || code == 830 || code == 772 || code >= 896 && code <= 914 || code >= 919 && code <= 922 || code >= 937 && code <= 945
                || code >= 949 && code <= 959 || code == 4157 || code == 897 || code == 4097 || code == 4098 || code == 4099 || code == 4103
                || code == 4112 || code == 4113 || code == 4114 || code == 4115 || code == 4116 || code == 4117 || code == 4118 || code == 4119
                || code == 4120 || code == 4124 || code == 4129 || code == 4130 || code == 4131 || code == 4132 || code == 4154 || code == 4155
                || code >= 4140 && code <= 4146;
    }

    /**
     * Keys listed here return false, so needsRasterize lets them through, while any other key that
     * reaches this check forces redrawing.
     */
    private static boolean needsRecord(int type) {
        return type != 4155 && type != 4102 && type != 4104 && type != 260 && type != 261 && type != 446 && type != 447 && type != 1988
                && type != 1989 && type != 4122 && type != 1984 && type != 1985;
    }

    /**
     * Format codes 2, 3, 5, 6 and 7 pass, and renderBitmap reinitializes the state for any other
     * code.
     */
    private static boolean isEncodedType(int format) {
        return format == 2 || format == 3 || format == 5 || format == 6 || format == 7;
    }

    /**
     * A BitmapCreationException becomes a warning and a null result, so callers must handle null,
     * which renderShape can also return.
     */
    final RenderedImage render(ShapeBase shapeBase, CharFormat options) {
        try {
            return shapeBase.getShapeCode() == -1 ? this.renderGroup((GroupShape) shapeBase, options) : this.renderShape((ChartPart) shapeBase, options);
        } catch (BitmapCreationException ex) {
            reportWarning(shapeBase, 1, "Shape has invalid size or other parameters and cannot be rendered.");
            return null;
        }
    }

    /**
     * Encodes ready-made bytes as one whole array, always marked ready.
     */
    final String encodeBytes(byte[] imageBytes, ChartPart shapePart, int imageType, boolean asDataUri) {
        return encodeImage(shapePart, imageBytes, imageBytes.length, imageType, true, asDataUri);
    }
}
