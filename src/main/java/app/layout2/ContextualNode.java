/*
 * A layout node placed in the context of a separate LayoutNode6. Ancestor lookups fall back to
 * that context, its position is fixed at the origin, and its page content is built once, on
 * demand, by BoxBuilder. It also holds a depth and an owner BorderDescriptor, which doubles as its
 * shading.
 */
package app.layout2;

import app.core.Document;

class ContextualNode extends NodeWalker {
   private BorderDescriptor owner;
   private int depth;
   private LayoutNode6 context;

   ContextualNode(LayoutNode6 context) {
      this.context = context;
   }

   final void setDepth(int depth) {
      this.depth = depth;
   }

   @Override
   final Document getAps() {
      // Builds the content on first access and caches it through the superclass for later calls.
      if (super.getAps() == null) {
         super.setAps(BoxBuilder.buildPageContent(this, true));
      }

      return super.getAps();
   }

   @Override
   final int getX() {
      return 0;
   }

   @Override
   final int getY() {
      return 0;
   }

   @Override
   final LayoutEntity getAncestorWithFlag(int flag) {
      LayoutEntity found = super.getAncestorWithFlag(flag);
      // Looks in this node's own ancestors first and asks the context node only when that finds
      // nothing.
      return found == null ? this.context.getAncestorWithFlag(flag) : found;
   }

   @Override
   final int getNodeType() {
      return 2048;
   }

   @Override
   final void removeChild(LayoutEntity child, boolean value) {
      // The caller's flag is ignored and false is always passed.
      super.removeChild(child, false);
   }

   @Override
   final boolean isSplittable() {
      // Only a node with a predecessor is splittable.
      return this.getPreviousNode() != null;
   }

   final BorderDescriptor getOwner() {
      return this.owner;
   }

   @Override
   final BorderDescriptor getShading() {
      // The text box surface style set by createSurface.
      return this.owner;
   }

   final int getDepth() {
      return this.depth;
   }

   final LayoutNode6 getContext2() {
      return this.context;
   }

   final void setOwner(BorderDescriptor owner) {
      this.owner = owner;
   }
}
