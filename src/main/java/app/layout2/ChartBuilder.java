/*
 * Translates between math-variant names such as "bold-fraktur" and (style, family) integer pairs,
 * and offers small string helpers for whitespace, lengths and italic style values. The static
 * initializer fills VARIANTS through register before any lookup can run. find reads that table by
 * name, while variantName computes the reverse mapping with nested switches instead of the table.
 * normalizeWhitespace, parseLength and isItalicStyle stand alone and share no state.
 */
package app.layout2;

import app.core.MapUtil;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils2;
import app.core.ArrayAccessor;
import java.util.HashMap;

final class ChartBuilder {
   // Variant name -> (style, family) pair.
   private static HashMap<String, IntPair3> VARIANTS;

   /**
    * Collapses each run of space, tab, CR or LF into one space and drops leading and trailing
    * whitespace. A space is emitted only before a non-space character and never while the builder
    * is empty, so "  a \t b\n" becomes "a b".
    */
   static String normalizeWhitespace(String s) {
      StringBuilder builder = new StringBuilder(s.length());
      int index = 0;
      boolean previousWasSpace = true;

      while(index < s.length()) {
         char ch = s.charAt(index);
         index++;
         boolean isSpace = ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
         if(!isSpace) {
            if(previousWasSpace && builder.length() > 0) {
               builder.append(' ');
            }

            builder.append(ch);
         }

         previousWasSpace = isSpace;
      }

      return builder.toString();
   }

   /**
    * Returns the registered pair when MapUtil reports the name as found, otherwise null.
    */
   static IntPair3 find(String s) {
      ArrayAccessor<IntPair3> holder = new ArrayAccessor<>(null);
      boolean found = MapUtil.applyIfPresent(VARIANTS, s, holder);
      return found?(IntPair3)holder.get():null;
   }

   /**
    * Returns the number before an optional unit and ignores the unit, so " 12px " gives 12.0.
    * Input that does not match the pattern, or whose number part parses to NaN, yields 1.0.
    */
   static double parseLength(String s) {
      Pattern2 pattern = new Pattern2("^(-?[0-9]*\\.?[0-9]*)(em|ex|px|in|cm|mm|pt|pc|%)?$");
      RegexMatcher matcher = pattern.matcher(StringUtils2.trim(s));
      if(matcher.isFound() && matcher.groups().size() >= 2) {
         double value = NumberFormatHelper.parseDoubleValue(matcher.groups().get(1).getText());
         if(!Double.isNaN(value)) {
            return value;
         }
      }

      return 1.0D;
   }

   /**
    * With restricted false, either "normal" or "italic" is accepted. With restricted true, only
    * the one value chosen by preferItalic matches, compared null-safely.
    */
   static boolean isItalicStyle(String s, boolean restricted, boolean preferItalic) {
      return restricted?StringUtils2.equalsNullSafe(s, preferItalic?"italic":"normal"):"normal".equals(s) || "italic".equals(s);
   }

   /**
    * Families 3 and 5 ignore style, families 1 and 2 only tell bold (style 1) apart, and any
    * unlisted family uses the plain names. For example, style 3 with family 4 gives
    * "sans-serif-bold-italic".
    */
   static String variantName(int style, int family) {
      switch(family) {
      case 1:
         switch(style) {
         case 1:
            return "bold-script";
         default:
            return "script";
         }
      case 2:
         switch(style) {
         case 1:
            return "bold-fraktur";
         default:
            return "fraktur";
         }
      case 3:
         return "double-struck";
      case 4:
         switch(style) {
         case 1:
            return "bold-sans-serif";
         case 2:
            return "sans-serif-italic";
         case 3:
            return "sans-serif-bold-italic";
         default:
            return "sans-serif";
         }
      case 5:
         return "monospace";
      default:
         switch(style) {
         case 1:
            return "bold";
         case 2:
            return "italic";
         case 3:
            return "bold-italic";
         default:
            return "normal";
         }
      }
   }

   private static void register(String name, int style, int family) {
      MapUtil.add(VARIANTS, name, new IntPair3(style, family));
   }

   static {
      VARIANTS = new HashMap();
      register("normal", 0, 0);
      register("bold", 1, 0);
      register("italic", 2, 0);
      register("bold-italic", 3, 0);
      register("script", 2, 1);
      register("bold-script", 1, 1);
      register("fraktur", 2, 2);
      register("bold-fraktur", 1, 2);
      register("sans-serif", 0, 4);
      register("bold-sans-serif", 1, 4);
      register("sans-serif-italic", 2, 4);
      register("sans-serif-bold-italic", 3, 4);
      register("double-struck", 2, 3);
      register("monospace", 2, 5);
   }
}
