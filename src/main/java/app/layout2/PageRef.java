/*
 * Classifies CJK characters by Unicode range and gives punctuation a weight that depends on the
 * locale. Three static tables map punctuation characters to 1, 2 or 3, and getPunctWeight picks
 * one of them by locale: Japanese, Korean or Chinese. Any other known locale gets 0. isPunctuation
 * instead checks all three tables, whatever the locale.
 */
package app.layout2;

import app.core.MapUtil;
import java.util.HashMap;

final class PageRef {
   /**
    * These are the weights getPunctWeight uses for a Japanese locale; the next two tables serve
    * Korean and Chinese locales.
    */
   private static HashMap<Character, Integer> primaryPunct = new HashMap<>();
   private static HashMap<Character, Integer> secondaryPunct = new HashMap<>();
   private static HashMap<Character, Integer> tertiaryPunct = new HashMap<>();

   static {
      // Opening brackets are entered with 1 and closing ones with 2. Separators vary by table: for
      // example, '、' is 2 in the Japanese and Chinese tables but 3 in the Korean one.
      MapUtil.add(primaryPunct, '\u2018', 1);
      MapUtil.add(primaryPunct, '\u2019', 2);
      MapUtil.add(primaryPunct, '\u201c', 1);
      MapUtil.add(primaryPunct, '\u201d', 2);
      MapUtil.add(primaryPunct, '•', 2);
      MapUtil.add(primaryPunct, '、', 2);
      MapUtil.add(primaryPunct, '。', 2);
      MapUtil.add(primaryPunct, '〈', 1);
      MapUtil.add(primaryPunct, '〉', 2);
      MapUtil.add(primaryPunct, '《', 1);
      MapUtil.add(primaryPunct, '》', 2);
      MapUtil.add(primaryPunct, '「', 1);
      MapUtil.add(primaryPunct, '」', 2);
      MapUtil.add(primaryPunct, '『', 1);
      MapUtil.add(primaryPunct, '』', 2);
      MapUtil.add(primaryPunct, '【', 1);
      MapUtil.add(primaryPunct, '】', 2);
      MapUtil.add(primaryPunct, '〔', 1);
      MapUtil.add(primaryPunct, '〕', 2);
      MapUtil.add(primaryPunct, '〖', 1);
      MapUtil.add(primaryPunct, '〗', 2);
      MapUtil.add(primaryPunct, '！', 2);
      MapUtil.add(primaryPunct, '＇', 2);
      MapUtil.add(primaryPunct, '（', 1);
      MapUtil.add(primaryPunct, '）', 2);
      MapUtil.add(primaryPunct, '，', 2);
      MapUtil.add(primaryPunct, '．', 2);
      MapUtil.add(primaryPunct, '：', 2);
      MapUtil.add(primaryPunct, '；', 2);
      MapUtil.add(primaryPunct, '［', 1);
      MapUtil.add(primaryPunct, '］', 2);
      MapUtil.add(primaryPunct, '｛', 1);
      MapUtil.add(primaryPunct, '｝', 2);
      MapUtil.add(secondaryPunct, '¸', 2);
      MapUtil.add(secondaryPunct, '•', 3);
      MapUtil.add(secondaryPunct, '‧', 3);
      MapUtil.add(secondaryPunct, '、', 3);
      MapUtil.add(secondaryPunct, '。', 3);
      MapUtil.add(secondaryPunct, '〈', 1);
      MapUtil.add(secondaryPunct, '〉', 2);
      MapUtil.add(secondaryPunct, '《', 1);
      MapUtil.add(secondaryPunct, '》', 2);
      MapUtil.add(secondaryPunct, '「', 1);
      MapUtil.add(secondaryPunct, '」', 2);
      MapUtil.add(secondaryPunct, '『', 1);
      MapUtil.add(secondaryPunct, '』', 2);
      MapUtil.add(secondaryPunct, '【', 1);
      MapUtil.add(secondaryPunct, '】', 2);
      MapUtil.add(secondaryPunct, '〔', 1);
      MapUtil.add(secondaryPunct, '〕', 2);
      MapUtil.add(secondaryPunct, '〝', 1);
      MapUtil.add(secondaryPunct, '〞', 2);
      MapUtil.add(secondaryPunct, '﹐', 2);
      MapUtil.add(secondaryPunct, '﹑', 2);
      MapUtil.add(secondaryPunct, '﹒', 3);
      MapUtil.add(secondaryPunct, '﹙', 1);
      MapUtil.add(secondaryPunct, '﹚', 2);
      MapUtil.add(secondaryPunct, '（', 1);
      MapUtil.add(secondaryPunct, '）', 2);
      MapUtil.add(secondaryPunct, '，', 3);
      MapUtil.add(secondaryPunct, '．', 3);
      MapUtil.add(secondaryPunct, '：', 3);
      MapUtil.add(secondaryPunct, '；', 3);
      MapUtil.add(secondaryPunct, '｛', 1);
      MapUtil.add(secondaryPunct, '｝', 2);
      MapUtil.add(secondaryPunct, '､', 2);
      MapUtil.add(tertiaryPunct, '·', 3);
      MapUtil.add(tertiaryPunct, '¸', 2);
      MapUtil.add(tertiaryPunct, '\u2018', 1);
      MapUtil.add(tertiaryPunct, '\u2019', 2);
      MapUtil.add(tertiaryPunct, '\u201c', 1);
      MapUtil.add(tertiaryPunct, '\u201d', 2);
      MapUtil.add(tertiaryPunct, '、', 2);
      MapUtil.add(tertiaryPunct, '。', 2);
      MapUtil.add(tertiaryPunct, '〈', 1);
      MapUtil.add(tertiaryPunct, '〉', 2);
      MapUtil.add(tertiaryPunct, '《', 1);
      MapUtil.add(tertiaryPunct, '》', 2);
      MapUtil.add(tertiaryPunct, '「', 1);
      MapUtil.add(tertiaryPunct, '」', 2);
      MapUtil.add(tertiaryPunct, '『', 1);
      MapUtil.add(tertiaryPunct, '』', 2);
      MapUtil.add(tertiaryPunct, '【', 1);
      MapUtil.add(tertiaryPunct, '】', 2);
      MapUtil.add(tertiaryPunct, '〔', 1);
      MapUtil.add(tertiaryPunct, '〕', 2);
      MapUtil.add(tertiaryPunct, '・', 3);
      MapUtil.add(tertiaryPunct, '（', 1);
      MapUtil.add(tertiaryPunct, '）', 2);
      MapUtil.add(tertiaryPunct, '，', 2);
      MapUtil.add(tertiaryPunct, '．', 2);
      MapUtil.add(tertiaryPunct, '：', 3);
      MapUtil.add(tertiaryPunct, '；', 3);
      MapUtil.add(tertiaryPunct, '［', 1);
      MapUtil.add(tertiaryPunct, '］', 2);
      MapUtil.add(tertiaryPunct, '｛', 1);
      MapUtil.add(tertiaryPunct, '｝', 2);
   }

