/*
 * Detects a list-numbering prefix in plain text by trying a fixed sequence of rules and returning
 * the first one whose match passes the checks, wrapped in a ListNumbering3. The rules array and
 * lastLetter are static and both change during a call, which is why detectFormat is synchronized;
 * lastLetter carries the last accepted letter from one call to the next.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.ArrayUtils;
import app.core.StringUtils2;

final class FormatDetector2 {
   /**
    * Starts as a space and is overwritten by every accepted match.
    */
   private static char lastLetter = ' ';
   /**
    * Array order is priority: the first rule that matches and passes the checks wins.
    */
   private static FieldOptions[] rules = new FieldOptions[]{
      new ListNumbering(),
      new ParenNumberStyle(),
      new DecimalStyleFormat(),
      new DotSeparatorFormat(),
      new CloseParenToken(),
      new ClosingParenSymbol(),
      new DotSeparatorParser(),
      new DotSeparatorSpec(),
      new ParenthesisSymbol(),
      new ParenRule(),
      new ColonRule(),
      new DashSeparator(),
      new CharFlagProperty(),
      new BulletChar()
   };

   // The plain-text load options: auto numbering detection gates everything; numbering with
   // white space enables the multi-level dotted rule.
   static synchronized ListNumbering3 detectFormat(String text, RenderOptions input) {
      if (!input.isAutoNumberingDetection()) {
         return null;
      } else {
         StringUtils2.contains(text, " ", SequenceConstants.FIVE);
         // Rule 0 is switched on or off on every call, and the change stays on the shared instance
         // until the next call.
         rules[0].setEnabled(input.isDetectNumberingWithWhitespaces());

         for (FieldOptions rule : rules) {
            NameSpec spec = rule.findOption(text);
            // Matches with more than 8 names are rejected and the next rule is tried.
            if (spec != null && spec.getNames().length <= 8 && acceptsLetter(rule, spec)) {
               return new ListNumbering3(rule, spec.getNames(), spec.getName());
            }
         }

         return null;
      }
   }

   // For letter levels, a letter directly following the last accepted one is rejected.
   private static boolean acceptsLetter(FieldOptions field, NameSpec listFormat) {
      String name = listFormat.getName();
      boolean accepted = true;
      char letter = Character.toLowerCase(name.charAt(0));
      // Only levels 1 and 2 apply the letter check, and only to letters found in the close
      // characters.
      if (field.getLevel() == 2 || field.getLevel() == 1) {
         if (ArrayUtils.indexOfChar(ParenChars.closeChars, letter, 0, ParenChars.closeChars.length) != -1) {
            // After 'a' was accepted, 'b' gives 'b' - 1 == 'a' and is rejected, leaving lastLetter
            // at 'a'.
            accepted = (char)(letter - 1) != lastLetter;
         }
      }

      // Any accepted first character, letter or not, becomes the new lastLetter.
      if (accepted) {
         lastLetter = letter;
      }

      return accepted;
   }
}
