/*
 * Visitor that turns percentage-valued run properties into absolute values in the target keys.
 * visitDocumentAfter sets baseSize from the default style, and visitFieldResultAfter sets
 * defaultSize from the section grid. visitStyledBoxAfter converts five percent keys per run and
 * then adjusts the indent. Each run uses baseSize and defaultSize as they stand when it is
 * visited; they start at 0 and 12.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.Casts;
import app.core.DecimalMath;
import java.util.ArrayList;
import java.util.Iterator;

final class TextSizer extends NodeVisitor9 {
   private int defaultSize = 12;
   private int baseSize;

   /**
    * Acts only on a negative indent: key 1160 becomes -indent, plus border A when key 1165 holds a
    * non-zero value. With indent -40, 1165 equal to 5 and border A 3, the result is 43.
    */
   private static void applyIndent(DocumentProperties properties, int indent) {
      if (indent < 0) {
         boolean hasBorder;
         if (properties.get(1165) != null && (Integer)properties.get(1165) != 0) {
            hasBorder = true;
         } else {
            hasBorder = false;
         }

         properties.setValue(1160, (hasBorder ? properties.getBorderA() : 0) + -indent);
      }
   }

   /** The nodes the run stands in, nearest first. */
   private static ArrayList<Node2> ancestorsOf(Node2 node) {
      ArrayList<Node2> ancestors = new ArrayList<>();
      for (Node2 parent = node.getParentNode(); parent != null; parent = parent.getParentNode()) {
         ancestors.add(parent);
      }
      return ancestors;
   }

   /**
    * Returns false, writing nothing, when mode 1 already has the paired absolute key (1200 or
    * 1220), or when the percent is missing or zero. The base is baseSize for 1155 and 1165,
    * defaultSize for 1205 and 1225, the nearest ancestor's size for 1175, and 0 for any other key.
    * The result is rint(percent/100 × base): 150 with base 240 gives 360.
    */
   private boolean applyPercent(StyledBox run, int percentKey, int targetKey) {
      DocumentProperties properties = run.getProps();
      Object value = properties.get(percentKey);
      int mode = properties.getParentKind();
      int base = 0;
      if (mode == 1
         && (percentKey == 1205 && properties.get(1200) != null || percentKey == 1225 && properties.get(1220) != null)) {
         return false;
      } else if (value == null) {
         return false;
      } else {
         int percent = (Integer)value;
         if (percent == 0) {
            return false;
         } else {
            if (percentKey == 1155 || percentKey == 1165) {
               base = this.baseSize;
            } else {
               Iterator ancestors;
               if (percentKey == 1175) {
                  // Use the size of the first matching ancestor, else the run's own.
                  base = ((Integer)MergeUtil.lookup(run, 190, 0)) * 10;
                  // Takes the first ancestor that is a LayoutNode9; if there is none, the run's
                  // own size ×10 computed above is used.
                  ancestors = ancestorsOf(run).iterator();

                  LayoutNode9 ancestor;
                  do {
                     if (!ancestors.hasNext()) {
                        properties.setValue(targetKey, (int)DecimalMath.rint((double)percent / 100.0 * (double)base));
                        return true;
                     }

                     ancestor = Casts.tryCast((Node2)ancestors.next(), LayoutNode9.class);
                  } while(ancestor == null);

                  base = ((Integer)MergeUtil.lookup(ancestor, 190, 0)) * 10;
               } else if (percentKey == 1205 || percentKey == 1225) {
                  base = this.defaultSize;
               }
            }

            properties.setValue(targetKey, (int)DecimalMath.rint((double)percent / 100.0 * (double)base));
            return true;
         }
      }
   }

   private static int computeBaseSize(Document document) {
      ElementNode style = document.getStyleCollection().findStyleByIdentifier(0, false);
      Object size;
      if (style != null) {
         size = style.getProperty(190, true);
      } else {
         size = RunSource.getValue(190);
      }

      // Reads property 190 from the style with identifier 0, or from RunSource when that style is
      // absent, then encodes it and halves it.
      return CoordinateCodec.encode(((Integer)size).intValue()) / 2;
   }

   @Override
   public final int visitDocumentAfter(Document document) {
      this.baseSize = computeBaseSize(document);
      return 0;
   }

   @Override
   public final int visitStyledBoxAfter(StyledBox run) {
      this.applyPercent(run, 1205, 1200);
      this.applyPercent(run, 1225, 1220);
      this.applyPercent(run, 1155, 1150);
      // Only the results of 1165 and 1175 decide whether the indent is adjusted. The 1175
      // conversion runs first, so applyIndent reads key 1170 after it has been written.
      boolean indentApplied = this.applyPercent(run, 1165, 1160);
      boolean offsetApplied = this.applyPercent(run, 1175, 1170);
      if (offsetApplied || indentApplied) {
         applyIndent(run.getProps(), (Integer)run.getPropertyValue(1170));
      }

      return 0;
   }

   @Override
   public final int visitFieldResultAfter(FieldResult result) {
      // Size mode 0 falls back to an encoded 12.0. Later 1205 and 1225 conversions use this value
      // as their base.
      // The section's document grid (type key 2430, ColumnInfo.getPageEnd) gives the line pitch
      // (twips, key 2170, ColumnInfo.getIndent).
      this.defaultSize = result.getSettings().getPageEnd() == 0 ? CoordinateCodec.encode(12.0D) : CoordinateCodec.encode(result.getSettings().getIndent() / 20.0D);
      return 0;
   }
}
