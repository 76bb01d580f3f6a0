package app.layout2;

final class WidthCalculator {

   /**
    * Calculate the remaining width available for a container node.
    */
   static int remainingWidth(ContainerBox container) {
      // The result is negative when the parent group's first child lies before the container's
      // start offset.
      LayoutBox<BoxLine2,?> parentGroup = ((LayoutBox<?, LayoutBox<BoxLine2,?>>)
         (container.getContainer()).getBox()).firstAsBox();
      // Distance from container's start to parent group's group start
      int leftToParentGroupStart = parentGroup.getFirstChild() -
         container.getStartOffset();

      return leftToParentGroupStart;
   }

   static int computeGap(BlockNode2 block, int containerPosition,
   int containerLength)
   {
      // For example, position 10, length 30 and block start 25 give 15. The result is negative
      // when the block starts past the container's end.
      int gap = containerLength + containerPosition - block.getStartOffset();

      return gap;
   }
}
