/*
 * Leaf layout node over an empty RunSource: it cannot grow, lays out nothing, and rejects children
 * with UnsupportedOperationException.
 */
package app.layout2;

final class TextElement extends LayoutNode2
{
   TextElement(ContextHolder family)
   {
      super(family, new RunSource());
   }

   @Override
   final boolean canGrow()
   {
      return false;
   }

   @Override
   protected final void layoutChildren() {}

   @Override
   final void addChild(LayoutNode2 lj)
   {
      throw new UnsupportedOperationException("Text element cannot have children.");
   }
}
