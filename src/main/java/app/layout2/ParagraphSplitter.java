/*
 * Splits a p or h1 to h6 element around a nested node, so that the node's outermost div-wrapped
 * ancestor ends up between two pieces of that element. apply moves the siblings after and before
 * that ancestor into separate parts. It then replaces the element in its parent with those parts
 * and the ancestor. Two splitters intersect only when they work on the same node.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import java.util.ArrayList;

class ParagraphSplitter extends Region2 {

   private GridBuilder node;

   ParagraphSplitter(GridBuilder node) {
      super();
      this.node = node;
   }

   @Override
   final void apply() {
      LayoutNode7 current;
      // Stops at the first ancestor whose owner is not a div, or at the node itself when its owner
      // is not a div.
      for(current = this.node; current.getOwner() != null && "div".equals(current.getOwner().getTagName()); current = current.getOwner()) {
         ;
      }

      GridBuilder paragraph = (GridBuilder) current.getOwner();
      if (paragraph != null && ("p".equals(paragraph.getTagName()) || "h1".equals(paragraph.getTagName()) || "h2".equals(paragraph.getTagName()) || "h3".equals(paragraph.getTagName()) || "h4".equals(paragraph.getTagName()) || "h5".equals(paragraph.getTagName()) || "h6".equals(paragraph.getTagName()))) {
         ArrayList parts = new ArrayList();
         int index = paragraph.getChildren().indexOf(current);
         int trailing = paragraph.getChildren().getCount() - index - 1;
         GridBuilder part;
         int i;
         LayoutNode7 child;
         if (trailing > 0) {
            part = (GridBuilder) paragraph.getParentNode();

            for(i = 0; i < trailing; ++i) {
               // Each removal shifts the rest left, so the next trailing child is always at index
               // + 1.
               child = paragraph.getChildren().get(index + 1);
               paragraph.getChildren().remove(child);
               part.getChildren().add(child);
            }

            Lists.addAndGetIndex(parts, part);
         }

         paragraph.getChildren().remove(current);
         Lists.addAndGetIndex(parts, current);
         if (index > 0) {
            part = (GridBuilder) paragraph.getParentNode();

            for(i = 0; i < index; ++i) {
               child = paragraph.getChildren().get(0);
               paragraph.getChildren().remove(child);
               part.getChildren().add(child);
            }

            Lists.addAndGetIndex(parts, part);
         }

         GridBuilder owner = paragraph.getParentElement();
         int paragraphIndex = owner.getChildren().indexOf(paragraph);
         owner.getChildren().remove(paragraph);

         // Each part is inserted at the paragraph's old index, pushing earlier ones right, so the
         // list order trailing, current, leading comes out reversed. For children [a, X, b, c],
         // the parent ends with the part holding a, then X, then the part holding b and c.
         for (GridBuilder item : (ArrayList<GridBuilder>) parts) {
            owner.getChildren().insert(paragraphIndex, item);
         }

      }
   }

   @Override
   final boolean intersects(Region2 other) {
      ParagraphSplitter splitter = Casts.cast(other, ParagraphSplitter.class);
      return splitter != null && this.node == splitter.node;
   }
}
