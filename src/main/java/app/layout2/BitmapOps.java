/*
 * Builds padded, spread and tinted copies of encoded images and places them on a page. Image bytes
 * go through padBytes or padBytesWithEdges, which enlarge the canvas by a margin on each side. On
 * some paths they also spread the content by repeatedly drawing faded copies of it at growing
 * distances (applyStepOffsets calling drawOffsetCopies). applyFilter then tints the result, and
 * buildRenderResult turns the final bytes into a PDF image object. That object is sized from the
 * image's point dimensions, scaled by the context and centered on the context state's box. Bitmaps
 * and buffers are disposed in finally blocks or in catch-and-rethrow paths.
 */
package app.layout2;

import app.core.BitmapImage;
import app.core.ImagePixels;
import app.core.Buffer2;
import app.core.Color2;
import app.core.ColorMatrices;
import app.core.FloatMatrix;
import app.core.ImageEffects;
import app.core.ImageFormats;
import app.core.ImageProcessor;
import app.core.IntRect;
import app.core.Options;
import app.core.PageBox;
import app.core.PdfStreamObject;
import app.core.Rectangle;
import app.core.StreamUtil;

final class BitmapOps {

    /**
     * Maps an index into 0..8 for the nine-entry offset table in drawOffsetCopies; values of 9 and
     * up wrap by remainder, so 11 becomes 2, while smaller values pass through unchanged.
     */
    private static int wrapIndex(int i) {
        if (i >= 9) {
            return i % 9;
        }
        return i;
    }

    /**
     * Replaces each pixel's alpha with its complement, 255 minus the unsigned value (64 becomes
     * 191), and keeps the pixel's red, green and blue, then flushes the pixel view.
     */
    private static void invertColors(app.core.BitmapImage bitmapImage) {
        app.core.ImagePixels pixmap = bitmapImage.toPixmap();
        int size = pixmap.size();
        for (int i = 0; i < size; i++) {
            // Masking with 255 reads the alpha byte as 0 to 255 before subtracting, so -1 minus
            // it, cast back to a byte, is the bitwise complement.
            pixmap.setPixel(i, (byte) (-1 - (pixmap.alphaAt(i) & 255)), pixmap.redAt(i), pixmap.greenAt(i), pixmap.blueAt(i));
        }
        pixmap.flush();
    }

    /**
     * Pads and spreads the image with padBytesWithEdges without doubling small margins, tints it
     * with color, then places it through buildRenderResult.
     */
    public static Options renderPage(LayoutContext3 context, byte[] data, int margin, Color2 color, boolean spread) {
        return buildRenderResult(context, prepareBytes(data, margin, color, spread));
    }

    /**
     * Thickens the image in place. A copy of src, faded through an alpha color matrix, is drawn
     * back onto src at the center and at the eight points dist pixels away horizontally,
     * vertically and diagonally. The copy is taken before any drawing, so all nine stamps show the
     * content as it was on entry; with dist 0 all nine land at the origin.
     */
    private static void drawOffsetCopies(BitmapImage src, int dist) {
        BitmapImage faded = new BitmapImage(src.getWidth(), src.getHeight());
        try {
            src.copyRegionTo(new IntRect(0, 0, src.getWidth(), src.getHeight()), faded, new IntRect(0, 0, src.getWidth(), src.getHeight()));
            ImageEffects effects = new ImageEffects();
            effects.applyColorMatrix(ColorMatrices.alpha(50));
            faded.applyFilter(effects);
            IntRect from = new IntRect(0, 0, src.getWidth(), src.getHeight());
            IntRect[] to = {
                    new IntRect(dist, dist, src.getWidth(), src.getHeight()),
                    new IntRect(-dist, -dist, src.getWidth(), src.getHeight()),
                    new IntRect(dist, -dist, src.getWidth(), src.getHeight()),
                    new IntRect(-dist, dist, src.getWidth(), src.getHeight()),
                    new IntRect(0, 0, src.getWidth(), src.getHeight()),
                    new IntRect(0, -dist, src.getWidth(), src.getHeight()),
                    new IntRect(0, dist, src.getWidth(), src.getHeight()),
                    new IntRect(-dist, 0, src.getWidth(), src.getHeight()),
                    new IntRect(dist, 0, src.getWidth(), src.getHeight())
            };
            // draws the faded copy back onto the source at each of the nine offsets
            for (int i = 0; i < 9; i++) {
                // The starting entry rotates with dist: for dist 3 the indices run 3 to 8 and then
                // 0 to 2, so each of the nine offsets is still drawn once.
                faded.copyRegionTo(from, src, to[wrapIndex(dist + i)]);
            }
        } finally {
            // The faded copy belongs to this method alone and is released even when a copy or
            // filter call throws.
            faded.dispose();
        }
    }

