/*
 * Rule that accepts no arguments (minimum and maximum count 0), does not stop on errors, and
 * always yields an OptimalWidthFlag set to false.
 */
package app.layout2;

final class FixedStyleFactory extends CompositeRule {
  @Override
  protected final AbstractEncoding combine(ItemList14 params) {
    return new OptimalWidthFlag(false);
  }

  @Override
  protected final int getMinCount() {
    return 0;
  }

  @Override
  protected final boolean stopOnError() {
    return false;
  }

  @Override
  protected final int getMaxCount() {
    return 0;
  }

}
