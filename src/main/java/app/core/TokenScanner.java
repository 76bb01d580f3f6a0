/*
 * Splits a string into tokens one advance call at a time, using the subclass's classify to pick a
 * FontProgram for each code point. Scanning stops at the first code point for which
 * ValueFilters.hasRealValue is true. If that code point sits at the token start, it becomes a
 * one-code-point separator token; otherwise the text before it becomes a plain token. The token
 * text and the separator and special flags describe the last advance until the next call, and
 * setText restarts scanning from the beginning.
 */
package app.core;

public abstract class TokenScanner {
   private int tokenStart;
   private int tokenLength;
   private boolean separator;
   private boolean special;
   private FontProgram currentClass;
   private CodePointIterator codePoints = new CodePointIterator("");
   private String text;

   protected TokenScanner(String text) {
      StringUtils3.isNotEmpty(text);
      this.text = text;
      this.reset();
   }

   private void reset() {
      this.tokenStart = 0;
      this.tokenLength = 0;
      this.currentClass = null;
      this.separator = false;
      this.special = false;
   }

   /** The font chosen for the current token's characters (null before the first advance). */
   public final FontProgram getFont() {
      return this.currentClass;
   }

   public final String token() {
      return this.text.substring(this.tokenStart, this.tokenStart + this.tokenLength);
   }

   public final boolean advance() {
      // The next token starts where the previous one ended; before the first call both values are
      // zero.
      this.tokenStart += this.tokenLength;
      if(this.tokenStart >= this.text.length()) {
         return false;
      } else {
         int position = this.tokenStart;
         String remaining = this.text.substring(position);
         this.codePoints.setText(remaining);

         while(this.codePoints.hasNext()) {
            int codePoint = this.codePoints.next();
            // Lengths and positions are counted in chars, so a supplementary code point advances
            // by 2.
            int charCount = CodePoints.charCount(codePoint);
            if(ValueFilters.hasRealValue(codePoint, this.currentClass = this.classify(codePoint))) {
               // A break at the token start forms a token of its own; otherwise the text before it does.
               if(position == this.tokenStart) {
                  this.tokenLength = charCount;
                  this.separator = true;
                  this.special = this.currentClass.hasGlyph(codePoint);
               } else {
                  // If only the third code point of the text breaks, the first advance returns the
                  // first two chars, and the next returns the third as a separator.
                  this.tokenLength = position - this.tokenStart;
                  this.separator = false;
                  this.special = false;
               }

               return true;
            }

            position += charCount;
         }

         // With no break left in the text, everything remaining forms one plain token.
         this.tokenLength = this.text.length() - this.tokenStart;
         this.separator = false;
         this.special = false;
         return true;
      }
   }

   protected final void setText(String text) {
      this.text = text;
      this.reset();
   }

   public final boolean isSpecial() {
      return this.special;
   }

   public final boolean isSeparator() {
      return this.separator;
   }

   /**
    * Holds the class of the last code point classified, so after a plain token it belongs to the
    * breaking code point that follows the token.
    */
   public final FontProgram getCurrentClass() {
      return this.currentClass;
   }

   protected abstract FontProgram classify(int codePoint);
}
