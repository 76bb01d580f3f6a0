/*
 * Pairs a font name with a code point and offers two shared presets. copy gives a caller a
 * separate instance.
 */
package app.layout2;

final class SymbolFontSpec implements Cloneable {
   static SymbolFontSpec CHECKED = new SymbolFontSpec("MS Gothic", 9746);
   static SymbolFontSpec UNCHECKED = new SymbolFontSpec("MS Gothic", 9744);
   private String name;
   private int codePoint;

   SymbolFontSpec(String name, int codePoint) {
      this.name = name;
      this.codePoint = codePoint;
   }

   /**
    * The class implements Cloneable, so clone succeeds; the checked exception is only rewrapped as
    * unchecked.
    */
   private Object cloneSafely() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   final String getName() {
      return this.name;
   }

   final int getCodePoint() {
      return this.codePoint;
   }

   final SymbolFontSpec copy() {
      return (SymbolFontSpec)this.cloneSafely();
   }
}
