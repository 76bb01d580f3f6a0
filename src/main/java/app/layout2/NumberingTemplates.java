/*
 * Builds predefined multi-level list templates, each a fresh Element created in the given
 * ListCollection and filled with nine entries through ShapeHelper. createTemplate is the single
 * entry point: it maps template ids 0 to 19 to one of the builder methods, and some ids reuse a
 * base builder and then override entry 0 through getOwnerScope().get(0). fontForBulletChar is a
 * separate lookup from a bullet character to the font name used for it.
 */
package app.layout2;

final class NumberingTemplates {
   /**
    * Entry 0 passes 0 and a final pair 1, 1; entries 1 to 8 pass 255 and a final 2, with the ninth
    * argument always the index plus one and all positional arguments zero.
    */
   private static Element createNumberedLevels(ListCollection ownerScope) {
      Element list = ownerScope.createList(1);
      ShapeHelper.addShapeWithMask(list, 0, 0, "", 0, 0, 0, 0, 1, 1);
      ShapeHelper.addShapeWithMask(list, 1, 255, "", 0, 0, 0, 0, 2, 2);
      ShapeHelper.addShapeWithMask(list, 2, 255, "", 0, 0, 0, 0, 3, 2);
      ShapeHelper.addShapeWithMask(list, 3, 255, "", 0, 0, 0, 0, 4, 2);
      ShapeHelper.addShapeWithMask(list, 4, 255, "", 0, 0, 0, 0, 5, 2);
      ShapeHelper.addShapeWithMask(list, 5, 255, "", 0, 0, 0, 0, 6, 2);
      ShapeHelper.addShapeWithMask(list, 6, 255, "", 0, 0, 0, 0, 7, 2);
      ShapeHelper.addShapeWithMask(list, 7, 255, "", 0, 0, 0, 0, 8, 2);
      ShapeHelper.addShapeWithMask(list, 8, 255, "", 0, 0, 0, 0, 9, 2);
      return list;
   }

   /**
    * The sixth argument grows by 720 per index from 360 and the seventh trails it by 360 from
    * index 1 on, e.g. index 3 gets 2520 and 2160; the third argument varies per index while the
    * eighth stays 0.
    */
   private static Element createIndentedLevels(ListCollection ownerScope) {
      Element list = ownerScope.createList(1);
      ShapeHelper.addShapeWithMask(list, 0, 1, "", 0, 360, 0, 0, 1, 0);
      ShapeHelper.addShapeWithMask(list, 1, 3, "", 0, 1080, 720, 0, 2, 0);
      ShapeHelper.addShapeWithMask(list, 2, 0, "", 0, 1800, 1440, 0, 3, 0);
      ShapeHelper.addShapeWithMask(list, 3, 4, "", 0, 2520, 2160, 0, 4, 0);
      ShapeHelper.addShapeWithMask(list, 4, 0, "", 0, 3240, 2880, 0, 5, 0);
      ShapeHelper.addShapeWithMask(list, 5, 4, "", 0, 3960, 3600, 0, 6, 0);
      ShapeHelper.addShapeWithMask(list, 6, 2, "", 0, 4680, 4320, 0, 7, 0);
      ShapeHelper.addShapeWithMask(list, 7, 4, "", 0, 5400, 5040, 0, 8, 0);
      ShapeHelper.addShapeWithMask(list, 8, 2, "", 0, 6120, 5760, 0, 9, 0);
      return list;
   }

   /**
    * Each index i gets 432 + 144 * i for the sixth and seventh arguments and its negation for the
    * eighth, e.g. index 2 gets 720, 720, -720.
    */
   private static Element createHangingLevels(ListCollection ownerScope) {
      Element list = ownerScope.createList(1);
      ShapeHelper.addShapeWithMask(list, 0, 0, "", 0, 432, 432, -432, 1, 0);
      ShapeHelper.addShapeWithMask(list, 1, 0, "", 0, 576, 576, -576, 2, 0);
      ShapeHelper.addShapeWithMask(list, 2, 0, "", 0, 720, 720, -720, 3, 0);
      ShapeHelper.addShapeWithMask(list, 3, 0, "", 0, 864, 864, -864, 4, 0);
      ShapeHelper.addShapeWithMask(list, 4, 0, "", 0, 1008, 1008, -1008, 5, 0);
      ShapeHelper.addShapeWithMask(list, 5, 0, "", 0, 1152, 1152, -1152, 6, 0);
      ShapeHelper.addShapeWithMask(list, 6, 0, "", 0, 1296, 1296, -1296, 7, 0);
      ShapeHelper.addShapeWithMask(list, 7, 0, "", 0, 1440, 1440, -1440, 8, 0);
      ShapeHelper.addShapeWithMask(list, 8, 0, "", 0, 1584, 1584, -1584, 9, 0);
      return list;
   }

