package app.layout;

import app.core.Color2;

class RenderOptions2 {
   int depth = 1;
   boolean enabled;
   private boolean forced = false;
   private Color2 format = Color2.empty();
   private BackgroundFill layoutInfo;
   boolean visible;
   /** Line width in pixels (outline format). */
   private float lineWidth = 1f;
   /** Line style code (0 solid) and line cap code (0 flat) of an outline format. */
   private int lineStyle;
   private int capStyle;

   RenderOptions2(ShapeLayout layout) {
   }

   /** The gradient settings of the fill (type and linear direction); always present. */
   private final RenderGradient gradient = new RenderGradient();

   RenderGradient getGradient() {
      return this.gradient;
   }

   public void setFormat(Color2 format) {
      this.format = format;
   }

   public void setLayoutInfo(BackgroundFill layoutInfo) {
      this.layoutInfo = layoutInfo;
   }

   public void setForced(boolean forced) {
      this.forced = forced;
   }

   /**
    * True when the format is unset and there is no layout info; otherwise the forced flag decides.
    */
   public boolean isDirty() {
      return this.format.isEmpty() && !this.hasLayoutInfo() ? true : this.forced;
   }

   public Color2 getFormat() {
      return this.format;
   }

   public BackgroundFill getLayoutInfo() {
      // When unset, each call builds a new fill that is not stored; use hasLayoutInfo to test for
      // presence.
      return this.layoutInfo == null ? new BackgroundFill(this) : this.layoutInfo;
   }

   public boolean hasLayoutInfo() {
      return this.layoutInfo != null;
   }

   /**
    * Set when the format is switched off: a fill that is not painted or a line that is not drawn.
    */
   public boolean isForced() {
      return this.forced;
   }

   public float getLineWidth() {
      return this.lineWidth;
   }

   public void setWidth(float width) {
      this.lineWidth = width;
   }

   public int getLineStyle() {
      return this.lineStyle;
   }

   public void setLineStyle(int lineStyle) {
      this.lineStyle = lineStyle;
   }

   public int getCapStyle() {
      return this.capStyle;
   }

   public void setCapStyle(int capStyle) {
      this.capStyle = capStyle;
   }
}
