package app.layout2;

import app.core.CharClasses;

/**
 * Accumulates two flags over a sequence of characters, based on the class
 * code of each character.
 */
final class CharFlagTracker {
   private boolean firstFlag;
   private boolean secondFlag;

   /** Returns <b>true</b> if either flag has been set. */
   final boolean hasAnyFlag() {
      return firstFlag || secondFlag;
   }

   final boolean hasSecondFlag() { return secondFlag; }

   final boolean hasFirstFlag() { return firstFlag; }

   /**
    * Updates the flags for one character; flags once set stay set.
    */
   final void addChar(char c) {
      // Class codes as returned by CodePointProperties.classOf.
      int g = CodePointProperties.classOf(c);
      // Flags are sticky once set. The second class code sets the first flag only for Arabic
      // characters.
      firstFlag = firstFlag ||
         g == 1098015074 ||
         (g == 1516858984 && CharClasses.isArabic(c));
      secondFlag = secondFlag ||
         (g == 1214603890);
   }
}