   static boolean matchesAt(String text, char ch) {
      return FontCoverage.covers(text, ch);
   }

   static int getPunctWeight(char ch, int locale) {
      // unknown locales fall back to 2052
      if (!LocaleUtil.isKnownLocale(locale)) {
         locale = 2052;
      }

      HashMap<Character, Integer> table = null;
      if (LocaleUtil.isJapaneseLocale(locale)) {
         table = primaryPunct;
      } else if (LocaleUtil.isKoreanLocale(locale)) {
         table = secondaryPunct;
      } else if (LocaleUtil.isChineseLocale(locale)) {
         table = tertiaryPunct;
      }

      // Returns 0 when no table applies or the character is not in the chosen table. For example,
      // '¸' gives 0 under a Japanese locale but 2 under a Korean one.
      return table != null && table.containsKey(ch) ? table.get(ch) : 0;
   }

   static boolean containsKana(String text) {
      // Stops at the first kana found; an empty string returns false.
      for(int index = 0; index < text.length(); ++index) {
         char ch = text.charAt(index);
         if (isKana(ch)) {
            return true;
         }
      }

      return false;
   }

   static boolean isFullWidthAscii(char ch) {
      // Checks the inclusive ranges U+FF01 to U+FF60 and U+FFE0 to U+FFE6 of the halfwidth and
      // fullwidth forms block.
      return ch >= '！' && ch <= '｠' || ch >= '￠' && ch <= '￦';
   }

   private static boolean isKana(char ch) {
      // Covers U+3040 to U+30FF, which are the hiragana and katakana blocks.
      return ch >= '぀' && ch <= 'ヿ';
   }

   static boolean isCjkIdeograph(char ch) {
      // 19968 is 0x4E00, so the range is U+4E00 to U+9FFF, the CJK Unified Ideographs block
      // without its extensions.
      return ch >= 19968 && ch <= 0x9fff;
   }

   /**
    * True for any character in U+3040 to U+30FF or in U+4E00 to U+9FFF.
    */
   static boolean isKanaOrIdeograph(char ch) {
      return isKana(ch) || isCjkIdeograph(ch);
   }

   static boolean isPunctuation(char ch) {
      // Membership in any one table counts, so '¸' is punctuation here even though the Japanese
      // table lacks it.
      return primaryPunct.containsKey(ch) || secondaryPunct.containsKey(ch) || tertiaryPunct.containsKey(ch);
   }

   static boolean isKatakanaMark(char ch) {
      // All four marks lie inside the kana range, so isKana also accepts them.
      switch(ch) {
         case '・':
         case 'ー':
         case 'ヽ':
         case 'ヾ':
            return true;
         default:
            return false;
      }
   }

   static boolean isHalfWidthKatakana(char ch) {
      // Checks the ranges U+FF61 to U+FFDC and U+FFE8 to U+FFEF; the first range also spans the
      // half-width Hangul letters.
      return ch >= '｡' && ch <= '\uffdc' || ch >= '\uffe8' && ch <= '\uffef';
   }
}
