/*
 * Holds up to three Color3 references, one each for the category, value and series axis, behind
 * plain getters and setters. deepCopy clones the holder and then replaces each non-null reference
 * with that color's copyColor result, so the copy does not keep the original Color3 objects.
 */
package app.layout2;

final class AxisRefs implements Cloneable {
   private Color3 catAxis;
   private Color3 valAxis;
   private Color3 serAxis;

   /**
    * Because the class implements Cloneable, Object.clone does not throw here; the checked
    * exception is still rethrown unchecked to satisfy the compiler.
    */
   private Object cloneChecked() {
      try {
         return clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * True only when all three references are null; a single set axis makes it false.
    */
   public final boolean isEmpty() {
      return this.catAxis == null && this.valAxis == null && this.serAxis == null;
   }

   final void setSerAxis(Color3 value) {
      this.serAxis = value;
   }

   final void setValAxis(Color3 value) {
      this.valAxis = value;
   }

   final void setCatAxis(Color3 value) {
      this.catAxis = value;
   }

   final Color3 getSerAxis() {
      return this.serAxis;
   }

   final Color3 getValAxis() {
      return this.valAxis;
   }

   final Color3 getCatAxis() {
      return this.catAxis;
   }

   /**
    * A null field stays null in the copy through the clone alone.
    */
   final AxisRefs deepCopy() {
      AxisRefs copy = (AxisRefs)this.cloneChecked();
      if (this.catAxis != null) {
         copy.catAxis = this.catAxis.copyColor();
      }

      if (this.valAxis != null) {
         copy.valAxis = this.valAxis.copyColor();
      }

      if (this.serAxis != null) {
         copy.serAxis = this.serAxis.copyColor();
      }

      return copy;
   }
}
