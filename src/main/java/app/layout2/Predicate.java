/*
 * Value object holding four optional doubles, each paired with an int unit, plus a fifth unit with
 * no value. An absent value is NaN, and units default to 1. equals and hashCode cover every field,
 * and duplicate copies them through a shallow clone while handing the item list over with
 * setItems.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.Preconditions;

final class Predicate extends ListHolder implements Cloneable {
   /**
    * NaN marks an absent value; the has methods test exactly this, so storing NaN clears a value.
    */
   private double firstValue = Double.NaN;
   private int firstUnit = 1;
   private int secondUnit = 1;
   private double secondValue = Double.NaN;
   private int thirdUnit = 1;
   private double thirdValue = Double.NaN;
   private int fourthUnit = 1;
   private double fourthValue = Double.NaN;
   private int fifthUnit = 1;

   private Object copyObject() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Rounds to 10 digits first, so values that differ only beyond that give the same hash.
    */
   private static int hashValue(double value) {
      return NumberFormatter.hashOf(DecimalMath.roundToDigits(value, 10));
   }

   final double getFirstValue() {
      return this.firstValue;
   }

   final double getThirdValue() {
      return this.thirdValue;
   }

   final double getFourthValue() {
      return this.fourthValue;
   }

   final double getSecondValue() {
      return this.secondValue;
   }

   final void setFirstValue(double value) {
      this.firstValue = value;
   }

   final void setThirdValue(double value) {
      this.thirdValue = value;
   }

   final void setFourthValue(double value) {
      this.fourthValue = value;
   }

   final void setSecondValue(double value) {
      this.secondValue = value;
   }

   final void setThirdUnit(int value) {
      this.thirdUnit = value;
   }

   final void setSecondUnit(int value) {
      this.secondUnit = value;
   }

   final void setFirstUnit(int value) {
      this.firstUnit = value;
   }

   final void setFifthUnit(int value) {
      this.fifthUnit = value;
   }

   final void setFourthUnit(int value) {
      this.fourthUnit = value;
   }

   final boolean hasFirstValue() {
      return !Double.isNaN(this.firstValue);
   }

   final boolean hasSecondValue() {
      return !Double.isNaN(this.secondValue);
   }

   final boolean hasFourthValue() {
      return !Double.isNaN(this.fourthValue);
   }

   final boolean hasThirdValue() {
      return !Double.isNaN(this.thirdValue);
   }

   final int getFifthUnit() {
      return this.fifthUnit;
   }

   @Override
   public final boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!Preconditions.sameHashAndClass(this, o)) {
         return false;
      } else {
         Predicate that = (Predicate)o;
         return MathUtil.areEqual(this.firstValue, that.firstValue)
            && this.firstUnit == that.firstUnit
            && this.secondUnit == that.secondUnit
            && MathUtil.areEqual(this.secondValue, that.secondValue)
            && this.thirdUnit == that.thirdUnit
            && MathUtil.areEqual(this.thirdValue, that.thirdValue)
            && this.fourthUnit == that.fourthUnit
            && MathUtil.areEqual(this.fourthValue, that.fourthValue)
            && this.fifthUnit == that.fifthUnit;
      }
   }

   final int getFourthUnit() {
      return this.fourthUnit;
   }

   final int getThirdUnit() {
      return this.thirdUnit;
   }

   @Override
   public final int hashCode() {
      // All fields are XORed, so swapped units collide: firstUnit 2 with secondUnit 3 hashes the
      // same as firstUnit 3 with secondUnit 2.
      int hashCode = 0 ^ hashValue(this.firstValue);
      hashCode ^= this.firstUnit;
      hashCode ^= this.secondUnit;
      hashCode ^= hashValue(this.secondValue);
      hashCode ^= this.thirdUnit;
      hashCode ^= hashValue(this.thirdValue);
      hashCode ^= this.fourthUnit;
      hashCode ^= hashValue(this.fourthValue);
      return hashCode ^ this.fifthUnit;
   }

   final int getSecondUnit() {
      return this.secondUnit;
   }

   /**
    * Checks only the four values, so a predicate whose only settings are non-default units still
    * counts as empty.
    */
   final boolean isEmpty() {
      return !this.hasThirdValue() && !this.hasFourthValue() && !this.hasSecondValue() && !this.hasFirstValue();
   }

   final int getFirstUnit() {
      return this.firstUnit;
   }

   /**
    * The clone carries every primitive field, so only the items need handing over.
    */
   final Predicate duplicate() {
      Predicate copy = (Predicate)this.copyObject();
      copy.setItems(this.getItems());
      return copy;
   }
}
