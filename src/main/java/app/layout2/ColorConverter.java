/*
 * Converts between color text and Color2 values. parseColor sorts its input with one anchored
 * pattern into a keyword-and-operation form, a named color, or six-, three- or one-digit hex.
 * formatColor writes these forms back, so "this" and keyword colors round-trip. parseBrightness
 * and parseRgbColor use their own patterns to read a darken or lighten amount and the rgb(r,g,b)
 * form.
 */
package app.layout2;

import app.core.Color2;
import java.util.ArrayList;
import app.layout2.NumberFormatHelper;
import app.core.RegexMatcher;
import app.core.Pattern2;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ColorConverter
{
   /**
    * Each alternative has its own capture groups, which parseColor reads by number: 2 to 5 for
    * "<target> <operation>(<amount>)", 6 for six bare hex digits, 8 for a leading word, 10 and 12
    * for six or three digits after #, and 13 for # with one digit. Alternatives are tried in
    * order, so the keyword form wins over the plain word form.
    */
   private static Pattern2 colorPattern = new Pattern2("^((([a-z]+) ([a-z]+)\\((\\d+)\\))|([0-9a-f]{6})|(([a-z]+).*)|(#([0-9a-f]{6}).*)|(#([0-9a-f]{3}).*)|(#[0-9a-f]))$", 66);
   private static Pattern2 rgbPattern = new Pattern2("(rgb\\(|,)(\\b[\\d]+)", 66);
   private static Pattern2 darkenPattern = new Pattern2("(darken\\(|lighten\\()(\\b[\\d]+)", 66);
   /**
    * Positions 0 to 3 are the targets and positions 4 to 6 the operations that parseColor accepts.
    */
   private static final StringIndexMap2 COLOR_KEYWORDS = new StringIndexMap2("fill", "lineOrFill", "line", "shadow", "darken", "lighten", "add");

   private static String unknownColorError(String value)
   {
      return StringUtils2.format("Unknown color type encountered during WordML import - {0}.", value);
   }

   /**
    * Returns the lighten amount as a positive number, the darken amount as a negative one, and 0
    * otherwise. For example, "lighten(20)" gives 20 and "darken(20)" gives -20.
    */
   static int parseBrightness(String value)
   {
      RegexMatcher matcher = darkenPattern.matcher(value);
      String prefix = matcher.groups().group(1).getGroup();
      int luminance = SequenceConstants.THREE;
      return StringUtils2.contains(prefix, "lighten", luminance)?Integer.parseInt(matcher.groups().group(2).getGroup()):(StringUtils2.contains(matcher.groups().group(1).getGroup(), "darken", luminance)?-Integer.parseInt(matcher.groups().group(2).getGroup()):0);
   }

   static Color2 parseRgbColor(String value)
   {
      // Each match is "rgb(" or a comma followed by digits, so "rgb(10,20,30)" yields three
      // matches and Color2.rgb(10, 20, 30). Any other count, or a first match without rgb, returns
      // null.
      ArrayList<RegexMatcher> matches = rgbPattern.findAll(value);
      return matches.size() == 3 && matches.get(0).groups().group(1).getGroup().contains("rgb") ? Color2.rgb(Integer.parseInt(matches.get(0).groups().group(2).getGroup()), Integer.parseInt(matches.get(1).groups().group(2).getGroup()), Integer.parseInt(matches.get(2).groups().group(2).getGroup())) : null;
   }

   static Color2 parseColor(String value)
   {
      RegexMatcher matcher = colorPattern.matcher(value);
      String keywordColor = matcher.groups().group(2).getGroup();
      String namedColor = matcher.groups().group(8).getGroup();
      String bareHex = matcher.groups().group(6).getGroup();
      String longHex = matcher.groups().group(10).getGroup();
      String shortHex = matcher.groups().group(12).getGroup();
      String singleHex = matcher.groups().group(13).getGroup();
      StringBuilder builder;
      if(StringUtils3.isNotEmpty(keywordColor)) {
         // "<target> <operation>(<amount>)", e.g. "fill darken(50)"
         int target;
         // The target words become codes 240 to 243, and an unknown word throws.
         switch(COLOR_KEYWORDS.indexOf(matcher.groups().group(3).getGroup())) {
         case 0:
            target = 240;
            break;
         case 1:
            target = 241;
            break;
         case 2:
            target = 242;
            break;
         case 3:
            target = 243;
            break;
         default:
            throw new IllegalStateException(unknownColorError(value));
         }

         // The operation defaults to 2 for lighten; darken gives 1 and add gives 3, and an unknown
         // word throws. formatColor turns a color with alpha 239 and these codes back into the
         // same text. For example, "line add(5)" becomes 239, 242, 3, 5.
         int operation = 2;
         switch(COLOR_KEYWORDS.indexOf(matcher.groups().group(4).getGroup())) {
         case 4:
            operation = 1;
            break;
         case 5:
            break;
         case 6:
            operation = 3;
            break;
         default:
            throw new IllegalStateException(unknownColorError(value));
         }

         int amount = NumberFormatHelper.parseIntTrim(matcher.groups().group(5).getGroup());
         return new Color2(239, target, operation, amount);
      } else if(StringUtils3.isNotEmpty(namedColor)) {
         // window, windowText and this map to fixed constants before the name table is consulted,
         // and "this" is the text formatColor writes for transparent colors.
         if("window".equals(namedColor)) {
            return Color2.WINDOW;
         } else if("windowText".equals(namedColor)) {
            return Color2.WINDOW_TEXT;
         } else if("this".equals(namedColor)) {
            return Color2.TRANSPARENT;
         } else {
            return ColorNames.parseColor(namedColor);
         }
      } else if(StringUtils3.isNotEmpty(bareHex)) {
         return NameBuilder.parseColor(bareHex);
      } else if(StringUtils3.isNotEmpty(longHex)) {
         return NameBuilder.parseColor(longHex);
      } else {
         if(StringUtils3.isNotEmpty(shortHex)) {
            // each digit of a three-digit color is doubled
            builder = new StringBuilder(6);

            for(int i = 0; i < shortHex.length(); ++i) {
               char digit = shortHex.charAt(i);
               builder.append(digit);
               builder.append(digit);
            }
         } else {
            // Reaching here with no single-digit match means no alternative matched, and the
            // method throws. Otherwise the digit after # is written twice after four zeros, so
            // "#5" gives "000055".
            if(!StringUtils3.isNotEmpty(singleHex)) {
               throw new IllegalStateException(unknownColorError(value));
            }

            builder = new StringBuilder(6);
            StringBuilders.appendIfNotNull(builder, "0000");
            builder.append(singleHex.charAt(1));
            builder.append(singleHex.charAt(1));
         }

         return NameBuilder.parseColor(builder.toString());
      }
   }

   static String formatColor(Color2 color, boolean compact, boolean upperCase)
   {
      String result;
      if(color.isTransparent()) {
         result = "this";
      } else if(color.getAlpha() == 239) {
         StringBuilder builder = new StringBuilder();
         if(color.getRed() >= 240) {
            String target;
            switch(color.getRed()) {
            case 240:
               target = "fill ";
               break;
            case 241:
               target = "lineOrFill ";
               break;
            case 242:
               target = "line ";
               break;
            case 243:
               target = "shadow ";
               break;
            default:
               return null;
            }

            StringBuilders.appendIfNotNull(builder, target);
            String operation;
            switch(color.getGreen()) {
            case 1:
               operation = "darken";
               break;
            case 2:
               operation = "lighten";
               break;
            case 3:
               operation = "add";
               break;
            default:
               return null;
            }

            StringBuilders.appendIfNotNull(builder, operation);
            StringBuilders.appendFormatted(builder, "({0})", color.getBlue());
         } else {
            if(color.getRed() != 17) {
               return null;
            }

            StringBuilders.appendIfNotNull(builder, "window");
         }

         result = builder.toString();
      } else {
         // A color name from ColorNames is preferred whenever it returns a non-empty one.
         result = ColorNames.formatColor(color);
         if(!"".equals(result)) {
            return result;
         }

         // The three-digit form is used only when compact is set, the color is opaque and each
         // channel has two equal hex digits; value % 16 passes that digit. upperCase applies only
         // to the six-digit form.
         if(compact && color.getAlpha() == 255 && isRepeatedHexPair(color.getRed()) && isRepeatedHexPair(color.getGreen()) && isRepeatedHexPair(color.getBlue())) {
            result = StringUtils2.format("#{0}{1}{2}", NumberFormatHelper.formatIntPad0NoZero(color.getRed() % 16), NumberFormatHelper.formatIntPad0NoZero(color.getGreen() % 16), NumberFormatHelper.formatIntPad0NoZero(color.getBlue() % 16));
         } else {
            result = StringUtils2.format("#{0}{1}{2}", NumberFormatHelper.formatIntPad2NoZero(color.getRed()), NumberFormatHelper.formatIntPad2NoZero(color.getGreen()), NumberFormatHelper.formatIntPad2NoZero(color.getBlue()));
            if(upperCase) {
               return result.toUpperCase();
            }
         }
      }

      return result;
   }

   static String formatColorCompact(Color2 color)
   {
      return formatColor(color, true, false);
   }

   /**
    * True when both hex digits of a byte are equal. For example, 51 (0x33) gives 3 and 3, while 52
    * (0x34) gives 3 and 4.
    */
   private static boolean isRepeatedHexPair(int value)
   {
      return value / 16 == value % 16;
   }
}
