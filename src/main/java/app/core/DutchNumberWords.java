/*
 * Spells numbers as Dutch words by supplying NumberSpeller's word tables and its hooks for
 * hundreds, tens, units, tens-with-units and scale words. The base class walks the digit groups
 * and calls these methods, while this class picks the wording, the joining text and when a
 * conjunction is used. In two-digit numbers the units come first, joined to the tens word.
 */
package app.core;

import java.util.ArrayList;

final class DutchNumberWords extends NumberSpeller {
   /**
    * Unit words for 1 to 19, indexed from zero, so index 0 holds the word for one.
    */
   private static String[] cardinalNames = new String[]{
      "één",
      "twee",
      "drie",
      "vier",
      "vijf",
      "zes",
      "zeven",
      "acht",
      "negen",
      "tien",
      "elf",
      "twaalf",
      "dertien",
      "veertien",
      "vijftien",
      "zestien",
      "zeventien",
      "achttien",
      "negentien"
   };
   /**
    * Ordinal forms for 1 to 19 in the same order as cardinalNames; returned as the neuter unit
    * table.
    */
   private static String[] ordinalNames = new String[]{
      "eerste",
      "tweede",
      "derde",
      "vierde",
      "vijfde",
      "zesde",
      "zevende",
      "achtste",
      "negende",
      "tiende",
      "elfde",
      "twaalfde",
      "dertiende",
      "veertiende",
      "vijftiende",
      "zestiende",
      "zeventiende",
      "achttiende",
      "negentiende"
   };
   /**
    * Tens words for 20 to 90, so index 0 is twenty; both tens tables return this same array.
    */
   private static String[] tensNames = new String[]{
      "twintig", "dertig", "veertig", "vijftig", "zestig", "zeventig", "tachtig", "negentig"
   };
   /**
    * Read by formatScale as largeNames[scale - 1], so scale 1 is duizend and scale 3 is miljard.
    */
   private static String[] largeNames = new String[]{"duizend", "miljoen", "miljard"};

   @Override
   final void appendGroup(StringBuilder builder, int hundreds, boolean cardinal, boolean flag1, boolean flag2, boolean flag3, boolean flag4, ArrayList<Integer> groups, int groupIndex) {
      // A hundreds part is the unit word for the hundreds digit followed by "honderd".
      String unitWord = this.getUnitWord(hundreds, true);
      this.appendSuffix(builder, unitWord, false);
      this.appendSuffix(builder, "honderd", false);
   }

   @Override
   final boolean isConjunctionNeeded(boolean defaultValue, int number, ArrayList<Integer> groups, int groupIndex) {
      // No conjunction for 1 to 19 or for 100 to 119.
      if (number > 0 && number <= 19 || number >= 100 && number <= 119) {
         return false;
      }

      if (number >= 200) {
         // Takes the second character of the decimal string: 305 gives '0' and 215 gives '1', both
         // returning false, while 245 gives '4' and falls through to defaultValue.
         char tensDigit = IntFormat.intToString(number).charAt(1);
         if (tensDigit == '0' || tensDigit == '1') {
            return false;
         }
      }

      return defaultValue;
   }

   @Override
   protected final String getWordSeparator() {
      return " ";
   }

   @Override
   final String getZeroWord(boolean cardinal) {
      return "nul";
   }

   @Override
   protected final void appendTensOnly(StringBuilder builder, int tens, int units, boolean cardinal, boolean flag1, boolean flag2, boolean flag3, ArrayList<Integer> groups, int groupIndex) {
      this.appendSuffix(builder, this.getTensWord(tens, cardinal), false);
   }

   @Override
   final String getLanguageCode() {
      return "en";
   }

   /**
    * Tens do not vary by gender, since both tables are tensNames.
    */
   @Override
   protected final String[] getTensWordsMasculine() {
      return tensNames;
   }

   @Override
   protected final String[] getTensWordsNeuter() {
      return tensNames;
   }

   /**
    * The neuter unit table is the ordinal list, while the masculine table below is the cardinal
    * list.
    */
   @Override
   protected final String[] getUnitWordsNeuter() {
      return ordinalNames;
   }

   @Override
   protected final String[] getUnitWordsMasculine() {
      return cardinalNames;
   }

   @Override
   final boolean usesGenderAgreement() {
      return true;
   }

   @Override
   final boolean isOrdinalForm() {
      return true;
   }

   @Override
   protected final String getHyphen() {
      return "";
   }

   @Override
   protected final String getZeroText() {
      return "ste";
   }

   /**
    * Writes the unit word alone through appendSegment with an empty separator.
    */
   @Override
   protected final void appendUnits(StringBuilder builder, int units, int tens, boolean cardinal, boolean flag1, boolean flag2, boolean flag3, ArrayList<Integer> groups, int groupIndex) {
      String unitWord = this.getUnitWord(units, cardinal);
      NumberSpeller.appendSegment(builder, unitWord, false, "");
   }

   @Override
   final String formatScale(int scale, boolean cardinal, int count, ArrayList<Integer> groups) {
      // Only the scale picks the word and count is ignored; a scale outside 1 to 3 throws
      // ArrayIndexOutOfBoundsException.
      return largeNames[scale - 1];
   }

   @Override
   protected final void appendTensAndUnits(StringBuilder builder, int tens, int units, int hundreds, boolean cardinal, boolean flag1, boolean flag2, boolean flag3, ArrayList<Integer> groups, int groupIndex) {
      // The unit word is looked up with true whatever cardinal is, so only the tens word and the
      // suffix change with the form.
      String unitWord = this.getUnitWord(units, true);
      char lastChar = unitWord.charAt(unitWord.length() - 1);
      // Dutch puts the units first, joined to the tens with "en" (or "ën" after a trailing e)
      String joined = unitWord + (lastChar == 'e' ? "ën" : "en");
      String tensWord = this.getTensWord(tens, cardinal);
      // Non-cardinal forms add "ste" after the whole compound, so the suffix follows the tens
      // word.
      String suffix = cardinal ? "" : "ste";
      NumberSpeller.appendSegment(builder, joined + tensWord + suffix, false, "");
   }
}
