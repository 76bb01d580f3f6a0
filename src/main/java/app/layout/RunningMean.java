/*
 * Tracks an arithmetic mean incrementally without storing values. observe applies the
 * running-update formula, while observeCount and observeZero scale the mean by count/(count+n) for
 * values counted as zero. accumulate merges a value weighted as defaultCount observations.
 * getValue yields DIV_ZERO until something is counted.
 */
package app.layout;

class RunningMean extends ValueTracker {

  private int count = 0;
  private double mean = 0.0D;

  public RunningMean( boolean flattened , boolean ignoreErrors) {
    super( flattened , false , ignoreErrors );
  }

  @Override
  public Operand getValue() {
    if ( this.count < 1 ) {
      return ErrorValue.DIV_ZERO;
    }
    return new NumberValue2( this.mean );
  }

  @Override
  protected Operand accumulate( double value , int defaultCount) {
    this.mean = (this.mean * ((double) this.count / (this.count + defaultCount)) + value * ((double) defaultCount / (this.count + defaultCount)));

    this.count += defaultCount;
    return null;
  }

  @Override
  protected Operand observe( double currentDoubleVal , boolean isBlank) {
    this.count += 1;

    // Example: mean 4 after two values, then 10 arrives: count becomes 3 and mean 4 + (10 - 4) / 3
    // = 6.
    this.mean += ( ( currentDoubleVal - this.mean ) / this.count );
    return null;
  }

  @Override
  protected Operand observeCount( int nBlankCells) {
    // A zero mean stays zero when scaled, so only the count changes.
    if ( this.count > 0 && this.mean != 0.0D ) {
      this.mean *= ((double) this.count / (this.count + nBlankCells));
    }
    this.count += nBlankCells;
    return null;
  }

  @Override
  protected boolean isInfinite() {
    return false;
  }

  @Override
  protected Operand observeZero() {
    if ( this.count > 0 && this.mean != 0.0D ) {
      this.mean *= ((double) this.count / (this.count + 1));
    }
    this.count += 1;
    return null;
  }
}
