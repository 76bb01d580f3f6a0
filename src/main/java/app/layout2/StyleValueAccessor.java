/*
 * Typed getters over IndexedValueSource that read fixed indices 55, 54, 53, 48 and 40. Unboxing a
 * null value throws NullPointerException, and a value of another type throws ClassCastException.
 */
package app.layout2;

final class StyleValueAccessor extends IndexedValueSource {
   public StyleValueAccessor(PropertyMap3 style) {
      super(style);
   }

   final double getDoubleProperty() {
      return (Double)this.getValue(55);
   }

   final int getIntegerProperty54() {
      return (Integer)this.getValue(54);
   }

   final int getIntegerProperty53() {
      return (Integer)this.getValue(53);
   }

   final int getIntegerProperty48() {
      return (Integer)this.getValue(48);
   }

   final int getIntegerProperty40() {
      return (Integer)this.getValue(40);
   }
}
