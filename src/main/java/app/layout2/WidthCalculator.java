package app.layout2;

final class WidthCalculator {

   /**
    * Calculate the remaining width available for a container node: in a right-to-left block, the
    * distance from the layer's right edge to the right edge of its parent, which becomes the
    * layer's mirrored x.
    */
   static int remainingWidth(LayoutEntity container) {
      // The result is negative when the layer reaches past its parent's right edge.
      CompositeLayoutEntity parentGroup = container.getParent();
      int parentWidth = parentGroup == null ? 0 : parentGroup.getWidth();
      // Distance from container's start to parent group's group start
      int leftToParentGroupStart = parentWidth -
         container.getRight();

      return leftToParentGroupStart;
   }

   static int computeGap(BlockNode2 block, int containerPosition,
   int containerLength)
   {
      // For example, position 10, length 30 and block start 25 give 15. The result is negative
      // when the block starts past the container's end. A mirrored block starts at its right edge.
      int gap = containerLength + containerPosition - block.getRight();

      return gap;
   }
}
