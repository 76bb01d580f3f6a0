/*
 * Holds one drawn entry's state (value, style, selection, index, depth, geometry, label and hidden
 * flag) behind plain accessors, and releases it through dispose, which runs releaseResources and
 * then ViewUtil.suppressFinalize.
 */
package app.layout;

import app.core.Color2;


class BaseAnnotation implements ImageAccess {
   protected Object value;
   protected ViewOptions style;
   protected boolean selected;
   protected boolean disposed = false;
   protected int index;
   protected int depth;
   protected DrawingFont geometry;
   protected Color2 parent;
   protected String label;

   public void setParent(Color2 parent) {
      throw null;
   }

   public boolean isSelected() {
      return this.selected;
   }

   void setDepth(int depth) {
      this.depth = depth;
   }

   /**
    * Does nothing with the run; a subclass may override it.
    */
   public void handleEvent(TextRun run) {
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   /**
    * The disposed flag makes this run at most once, so repeated dispose calls never dispose the
    * geometry twice; the geometry is released only when releaseGeometry is true and one is set.
    */
   protected void releaseResources(boolean releaseGeometry) {
      if (!this.disposed) {
         if (releaseGeometry && this.geometry != null) {
            this.geometry.dispose();
         }

         this.disposed = true;
      }
   }

   void setLabel(String label) {
      this.label = label;
   }

   public ViewOptions getStyle() {
      return this.style;
   }

   @Override
   public void dispose() {
      // Passing true means dispose covers the geometry as well as marking the entry disposed.
      this.releaseResources(true);
      ViewUtil.suppressFinalize(this);
   }

   public int getIndex() {
      return this.index;
   }

   public void setGeometry(DrawingFont geometry) {
      throw null;
   }

   String getLabel() {
      return this.label;
   }

   int getDepth() {
      return this.depth;
   }

   /** The entry's text as shown: its label, or "" when it has none. */
   String getText() {
      return this.label == null ? "" : this.label;
   }

   /** Whether the entry is left out of the drawing (a deleted legend entry); false unless set. */
   protected boolean hidden;

   boolean isHidden() {
      return this.hidden;
   }

   void setHidden(boolean hidden) {
      this.hidden = hidden;
   }
}