   /**
    * Entries 0 and 1 share 1800 with zero for the next two values, while entries 2 to 8 step by
    * 144 from 720 and carry differing negative eighth arguments.
    */
   private static Element createTabbedLevels(ListCollection ownerScope) {
      Element list = ownerScope.createList(1);
      ShapeHelper.addShapeWithMask(list, 0, 1, "", 0, 1800, 0, 0, 1, 0);
      ShapeHelper.addShapeWithMask(list, 1, 22, "", 0, 1800, 0, 0, 2, 0);
      // The second level uses legal numbering (w:isLgl).
      list.getOwnerScope().get(1).setKeepTogether(true);
      ShapeHelper.addShapeWithMask(list, 2, 4, "", 0, 720, 720, -432, 3, 0);
      ShapeHelper.addShapeWithMask(list, 3, 2, "", 2, 864, 864, -144, 4, 0);
      ShapeHelper.addShapeWithMask(list, 4, 0, "", 0, 1008, 1008, -432, 5, 0);
      ShapeHelper.addShapeWithMask(list, 5, 4, "", 0, 1152, 1152, -432, 6, 0);
      ShapeHelper.addShapeWithMask(list, 6, 2, "", 2, 1296, 1296, -288, 7, 0);
      ShapeHelper.addShapeWithMask(list, 7, 4, "", 0, 1440, 1440, -432, 8, 0);
      ShapeHelper.addShapeWithMask(list, 8, 2, "", 2, 1584, 1584, -144, 9, 0);
      return list;
   }

   /**
    * Both position arguments are 360 times (index + 1), and each entry names either Wingdings or
    * Symbol as its font.
    */
   private static Element createSymbolFontLevels(ListCollection ownerScope) {
      Element list = ownerScope.createList(1);
      ShapeHelper.addLabel(list, 0, "Wingdings", "", 360, 360);
      ShapeHelper.addLabel(list, 1, "Wingdings", "", 720, 720);
      ShapeHelper.addLabel(list, 2, "Wingdings", "", 1080, 1080);
      ShapeHelper.addLabel(list, 3, "Symbol", "", 1440, 1440);
      ShapeHelper.addLabel(list, 4, "Symbol", "", 1800, 1800);
      ShapeHelper.addLabel(list, 5, "Wingdings", "", 2160, 2160);
      ShapeHelper.addLabel(list, 6, "Wingdings", "", 2520, 2520);
      ShapeHelper.addLabel(list, 7, "Symbol", "", 2880, 2880);
      ShapeHelper.addLabel(list, 8, "Symbol", "", 3240, 3240);
      return list;
   }

   /**
    * The seventh and eighth arguments sum to 360 times the index, e.g. index 2 gives 1224 + (-504)
    * = 720, while the sixth argument grows unevenly from 360 to 4680.
    */
   private static Element createBulletLevelsA(ListCollection ownerScope) {
      Element list = ownerScope.createList(1);
      ShapeHelper.addShape(list, 0, 0, "", 0, 360, 360, -360);
      ShapeHelper.addShape(list, 1, 0, "", 0, 792, 792, -432);
      ShapeHelper.addShape(list, 2, 0, "", 0, 1440, 1224, -504);
      ShapeHelper.addShape(list, 3, 0, "", 0, 1800, 1728, -648);
      ShapeHelper.addShape(list, 4, 0, "", 0, 2520, 2232, -792);
      ShapeHelper.addShape(list, 5, 0, "", 0, 2880, 2736, -936);
      ShapeHelper.addShape(list, 6, 0, "", 0, 3600, 3240, -1080);
      ShapeHelper.addShape(list, 7, 0, "", 0, 3960, 3744, -1224);
      ShapeHelper.addShape(list, 8, 0, "", 0, 4680, 4320, -1440);
      return list;
   }

   /**
    * Both position arguments are 360 times (index + 1) with a fixed -360, and the third argument
    * repeats 0, 4, 2 every three indices.
    */
   private static Element createBulletLevelsB(ListCollection ownerScope) {
      Element list = ownerScope.createList(1);
      ShapeHelper.addShape(list, 0, 0, "", 0, 360, 360, -360);
      ShapeHelper.addShape(list, 1, 4, "", 0, 720, 720, -360);
      ShapeHelper.addShape(list, 2, 2, "", 0, 1080, 1080, -360);
      ShapeHelper.addShape(list, 3, 0, "", 0, 1440, 1440, -360);
      ShapeHelper.addShape(list, 4, 4, "", 0, 1800, 1800, -360);
      ShapeHelper.addShape(list, 5, 2, "", 0, 2160, 2160, -360);
      ShapeHelper.addShape(list, 6, 0, "", 0, 2520, 2520, -360);
      ShapeHelper.addShape(list, 7, 4, "", 0, 2880, 2880, -360);
      ShapeHelper.addShape(list, 8, 2, "", 0, 3240, 3240, -360);
      return list;
   }

