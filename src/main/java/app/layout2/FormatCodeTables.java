/*
 * Maps format names to integer codes and back through six static FontNameRegistry tables:
 * paragraph types, border styles, numbering formats, font families, and footnote and endnote
 * separators. The static initializer fills all of them once. Each getter reads one table and
 * passes the value to return when a name or code is not registered. The Office Open XML border
 * methods first convert between camel-case values and the hyphenated names used here, then reuse
 * the plain border lookups.
 */
package app.layout2;

import app.core.FontNameRegistry;

/**
 * Code tables for mapping format identifiers to enumeration constants.
 */
final class FormatCodeTables {
  // Border style identifiers.
  private static FontNameRegistry borderStyles = new FontNameRegistry();
  /**
   * getSeparatorName and getSeparatorCode choose between this table and footnoteSeparators by
   * their endnote flag.
   */
  private static FontNameRegistry endnoteSeparators = new FontNameRegistry();
  private static FontNameRegistry fontFamilies = new FontNameRegistry();
  private static FontNameRegistry footnoteSeparators = new FontNameRegistry();

  // Numbering format identifiers.
  private static FontNameRegistry numberingFormats = new FontNameRegistry();

  // Paragraph type identifiers.
  private static FontNameRegistry paragraphTypes = new FontNameRegistry();

