/*
 * Keeps a font name and loads it at a requested size through whatever provider is passed in.
 */
package app.core;

final class FontRequest {
   private final String fontName;

   FontRequest(String fontName) {
      this.fontName = fontName;
   }

   final FontProgram resolve(int size, FontProvider provider) {
      return provider.load(this.fontName, size);
   }
}