   /**
    * createTabLevel also builds on this layout. Positions are 720 times (index + 1); indices 2, 5
    * and 8 pass 2 as the fifth argument and -180 instead of -360.
    */
   private static Element createBulletLevelsC(ListCollection ownerScope) {
      Element list = ownerScope.createList(1);
      ShapeHelper.addShape(list, 0, 0, "", 0, 720, 720, -360);
      ShapeHelper.addShape(list, 1, 4, "", 0, 1440, 1440, -360);
      ShapeHelper.addShape(list, 2, 2, "", 2, 2160, 2160, -180);
      ShapeHelper.addShape(list, 3, 0, "", 0, 2880, 2880, -360);
      ShapeHelper.addShape(list, 4, 4, "", 0, 3600, 3600, -360);
      ShapeHelper.addShape(list, 5, 2, "", 2, 4320, 4320, -180);
      ShapeHelper.addShape(list, 6, 0, "", 0, 5040, 5040, -360);
      ShapeHelper.addShape(list, 7, 4, "", 0, 5760, 5760, -360);
      ShapeHelper.addShape(list, 8, 2, "", 2, 6480, 6480, -180);
      return list;
   }

   private static Element createSymbolFontLevelsB(ListCollection ownerScope) {
      // Unlike the other builders this one passes 2 to createList, and createFontLevel starts from
      // it. Positions are 720 times (index + 1) and the fonts cycle Symbol, Courier New,
      // Wingdings.
      Element list = ownerScope.createList(2);
      ShapeHelper.addLabel(list, 0, "Symbol", "", 720, 720);
      ShapeHelper.addLabel(list, 1, "Courier New", "", 1440, 1440);
      ShapeHelper.addLabel(list, 2, "Wingdings", "", 2160, 2160);
      ShapeHelper.addLabel(list, 3, "Symbol", "", 2880, 2880);
      ShapeHelper.addLabel(list, 4, "Courier New", "", 3600, 3600);
      ShapeHelper.addLabel(list, 5, "Wingdings", "", 4320, 4320);
      ShapeHelper.addLabel(list, 6, "Symbol", "", 5040, 5040);
      ShapeHelper.addLabel(list, 7, "Courier New", "", 5760, 5760);
      ShapeHelper.addLabel(list, 8, "Wingdings", "", 6480, 6480);
      return list;
   }

   /**
    * Ids 1 to 5 and 7 to 12 change only entry 0 of a base template, and several ids pass identical
    * arguments, so ids 2 to 5 build equal lists, as do ids 10 and 11. Any id outside 0 to 19
    * throws IllegalArgumentException.
    */
   static Element createTemplate(ListCollection ownerScope, int id) {
      switch(id) {
      case 0:
         return createSymbolFontLevelsB(ownerScope);
      case 1:
         return createFontLevel(ownerScope, "", "Courier New");
      case 2:
         return createFontLevel(ownerScope, "", "Wingdings");
      case 3:
         return createFontLevel(ownerScope, "", "Wingdings");
      case 4:
         return createFontLevel(ownerScope, "", "Wingdings");
      case 5:
         return createFontLevel(ownerScope, "", "Wingdings");
      case 6:
         return createBulletLevelsC(ownerScope);
      case 7:
         return createTabLevel(ownerScope, 0, "", 0);
      case 8:
         return createTabLevel(ownerScope, 1, "", 2);
      case 9:
         return createTabLevel(ownerScope, 3, "", 0);
      case 10:
         return createTabLevel(ownerScope, 4, "", 0);
      case 11:
         return createTabLevel(ownerScope, 4, "", 0);
      case 12:
         return createTabLevel(ownerScope, 2, "", 2);
      case 13:
         return createBulletLevelsB(ownerScope);
      case 14:
         return createBulletLevelsA(ownerScope);
      case 15:
         return createSymbolFontLevels(ownerScope);
      case 16:
         return createTabbedLevels(ownerScope);
      case 17:
         return createHangingLevels(ownerScope);
      case 18:
         return createIndentedLevels(ownerScope);
      case 19:
         return createNumberedLevels(ownerScope);
      default:
         throw new IllegalArgumentException("template");
      }
   }

   // Maps a bullet character to the font it is drawn with, or null if unknown.
   static String fontForBulletChar(char ch) {
      // Callers receive null for any character not listed here, so they must handle that case.
      switch(ch) {
      case '\uf076':
      case '\uf0a7':
      case '\uf0d8':
      case '\uf0fc':
         return "Wingdings";
      case '\uf0a8':
      case '\uf0b7':
         return "Symbol";
      case 'o':
         return "Courier New";
      default:
         return null;
      }
   }

   private static Element createTabLevel(ListCollection ownerScope, int indent, String bullet, int bulletAlignment) {
      // Every other entry keeps the createBulletLevelsC values; only entry 0 gets the given
      // indent, label and alignment.
      Element list = createBulletLevelsC(ownerScope);
      list.getOwnerScope().get(0).setLeftIndent(indent);
      list.getOwnerScope().get(0).setListLabel(bullet);
      // The label alignment (w:lvlJc).
      list.getOwnerScope().get(0).setOutlineLevel(bulletAlignment);
      return list;
   }

   private static Element createFontLevel(ListCollection ownerScope, String bullet, String font) {
      // Only entry 0 is changed; its font is set through the tab stops object of that entry, and
      // the other eight entries keep the createSymbolFontLevelsB fonts.
      Element list = createSymbolFontLevelsB(ownerScope);
      list.getOwnerScope().get(0).setListLabel(bullet);
      list.getOwnerScope().get(0).getTabStops().setFontName(font);
      return list;
   }
}
