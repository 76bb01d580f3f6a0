/*
 * Draws an image stream onto an Android Canvas: render saves the canvas, and drawImage decodes the
 * stream's data into a Bitmap, first cropping it through the stream's Insets when they are set and
 * sizing the decode from a packed thumbnail size for multi-page formats. The bitmap is then scaled
 * down to the size it occupies on the device and drawn into the stream's reference rectangle. Any
 * failure is logged and, when fallbackOnError is set, an empty copy of the stream is drawn
 * instead. renderOrFallback first runs the stream through ImageFilter and renders only what comes
 * back.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Closeable;
import java.util.Collection;
import java.util.Iterator;

final class CanvasRenderer implements Closeable {
    /**
     * When true, a failed draw is followed by drawing an empty copy of the stream; when false the
     * failure is only logged.
     */
    private final boolean fallbackOnError;

    CanvasRenderer(boolean fallbackOnError, FontSource paletteCache) {
        this.fallbackOnError = fallbackOnError;
    }

    /**
     * Failures of the fallback draw itself are logged and swallowed, so render never lets an
     * exception escape from here.
     */
    private void drawFallback(Canvas canvas, PdfStreamObject stream, Exception ex) {
        LogConfig.logWarningError(ex);
        if (fallbackOnError) {
            try {
                drawImage(canvas, PdfStreamObject.emptyCopy(stream));
            } catch (Throwable inner) {
                LogConfig.logWarningError(inner);
            }
        }
    }

    /**
     * The stream's annotations are handed to ActionGroup.addAll before the data is decoded, so
     * they must be attached beforehand.
     */
    private static Bitmap decodeBitmap(PdfStreamObject stream) {
        ActionGroup.addAll(stream, stream.peekAnnotations());
        BitmapImage image = new BitmapImage(stream.getData());
        return image.toBitmap();
    }

    /**
     * Returns the input bytes unchanged when there is no transform, when it has nothing set, or
     * when cropping or re-encoding throws; the cropped image is closed even if saving fails.
     */
    private static byte[] transcode(byte[] data, Insets transform) {
        byte[] result = data;
        try {
            if (transform != null && transform.hasAny()) {
                BitmapImage image = transform.cropImage(data);
                try {
                    Buffer2 buffer = new Buffer2();
                    image.saveAs(buffer, 6);
                    result = buffer.toByteArray();
                } finally {
                    image.close();
                }
            }
        } catch (Exception e) {
            LogConfig.logWarningError(e);
        }
        return result;
    }

    /**
     * True as soon as any annotation is a Codec; null or empty collections give false.
     */
    private static boolean hasOverlay(Collection annotations) {
        if (annotations == null || annotations.isEmpty()) {
            return false;
        }
        Iterator it = annotations.iterator();
        while (it.hasNext()) {
            if (it.next() instanceof Codec) {
                return true;
            }
        }
        return false;
    }

    /**
     * Worked case: a 100x100 rect under scale 2 needs 200x200 device pixels; a 1000x1000 bitmap
     * gives ratios 0.2, so it is scaled down to 200x200. Ratios of 0 (rect collapses to nothing)
     * or both above 0.7 keep the bitmap as is.
     */
    private static Bitmap rescaleBitmap(Canvas canvas, Bitmap bitmap, RectF targetRect) {
        AffineMatrix clipMatrix = new AffineMatrix(canvas.getMatrix());
        float targetWidth = Math.abs(Math.round(targetRect.width() * clipMatrix.getScaleX()));
        float targetHeight = Math.abs(Math.round(targetRect.height() * clipMatrix.getScaleY()));
        float widthRatio = targetWidth / bitmap.getWidth();
        float heightRatio = targetHeight / bitmap.getHeight();
        if (Float.compare(0f, widthRatio) == 0 || Float.compare(0f, heightRatio) == 0) {
            return bitmap;
        }
        if (widthRatio > 0.7f && heightRatio > 0.7f) {
            return bitmap;
        }
        try {
            Bitmap scaledBitmap = BitmapScaler.scaleDown(bitmap, (int) targetWidth, (int) targetHeight);
            // Negative scales mean the canvas mirrors the image; the signs are read before the
            // matrix is changed.
            boolean flipH = clipMatrix.getScaleX() < 0.0f;
            boolean flipV = clipMatrix.getScaleY() < 0.0f;
            // Scales the matrix by the reciprocal magnitudes (0.5 for a scale of 2), and the flip
            // pre-translations shift a mirrored axis back by the scaled bitmap's size.
            clipMatrix.scale(1.0f / Math.abs(clipMatrix.getScaleX()), 1.0f / Math.abs(clipMatrix.getScaleY()));
            if (flipH) {
                clipMatrix.getMatrix().preTranslate((float) scaledBitmap.getWidth(), 0.0f);
            }
            if (flipV) {
                clipMatrix.getMatrix().preTranslate(0.0f, (float) scaledBitmap.getHeight());
            }
            // This changes the canvas matrix; drawBitmap's save and restore undo it after drawing.
            canvas.setMatrix(clipMatrix.getMatrix());
            Matrix targetTransform = new Matrix();
            // Maps targetRect through the adjusted scale so the rect matches the coordinate space
            // the canvas now uses.
            targetTransform.preScale(clipMatrix.getScaleX(), clipMatrix.getScaleY());
            targetTransform.mapRect(targetRect);
            // When a new bitmap was produced the input one is recycled, so callers must use only
            // the returned bitmap.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            return scaledBitmap;
        } catch (Exception e) {
            LogConfig.logWarningError(e);
            return bitmap;
        }
    }

    /**
     * The stream's generation value carries a packed thumbnail size used for sampled decoding.
     */
    private void drawImage(Canvas canvas, PdfStreamObject stream) {
        long thumbnail = stream.getGeneration();
        Insets transform = stream.getOwner();
        Matrix originalMatrix = canvas.getMatrix();
        boolean hasOverlay = hasOverlay(stream.peekAnnotations());
        Bitmap bitmap = null;
        // Data is swapped only on a copy, and a copy is also taken when overlays exist because
        // decodeWithSampling replaces the data of the stream it gets; the caller's stream keeps
        // its bytes.
        if (!Insets.isEmptyOrNull(transform)) {
            byte[] data = transcode(stream.getData(), transform);
            PdfStreamObject copy = (PdfStreamObject) stream.copy();
            copy.setData(data);
            stream = copy;
        } else if (hasOverlay) {
            stream = (PdfStreamObject) stream.copy();
        }
        if (ImageFormats.isMultiPageFormat(stream.getDataLength())) {
            bitmap = decodeWithSampling(stream, hasOverlay, transform, thumbnail, originalMatrix);
        } else {
            bitmap = decodeBitmap(stream);
        }
        // Draw errors are logged and rethrown wrapped, so render's handler sees them; the bitmap
        // is recycled either way.
        try {
            drawInto(canvas, bitmap, transform, stream.getReference());
        } catch (Throwable ex) {
            LogConfig.logWarningError(ex);
            throw new RuntimeException(ex);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Decode options are built only without a transform, since cropped data is decoded at full
     * size. With overlays the sampled image is re-encoded (the no-image bytes replace it if that
     * fails), annotations are attached, and the new data is decoded again.
     */
    private static Bitmap decodeWithSampling(PdfStreamObject stream, boolean hasOverlay, Insets transform,
                                             long thumbnail, Matrix originalMatrix) {
        PageBox decodeOptions = Insets.isEmptyOrNull(transform) ? buildDecodeOptions(originalMatrix, thumbnail) : null;
        BitmapImage sampled = new BitmapImage(stream.getData(), decodeOptions);
        if (hasOverlay) {
            byte[] imageBytes;
            Buffer2 buffer = new Buffer2();
            try {
                sampled.saveAs(buffer, 6);
                imageBytes = buffer.toByteArray();
            } catch (Throwable ex) {
                LogConfig.logWarningError(ex);
                imageBytes = ImageFormats.getNoImageBytes();
            } finally {
                buffer.clear();
                sampled.close();
            }
            stream.setData(imageBytes);
            ActionGroup.addAll(stream, stream.peekAnnotations());
            sampled = new BitmapImage(stream.getData());
        }
        return sampled.toBitmap();
    }

    /**
     * Low 32 bits of thumbnail hold the width as float bits, the high half the height; width 50
     * under scale 3 gives a target width of 150.
     */
    private static PageBox buildDecodeOptions(Matrix originalMatrix, long thumbnail) {
        AffineMatrix clipMatrix = new AffineMatrix(originalMatrix);
        float scaleX = clipMatrix.getScaleX();
        float scaleY = clipMatrix.getScaleY();
        float thumbnailWidth = Float.intBitsToFloat((int) thumbnail);
        float thumbnailHeight = FloatPacker.highFloat(thumbnail);
        int targetWidth = (int) Math.abs(Math.round(thumbnailWidth * scaleX));
        int targetHeight = (int) Math.abs(Math.round(thumbnailHeight * scaleY));
        return PageBox.ofSize(targetWidth, targetHeight, 0.0d, 0.0d);
    }

    private static void drawBitmap(Canvas canvas, Bitmap imageBitmap, RectF rect) {
        // Saved before rescaleBitmap so the matrix it installs is discarded by restore.
        canvas.save();
        Bitmap scaledBitmap = rescaleBitmap(canvas, imageBitmap, rect);
        canvas.drawBitmap(scaledBitmap,
                new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()), rect,
                DocumentRenderer.DEFAULT_PAINT);
        canvas.restore();
        // A scaled copy belongs to this method and is recycled here; the input is left to the
        // caller.
        if (scaledBitmap != imageBitmap) {
            scaledBitmap.recycle();
        }
    }

    private void drawInto(Canvas canvas, Bitmap imageBitmap, Insets transform, Rectangle bounds) {
        Rectangle rect = bounds;
        // With a transform the reference bounds are mapped back through its inverse before
        // drawing.
        if (!Insets.isEmptyOrNull(transform)) {
            rect = transform.transformRectInverse(rect);
        }
        drawBitmap(canvas, imageBitmap, new RectF(rect.left(), rect.top(), rect.right(), rect.bottom()));
    }

    /**
     * Every Exception from decoding or drawing goes to drawFallback, and the canvas state is
     * restored in all cases.
     */
    public final void render(Canvas canvas, PdfStreamObject stream) {
        canvas.save();
        try {
            drawImage(canvas, stream);
        } catch (Exception ex) {
            drawFallback(canvas, stream, ex);
        } finally {
            canvas.restore();
        }
    }

    final void renderOrFallback(Canvas canvas, PdfStreamObject stream, ContentVisitor contentVisitor,
                                RenderSettings renderer, FloatMatrix maxWidth) {
        try {
            // A metafile is played into the walk; what the filter hands back (a bitmap, or the
            // no-image picture for an unknown format) is drawn here.
            PdfStreamObject remaining = ImageFilter.applyFilter(stream, contentVisitor, new MetafilePlayer(renderer), maxWidth);
            // A null result means the filter left nothing to draw; since render handles its own
            // errors, the catch below sees failures from applyFilter, falling back on the original
            // stream.
            if (remaining != null) {
                render(canvas, remaining);
            }
        } catch (Exception ex) {
            drawFallback(canvas, stream, ex);
        }
    }

    /**
     * Holds no resources, so closing does nothing.
     */
    @Override
    public final void close() {
    }
}
