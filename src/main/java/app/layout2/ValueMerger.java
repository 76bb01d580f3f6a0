package app.layout2;

/**
 * Merges element trees by copying the left tree onto the right one.
 */
final class ValueMerger extends AbstractElementCopier implements Combiner {
  ValueMerger(int index, StyleCollection styles) {
    super(index, styles);
  }

  // Copies base-layer properties that the source run does not set itself.
  private void mergeMissing(TextRunBase2 source, TextRunBase2 target) {
    // Without a store nothing is merged.
    if (getStore() == null)
      return;
    // The run's properties with what its character and paragraph styles add (flags bit 1); the
    // keys the run sets itself are skipped below, so the styles' values are what is merged.
    PropertySet4 baseProps = MergeUtil.createProperties(source, 1);
    PropertySet4 sourceProps = source.getRunProps();
    PropertySet4 targetProps = target.getRunProps();
    for (int i = 0; i < baseProps.getCount(); i++) {
      int key = baseProps.keyAt(i);
      Object value = baseProps.get(key);
      // Known codes and keys that the source run already sets are never copied.
      if (!isKnownCode(key)) {
        Object existing = sourceProps.get(key);
        if (existing == null) {
          // A boolean that is TRUE and differs from the stored value is written as NULL_FLAGGED.
          // Any other boolean is skipped. A non-boolean value is copied unless it matches the
          // stored value.
          if (value instanceof BoolExpr) {
            boolean flag = value == BoolExpr.TRUE;
            if (flag && !matchesStoredValue(key, source))
              value = BoolExpr.NULL_FLAGGED;
            else
              continue;
          } else if (matchesStoredValue(key, source))
            continue;
          targetProps.put(key, value);
        }
      }
    }
  }

  @Override
  public final Node2 combine(Node2 left, Node2 right, boolean flag,
      PairVisitor visitor) {
    // The right node is filled in place and returned.
    copyTree(left, right);
    return right;
  }

  @Override
  protected final void copyElement(TextRunBase2 source, TextRunBase2 target) {
    // The index map is copied before the missing properties are merged.
    copyIndexMap(source, target);
    mergeMissing(source, target);
  }
}
