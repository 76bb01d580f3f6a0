/*
 * Gives a character's width class: 2 for CJK, 3 for right-to-left, otherwise 1; the CJK test runs
 * first.
 */
package app.layout2;

import app.core.CharClasses;

final class CharWidthClassifier {
   static int classifyChar(char ch) {
      if (CharClasses.isCjk(ch)) {
         return 2;
      } else {
         return CharClasses.isRightToLeft(ch) ? 3 : 1;
      }
   }
}
