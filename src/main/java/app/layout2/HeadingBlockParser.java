/*
 * Recognizes Markdown heading lines, either ATX lines of one to six # followed by whitespace or
 * setext underlines of = or -, after optional spaces or > markers. Each match raises the inherited
 * count by one.
 */
package app.layout2;

import app.core.Pattern2;

final class HeadingBlockParser extends IndexedCounter {
   private Pattern2 setextPattern = new Pattern2("^[ >]*(=+|-+)\\s*$", 0);
   private Pattern2 atxPattern = new Pattern2("^[ >]*\\#{1,6}\\s.*$", 0);

   @Override
   protected final int getTypeId() {
      return 3;
   }

   @Override
   protected final boolean matches(LineReader line) {
      if (!this.atxPattern.matches(line.getText())) {
         // A blank line is refused before the setext pattern is tried.
         if (line.isBlank() || !this.setextPattern.matches(line.getText())) {
            return false;
         }

         this.setCount(this.getCount() + 1);
      } else {
         this.setCount(this.getCount() + 1);
      }

      return true;
   }

   @Override
   protected final int getMultiplier() {
      return 1;
   }
}
