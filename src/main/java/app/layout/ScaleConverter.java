/*
 * Converts values for an indexed store: offsetAt divides by the factor, doubleAt divides by 20,
 * lastIndexAt uses twipsToPixels, and the other lookups return their input unchanged.
 */
package app.layout;

class ScaleConverter implements IndexedStore {

   private double factor;

   public ScaleConverter(double factor) {
      this.factor = factor;
   }

   @Override
   public int lengthAt(int value) {
      return value;
   }

   @Override
   public int offsetAt(int value) {
      // The cast truncates toward zero; with factor 2.5, offsetAt(7) gives 2.8, which becomes 2.
      return (int)((double)value / this.factor);
   }

   @Override
   public int rankAt(int value) {
      return value;
   }

   @Override
   public void setScale(double factor) {
      this.factor = factor;
   }

   @Override
   public double doubleAt(int value) {
      return value / 20.0;
   }

   @Override
   public int lastIndexAt(int value) {
      return UnitConverter2.twipsToPixels(value);
   }

}
