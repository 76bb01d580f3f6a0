package app.layout2;

/**
 * The TRUE function of a formula field: takes no arguments and yields OptimalWidthFlag(true)
 * (FALSE is FixedStyleFactory).
 */
final class TrueFunction extends CompositeRule {
  @Override
  protected final AbstractEncoding combine(ItemList14 params) {
    return new OptimalWidthFlag(true);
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
