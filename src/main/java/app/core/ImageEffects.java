/*
 * Gathers image adjustments: opacity and threshold, both starting at -1, a colour matrix, a list
 * of colour maps and a clip shape. The matrix and map list are created on first access, so their
 * getters never return null. applyColorMatrix composes onto the current matrix and addColorMaps
 * appends, while the setters replace.
 */
package app.core;

import java.util.Objects;

public final class ImageEffects {
   /**
    * Starts at -1, the same starting value the threshold uses for not set.
    */
   private float opacity = -1.0F;
   private ColorTransform2 colorMatrix;
   private ColorPair[] maps;
   private ColorRange clipShape;

   public final float getOpacity() {
      return this.opacity;
   }

   public final void setOpacity(float opacity) {
      this.opacity = opacity;
   }

   /**
    * -1 means no threshold has been set.
    */
   private float threshold = -1.0F;

   public final float getThreshold() {
      return this.threshold;
   }

   /**
    * The threshold (0 to 1) of a black-and-white conversion: each colour component at or above it
    * becomes full intensity, each below it 0.
    */
   public final void setThreshold(float threshold) {
      this.threshold = threshold;
   }

   public final ColorRange getClipShape() {
      return this.clipShape;
   }

   public final ColorTransform2 getColorMatrix() {
      // Created on first read, so applyColorMatrix always has a matrix to compose with.
      if (this.colorMatrix == null) {
         this.colorMatrix = new ColorTransform2();
      }

      return this.colorMatrix;
   }

   public final ColorPair[] getColorMaps() {
      // An empty array stands in for no maps, which lets addColorMaps test the length instead of
      // null.
      if (this.maps == null) {
         this.maps = new ColorPair[0];
      }

      return this.maps;
   }

   /** Replaces the colour matrix (applyColorMatrix composes onto the current one instead). */
   public final void setColorMatrix(ColorTransform2 colorMatrix) {
      this.colorMatrix = Objects.requireNonNull(colorMatrix, "colorMatrix");
   }

   public final void setClipShape(ColorRange clipShape) {
      this.clipShape = clipShape;
   }

   public final void applyColorMatrix(ColorTransform2 colorMatrix) {
      Objects.requireNonNull(colorMatrix, "colorMatrix");
      // The current matrix is the first operand and the new one the second, so the order of calls
      // changes the result.
      this.colorMatrix = ColorTransform2.multiply(this.getColorMatrix(), colorMatrix);
   }

   public final void addColorMaps(ColorPair[] colorMaps) {
      Objects.requireNonNull(colorMaps, "colorMaps");
      // An empty argument changes nothing and leaves the stored array untouched.
      if (colorMaps.length == 0) {
         return;
      }

      if (this.getColorMaps().length == 0) {
         // With nothing stored yet, the caller's array itself is kept, so later changes the caller
         // makes to it show up here.
         this.maps = colorMaps;
      } else {
         // Existing maps come first; for example 2 stored and 3 added give a new array of 5 with
         // the added ones at indexes 2 to 4.
         ColorPair[] expandedArray = new ColorPair[this.getColorMaps().length + colorMaps.length];
         System.arraycopy(this.getColorMaps(), 0, expandedArray, 0, this.getColorMaps().length);
         System.arraycopy(colorMaps, 0, expandedArray, this.getColorMaps().length, colorMaps.length);
         this.maps = expandedArray;
      }

   }
}
