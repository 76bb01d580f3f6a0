/*
 * Provides tolerances derived from the spacing of doubles near 1.0 and a relative equality test.
 * ulp gives the gap from a value to its neighbouring double towards zero, or an N/A error for
 * infinite or NaN input, and doubleUlp doubles that gap. isEqual compares within ten times
 * doubleUlp(1.0).
 */
package app.layout;

class DoubleComparator {

  /**
   * Field order matters: tolerance reads epsilon, which static initialisation sets first because
   * it is declared earlier.
   */
  public static final double ulpOfOne    = ( (NumberValue2) ulp( 1.0D ) ).doubleValue();
  public static final double epsilon     = ( (NumberValue2) doubleUlp( 1.0D ) ).doubleValue();
  public static final double tolerance   = ( epsilon * 10.0D );

  // Distance from the value to its neighbouring double towards zero
  public static Operand ulp( double value) {
    if ( ( Double.isInfinite( value ) ) || ( Double.isNaN( value ) ) ) {
      return ErrorValue.NA;
    }

    long bits = Double.doubleToRawLongBits( value );
    // Positive zero has no neighbour towards zero, so the gap up to the smallest positive double
    // is used.
    if ( bits == 0L ) {
      double delta = Double.longBitsToDouble( bits + 1L ) - value;
      return new NumberValue2( delta );
    }

    double previous = Double.longBitsToDouble( bits - 1L );
    // For negative values, decrementing the raw bits also steps towards zero, so the subtraction
    // is reversed to keep the gap positive.
    if ( bits < 0L )
      return new NumberValue2( previous - value );
    return new NumberValue2( value - previous );
  }

  public static boolean isEqual( double first, double second) {
    return isEqualWithin( first , second , first - second , tolerance );
  }

  // Relative comparison; a zero operand is compared against the absolute tolerance
  public static boolean isEqualWithin( double first,
      double second,
      double difference,
      double limit) {
    if (first == 0.0D) {
      if (Math.abs(second) < limit) {
        return true;
      }
    }
    else if (second == 0.0D) {
      if (Math.abs(first) < limit) {
        return true;
      }
    }
    return Math.abs(difference) < limit * Math.max(Math.abs(first), Math.abs(second));
  }

  public static Operand doubleUlp( double value) {
    Operand result = ulp( value );
    if ( result.isModified() ) {
      return result;
    }

    return new NumberValue2( ( (NumberValue2) result ).doubleValue() * 2.0D );
  }
}
