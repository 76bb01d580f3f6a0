/*
 * Wraps one bitmap and edits it. Color effects are collected in a lazily created ImageEffects and
 * applied by flushOperations. fillBackground, applyGradient and addBorder first flush those
 * effects, then build a new bitmap, close the old one and swap the new one in. The modified flag
 * records that the processor owns the current bitmap, and finish releases it only then. After that
 * release bitmap is null, so flushOperations, and every method that calls it, throws
 * IllegalStateException.
 */
package app.core;

import java.util.Objects;

public final class ImageProcessor
implements Finishable
{
    /**
     * Borrows the caller's bitmap: modified stays false, so finish leaves it alone unless a later
     * edit has replaced it.
     */
    public ImageProcessor(final BitmapImage bitmap)
    {
        this.bitmap = bitmap;
    }

    public ImageProcessor(final byte[] data)
    {
        this(new BitmapImage(data));
        modified = true; // The bitmap created here is owned by this processor.
    }

    /**
     * Builds one strip of the gradient. It copies tileRect into a new full-size bitmap, tints all
     * of it with an alpha matrix, then copies only clipRect into resultBitmap. The temporary
     * bitmap is released even when a step throws.
     */
    private void drawTile(final IntRect clipRect, final IntRect tileRect,
                          final int alpha, final BitmapImage resultBitmap)
    {
        final BitmapImage keptBitmap = new BitmapImage(bitmap.getWidth2(),
                                                       bitmap.getHeight3());
        try
        {
            bitmap.copyRegionTo(tileRect, keptBitmap, tileRect);
            final ImageEffects operations = new ImageEffects();
            operations.applyColorMatrix(ColorMatrices.alpha(alpha));
            keptBitmap.applyFilter(operations);
            keptBitmap.copyRegionTo(clipRect, resultBitmap, clipRect);
        }
        finally
        {
            keptBitmap.release();
        }
    }

    /**
     * Encodes the current bitmap as it stands, with format code 6; effects still pending in
     * operations are not applied first.
     */
    public final byte[] toBytes()
    {
        final Buffer2 buffer = new Buffer2();
        try
        {
            bitmap.saveAs(buffer, 6);
            return StreamUtil.toByteArray(buffer);
        }
        finally
        {
            buffer.release();
        }
    }

    /**
     * Created on first use and dropped by flushOperations, so each flush starts a new batch.
     */
    public final ImageEffects getOperations()
    {
        if(operations == null)
        {
            operations = new ImageEffects();
        }
        return operations;
    }

    public final void flushOperations()
    {
        final BitmapImage img = bitmap;
        if(img == null)
        {
            throw new IllegalStateException("Disposed object: ImageProcessor");
        }
        final ImageEffects ops = operations;
        if(ops == null)
        {
            return;
        }
        img.applyFilter(ops);
        operations = null;
    }

    public final void fillBackground(final Color2 backgroundColor)
    {
        Objects.requireNonNull(backgroundColor, "backgroundColor");
        // Pending effects go onto the old bitmap first so that they carry over into the copy.
        flushOperations();
        final IntRect bounds = new IntRect(0, 0, bitmap.getWidth2(),
                                           bitmap.getHeight3());
        final BitmapImage replacement = new BitmapImage(bounds.getWidth(),
                                                        bounds.getHeight());
        final BitmapCanvas canvas = new BitmapCanvas(replacement);
        try
        {
            canvas.fill(backgroundColor, bounds.getWidth(), bounds.getHeight());
        }
        finally
        {
            canvas.release();
        }
        bitmap.copyRegionTo(bounds, replacement, bounds);
        // The old bitmap is closed even when it was borrowed; setting modified makes finish
        // release the replacement.
        bitmap.close();
        bitmap = replacement;
        modified = true;
    }

    /**
     * Calls addBorder with a Color2 built from 1, 255, 255, 255, so it also does nothing when size
     * is 1 or less.
     */
    public final void addWhiteBorder(final int size, final boolean removedBorder)
    {
        addBorder(size, removedBorder, new Color2(1, 255, 255, 255));
    }

    /**
     * Splits the height into strips whose alpha steps from endAlpha toward startAlpha. For
     * example, height 100, start 130, end 100: 30 strips, step 1, strip height floor(3.33) = 3. The
     * 10 rows left over get alpha 130.
     */
    public final void applyGradient(final int startAlpha, final int endAlpha,
                                    final int offsetHint)
    {
        flushOperations();
        final IntRect bounds = new IntRect(0, 0, bitmap.getWidth2(),
                                           bitmap.getHeight3());
        final BitmapImage replacement = new BitmapImage(bitmap.getWidth2(),
                                                        bitmap.getHeight3());
        final int count = bitmap.getHeight3();
        final int totalDiff = startAlpha - endAlpha;
        // Capping at count keeps stripHeight at least 1. For example, alphas 255 and 0 on a
        // 100-row image give 100 strips of one row each, with m = 2.55.
        final int stripCount = Math.min(Math.abs(totalDiff), count);
        // When the two alphas are equal, stripCount is 0, m is NaN and stripHeight is huge. The
        // loop is then skipped, and the final block draws the whole image at endAlpha + (int)NaN,
        // which is endAlpha + 0.
        final float m = totalDiff / (float)stripCount;
        final int stripHeight = (int)Math.floor((double)count / stripCount);
        int offset = 0;
        try
        { /*
            * Apply gradient.
            */
            for(int i = 0; i < stripCount; i++, offset += stripHeight)
            {
                final IntRect srcRect = new IntRect(0, offset, bitmap.getWidth2(),
                                                    stripHeight);
                // Strip i gets endAlpha + m*i, truncated; with m = 1 and endAlpha 100, strip 29
                // gets 129.
                final int alpha = (int)(m * i) + endAlpha;
                drawTile(srcRect, bounds, alpha, replacement);
            }
            /*
             * Apply final bound.
             */
            if(offset < bitmap.getHeight3())
            {
                final IntRect srcRect = new IntRect(0, offset, bitmap.getWidth2(),
                                                    bitmap.getHeight3() - offset);
                // Rows below the last full strip get endAlpha + m*stripCount, which is about
                // startAlpha apart from float rounding.
                final int alpha = (int)(m * stripCount);
                drawTile(srcRect, bounds, endAlpha + alpha, replacement);
            }
        }
        finally
        {
            bitmap.close();
        }
        bitmap = replacement;
        modified = true;
    }

    public final void addBorder(final int size, final boolean removedBorder,
                                final Color2 borderColor)
    {
        // A size of 1 or less returns at once, without even flushing pending effects.
        if(size > 1)
        {
            flushOperations();
            final int oldWidth = bitmap.getWidth2();
            final int oldHeight = bitmap.getHeight3();
            final IntRect positionTo = new IntRect(0, 0,
                                                   bitmap.getWidth2(),
                                                   bitmap.getHeight3());
            // Rectangle at (size, size) in the enlarged bitmap, where the old pixels are placed
            // and where the crop below reads them back.
            final IntRect positionFrom = new IntRect(size, size,
                                                     positionTo.getWidth(),
                                                     positionTo.getHeight());
            // The border lies on both sides, so each dimension grows by twice size: a 100x50 image
            // with size 5 becomes 110x60.
            final int gp = size * 2;
            final BitmapImage replacement = new BitmapImage(bitmap.getWidth2() +
                                                            gp,
                                                            bitmap.getHeight3() +
                                                            gp);
            final BitmapCanvas canvas = new BitmapCanvas(replacement);
            try
            {
                canvas.fill(borderColor, replacement.getWidth2(),
                            replacement.getHeight3());
            }
            finally
            {
                canvas.release();
            }
            try
            {
                bitmap.copyRegionTo(positionTo, replacement, positionFrom);
            }
            finally
            {
                bitmap.close();
            }
            bitmap = replacement;
            final TailNode outlineFilter = new TailNode(size);
            outlineFilter.drawTo(bitmap);
            if(removedBorder)
            {
                // Cropping the old width and height at (size, size) gives back an image of the
                // original size, e.g. 100x50 cut out of 110x60.
                final IntRect cropRect = new IntRect(size, size, oldWidth, oldHeight);
                final BitmapImage replacement2 = bitmap.cropCopy(cropRect);
                bitmap.close();
                bitmap = replacement2;
            }
            modified = true;
        }
    }

    /** Same as {@link #finish()}, for try/finally blocks. */
    public final void close()
    {
        finish();
    }

    /** Same as {@link #close()}. */
    public final void dispose()
    {
        close();
    }

    /** Same as {@link #getOperations()}: the effects to apply to the bitmap. */
    public final ImageEffects getAttributes()
    {
        return getOperations();
    }

    /** Same as {@link #flushOperations()}: applies the collected effects to the bitmap. */
    public final void apply()
    {
        flushOperations();
    }

    /** Same as {@link #toBytes()}: the encoded bitmap. */
    public final byte[] toByteArray()
    {
        return toBytes();
    }

    @Override
    public final void finish()
    {
        // Only a bitmap the processor owns is released. A second call does nothing, because bitmap
        // is then null.
        if(bitmap != null)
        {
            if(modified)
            {
                bitmap.release();
                bitmap = null;
            }
        }
    }
    private BitmapImage bitmap;
    /**
     * Set by the byte-array constructor and by each edit that replaces bitmap.
     */
    private boolean modified;
    /**
     * Effects waiting for flushOperations; null when none are pending.
     */
    private ImageEffects operations;
}
