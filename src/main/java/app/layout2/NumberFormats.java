/*
 * Registers number-format names under integer ids in two maps, converts names to ids and back, and
 * translates ids to internal numbering codes or case codes. Name lookup ignores case except for
 * alphabetic and roman, where the case of the first letter picks between two ids.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import app.core.StringIndexMap2;
import java.util.HashMap;

final class NumberFormats {
  /**
   * Id to name exactly as registered, one entry per id.
   */
  private static HashMap<Integer, String> idToName;

  /**
   * Upper-cased name to id; when two names differ only in case, the first registered id keeps the
   * key.
   */
  private static HashMap<String, Integer> nameToId;

  static {
    idToName = new HashMap<>();
    nameToId = new HashMap<>();

    register(1, "AIUEO");
    register(2, "ALPHABETIC");
    register(3, "alphabetic");
    register(4, "Arabic");
    register(5, "ARABICABJAD");
    register(6, "ARABICALPHA");
    register(7, "ArabicDash");
    register(8, "BAHTTEXT");
    register(9, "CardText");
    register(10, "CHINESENUM1");
    register(11, "CHINESENUM2");
    register(12, "CHINESENUM3");
    register(13, "CHOSUNG");
    register(14, "CIRCLENUM");
    register(15, "DBCHAR");
    register(16, "DBNUM1");
    register(17, "DBNUM2");
    register(18, "DBNUM3");
    register(19, "DBNUM4");
    register(20, "DollarText");
    register(21, "GANADA");
    register(22, "GB1");
    register(23, "GB2");
    register(24, "GB3");
    register(25, "GB4");
    register(26, "HEBREW1");
    register(27, "HEBREW2");
    register(28, "Hex");
    register(29, "HINDIARABIC");
    register(30, "HINDICARDTEXT");
    register(31, "HINDILETTER1");
    register(32, "HINDILETTER2");
    register(33, "IROHA");
    register(34, "KANJINUM1");
    register(35, "KANJINUM2");
    register(36, "KANJINUM3");
    register(37, "Ordinal");
    register(38, "OrdText");
    register(39, "Roman");
    register(40, "roman");
    register(41, "SBCHAR");
    register(42, "THAIARABIC");
    register(43, "THAICARDTEXT");
    register(44, "THAILETTER");
    register(45, "VIETCARDTEXT");
    register(46, "ZODIAC1");
    register(47, "ZODIAC2");
    register(48, "ZODIAC3");
    register(49, "Caps");
    register(50, "FirstCap");
    register(51, "Lower");
    register(52, "Upper");
    register(53, "CHARFORMAT");
    register(54, "MERGEFORMAT");
    register(55, "MERGEFORMATINET");
  }

  /**
   * Maps the case-changing format ids to small case codes, for example 52 gives 1 and 49 gives 3;
   * any other id gives 0.
   */
  static int mapCaseType(int code) {
    switch (code) {
    case 15: // DBCHAR
      return 5;
    case 49: // Caps
      return 3;
    case 52: // Upper
      return 1;
    case 51: // Lower
      return 2;
    case 50: // FirstCap
      return 4;
    }
    return 0;
  }

  // Maps a registered format id to its internal numbering code; 255 marks an unsupported id.
  static int toInternalCode(int format) {
    int f = format;
    switch (f) {
    case 1:
      return 20;
    case 2:
      return 3;
    case 3:
      return 4;
    case 4:
      return 0;
    case 5:
      return 48;
    case 6:
      return 46;
    case 7:
      return 57;
    case 8:
      return 0;
    case 9:
      return 6;
    case 10:
      return 37;
    case 11:
      return 38;
    case 12:
      return 39;
    case 13:
      return 25;
    case 14:
      return 18;
    case 15:
      return 14;
    case 16:
      return 10;
    case 17:
      return 11;
    case 18:
      return 16;
    case 19:
      return 17;
    case 20:
      return 0;
    case 21:
      return 24;
    case 22:
      return 26;
    case 23:
      return 27;
    case 24:
      return 28;
    case 25:
      return 29;
    case 26:
      return 45;
    case 27:
      return 47;
    case 28:
      return 8;
    case 29:
      return 51;
    case 30:
      return 52;
    case 31:
      return 0;
    case 32:
      return 50;
    case 33:
      return 21;
    case 34:
      return 41;
    case 35:
      return 42;
    case 36:
      return 43;
    case 37:
      return 5;
    case 38:
      return 7;
    case 39:
      return 1;
    case 40:
      return 2;
    case 41:
      return 15;
    case 42:
      return 54;
    case 43:
      return 55;
    case 44:
      return 53;
    case 45:
      return 56;
    case 46:
      return 30;
    case 47:
      return 31;
    case 48:
      return 32;
    default:
      return 255;
    }
  }

  /**
   * True for ids 1 to 48; ids 49 to 55 are registered but have no internal code, so they give
   * false.
   */
  static boolean isKnownFormat(int format) {
    return toInternalCode(format) != 255;
  }

  /**
   * Returns null for an id that was never registered.
   */
  static String getFormatName(int format) {
    return MapUtils.mapGetOrNull(idToName, format);
  }

  private static final StringIndexMap2 shortNames = new StringIndexMap2("alphabetic", "roman");

  static int parseFormat(String name) {
    // A null name throws here; the lower-cased form is looked up so any casing of the two names
    // reaches the switch.
    int ind = shortNames.indexOf(name.toLowerCase());
    switch (ind) {
    case 0:
      // For example alphabetic gives 3 while ALPHABETIC or Alphabetic gives 2, matching the two
      // registered spellings that share one upper-cased key.
      if (Character.isLowerCase(name.charAt(0)))
        return 3;
      else
        return 2;
    case 1:
      if (Character.isLowerCase(name.charAt(0)))
        return 40;
      else
        return 39;
    }

    // Other names match case-insensitively through the upper-cased key; an unknown name gives 0.
    return MapUtils.mapGetOrDefault(nameToId, name.toUpperCase(), 0);
  }

  private static void register(int id, String name) {
    MapUtil.add(idToName, id, name);
    // The guard keeps the first id for a duplicate upper-cased name, so ROMAN stays mapped to 39,
    // not 40.
    if (!nameToId.containsKey(name.toUpperCase()))
      MapUtil.add(nameToId, name.toUpperCase(), id);
  }

}
