/*
 * Decides whether a character is in the punctuation set chosen from the document's language id and
 * a document-level flag taken from the span's root. An id outside the listed groups gets an empty
 * set, so no character matches it.
 */
package app.layout2;

final class LineBreakRules {
   private static boolean containsChar(char ch, String set) {
      return set.indexOf(ch) != -1;
   }

   static boolean isLineBreakProhibited(Span span, char ch) {
      // Without w:strictFirstAndLastChars (kept as showParagraphs) the basic (level 1) sets apply.
      boolean eastAsian = !span.getRoot().getDocumentNode().getRangeSet().showParagraphs;
      int languageId = span.getDocument().getLanguageId();
      // Example: id 1041 with eastAsian true uses japaneseShortSet, so ',' matches but '!' does
      // not. With eastAsian false it uses japaneseFullSet instead.
      return containsChar(ch, getPunctuationSet(languageId, eastAsian));
   }

   // Punctuation set for the given language id; empty for languages without one
   private static String getPunctuationSet(int languageId, boolean eastAsian) {
      String basicSet = "!),.:;?]}";
      String simplifiedSet = "!%),.:;>?]}\u00a2\u00b0\u02c7\u2019\u201d\u2030\u2032\u2033\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uffe0";
      String traditionalSet = "!),.:;?]}\u2019\u201d\u2032\u3001\u3002\u3009\u300b\u300d\u300f\u3011\u3015\u301e\ufe5a\ufe5c\ufe5e\uff01\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d";
      String japaneseShortSet = ",.\u3001\u3002\uff0c\uff0e\uff61\uff64";
      String japaneseFullSet = ",.\u2019\u201d\u3001\u3002\u300d\u300f\u3011\uff09\uff0c\uff0e\uff3d\uff5d\uff61\uff64";
      String koreanSet = ".,:;])}%?!";
      switch(languageId) {
      case 4:
      case 2052:
      case 4100:
         // The simplified and traditional groups fall back to the plain ASCII basicSet when
         // eastAsian is true. The Japanese group switches between its short and full sets instead.
         return eastAsian ? basicSet : simplifiedSet;
      case 1028:
      case 3076:
      case 5124:
      case 31748:
         return eastAsian ? basicSet : traditionalSet;
      case 17:
      case 1041:
         return eastAsian ? japaneseShortSet : japaneseFullSet;
      case 18:
      case 1042:
         // The Korean ids use one set whatever the flag says.
         return koreanSet;
      default:
         return "";
      }
   }
}
