/*
 * Provides a span that CharStyle.fromContext creates either as a plain CharStyle or, when the
 * context is a TabContext, as a TabStop2 built from it. The span reports a fixed tag code, one
 * child and height 1. Its text is one of two private-use characters, chosen by grid alignment.
 * setIndent stores its value in minimumCount, which getMinimumCount reports and getParentSpanCopy
 * carries into the copy.
 */
package app.layout2;

import app.core.Casts;

class CharStyle extends Span {

   private int minimumCount = 0;

   static CharStyle fromContext(TextRunBase2 context) {
      TabContext parent = Casts.cast(context, TabContext.class);
      if (parent == null) {
         return new CharStyle();
      } else {
         return TabStop2.fromSource(parent);
      }
   }

   @Override final int getTagCode() {
      return 12803;
   }

   /**
    * The span is collapsible only when the font align value is exactly 5121.
    */
   @Override final boolean isCollapsible() {return getFontAlign() == 5121;}

   @Override final int getMinimumCount() {
      return minimumCount;
   }

   @Override final int getChildCount() {
      return 1;
   }

   boolean isBold() {
      return false;
   }

   @Override final String getText() {
      if (isGridAligned()) {
         return "\uf021";
      } else {
         return "\uf022";
      }
   }

   @Override Span getParentSpanCopy() {
      Span parent = new CharStyle();
      // The indent is set on the new span before copyLayoutTo runs.
      parent.setIndent(minimumCount);
      copyLayoutTo(parent);
      return parent;
   }

   @Override final boolean isReplaced() {
      return getRenderer() != null && !getRenderer().isBlockLevel();
   }

   @Override final void setIndent(int size) {
      this.minimumCount = size;
   }

   @Override final int getHeight2() {
      return 1;
   }

   @Override final int getLineOffset() {
      // Grid spacing counts twice for a replaced span. For example, spacing 10 on a replaced span
      // with document spacing 3 gives 23; on a plain span it gives 13.
      return getGridSpacing() * (isReplaced() ? 2 : 1)
         + getDocument().getSpacing();
   }

}