  static {
    // Code 1, "paragraph", is also the fallback in both directions, so an unknown type reads as a
    // paragraph and writes back as "paragraph".
    paragraphTypes.register("paragraph", 1);
    paragraphTypes.register("character", 2);
    paragraphTypes.register("table", 3);
    paragraphTypes.register("list", 4);

    // Code 0 is also what getBorderStyleCode and getOoxmlBorderStyleCode return for an unknown
    // name, so such input becomes "none".
    borderStyles.register("none", 0);

    // Codes 4 and 5 have no name of their own; reading "single" always yields 1, so a 5 that is
    // written out and read back becomes 1.
    borderStyles.register("single", 1);
    borderStyles.register("thick", 2);
    borderStyles.register("double", 3);
    borderStyles.register("dotted", 6);
    borderStyles.register("dashed", 7);
    borderStyles.register("dot-dash", 8);
    borderStyles.register("dot-dot-dash", 9);
    borderStyles.register("triple", 10);
    borderStyles.register("thin-thick-small-gap", 11);
    borderStyles.register("thick-thin-small-gap", 12);
    borderStyles.register("thin-thick-thin-small-gap", 13);
    borderStyles.register("thin-thick-medium-gap", 14);
    borderStyles.register("thick-thin-medium-gap", 15);
    borderStyles.register("thin-thick-thin-medium-gap", 16);
    borderStyles.register("thin-thick-large-gap", 17);
    borderStyles.register("thick-thin-large-gap", 18);
    borderStyles.register("thin-thick-thin-large-gap", 19);
    borderStyles.register("wave", 20);
    borderStyles.register("double-wave", 21);
    borderStyles.register("dash-small-gap", 22);
    borderStyles.register("dash-dot-stroked", 23);
    borderStyles.register("three-d-emboss", 24);
    borderStyles.register("three-d-engrave", 25);
    borderStyles.register("outset", 26);
    borderStyles.register("inset", 27);
    // After 27 the codes jump to 64, so codes 28 to 63 have no name and write out as "none".
    borderStyles.register("apples", 64);
    borderStyles.register("arched-scallops", 65);
    borderStyles.register("baby-pacifier", 66);
    borderStyles.register("baby-rattle", 67);
    borderStyles.register("balloons-3-colors", 68);
    borderStyles.register("balloons-hot-air", 69);
    borderStyles.register("basic-black-dashes", 70);
    borderStyles.register("basic-black-dots", 71);
    borderStyles.register("basic-black-squares", 72);
    borderStyles.register("basic-thin-lines", 73);
    borderStyles.register("basic-white-dashes", 74);
    borderStyles.register("basic-white-dots", 75);
    borderStyles.register("basic-white-squares", 76);
    borderStyles.register("basic-wide-inline", 77);
    borderStyles.register("basic-wide-midline", 78);
    borderStyles.register("basic-wide-outline", 79);
    borderStyles.register("bats", 80);
    borderStyles.register("birds", 81);
    borderStyles.register("birds-flight", 82);
    borderStyles.register("cabins", 83);
    borderStyles.register("cake-slice", 84);
    borderStyles.register("candy-corn", 85);
    borderStyles.register("celtic-knotwork", 86);
    borderStyles.register("certificate-banner", 87);
    borderStyles.register("chain-link", 88);
    borderStyles.register("champagne-bottle", 89);
    borderStyles.register("checked-bar-black", 90);
    borderStyles.register("checked-bar-color", 91);
    borderStyles.register("checkered", 92);
    borderStyles.register("christmas-tree", 93);
    borderStyles.register("circles-lines", 94);
    borderStyles.register("circles-rectangles", 95);
    borderStyles.register("classical-wave", 96);
    borderStyles.register("clocks", 97);
    borderStyles.register("compass", 98);
    borderStyles.register("confetti", 99);
    borderStyles.register("confetti-grays", 100);
    borderStyles.register("confetti-outline", 101);
    borderStyles.register("confetti-streamers", 102);
    borderStyles.register("confetti-white", 103);
    borderStyles.register("corner-triangles", 104);
    borderStyles.register("coupon-cutout-dashes", 105);
    borderStyles.register("coupon-cutout-dots", 106);
    borderStyles.register("crazy-maze", 107);
    borderStyles.register("creatures-butterfly", 108);
    borderStyles.register("creatures-fish", 109);
    borderStyles.register("creatures-insects", 110);
    borderStyles.register("creatures-lady-bug", 111);
    borderStyles.register("cross-stitch", 112);
    borderStyles.register("cup", 113);
    borderStyles.register("deco-arch", 114);
    borderStyles.register("deco-arch-color", 115);
    borderStyles.register("deco-blocks", 116);
    borderStyles.register("diamonds-gray", 117);
    borderStyles.register("double-d", 118);
    borderStyles.register("double-diamonds", 119);
    borderStyles.register("earth-1", 120);
    borderStyles.register("earth-2", 121);
    borderStyles.register("eclipsing-squares-1", 122);
    borderStyles.register("eclipsing-squares-2", 123);
    borderStyles.register("eggs-black", 124);
    borderStyles.register("fans", 125);
    borderStyles.register("film", 126);
    borderStyles.register("firecrackers", 127);
    borderStyles.register("flowers-block-print", 128);
    borderStyles.register("flowers-daisies", 129);
    borderStyles.register("flowers-modern-1", 130);
    borderStyles.register("flowers-modern-2", 131);
    borderStyles.register("flowers-pansy", 132);
    borderStyles.register("flowers-red-rose", 133);
    borderStyles.register("flowers-roses", 134);
    borderStyles.register("flowers-teacup", 135);
    borderStyles.register("flowers-tiny", 136);
    borderStyles.register("gems", 137);
    borderStyles.register("gingerbread-man", 138);
    borderStyles.register("gradient", 139);
    borderStyles.register("handmade-1", 140);
    borderStyles.register("handmade-2", 141);
    borderStyles.register("heart-balloon", 142);
    borderStyles.register("heart-gray", 143);
    borderStyles.register("hearts", 144);
    borderStyles.register("heebie-jeebies", 145);
    borderStyles.register("holly", 146);
    borderStyles.register("house-funky", 147);
    borderStyles.register("hypnotic", 148);
    borderStyles.register("ice-cream-cones", 149);
    borderStyles.register("light-bulb", 150);
    borderStyles.register("lightning-1", 151);
    borderStyles.register("lightning-2", 152);
    borderStyles.register("map-pins", 153);
    borderStyles.register("maple-leaf", 154);
    borderStyles.register("maple-muffins", 155);
    borderStyles.register("marquee", 156);
    borderStyles.register("marquee-toothed", 157);
    borderStyles.register("moons", 158);
    borderStyles.register("mosaic", 159);
    borderStyles.register("music-notes", 160);
    borderStyles.register("northwest", 161);
    borderStyles.register("ovals", 162);
    borderStyles.register("packages", 163);
    borderStyles.register("palms-black", 164);
    borderStyles.register("palms-color", 165);
    borderStyles.register("paper-clips", 166);
    borderStyles.register("papyrus", 167);
    borderStyles.register("party-favor", 168);
    borderStyles.register("party-glass", 169);
    borderStyles.register("pencils", 170);
    borderStyles.register("people", 171);
    borderStyles.register("people-waving", 172);
    borderStyles.register("people-hats", 173);
    borderStyles.register("poinsettias", 174);
    borderStyles.register("postage-stamp", 175);
    borderStyles.register("pumpkin-1", 176);
    // Identifiers 177 and 178 are swapped.
    borderStyles.register("push-pin-note-1", 178);
    borderStyles.register("push-pin-note-2", 177);
    borderStyles.register("pyramids", 179);
    borderStyles.register("pyramids-above", 180);
    borderStyles.register("quadrants", 181);
    borderStyles.register("rings", 182);
    borderStyles.register("safari", 183);
    borderStyles.register("sawtooth", 184);
    borderStyles.register("sawtooth-gray", 185);
    borderStyles.register("scared-cat", 186);
    borderStyles.register("seattle", 187);
    borderStyles.register("shadowed-squares", 188);
    borderStyles.register("sharks-teeth", 189);
    borderStyles.register("shorebird-tracks", 190);
    borderStyles.register("skyrocket", 191);
    borderStyles.register("snowflake-fancy", 192);
    borderStyles.register("snowflakes", 193);
    borderStyles.register("sombrero", 194);
    borderStyles.register("southwest", 195);
    borderStyles.register("stars", 196);
    borderStyles.register("stars-top", 197);
    borderStyles.register("stars-3d", 198);
    borderStyles.register("stars-black", 199);
    borderStyles.register("stars-shadowed", 200);
    borderStyles.register("sun", 201);
    borderStyles.register("swirligig", 202);
    borderStyles.register("torn-paper", 203);
    borderStyles.register("torn-paper-black", 204);
    borderStyles.register("trees", 205);
    borderStyles.register("triangle-party", 206);
    borderStyles.register("triangles", 207);
    borderStyles.register("tribal-1", 208);
    borderStyles.register("tribal-2", 209);
    borderStyles.register("tribal-3", 210);
    borderStyles.register("tribal-4", 211);
    borderStyles.register("tribal-5", 212);
    borderStyles.register("tribal-6", 213);
    borderStyles.register("twisted-lines-1", 214);
    borderStyles.register("twisted-lines-2", 215);
    borderStyles.register("vine", 216);
    borderStyles.register("waveline", 217);
    borderStyles.register("weaving-angles", 218);
    borderStyles.register("weaving-braid", 219);
    borderStyles.register("weaving-ribbon", 220);
    borderStyles.register("weaving-strips", 221);
    borderStyles.register("white-flowers", 222);
    borderStyles.register("woodwork", 223);
    borderStyles.register("x-illusions", 224);
    borderStyles.register("zany-triangles", 225);
    borderStyles.register("zig-zag", 226);
    // The last code registered is 227; any higher code, such as a numeric Office Open XML value,
    // also writes out as "none".
    borderStyles.register("zig-zag-stitch", 227);

    // Code 0, "decimal", doubles as the getNumberingCode fallback, so an unknown format reads as
    // decimal, while an unknown code writes out as an empty name.
    numberingFormats.register("decimal", 0);
    numberingFormats.register("upper-roman", 1);
    numberingFormats.register("lower-roman", 2);
    numberingFormats.register("upper-letter", 3);
    numberingFormats.register("lower-letter", 4);
    numberingFormats.register("ordinal", 5);
    numberingFormats.register("cardinal-text", 6);
    numberingFormats.register("ordinal-text", 7);
    numberingFormats.register("hex", 8);
    numberingFormats.register("chicago", 9);
    numberingFormats.register("ideograph-digital", 10);
    numberingFormats.register("japanese-counting", 11);
    numberingFormats.register("aiueo", 12);
    numberingFormats.register("iroha", 13);
    numberingFormats.register("decimal-full-width", 14);
    numberingFormats.register("decimal-half-width", 15);
    numberingFormats.register("japanese-legal", 16);
    numberingFormats.register("japanese-digital-ten-thousand", 17);
    numberingFormats.register("decimal-enclosed-circle", 18);
    numberingFormats.register("decimal-full-width2", 19);
    numberingFormats.register("aiueo-full-width", 20);
    numberingFormats.register("iroha-full-width", 21);
    numberingFormats.register("decimal-zero", 22);
    numberingFormats.register("bullet", 23);
    numberingFormats.register("ganada", 24);
    numberingFormats.register("chosung", 25);
    numberingFormats.register("decimal-enclosed-fullstop", 26);
    numberingFormats.register("decimal-enclosed-paren", 27);
    numberingFormats.register("decimal-enclosed-circle-chinese", 28);
    numberingFormats.register("ideograph-enclosed-circle", 29);
    numberingFormats.register("ideograph-traditional", 30);
    numberingFormats.register("ideograph-zodiac", 31);
    numberingFormats.register("ideograph-zodiac-traditional", 32);
    numberingFormats.register("taiwanese-counting", 33);
    numberingFormats.register("ideograph-legal-traditional", 34);
    numberingFormats.register("taiwanese-counting-thousand", 35);
    numberingFormats.register("taiwanese-digital", 36);
    numberingFormats.register("chinese-counting", 37);
    numberingFormats.register("chinese-legal-simplified", 38);
    numberingFormats.register("chinese-counting-thousand", 39);
    numberingFormats.register("chinese-not-impl", 40);
    numberingFormats.register("korean-digital", 41);
    numberingFormats.register("korean-counting", 42);
    numberingFormats.register("korean-legal", 43);
    numberingFormats.register("korean-digital2", 44);
    // From here the calls leave numeric order: 56, 58, 59, 255, then 57 and 45 to 55. The block as
    // a whole fills 0 to 59 plus 255 without gaps or repeats.
    numberingFormats.register("vietnamese-counting", 56);
    numberingFormats.register("russian-lower", 58);
    numberingFormats.register("russian-upper", 59);
    numberingFormats.register("none", 255);
    numberingFormats.register("number-in-dash", 57);
    // Middle Eastern identifiers.
    numberingFormats.register("hebrew-1", 45);
    numberingFormats.register("hebrew-2", 47);
    numberingFormats.register("arabic-alpha", 46);
    numberingFormats.register("arabic-abjad", 48);
    // Indic identifiers.
    numberingFormats.register("hindi-vowels", 49);
    numberingFormats.register("hindi-consonants", 50);
    numberingFormats.register("hindi-numbers", 51);
    numberingFormats.register("hindi-counting", 52);
    // Thai identifiers.
    numberingFormats.register("thai-letters", 53);
    numberingFormats.register("thai-numbers", 54);
    numberingFormats.register("thai-counting", 55);

    // The calls are not in code order; the six families take codes 0 to 5, and getFontFamilyCode
    // returns 0 for an unknown name, the same as "Auto".
    fontFamilies.register("Auto", 0);
    fontFamilies.register("Decorative", 5);
    fontFamilies.register("Modern", 3);
    fontFamilies.register("Roman", 1);
    fontFamilies.register("Script", 4);
    fontFamilies.register("Swiss", 2);

    // An unrecognized value read with getSeparatorCode cannot be told apart from "normal", as both
    // give -1.
    footnoteSeparators.register("normal", -1);
    footnoteSeparators.register("separator", 0);
    footnoteSeparators.register("continuation-separator", 1);
    footnoteSeparators.register("continuation-notice", 2);

    // Endnote codes differ from the footnote codes.
    endnoteSeparators.register("normal", -1);
    // The endnote codes 3 to 5 continue past the footnote codes 0 to 2, so each code above -1
    // belongs to one table only.
    endnoteSeparators.register("separator", 3);
    endnoteSeparators.register("continuation-separator", 4);
    endnoteSeparators.register("continuation-notice", 5);
  }

