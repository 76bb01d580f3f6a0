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

   /** The line join code (0 round, 1 bevel, 2 miter) and compound line code (0 single, 1 double ...). */
   private int joinStyle;
   private int compoundStyle;

   /** The arrow heads at the line's start and end: type, width and length codes as the shape layout maps them. */
   private int startArrowType;
   private int startArrowWidth;
   private int startArrowLength;
   private int endArrowType;
   private int endArrowWidth;
   private int endArrowLength;

   public int getJoinStyle() {
      return this.joinStyle;
   }

   public void setJoinStyle(int joinStyle) {
      this.joinStyle = joinStyle;
   }

   public int getCompoundStyle() {
      return this.compoundStyle;
   }

   public void setCompoundStyle(int compoundStyle) {
      this.compoundStyle = compoundStyle;
   }

   public int getStartArrowType() {
      return this.startArrowType;
   }

   public void setStartArrowType(int startArrowType) {
      this.startArrowType = startArrowType;
   }

   public int getStartArrowWidth() {
      return this.startArrowWidth;
   }

   public void setStartArrowWidth(int startArrowWidth) {
      this.startArrowWidth = startArrowWidth;
   }

   public int getStartArrowLength() {
      return this.startArrowLength;
   }

   public void setStartArrowLength(int startArrowLength) {
      this.startArrowLength = startArrowLength;
   }

   public int getEndArrowType() {
      return this.endArrowType;
   }

   public void setEndArrowType(int endArrowType) {
      this.endArrowType = endArrowType;
   }

   public int getEndArrowWidth() {
      return this.endArrowWidth;
   }

   public void setEndArrowWidth(int endArrowWidth) {
      this.endArrowWidth = endArrowWidth;
   }

   public int getEndArrowLength() {
      return this.endArrowLength;
   }

   public void setEndArrowLength(int endArrowLength) {
      this.endArrowLength = endArrowLength;
   }
}
