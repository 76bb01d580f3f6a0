/*
 * Holds two optional doubles in Object fields, where null means unset; the getters return 0 when a
 * value is unset, so callers use the has methods to tell 0 apart from absent.
 */
package app.layout2;

final class NumericPair {
   private Object firstValue;
   private Object secondValue;

   final void setFirstValue(double value) {
      firstValue = value;
   }
   final void setSecondValue(double value) {
      secondValue = value;
   }

   final boolean hasFirstValue() {
      return firstValue != null;
   }

   final boolean hasSecondValue() {
      return secondValue != null;
   }

   final double getFirstValue() {
      return firstValue instanceof Double?(double) firstValue:0;
   }
   final double getSecondValue() {
      return secondValue instanceof Double?(double) secondValue:0;
   }
}
