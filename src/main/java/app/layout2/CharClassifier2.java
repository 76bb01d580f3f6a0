package app.layout2;

final class CharClassifier2 {
   static int mapCharToSymbol(char code) {
      switch(code) {
      case '\u00a0':
         return 9747;
      case '\u2002':
         return 10769;
      case '\u2003':
         return 10768;
      case '\u2005':
         return 10770;
      case '\u200b':
         return 10783;
      case '\u200c':
         return 9752;
      case '\u200d':
         return 9753;
      case '\u200e':
      case '\u200f':
      case '\u202a':
      case '\u202b':
      case '\u202c':
      case '\u202d':
      case '\u202e':
      case '\u2066':
      case '\u2067':
      case '\u2068':
      case '\u2069':
         return 9754;
      case '\u2013':
         return 11285;
      case '\u2014':
         return 11284;
      case '\u3000':
         return 10782;
      case '\ufeff':
         return 10784;
      default:
         switch(code) {
         case '\u0002':
         case '\u0005':
            return 9217;
         case '\u0003':
            return 9244;
         case '\u0004':
            return 9245;
         case '\n':
            return 10768;
         case '\r':
            return 21537;
         case ' ':
            return 10754;
         case '\u061c':
            return 9754;
         default:
            return 9217;
         }
      }
   }

   static boolean isPlaceholderSymbol(int mask) {
      return mask == 9216 || mask == 9217 || mask == 9238 || mask == 25604 || mask == 11284 || mask == 11285;
   }

   static boolean isEmojiLike(int mask) {
      return TokenKind.isLevelAtLeastE(mask) || mask == 21788;
   }

   static boolean isEmojiOrSymbol(int mask) {
      return isEmojiLike(mask) || mask == 21779;
   }

   static boolean hasEmojiVariant(int mask) {
      return TokenKind.isTagged(mask) && 256 == (mask & 256);
   }

   static int getMaskBits(int mask) {
      return mask & 7168;
   }

   static boolean isLetterClass(int mask) {
      return TokenKind.isLevelAtLeastA(mask);
   }

   static boolean isDigitClass(int mask) {
      return TokenKind.isLevelAtLeastB(mask);
   }

   static boolean isPunctuationClass(int mask) {
      return TokenKind.isLevelAtLeastC(mask);
   }

   static boolean isSymbolClass(int mask) {
      return TokenKind.isLevelAtLeastD(mask);
   }

   static boolean isMarkClass(int mask) {
      return TokenKind.isLevelAtLeastE(mask);
   }

   static boolean isSpaceClass(int mask) {
      return TokenKind.isLevelBelowD(mask);
   }

   static boolean isControlClass(int mask) {
      return TokenKind.isClassOne(mask);
   }

   static boolean isFormatClass(int mask) {
      return TokenKind.isClassTwo(mask);
   }

   static boolean isOtherClass(int mask) {
      return TokenKind.isClassThree(mask);
   }

   static boolean isNumberClass(int mask) {
      return TokenKind.isClassFour(mask);
   }

   static boolean isSeparatorClass(int mask) {
      return TokenKind.isClassZero(mask);
   }

   static boolean isPrivateUseClass(int mask) {
      return TokenKind.isTagged(mask);
   }

   static boolean isSurrogateClass(int mask) {
      return TokenKind.isHighOffset(mask);
   }

   /**
    * The end-of-row marks (21586, or 21595 for a root-flagged row, NodeSpanBuilder.createBlockSpan): they stand on a line of
    * their own after the row's last cell (LayoutRun.isFieldRun), which has no text to centre,
    * right-align or justify.
    */
   static boolean isExcludedClass(int mask) {
      return mask == 21586 || mask == 21595;
   }

   static boolean isRenderable(int mask) {
      return mask != 10754 && mask != 12803 && TokenKind.isLeadingBitSet(mask);
   }
}
