/*
 * Static helpers that fold base formatting into style property sets for nodes that carry a
 * revision. Each one reads a base set and a style set from the node, merges the base into the
 * style, and either hands the style to the revision's addStyle or writes selected keys into the
 * revision's own properties. Nothing is changed for a property holder whose getRevision returns
 * null.
 */
package app.layout2;

import app.core.ArrayOps;

final class ChartFormatUtil {
   /**
    * Searched with a binary search, so the ids must stay in ascending order; an id inserted out of
    * order may not be found.
    */
   private static int[] allowedIds = new int[]{12, 13, 14, 15, 30, 40, 10010};

   static void applyDefaultScale(ElementNode node) {
      // The paragraph block and the run block below are independent; either, both or neither may
      // run.
      if (node.getParagraphProps().getRevision() != null) {
         PropertySet4 props = node.getOrCreateLineSpacing(1);
         DocumentProperties style = node.getOrCreateLineSpacing(33);
         // The style keeps its own style reference (1000); the rest becomes its difference
         // from the base props.
         style.mergeFrom(props, 1000);
         node.getParagraphProps().getRevision().addStyle(style);
      }

      if (node.getRunProps().getRevision() != null) {
         PropertySet4 props = node.getOrCreateProperties(1);
         RunSource style = node.getOrCreateProperties(17);
         // The style keeps its own style reference (50); the rest becomes its difference
         // from the base props.
         style.mergeFrom(props, 50);
         node.getRunProps().getRevision().addStyle(style);
      }
   }

   static void fixLegendEntries(LayoutNode9 layoutNode9) {
      if (layoutNode9.getChild().getRevision() != null) {
         // The base style is taken from key 257 when the owner's props are expanded, otherwise
         // from key 1.
         RunSource baseStyle = layoutNode9.getChildAt(layoutNode9.getOwner().getProps().isExpanded() ? 257 : 1);
         RunSource style = layoutNode9.getChildAt(17);
         // When the style already has key 50 nothing is merged or written.
         if (!style.containsKey(50)) {
            style.mergeFrom(baseStyle);
            if (layoutNode9.getOwner().getProps().isExpanded()) {
               // Copy or clear only the listed properties on the stored target.
               for (int i = 0; i < layoutNode9.getChild().getCount(); i++) {
                  int id = layoutNode9.getChild().keyAt(i);
                  if (ArrayOps.binarySearchInts(allowedIds, 0, allowedIds.length, id) >= 0) {
                     if (style.getProperty(id) != null) {
                        layoutNode9.getChild().getRevision().getRevisionProperties().setValue(id, style.getProperty(id));
                     } else {
                        layoutNode9.getChild().getRevision().getRevisionProperties().delete(id);
                     }
                  }
               }
            } else {
               layoutNode9.getChild().getRevision().addStyle(style);
            }
         }
      }
   }

   static void mergeSeriesFormat(StyledBox styledBox) {
      if (styledBox.getStyleProps().getRevision() != null) {
         RunSource baseStyle = styledBox.createStyleFor(1);
         RunSource style = styledBox.createStyleFor(17);
         style.mergeFrom(baseStyle);
         styledBox.getStyleProps().getRevision().addStyle(style);
      }

      // Flags 0 and 32 are used under a root parent; without one, 1 and 33.
      if (styledBox.getProps().getRevision() != null) {
         int styleFlags = 32;
         int baseFlags = 0;
         if (!styledBox.hasRootParent()) {
            styleFlags = 33;
            baseFlags = 1;
         }

         PropertySet4 baseProps = styledBox.createStyleWithFlags(baseFlags);
         DocumentProperties props = styledBox.createStyleWithFlags(styleFlags);
         DocumentProperties target = (DocumentProperties)styledBox.getProps().getRevision().getRevisionProperties();
         // Seeds key 1000 on the revision target with 0 when the box has it and the target does
         // not.
         if (styledBox.getProps().containsKey(1000) && !target.containsKey(1000)) {
            target.setValue2(1000, 0);
         }

         // Only boxes whose cell offset equals the target's get the merged style; otherwise the
         // block ends without calling addStyle.
         if (styledBox.getProps().getCellOffset() == target.getCellOffset()) {
            // Both reads are unboxed from Integer, so a null from getOrDefault would throw a
            // NullPointerException.
            int baseValue = (Integer)baseProps.getOrDefault(1120);
            int value = (Integer)props.getOrDefault(1120);
            PropertySet4 moved = new DocumentProperties();
            // 1120 and 1110 are set aside in moved, along with 1160 and 1170 when the two 1120
            // values differ. They are copied back after mergeFrom.
            props.moveTo(moved, 1120);
            props.moveTo(moved, 1110);
            // With baseValue 1 and value 2 four keys are set aside; with both equal to 1 only 1120
            // and 1110 are.
            if (baseValue != value) {
               props.moveTo(moved, 1160);
               props.moveTo(moved, 1170);
            }

            // The merge runs while the set-aside keys are absent from props.
            props.mergeFrom(baseProps);
            moved.copyAllLocal(props);
            styledBox.getProps().getRevision().addStyle(props);
         }
      }
   }
}
