/*
 * Holds the settings for stroking a line: brush, width, cap, join, miter values, dash patterns,
 * flatness, composite mode, hints and a transform. setDashStyle puts a shared preset into
 * activeDashes, while setActiveDashes installs the caller's pattern and switches the style to 5.
 * The separate dashes field changes only through setDashes and does not touch the style. copy
 * makes a shallow clone that shares the brush, arrays and transform. copyWithBrush also gives the
 * clone its own brush copy.
 */
package app.core;

import java.util.Objects;

public final class StrokeStyle implements Cloneable {
   /**
    * Presets are static and handed out without copying, so all instances using a preset share one
    * array; writing into the array returned by getActiveDashes changes it for every one of them.
    */
   private static float[] dashPattern = new float[]{3.0F, 1.0F};
   private static float[] dashPattern4 = new float[]{3.0F, 1.0F, 1.0F, 1.0F};
   private static float[] dashPattern6 = new float[]{3.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
   private static float[] dotPattern = new float[]{1.0F, 1.0F};
   private static float[] emptyPattern = new float[0];
   private Template brush;
   private int cap;
   private int join;
   private int flatness;
   private int dashStyle;
   private float width;
   private float miterLimit;
   private float miterOffset;
   private int compositeMode;
   private int hints;
   private float[] dashes;
   private float[] activeDashes;
   private TransformState transform;
   /**
    * Starts at 0 in both constructors and is changed only by markDirty, which sets it to 7.
    */
   private int dirtyFlags;

   /**
    * Leaves brush null; cap and miterOffset keep their zero defaults, width starts at 1 and
    * miterLimit at 10.
    */
   public StrokeStyle() {
      this.dashes = emptyPattern;
      this.join = 0;
      this.activeDashes = emptyPattern;
      this.dashStyle = 0;
      this.flatness = 0;
      this.compositeMode = 0;
      this.miterLimit = 10.0F;
      this.hints = 0;
      this.width = 1.0F;
      this.transform = new TransformState();
      this.dirtyFlags = 0;
   }

   public StrokeStyle(Color2 color) {
      this(color, 1.0F);
   }

   /**
    * Wraps the color in a ColorOperator, which becomes the brush.
    */
   public StrokeStyle(Color2 color, float width) {
      this(new ColorOperator(color), width);
   }

   public StrokeStyle(Template brush) {
      this(brush, 1.0F);
   }

   /**
    * Applies the same defaults as the no-argument constructor, then rejects a null brush with
    * NullPointerException before storing the brush and replacing the default width.
    */
   public StrokeStyle(Template brush, float width) {
      this.dashes = emptyPattern;
      this.join = 0;
      this.activeDashes = emptyPattern;
      this.dashStyle = 0;
      this.flatness = 0;
      this.compositeMode = 0;
      this.miterLimit = 10.0F;
      this.hints = 0;
      this.width = 1.0F;
      this.transform = new TransformState();
      this.dirtyFlags = 0;
      Objects.requireNonNull(brush, "brush");
      this.brush = brush;
      this.width = width;
   }

   /**
    * StrokeStyle implements Cloneable, so clone should not throw here; the checked exception is
    * rethrown unchecked so copy declares none.
    */
   private Object cloneObject() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Needs at least two entries, each at least 1 after truncation to int. Example: {3, 1} passes,
    * {3, 0.5} fails because 0.5 truncates to 0, and null fails.
    */
   public static boolean isValidDash(float[] values) {
      if (values == null) {
         return false;
      } else if (values.length <= 1) {
         return false;
      } else {
         for (float val : values) {
            if ((int)val <= 0) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Accepts null, unlike the Template constructors.
    */
   public final void setBrush(Template pattern) {
      this.brush = pattern;
   }

   public final void setJoin(int join) {
      this.join = join;
   }

   public final void setCompositeMode(int compositeMode) {
      this.compositeMode = compositeMode;
   }

   public final void setHints(int hints) {
      this.hints = hints;
   }

   public final Template getBrush() {
      return this.brush;
   }

   public final void setMiterOffset(float miterOffset) {
      this.miterOffset = miterOffset;
   }

   public final int getCap() {
      return this.cap;
   }

   public final int getDashStyle() {
      return this.dashStyle;
   }

   public final int getFlatness() {
      return this.flatness;
   }

   public final float getWidth() {
      return this.width;
   }

   public final void setCap(int cap) {
      this.cap = cap;
   }

   // Style 5 is custom: the pattern set through setActiveDashes is kept.
   public final void setDashStyle(int dashStyle) {
      // Styles 0 to 4 replace activeDashes with a shared preset; dashes is left untouched.
      this.dashStyle = dashStyle;
      switch(dashStyle) {
      case 0:
         this.activeDashes = emptyPattern;
         return;
      case 1:
         this.activeDashes = dashPattern;
         return;
      case 2:
         this.activeDashes = dotPattern;
         return;
      case 3:
         this.activeDashes = dashPattern4;
         return;
      case 4:
         // Falls through to case 5, which only returns, so style 4 keeps the six-entry preset.
         this.activeDashes = dashPattern6;
      case 5:
         return;
      // Any value outside 0..5 throws IllegalArgumentException.
      default:
         throw new IllegalArgumentException("Unknown dash style.");
      }
   }

   public final void setFlatness(int flatness) {
      this.flatness = flatness;
   }

   public final void setWidth(float width) {
      this.width = width;
   }

   public final void setMiterLimit(float miterLimit) {
      this.miterLimit = miterLimit;
   }

   public final float[] getDashes() {
      return this.dashes;
   }

   public final float[] getActiveDashes() {
      return this.activeDashes;
   }

   final void markDirty() {
      this.dirtyFlags = 7;
   }

   final int getDirtyFlags() {
      return this.dirtyFlags;
   }

   public final int getJoin() {
      return this.join;
   }

   public final float getMiterOffset() {
      return this.miterOffset;
   }

   public final float getMiterLimit() {
      return this.miterLimit;
   }

   public final int getCompositeMode() {
      return this.compositeMode;
   }

   public final int getHints() {
      return this.hints;
   }

   public final TransformState getTransform() {
      return this.transform;
   }

   /**
    * Shallow clone: the brush, transform and dash arrays are the same objects, so changes made
    * inside the shared transform show in both instances.
    */
   public final StrokeStyle copy() {
      return (StrokeStyle)this.cloneObject();
   }

   /**
    * Same shallow clone, except that a non-null brush is replaced by brush.copy(); the transform
    * and arrays stay shared.
    */
   public final StrokeStyle copyWithBrush() {
      StrokeStyle clone = (StrokeStyle)this.cloneObject();
      if (this.brush != null) {
         clone.brush = this.brush.copy();
      }

      return clone;
   }

   /**
    * Only stores the array; dashStyle and activeDashes stay the same, and isValidDash is not
    * applied.
    */
   public final void setDashes(float[] value) {
      Objects.requireNonNull(value, "value");
      this.dashes = value;
   }

   /**
    * Stores the caller's array without copying and marks the style as custom (5).
    */
   public final void setActiveDashes(float[] value) {
      Objects.requireNonNull(value, "value");
      this.activeDashes = value;
      this.dashStyle = 5;
   }
}
