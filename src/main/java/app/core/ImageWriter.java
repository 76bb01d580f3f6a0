/*
 * Saves an Android Bitmap into a ByteSink2 in one of five formats, with writers linked into a
 * fallback chain. A public save method passes a format code to writeImage, which calls the
 * matching protected write hook. Each hook throws UnsupportedOperationException unless a subclass
 * overrides it. If the hook throws anything, the sink is rewound to where writing began and the
 * next writer in the chain gets the same request, with the failure recorded on it. When no next
 * writer exists, the failure is rethrown.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.IOException;

public abstract class ImageWriter extends RequestBuilderBase.Base<ImageWriter> {
   private static boolean DEBUG;

   private void writeImage(Bitmap bitmap, ByteSink2 sink, int format, ImageOutput.WriteOptions options) {
      // A null options argument is replaced by defaults; otherwise the caller's options object has
      // its format overwritten.
      if (options == null) {
         options = new ImageOutput.WriteOptions();
      }

      options.setFormat(format);
      // Records where this attempt started, so a failed partial write can be rewound before the
      // fallback writes.
      long start = sink.position();

      try {
         // Format codes map as follows: 5 JPEG, 6 PNG, 7 BMP, 8 TIFF, 9 GIF; any other code writes
         // nothing and raises no error.
         switch(options.getFormat()) {
         case 5:
            this.writeJpeg(bitmap, sink, options);
            break;
         case 6:
            this.writePng(bitmap, sink, options);
            break;
         case 7:
            this.writeBmp(bitmap, sink, options);
            break;
         case 8:
            this.writeTiff(bitmap, sink, options);
            break;
         case 9:
            this.writeGif(bitmap, sink, options);
            break;
         default:
            break;
         }

         if (DEBUG) {
            System.out.println("Image was written by " + this.getClass().getName());
         }
      } catch (Throwable error) {
         if (DEBUG) {
            error.printStackTrace();
         }

         // Rewind and let the parent writer try the same format.
         sink.seek(start);
         this.writeFallback(bitmap, sink, options, error);
      }
   }

   private void writeFallback(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options, Throwable error) {
      try {
         // With no next writer, the error is wrapped and rethrown, which ends the chain.
         if (this.next == null) {
            throw new Exception(error);
         } else {
            // The next writer's lastError holds the failure that passed the request on.
            this.next.lastError = error;
            ImageWriter fallback = (ImageWriter)this.next;
            switch(options.getFormat()) {
            case 5:
               fallback.saveJpeg(bitmap, sink, options);
               break;
            case 6:
               fallback.savePng(bitmap, sink, options);
               break;
            case 7:
               fallback.saveBmp(bitmap, sink, options);
               break;
            case 8:
               fallback.saveTiff(bitmap, sink, options);
               break;
            case 9:
               // saveGif takes no options, so the fallback GIF attempt starts again from default
               // options.
               fallback.saveGif(bitmap, sink);
               break;
            default:
               break;
            }
         }
      } catch (Throwable thrown) {
         // The wrapped error, or any failure from the fallback, leaves this method unchecked even
         // though the method declares no exceptions.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The default hooks refuse the format; a subclass overrides only the ones it supports.
    */
   protected void writeTiff(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options) {
      throw new UnsupportedOperationException("This writer cannot write TIFF");
   }

   protected void writeBmp(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options) {
      throw new UnsupportedOperationException("This writer cannot write BMP");
   }

   protected void writeJpeg(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options) throws IOException {
      throw new UnsupportedOperationException("This writer cannot write JPEG");
   }

   protected void writePng(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options) throws IOException {
      throw new UnsupportedOperationException("This writer cannot write PNG");
   }

   protected void writeGif(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options) {
      throw new UnsupportedOperationException("This writer cannot write GIF");
   }

   public final void saveGif(Bitmap bitmap, ByteSink2 sink) {
      this.writeImage(bitmap, sink, 9, null);
   }

   public final void saveTiff(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options) {
      this.writeImage(bitmap, sink, 8, options);
   }

   public final void savePng(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options) {
      this.writeImage(bitmap, sink, 6, options);
   }

   public final void saveJpeg(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options) {
      this.writeImage(bitmap, sink, 5, options);
   }

   public final void saveBmp(Bitmap bitmap, ByteSink2 sink, ImageOutput.WriteOptions options) {
      this.writeImage(bitmap, sink, 7, options);
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
