/*
 * Matrix view built around one Operand: snapshot and asArray both return it, and contains
 * delegates to AbstractMatrixView.matchesOrContains against it. size answers from index, isSorted
 * from nullable and isPacked from optional. The selected flag, set through setFlag and read by
 * isFlipped, is private mutable state, and start and end are not final.
 */
package app.layout;

abstract class ValueCondition extends AbstractMatrixView {

  protected final int  index;
  protected final Operand value;
  protected int               start;
  protected int               end;
  protected final boolean     nullable;
  protected final boolean     optional;
  private boolean             selected;

  public ValueCondition(int index, Operand value, int start, int end, boolean nullable, boolean optional) {
    this.selected = false;

    this.index = index;
    this.value = value;
    this.start = start;
    this.end = end;
    this.nullable = nullable;
    this.optional = optional;
  }

  @Override
  public boolean isPacked() {
    return this.optional;
  }

  @Override
  public int size() {
    return this.index;
  }

  @Override
  public void setFlag( boolean flag) {
    this.selected = flag;
  }

  @Override
  public Operand snapshot() {
    return this.value;
  }

  @Override
  public Operand asArray() {
    return this.value;
  }

  @Override
  public boolean isSorted() {
    return this.nullable;
  }

  @Override
  public boolean isFlipped() {
    return this.selected;
  }

  @Override
  public boolean contains(Operand other) {
    return AbstractMatrixView.matchesOrContains( other , this.value );
  }
}
