/*
 * Implements the only-of-type pseudo-class test over NamedNode trees. A node matches when it has
 * at least one child and no node reached through getNext, and no ancestor, has the same tag and
 * label, both compared with null-safe equality.
 */
package app.layout2;

import app.core.StringUtils2;

final class OnlyOfTypeSelector extends SpacingBase {
   
   @Override
   protected final String getName() {
      return "only-of-type";
   }
   
   @Override
   final String toSelectorText() {
      return ":only-of-type";
   }
   
   @Override
   final boolean matches(NamedNode node, int pseudoIndex) {
      // A node without children never matches, whatever its siblings are.
      if (node.getFirstChild() != null) {
         NamedNode actual;

         // The first clash found ends the test with false.
         for (actual = node.getNext(); actual != null; actual = 
            actual.getNext()) {
            if (StringUtils2.equalsNullSafe(actual
               .getTag(), node.getTag()) && StringUtils2
                  .equalsNullSafe(actual
                     .getLabel(), node.getLabel())) {
               return false;
            }
         }

         for (actual = node.getParent(); actual != null; actual = 
            actual.getParent()) {
            if (StringUtils2.equalsNullSafe(actual
               .getTag(), node.getTag()) && StringUtils2
                  .equalsNullSafe(actual
                     .getLabel(), node.getLabel())) {
               return false;
            }
         }

         return true;
      }

      return false;
   }

}
