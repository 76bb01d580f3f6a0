/*
 * Holds font bytes with a mode flag and converts between the two modes. applyEncoding produces
 * mode 0 through TrueTypeSubsetter, and withDecoding produces mode 1 through EotUtil. Each returns
 * itself when already in the target mode, and otherwise a new instance keeping the length and
 * fallback flag.
 */
package app.layout2;

import app.core.EotUtil;
import app.core.TrueTypeSubsetter;
import java.util.Objects;

final class FontSource {
   private byte[] fontData;
   private int mode;
   private int length;
   private boolean useFallback;

   FontSource(byte[] fontData, int mode, int length, boolean useFallback) {
      Objects.requireNonNull(fontData, "fontData");
      this.fontData = fontData;
      this.mode = mode;
      this.length = length;
      this.useFallback = useFallback;
   }

   final byte[] getFontData() {
      return this.fontData;
   }

   final int getMode() {
      return this.mode;
   }

   final int getLength() {
      return this.length;
   }

   final FontSource applyEncoding(String encoding) {
      byte[] data = this.fontData;
      if (data == null) {
         return null;
      } else if (this.mode == 0) {
         return this;
      } else {
         TrueTypeSubsetter subsetter = new TrueTypeSubsetter();
         byte[] converted = null;

         try {
            // Any exception from the subsetter leaves converted null, so the caller gets null
            // instead of an exception.
            converted = subsetter.writeFontBytes(data, encoding, this.useFallback);
         } catch (Exception e) {
            // a failed conversion yields null below
         }

         return converted == null ? null : new FontSource(converted, 0, this.length, this.useFallback);
      }
   }

   final boolean isUseFallback() {
      return this.useFallback;
   }

   final FontSource withDecoding() {
      byte[] data = this.fontData;
      if (data == null) {
         return null;
      } else if (this.mode == 1) {
         return this;
      } else {
         byte[] decoded = EotUtil.tryDecodeEot(data);
         // A null from the decoder likewise becomes a null result.
         return decoded == null ? null : new FontSource(decoded, 1, this.length, this.useFallback);
      }
   }
}
