package app.layout;

import app.core.Color2;

class RenderOptions2 {
   int depth = 1;
   boolean enabled;
   private boolean forced = false;
   private Color2 format = Color2.defaultFormat();
   private BackgroundFill layoutInfo;
   boolean visible;

   RenderOptions2(ShapeLayout layout) {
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
      return app.text.codec.ColorUtil.isUnset(this.format) && this.getLayoutInfo() == null ? true : this.forced;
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
}
