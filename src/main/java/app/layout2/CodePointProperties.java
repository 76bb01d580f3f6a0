package app.layout2;

import java.util.EnumMap;

/**
 * Script classes of characters. A class code is the ISO 15924 script tag of the character packed
 * big-endian into an int ('Arab' = 0x41726162). 'Zyyy' (common) and 'Zinh' (inherited) take the
 * script of their neighbours; 'Zzzz' stands for an unknown script.
 */
final class CodePointProperties {
   /** 'Zinh': inherited script (combining marks). */
   static final int INHERITED = 1516858984;
   /** 'Zyyy': common script (spaces, digits, punctuation). */
   static final int COMMON = 1517910393;
   /** 'Zzzz': unknown script. */
   static final int UNKNOWN = 1517976186;

   /** Tags of the scripts written right to left. */
   private static final String[] RTL_TAGS = {
      "Arab", "Hebr", "Syrc", "Thaa", "Nkoo", "Samr", "Mand", "Adlm", "Rohg", "Yezi", "Phnx",
      "Armi", "Avst", "Prti", "Phli", "Phlp", "Sarb", "Narb", "Nbat", "Palm", "Hatr", "Mani",
      "Sogd", "Sogo", "Chrs", "Elym", "Mend", "Cprt", "Khar", "Lydi", "Orkh", "Hung", "Ougr"
   };

   /** Tags looked up for Character.UnicodeScript; any other script maps to 'Zzzz'. */
   private static final String[] TAGS = {
      "Zyyy", "Zinh", "Latn", "Grek", "Cyrl", "Armn", "Geor", "Deva", "Beng", "Guru", "Gujr",
      "Orya", "Taml", "Telu", "Knda", "Mlym", "Sinh", "Thai", "Laoo", "Tibt", "Mymr", "Khmr",
      "Mong", "Ethi", "Cher", "Cans", "Ogam", "Runr", "Hang", "Hira", "Kana", "Bopo", "Hani",
      "Yiii", "Tglg", "Hano", "Buhd", "Tagb", "Limb", "Tale", "Talu", "Bugi", "Bali", "Sund",
      "Lepc", "Olck", "Vaii", "Saur", "Kali", "Rjng", "Lana", "Tavt", "Cham", "Java", "Bamu",
      "Batk", "Brah", "Copt", "Glag", "Tfng", "Lisu", "Mtei", "Osma", "Goth", "Ital", "Dsrt",
      "Shaw", "Xpeo", "Xsux", "Egyp", "Linb", "Ugar", "Brai"
   };

   private static final EnumMap<Character.UnicodeScript, Integer> SCRIPT_TAGS =
      new EnumMap<Character.UnicodeScript, Integer>(Character.UnicodeScript.class);
   private static final java.util.HashSet<Integer> RTL = new java.util.HashSet<Integer>();

   static {
      for (String tag : TAGS) {
         register(tag);
      }
      for (String tag : RTL_TAGS) {
         if (register(tag)) {
            RTL.add(pack(tag));
         }
      }
   }

   private CodePointProperties() {
   }

   /** Maps the script the JDK knows under this ISO 15924 alias; false if it knows none. */
   private static boolean register(String tag) {
      try {
         SCRIPT_TAGS.put(Character.UnicodeScript.forName(tag), pack(tag));
         return true;
      } catch (IllegalArgumentException e) {
         return false;
      }
   }

   private static int pack(String tag) {
      return (tag.charAt(0) << 24) | (tag.charAt(1) << 16) | (tag.charAt(2) << 8) | tag.charAt(3);
   }

   /** Returns the script tag of the character. */
   static int classOf(char ch) {
      if (Character.isSurrogate(ch)) {
         return UNKNOWN;
      }
      Integer tag = SCRIPT_TAGS.get(Character.UnicodeScript.of(ch));
      return tag != null ? tag.intValue() : UNKNOWN;
   }

   /** Returns the script tag of the first character that is not neutral, else 'Zyyy'. */
   static int firstStrongClassOf(String text) {
      if (text != null) {
         for (int i = 0; i < text.length(); i++) {
            int tag = classOf(text.charAt(i));
            if (isNotNeutral(tag)) {
               return tag;
            }
         }
      }
      return COMMON;
   }

   /** True for the common and inherited scripts, which take the script of their neighbours. */
   static boolean isNeutral(int tag) {
      return tag == COMMON || tag == INHERITED;
   }

   static boolean isNotNeutral(int tag) {
      return !isNeutral(tag);
   }

   /** True for the inherited script: combining marks that attach to the character before them. */
   static boolean isSpecialClass(int tag) {
      return tag == INHERITED;
   }

   /** True for the scripts written right to left. */
   static boolean isPairedClass(int tag) {
      return RTL.contains(tag);
   }
}