  static int getBorderStyleCode(String format) {
    // Expects the hyphenated names registered above, so camel-case input must go through
    // getOoxmlBorderStyleCode first; a miss gives 0.
    return borderStyles.idOf(format, 0);
  }

  static String getBorderStyleName(int style) {
    if (style == 5)
      // Code 5 is an alias of single.
      return "single";
    // Any other unregistered code, such as 4, 40 or 300, falls back to "none".
    return borderStyles.nameOrDefault(style, "none");
  }

  /**
   * The border style code of an Office Open XML w:val (ST_Border): the same names as the
   * WordprocessingML 2003 ones in camel case ("thinThickSmallGap" is "thin-thick-small-gap",
   * "balloons3Colors" is "balloons-3-colors", "stars3d" is "stars-3d"). A number is taken as the
   * code itself; an unknown name gives 0 (none).
   */
  static int getOoxmlBorderStyleCode(String value) {
    // Null and empty both mean no border and give 0 without touching the registry.
    if (value == null || value.isEmpty())
      return 0;
    // Only the first character decides the numeric path: "7 " trims to 7, "12abc" fails to parse
    // and gives 0, and a leading space sends the value to the name path instead.
    if (Character.isDigit(value.charAt(0))) {
      try {
        // The parsed number is returned as is, even when no name is registered for it, such as
        // 999.
        return Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
        return 0;
      }
    }
    // The extra capacity leaves room for up to 8 inserted hyphens before the builder has to grow.
    StringBuilder sb = new StringBuilder(value.length() + 8);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // prev is read only by the digit branch, to keep a run of digits together: "x12" becomes
      // "x-12", not "x-1-2".
      char prev = i > 0 ? value.charAt(i - 1) : 0;
      // An uppercase letter after the first position starts a new hyphenated word: "threeDEmboss"
      // gives "three-d-emboss", and D and E each get their own hyphen.
      if (i > 0 && Character.isUpperCase(c)) {
        sb.append('-').append(Character.toLowerCase(c));
      } else if (i > 0 && Character.isDigit(c) && !Character.isDigit(prev)) {
        sb.append('-').append(c);
      } else {
        // The first character is lowercased with no hyphen, so "Wave" gives "wave"; a digit that
        // follows another digit, and any lowercase letter, pass through unchanged.
        sb.append(Character.toLowerCase(c));
      }
    }
    // The converted name goes through the same table as the hyphenated form, so an unknown
    // camel-case value also ends at 0.
    return getBorderStyleCode(sb.toString());
  }

  /** The Office Open XML w:val (ST_Border) of a border style code; the reverse of getOoxmlBorderStyleCode. */
  static String getOoxmlBorderStyleName(int style) {
    // Starts from the hyphenated name, so code 5 gives "single" and unregistered codes give "none"
    // here too.
    String name = getBorderStyleName(style);
    StringBuilder sb = new StringBuilder(name.length());
    boolean upper = false;
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // Each hyphen is dropped and the next character uppercased: "double-d" gives "doubleD", and
      // "earth-1" gives "earth1", since uppercasing a digit leaves it as is.
      if (c == '-') {
        upper = true;
        continue;
      }
      sb.append(upper ? Character.toUpperCase(c) : c);
      // Resetting after every appended character limits uppercasing to the single character after
      // a hyphen.
      upper = false;
    }
    // Each name registered in borderStyles converts back to itself through
    // getOoxmlBorderStyleCode; for example "earth1" regains "earth-1" through the digit rule, and
    // "xIllusions" regains "x-illusions".
    return sb.toString();
  }

  static int getFontFamilyCode(String format) {
    return fontFamilies.idOf(format, 0);
  }

  static String getFontFamilyName(int code) {
    // An unregistered code gives an empty name rather than "Auto".
    return fontFamilies.nameOrDefault(code, "");
  }

  static int getNumberingCode(String format) {
    return numberingFormats.idOf(format, 0);
  }

  static String getNumberingName(int code) {
    return numberingFormats.nameOrDefault(code, "");
  }

  /**
   * Unlike most tables here, the fallback is 1 rather than 0, since no paragraph type is
   * registered with code 0.
   */
  static int getParagraphTypeCode(String value) {
    return paragraphTypes.idOf(value, 1);
  }

  static String getParagraphTypeName(int code) {
    return paragraphTypes.nameOrDefault(code, "paragraph");
  }

  static String getSeparatorName(int index, boolean endnote) {
    // A code from the other table finds no name here: getSeparatorName(3, false) gives an empty
    // string.
    return (endnote ? endnoteSeparators : footnoteSeparators).nameOrDefault(index, "");
  }

  static int getSeparatorCode(String value, boolean endnote) {
    // The same name gives a different code in each table: "separator" is 0 for footnotes and 3 for
    // endnotes, while "normal" is -1 in both and is also the fallback.
    return (endnote ? endnoteSeparators : footnoteSeparators).idOf(value, -1);
  }
}
