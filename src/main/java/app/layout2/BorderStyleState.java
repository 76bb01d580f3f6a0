/*
 * Holds stroke settings (width, style code, a Color3 stroke object and a ClockTime) as a LayoutKey
 * of rank 2 that compares and hashes by these values. A new state starts with a RecordDecoder
 * stroke carrying an AlphaModifier of stroke width 0.5. getPeer clones the state and gives the
 * copy strokeObject.copyColor() in place of the cloned reference.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

final class BorderStyleState extends LayoutKey implements Cloneable {
   private double strokeWidth;
   private int styleCode;
   private Color3 strokeObject;
   private ClockTime colorModel;

   BorderStyleState() {
      this.strokeObject = new RecordDecoder();
      this.colorModel = new ClockTime();
      this.strokeObject.setModifier(new AlphaModifier());
      this.strokeObject.getModifier().setStrokeWidth(0.5D);
   }

   /**
    * Turns the checked CloneNotSupportedException into an IllegalStateException so getPeer needs
    * no throws clause.
    */
   private Object cloneSelf() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   final int getRank() {
      return 2;
   }

   @Override
   final LayoutKey getPeer() {
      BorderStyleState cs = (BorderStyleState)this.cloneSelf();
      if (this.strokeObject != null) {
         cs.strokeObject = this.strokeObject.copyColor();
      }

      return cs;
   }

   @Override
   public final boolean equals(Object obj) {
      // Fields are compared only after super.equals accepts obj; strokeWidth goes through
      // MathUtil.areEqual rather than ==.
      if (!super.equals(obj)) {
         return false;
      } else {
         BorderStyleState cs = (BorderStyleState)obj;
         return cs.styleCode == this.styleCode && MathUtil.areEqual(cs.strokeWidth, this.strokeWidth) && ObjectUtils.equalsNullSafe(cs.strokeObject, this.strokeObject) && ObjectUtils.equalsNullSafe(cs.colorModel, this.colorModel);
      }
   }

   final void setStyleCode(int styleCode) {
      this.styleCode = styleCode;
   }

   final void setColorModel(ClockTime colorModel) {
      this.colorModel = colorModel;
   }

   @Override
   public final int hashCode() {
      // Mixes in each field that equals compares, strokeObject only when non-null, by XOR.
      int hash = super.hashCode();
      if (this.strokeObject != null) {
         hash ^= this.strokeObject.hashCode();
      }

      hash ^= NumberFormatter.hash(this.colorModel.getMillis());
      hash ^= NumberFormatter.hash(this.strokeWidth);
      return hash ^ this.styleCode;
   }

   final void setStrokeWidth(double strokeWidth) {
      this.strokeWidth = strokeWidth;
   }

   final void setStrokeObject(Color3 strokeObject) {
      this.strokeObject = strokeObject;
   }

   final Color3 getStrokeObject() {
      return this.strokeObject;
   }

   final int getStyleCode() {
      return this.styleCode;
   }

   final double getStrokeWidth() {
      return this.strokeWidth;
   }

   final ClockTime getColorModel() {
      return this.colorModel;
   }
}