    /**
     * The tint runs after the padding, so it covers the added margin as well as the original
     * content.
     */
    private static byte[] prepareBytes(byte[] data, int margin, Color2 color, boolean spread) {
        return applyFilter(padBytesWithEdges(data, margin, spread, false), color);
    }

    /**
     * Places an encoded image on the page. The image's size in points is scaled by the reciprocal
     * of the context scale, and the scaled size, measured before the translation, sets the
     * centering offset. For scale 2, an image of 200 by 100 points becomes 100 by 50; on a state
     * box at left 10, top 20, 300 wide and 150 high, the offsets are 10 - (100 - 300) / 2 = 110
     * and 20 - (50 - 150) / 2 = 70.
     */
    private static Options buildRenderResult(LayoutContext3 context, byte[] data) {
        PageBox imageInfo = ImageFormats.readImageInfo(data);
        Rectangle rect = new Rectangle(0.0f, 0.0f, (float) imageInfo.getWidthPoints(), (float) imageInfo.getHeightPoints());
        FloatMatrix floatMatrix = new FloatMatrix();
        float scale = 1.0f / context.getScale();
        floatMatrix.scale(scale, scale, 0);
        Rectangle mapRect = floatMatrix.mapRect(rect);
        // centers the scaled image on the current state's box
        floatMatrix.translate(context.getState().getLeft() - ((mapRect.getWidth() - context.getState().getWidth()) / 2.0f), context.getState().getTop() - ((mapRect.getHeight() - context.getState().getHeight()) / 2.0f), 1);
        Rectangle placedRect = floatMatrix.mapRect(rect);
        // The image object takes the location and size of the rectangle after both the scaling and
        // the translation, together with the encoded bytes.
        PdfStreamObject imageObject = new PdfStreamObject(placedRect.getLocation(), placedRect.getSize(), data);
        Options options = new Options();
        options.setCurrent(new FloatMatrix());
        options.add(imageObject);
        return options;
    }

    /**
     * Same as renderPage but pads through padBytes, where glow chooses between the recolored,
     * spread path and the white-border path.
     */
    public static Options renderTransformed(LayoutContext3 context, byte[] data, int margin, Color2 color, boolean glow) {
        return buildRenderResult(context, transformBytes(data, margin, color, glow));
    }

    /**
     * Makes a padded copy of the tinted image, moves it by offset and blends it with the unmoved
     * tinted image before placing the result. The order is: tint, re-encode through an identity
     * color matrix, pad with padBytes, copy onto a new bitmap of the same size at the offset,
     * encode, then blend.
     */
    public static Options renderWithOffset(LayoutContext3 context, byte[] data, int margin, Color2 color, boolean glow, long offset) {
        byte[] filtered = applyFilter(data, color);
        ImageProcessor imageProcessor = new ImageProcessor(filtered);
        Options options;
        try {
            imageProcessor.getOperations().applyColorMatrix(ColorMatrices.identity());
            imageProcessor.flushOperations();
            BitmapImage padded = new BitmapImage(padBytes(imageProcessor.toBytes(), margin, glow));
            byte[] shifted;
            try {
                BitmapImage shiftedImage = new BitmapImage(padded.getWidth(), padded.getHeight());
                // For an offset of (5L << 32) | 3, the copy lands at x 3 and y 5 in the new
                // bitmap.
                try {
                    // the offset holds x in its low and y in its high 32 bits
                    padded.copyRegionTo(new IntRect(0, 0, padded.getWidth(), padded.getHeight()), shiftedImage, new IntRect((int) offset, (int) (offset >> 32), padded.getWidth(), padded.getHeight()));
                    Buffer2 buffer = new Buffer2();
                    try {
                        shiftedImage.saveEncoded(buffer);
                        shifted = buffer.toByteArray();
                    } finally {
                        buffer.dispose();
                    }
                } catch (Throwable th) {
                    shiftedImage.dispose();
                    throw th;
                }
                shiftedImage.dispose();
            } catch (Throwable th) {
                padded.dispose();
                throw th;
            }
            padded.dispose();
            // The blend takes the tinted but unpadded bytes as its first image and the padded,
            // shifted bytes as its second.
            options = buildRenderResult(context, ImageRenderer.blendMasks(filtered, shifted, true));
        } catch (Throwable th) {
            imageProcessor.close();
            throw th;
        }
        imageProcessor.close();
        return options;
    }

