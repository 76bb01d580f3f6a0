/*
 * Adapts ElementSink calls onto a MarkupTreeBuilder. Names and titles open kind-0 nodes, while a
 * style opens a kind-1 node and also appends the style string as text. Both clear and flush close
 * the current node. Attributes go to addStyleAttribute, ids to addRawText, types to addAttribute
 * with false, and computed styles to addStyleReference. isEmpty reports true regardless of the
 * delegate.
 */
package app.layout2;

/**
 * Element sink that forwards every call to a {@link MarkupTreeBuilder}.
*/
final class DelegatingHandler implements ElementSink
{
   private MarkupTreeBuilder delegate;

   DelegatingHandler(MarkupTreeBuilder cb)
   {
      this.delegate = cb;
   }

   @Override
   public final void setAttribute(String name, String text)
   {
      this.delegate.addStyleAttribute(name, text);
   }

   @Override
   public final void setId(String text)
   {
      this.delegate.addRawText(text);
   }

   @Override
   public final void setName(String name)
   {
      this.delegate.openNode(name, 0);
   }

   @Override
   public final void setType(String text)
   {
      this.delegate.addAttribute(text, false);
   }

   @Override
   public final void clear()
   {
      this.delegate.closeNode();
   }

   @Override
   public final boolean isEmpty()
   {
      return true;
   }

   @Override
   public final void setStyle(String style)
   {
      this.delegate.openNode(style, 1);
      this.delegate.appendText(style);
   }

   @Override
   public final void setTitle(String title)
   {
      this.delegate.openNode(title, 0);
   }

   @Override
   public final void setText(String text)
   {
      this.delegate.appendText(text);
   }

   @Override
   public final void setValue(ComputedStyle style)
   {
      this.delegate.addStyleReference(style);
   }

   @Override
   public final void flush()
   {
      this.delegate.closeNode();
   }
}
