/*
 * Copies the height and width of the first type-18 node in the stored sources onto the first
 * type-18 node of each visited range, through the raw setters; nothing changes if either side has
 * no such node.
 */
package app.layout2;

final class ListPropertyMerger implements NodeVisitor5 {

   private Iterable<Node2> sources;

   ListPropertyMerger(Iterable<Node2> sources) {
      this.sources = sources;
   }

   private static ChartPart findTypedNode(Iterable<Node2> list) {
      for (Node2 element : list) {
         if (element.getNodeType() == 18) {
            return (ChartPart)element;
         }
      }

      return null;
   }

   @Override
   public final void visit(NodeRange range) {
      ShapeBase previous = findTypedNode(this.sources);
      ShapeBase current = findTypedNode(range);
      if (previous != null && current != null) {
         current.setHeightRaw(previous.getHeight());
         current.setWidthRaw(previous.getWidth());
      }
   }
}