    /**
     * Spreads the content outward by calling drawOffsetCopies with distances 0, 1, 2 and so on,
     * adding distance plus one to a running count until the count reaches total. For total 5 the
     * distances are 0, 1 and 2 (count 1, 3, 6), and for total 3 they are 0 and 1. Total 2 gets one
     * more pass at distance 1 after the loop, giving 0, 1, 1. A total of zero or less draws
     * nothing.
     */
    private static void applyStepOffsets(BitmapImage bitmapImage, int total) {
        int covered = 0;
        int step = 0;
        while (covered < total) {
            int next = step + 1;
            drawOffsetCopies(bitmapImage, step);
            covered += next;
            step = next;
        }
        if (total == 2) {
            step = 1;
        } else {
            step = total - covered;
        }
        if (step > 0) {
            drawOffsetCopies(bitmapImage, step);
        }
    }

    /**
     * Pads first and tints afterwards, so the tint covers the added margin; renderTransformed
     * places these bytes.
     */
    public static byte[] transformBytes(byte[] data, int margin, Color2 color, boolean glow) {
        return applyFilter(padBytes(data, margin, glow), color);
    }

    /**
     * Returns the image re-encoded on a canvas enlarged by margin on every side, with the original
     * copied to (margin, margin); 100 by 80 with margin 10 becomes 120 by 100. With glow, every
     * pixel is rewritten from its own alpha value, the content is spread over margin steps, and
     * the alpha channel is shifted before saving. Without glow, an ImageProcessor adds a white
     * border of margin and encodes the result.
     */
    public static byte[] padBytes(byte[] data, int margin, boolean glow) {
        app.core.BitmapImage original = new app.core.BitmapImage(data);
        try {
            app.core.BitmapImage padded = new app.core.BitmapImage(margin * 2 + original.getWidth(), (margin * 2) + original.getHeight());
            try {
                original.copyRegionTo(new app.core.IntRect(0, 0, original.getWidth(), original.getHeight()), padded, new app.core.IntRect(margin, margin, original.getWidth(), original.getHeight()));
                if (glow) {
                    app.core.ImagePixels pixmap = padded.toPixmap();
                    int size = pixmap.size();
                    for (int i = 0; i < size; i++) {
                        pixmap.setPixel(i, (byte) -1, pixmap.alphaAt(i), (byte) 0, (byte) 0);
                    }
                    pixmap.flush();
                    // The spread runs after the recoloring, so the faded copies carry the
                    // recolored pixels.
                    applyStepOffsets(padded, margin);
                    // shifts the alpha channel forward by one pixel
                    app.core.ImagePixels shifted = padded.toPixmap();
                    int index = shifted.size() - 1;
                    // The last pixel's alpha is saved before the loop overwrites anything and goes
                    // into pixel 0 afterwards, so the shift wraps around instead of dropping that
                    // value.
                    byte alphaAt = shifted.alphaAt(index);
                    // Walking from the end down lets each pixel read its lower neighbour's alpha
                    // before that neighbour is overwritten.
                    while (index > 0) {
                        shifted.setPixel(index, shifted.redAt(index), shifted.greenAt(index), shifted.blueAt(index), shifted.alphaAt(index - 1));
                        index--;
                    }
                    shifted.setPixel(0, shifted.redAt(0), shifted.greenAt(0), shifted.blueAt(0), alphaAt);
                    shifted.flush();
                    app.core.Buffer2 buffer = new app.core.Buffer2();
                    try {
                        padded.saveAs(buffer, 6);
                        return app.core.StreamUtil.toByteArray(buffer);
                    } finally {
                        buffer.dispose();
                    }
                } else {
                    ImageProcessor imageProcessor = new ImageProcessor(padded);
                    imageProcessor.addWhiteBorder(margin, true);
                    // The outer finally disposes padded only after toBytes has returned the
                    // encoded result.
                    return imageProcessor.toBytes();
                }
            } finally {
                padded.dispose();
            }
        } finally {
            original.dispose();
        }
    }

