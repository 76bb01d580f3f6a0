/*
 * Supplies the word tables and grammatical choices that NumberSpeller uses to spell numbers in
 * this language, in cardinal and ordinal forms. The static arrays hold the words for 1–19 and for
 * the tens 20–90. The private helpers pick special forms: hundreds multipliers, feminine forms
 * before a scale word, and a contracted form for thirty. The base class calls the append and
 * format hooks for each digit group, and formatScale picks the singular or plural scale word from
 * the group's value.
 */
package app.core;

import java.util.ArrayList;

final class SerbianNumberWords extends NumberSpeller {
   /**
    * Cardinal words for 1 through 19, in ascending order.
    */
   private static String[] units = new String[]{
         "jedan",
         "dva",
         "tri",
         "četiri",
         "pet",
         "šest",
         "sedam",
         "osam",
         "devet",
         "deset",
         "jedanaest",
         "dvanaest",
         "trinaest",
         "četrnaest",
         "petnaest",
         "šesnaest",
         "sedamnaest",
         "osamnaest",
         "devetnaest"
   };
   /**
    * Ordinal words for first through nineteenth, in the same order as units.
    */
   private static String[] ordinalUnits = new String[]{
         "prvi",
         "drugi",
         "treći",
         "četvrti",
         "peti",
         "šesti",
         "sedmi",
         "osmi",
         "deveti",
         "deseti",
         "jedanaesti",
         "dvanaesti",
         "trinaesti",
         "četrnaesti",
         "petnaesti",
         "šesnaesti",
         "sedamnaesti",
         "osamnaesti",
         "devetnaesti"
   };
   /**
    * Cardinal tens from twenty to ninety; ordinalTens below follows the same order.
    */
   private static String[] tens = new String[]{
         "dvadeset",
         "trideset",
         "četrdeset",
         "pedeset",
         "šezdeset",
         "sedamdeset",
         "osamdeset",
         "devedeset"
   };
   private static String[] ordinalTens = new String[]{
         "dvadeseti",
         "trideseti",
         "četrdeseti",
         "pedeseti",
         "šezdeseti",
         "sedamdeseti",
         "osamdeseti",
         "devedeseti"
   };

   final String getZeroWord(boolean cardinal) {
      return cardinal ? "nula" : "nulti";
   }

   /**
    * "sto" is used for cardinals or when lower digits follow; only a bare ordinal hundred, such as
    * 100th, gets "stoti".
    */
   private static String getHundredWord(boolean cardinal, boolean hasFollowing) {
      return cardinal || hasFollowing ? "sto" : "stoti";
   }

   /**
    * 2 always becomes "dvje". 6 becomes "še" unless it is an ordinal with nothing following, which
    * falls back to the unit word. So cardinal 600 is written "še" then "sto".
    */
   private String getHundredsMultiplier(int digit, boolean cardinal, boolean hasFollowing) {
      switch (digit) {
         case 2:
            return "dvje";
         case 6:
            return cardinal || hasFollowing ? "še" : this.getUnitWord(digit, true);
         default:
            return this.getUnitWord(digit, true);
      }
   }

   /**
    * Before a scale word (scale nonzero) in cardinal form, 1 and 2 take the forms "jedna" and
    * "dvije"; every other case uses the plain unit word.
    */
   private String getScaledUnitWord(int digit, boolean cardinal, int scale) {
      if (cardinal && scale != 0 && digit == 1) {
         return "jedna";
      } else {
         return cardinal && scale != 0 && digit == 2 ? "dvije" : this.getUnitWord(digit, cardinal);
      }
   }

   /**
    * Cardinal thirty becomes "tridest" unless fourthFlag is set; otherwise the tens table is used.
    */
   private String getTensPrefix(int digit, boolean cardinal, boolean fourthFlag) {
      if (cardinal && !fourthFlag && digit == 3) {
         return "tridest";
      }

      return this.getTensWord(digit, cardinal);
   }

   /**
    * Tens and units are joined by the word separator and appended as a single segment, for example
    * tens 2 and unit 3 produce one piece.
    */
   protected final void appendTensAndUnits(StringBuilder builder, int tensDigit, int unitDigit, int scaleIndex, boolean cardinal, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, ArrayList<Integer> hundredsDigits, int groupIndex) {
      NumberSpeller.appendSegment(builder,
            this.getTensPrefix(tensDigit, cardinal, fourthFlag) + this.getWordSeparator() + this.getUnitWord(unitDigit, cardinal),
            true,
            this.getWordSeparator()
      );
   }

   protected final void appendTensOnly(StringBuilder builder, int tensDigit, int scaleIndex, boolean cardinal, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, ArrayList<Integer> hundredsDigits, int groupIndex) {
      appendSuffix(builder, this.getTensPrefix(tensDigit, cardinal, fourthFlag), true);
   }

   protected final void appendUnits(StringBuilder builder, int number, int scaleIndex, boolean cardinal, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, ArrayList<Integer> hundredsDigits, int scale) {
      NumberSpeller.appendSegment(builder, this.getScaledUnitWord(number, cardinal, scale), true, this.getWordSeparator());
   }

   /**
    * For digit 1 only the hundred word is written. Other digits write the multiplier first, and
    * the hundred word is appended with the flag false.
    */
   final void appendGroup(StringBuilder builder, int digit, boolean cardinal, boolean hasFollowing, boolean thirdFlag, boolean fourthFlag, boolean fifthFlag, ArrayList<Integer> hundredsDigits, int scaleIndex) {
      if (digit != 1) {
         appendSuffix(builder, this.getHundredsMultiplier(digit, cardinal, hasFollowing), true);
      }

      appendSuffix(builder, getHundredWord(cardinal, hasFollowing), digit == 1);
   }

   /**
    * Scale 1 picks the thousand form from the group value: last two digits 0 use value/100, 1–9 or
    * 20–99 use the last digit, and 10–19 use no digit. So 21 gives "tisuću", 300 gives "tisuće",
    * and 12 or 1000 gives "tisuća". An ordinal whose remaining digits are all zero gets
    * "tisućiti". Scales above 3 throw.
    */
   final String formatScale(int scaleIndex, boolean isNegative, int value, ArrayList<Integer> hundredsDigits) {
      switch (scaleIndex) {
         case 1:
            if (!isNegative && NumberSpeller.allZero(hundredsDigits, scaleIndex)) {
               return "tisućiti";
            } else {
               int lastTwoDigits = value % 100;
               int digitsToUse = -1;
               if (lastTwoDigits == 0) {
                  digitsToUse = value / 100;
               } else if (lastTwoDigits < 10 || lastTwoDigits >= 20) {
                  digitsToUse = value % 10;
               }

               switch (digitsToUse) {
                  case 1:
                     return "tisuću";
                  case 2:
                  case 3:
                  case 4:
                     return "tisuće";
                  default:
                     return "tisuća";
               }
            }
         case 2:
            return "milijun";
         case 3:
            return "milijarda";
         default:
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
      }
   }

   final String getLanguageCode() {
      return "i";
   }

   final boolean isOrdinalForm() {
      return false;
   }

   protected final String getZeroText() {
      return "";
   }

   protected final String getHyphen() {
      return " ";
   }

   protected final String[] getUnitWordsMasculine() {
      return units;
   }

   /**
    * Returns the ordinal unit table.
    */
   protected final String[] getUnitWordsNeuter() {
      return ordinalUnits;
   }

   protected final String[] getTensWordsMasculine() {
      return tens;
   }

   /**
    * Returns the ordinal tens table.
    */
   protected final String[] getTensWordsNeuter() {
      return ordinalTens;
   }
}
