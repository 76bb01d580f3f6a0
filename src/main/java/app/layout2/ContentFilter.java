/*
 * A node test that reports itself disabled and, inside an optional target subtree, accepts nodes
 * that carry borders or shading.
 */
package app.layout2;

final class ContentFilter extends ValueTest {
   private Node2 target;

   @Override
   final boolean isEnabled() {
      return false;
   }

   @Override
   final boolean matches(Node2 node) {
      // With a target set, only the target and its descendants can match; with no target, any node
      // can.
      if (this.target != null && this.target != node && !node.isDescendantOf(this.target)) {
         return false;
      } else {
         CellProperties properties = SourceUnwrapper.unwrap(node);
         boolean found = properties != null && (properties.hasBorder() || properties.hasShading());
         if (!found && node instanceof StyledBox) {
            StyledBox box = (StyledBox)node;
            // The non-short-circuit | evaluates both calls even when the first one is true.
            found = box.hasPendingChanges() | box.getStyleProps().hasShading();
         }

         if (!found && node instanceof Section2) {
            Section2 chart = (Section2)node;
            // A section matches through a border on either format or through shading on the
            // secondary format.
            found = (chart.getPrimaryFormat().hasBorder() || chart.getSecondaryFormat().hasBorder()) | chart.getSecondaryFormat().hasShading();
         }

         return found;
      }
   }

   final void setTarget(Node2 target) {
      this.target = target;
   }
}