    /**
     * Enlarges the canvas as padBytes does, then spreads the content with applyStepOffsets. With
     * spread, the step total is margin, or twice margin when doubleSmallMargin is set and margin
     * is below 10 (margin 4 gives 8, margin 12 stays 12), and the result is saved directly.
     * Without spread, the total is half the margin rounded down (5 gives 2), followed by an
     * identity color-matrix pass and a white border of margin.
     */
    public static byte[] padBytesWithEdges(byte[] data, int margin, boolean spread, boolean doubleSmallMargin) {
        int steps;
        app.core.BitmapImage original = new app.core.BitmapImage(data);
        try {
            app.core.BitmapImage padded = new app.core.BitmapImage(margin * 2 + original.getWidth(), (margin * 2) + original.getHeight());
            try {
                original.copyRegionTo(new app.core.IntRect(0, 0, original.getWidth(), original.getHeight()), padded, new app.core.IntRect(margin, margin, original.getWidth(), original.getHeight()));
                if (spread) {
                    if (doubleSmallMargin && margin < 10) {
                        steps = margin * 2;
                    } else {
                        steps = margin * 1;
                    }
                    applyStepOffsets(padded, steps);
                    app.core.Buffer2 buffer = new app.core.Buffer2();
                    try {
                        padded.saveAs(buffer, 6);
                        return app.core.StreamUtil.toByteArray(buffer);
                    } finally {
                        buffer.dispose();
                    }
                } else {
                    applyStepOffsets(padded, margin / 2);
                    ImageProcessor imageProcessor = new ImageProcessor(padded);
                    imageProcessor.getOperations().applyColorMatrix(ColorMatrices.identity());
                    imageProcessor.flushOperations();
                    imageProcessor.addWhiteBorder(margin, true);
                    return imageProcessor.toBytes();
                }
            } finally {
                padded.dispose();
            }
        } finally {
            original.dispose();
        }
    }

    /**
     * Tints the encoded image with the color matrix built from color and returns the re-encoded
     * bytes. flushOperations runs the queued matrix before toBytes encodes, and the processor is
     * closed in finally.
     */
    public static byte[] applyFilter(byte[] data, Color2 color) {
        app.core.ImageProcessor imageProcessor = new app.core.ImageProcessor(data);
        try {
            imageProcessor.getOperations().applyColorMatrix(app.core.ColorMatrices.tint(color));
            imageProcessor.flushOperations();
            return imageProcessor.toBytes();
        } finally {
            imageProcessor.close();
        }
    }

    /**
     * Runs the glow path of padBytes, decodes that result again, complements every alpha value
     * with invertColors and saves it with the same format code that padBytes uses.
     */
    public static byte[] invertAndEncode(byte[] data, int margin) {
        byte[] padded = padBytes(data, margin, true);
        app.core.BitmapImage bitmapImage = new app.core.BitmapImage(padded);
        try {
            invertColors(bitmapImage);
            app.core.Buffer2 buffer = new app.core.Buffer2();
            try {
                bitmapImage.saveAs(buffer, 6);
                return app.core.StreamUtil.toByteArray(buffer);
            } finally {
                buffer.dispose();
            }
        } finally {
            bitmapImage.dispose();
        }
    }
}
