/*
 * Defers one layout initialisation of a Document to reset(), which acts only on its first call and
 * then marks itself closed.
 */
package app.layout2;

final class DeferredCloser implements TypedHandle {
   private boolean closed;
   private Document owner;
   private boolean closeOwner;

   DeferredCloser(Document owner) {
      this(owner, true);
   }

   DeferredCloser(Document owner, boolean closeOwner) {
      this.owner = owner;
      this.closeOwner = closeOwner;
   }

   @Override
   public final Class getType() {
      return DeferredCloser.class;
   }

   @Override
   public final void reset() {
      if (!this.closed) {
         // With closeOwner false, an owner that already has a layout is left alone; the
         // one-argument constructor passes true, so the first reset always initialises.
         if (!this.owner.hasLayout() || this.closeOwner) {
            this.owner.initLayout();
         }

         this.closed = true;
      }
   }
}
