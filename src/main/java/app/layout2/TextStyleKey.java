package app.layout2;

/**
 * One edge of a box for margin collapsing: its spacing value, the collapsing index (0 a normal
 * edge, 1 an edge that joins the running group, 2 an edge that ends the scan) and a flag that,
 * at index 2, tells whether the last group may collapse.
 */
final class TextStyleKey {
  private final FieldElement mode;
  private final int index;
  private final boolean flag;

  private TextStyleKey(FieldElement mode, int index, boolean flag) {
    this.mode = mode;
    this.index = index;
    this.flag = flag;
  }

  static TextStyleKey create(FieldElement mode, int index, boolean flag) {
    return new TextStyleKey(mode, index, flag);
  }

  /**
   * The spacing value of the edge and whether it was specified.
   */
  final FieldElement getMode() {
    return this.mode;
  }

  final int getIndex() {
    return this.index;
  }

  final boolean isFlagSet() {
    return this.flag;
  }
}
