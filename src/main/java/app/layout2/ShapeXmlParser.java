/*
 * Reads attributes of shape elements through one shared name table: a pair of integer sizes packed
 * into a long, and a set of on/off lock flags stored into a FontFaceParser under numeric attribute
 * ids. Each loop walks the current element's attributes and reports any name it does not expect
 * through reportError before going on to the next attribute.
 */
package app.layout2;

import app.core.LongOps;
import app.core.PointPacker;
import app.core.MathUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class ShapeXmlParser {
   /**
    * The switch cases depend on these positions: 0 and 1 are x and y, 2 and 3 are cx and cy, 8 to
    * 19 are the lock names, 20 is a and 21 is extLst; reordering the array changes what every
    * parser reads.
    */
   private static final StringIndexMap2 names = new StringIndexMap2(new String[]{"x", "y", "cx", "cy", "l", "t", "r", "b", "noAdjustHandles", "noChangeArrowheads", "noChangeAspect", "noDrilldown", "noChangeShapeType", "noCrop", "noEditPoints", "noGrp", "noMove", "noResize", "noRot", "noSelect", "a", "extLst"});

   /**
    * Reads the cx and cy attributes into x and y and packs them with LongOps.fromInts; a missing
    * attribute stays 0, so only cx="5" gives (5, 0).
    */
   static long parseOffset(ElementReader reader, NumberingState context) {
      int x = 0;
      int y = 0;

      while(reader.moveToNextAttribute()) {
         switch(names.indexOf(reader.getName())) {
         case 2:
            x = MathUtil.toInt(reader.readDouble(context));
            break;
         case 3:
            y = MathUtil.toInt(reader.readDouble(context));
            break;
         default:
            reader.reportError(16777216, 2, StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getName()));
         }
      }

      return LongOps.fromInts(x, y);
   }

   /**
    * Same rules as parseOffset, but packed with PointPacker.pack.
    */
   static long parseExtent(ElementReader reader, NumberingState context) {
      // Here the x and y attributes fill cx and cy.
      int cx = 0;
      int cy = 0;

      while(reader.moveToNextAttribute()) {
         switch(names.indexOf(reader.getName())) {
         case 0:
            cx = MathUtil.toInt(reader.readDouble(context));
            break;
         case 1:
            cy = MathUtil.toInt(reader.readDouble(context));
            break;
         default:
            reader.reportError(16777216, 2, StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getName()));
         }
      }

      return PointPacker.pack(cx, cy);
   }

   /**
    * After the attributes, the reader returns to the element and walks its children, where only
    * extLst passes without a report.
    */
   static void parseLocks(ElementReader reader, FontFaceParser locks) {
      while(reader.moveToNextAttribute()) {
         int attrId;
         switch(names.indexOf(reader.getName())) {
         case 8:
            attrId = 126;
            break;
         case 9:
            attrId = 4140;
            break;
         case 10:
            attrId = 120;
            break;
         case 11:
            attrId = 4142;
            break;
         case 12:
            attrId = 828;
            break;
         case 13:
            attrId = 123;
            break;
         case 14:
            attrId = 124;
            break;
         case 15:
            attrId = 127;
            break;
         case 16:
            attrId = 121;
            break;
         case 17:
            attrId = 4141;
            break;
         case 18:
            attrId = 119;
            break;
         case 19:
            attrId = 122;
            break;
         case 20:
            // "a" is accepted and ignored, so no lock is set.
            continue;
         default:
            reader.reportError(16777216, 2, StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getName()));
            // No lock is set for the unexpected name.
            continue;
         }

         // Reached only for cases 8 to 19.
         locks.setValue2(attrId, reader.readOnOff());
      }

      // Returns from the attribute list to the element itself before its children are read.
      reader.moveToElement();

      // The name is taken before the loop so that readChildOf reads the children of this element
      // only.
      String n = reader.getName();

      // Child elements other than extLst are reported.
      while(reader.readChildOf(n)) {
         if (names.indexOf(reader.getName()) != 21) {
            reader.getName();
            reader.reportImportError();
         }
      }
   }
}
