/*
 * Tries a chain of bitmap readers in turn. read hands the stream to this reader's readBitmap, and
 * on a null result or a throw it rewinds to the starting position and passes the stream, options
 * and error to the next reader. The last reader closes the stream, then rethrows the carried error
 * wrapped in an Exception, or returns null if there is none. Errors travel down the chain in the
 * next reader's lastError field.
 */
package app.core;

import android.graphics.Bitmap;
import app.core.ImageRequestBuilder.ImageDecodeOptionsBuilder;

public abstract class ChainedBitmapReader extends RequestBuilderBase.Base<ChainedBitmapReader> {
    private static boolean debug = false;

    /**
     * Returning null, or throwing, hands the stream on to the next reader.
     */
    protected abstract Bitmap readBitmap(ByteSink2 reader, ImageDecodeOptionsBuilder options);

    private Bitmap fallback(ByteSink2 reader, ImageDecodeOptionsBuilder options, Throwable error) throws Exception {
        if (this.next == null) {
            reader.close();
            if (error != null) {
                throw new Exception(error);
            } else {
                return null;
            }
        } else {
            if (error != null) {
                this.next.lastError = error;
            }

            return ((ChainedBitmapReader) this.next).read(reader, options);
        }
    }

    public final Bitmap read(ByteSink2 reader, ImageDecodeOptionsBuilder options) throws Exception {
        // A null or exhausted stream gives null without trying any reader.
        if (reader != null && reader.remaining() != 0L) {
            long pos = reader.position();
            if (options == null) {
                options = new ImageDecodeOptionsBuilder();
            }

            // Takes over the error passed down by the previous reader, so it is still reported if
            // this reader also returns null without throwing. Clearing the field keeps it from
            // leaking into a later read.
            Throwable exc = this.lastError;
            this.lastError = null;

            Bitmap result;
            try {
                result = this.readBitmap(reader, options);
                if (result != null) {
                    if (ChainedBitmapReader.debug) {
                        System.out.println("Image was read by " + this.getClass().getName());
                    }

                    return result;
                }
            } catch (Throwable t) {
                exc = t;
                if (ChainedBitmapReader.debug) {
                    System.err
                            .println("Current reader " + this.getClass().getName() + " throws " + exc + " try next=" + this.next);
                }
            }

            // Rewind and let the next reader in the chain try
            reader.seek(pos);
            return this.fallback(reader, options, exc);
        } else {
            return null;
        }
    }
}
