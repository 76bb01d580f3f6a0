/*
 * init reads a box, then a long matrix in the variant chosen by useFirst; isTagged and
 * getDescriptor need init first, since rows is null until then.
 */
package app.core;

final class RowSource extends
        AbstractFieldNode{
  private long[][] rows;
  private boolean useFirst;

  public RowSource(boolean useFirst){
    this.useFirst = useFirst;
  }

  @Override
  protected final void init(){
    getContext().readBox();
    rows = useFirst ? getContext().readLongMatrixL()
            : getContext().readLongMatrix();
  }

  @Override
  public final boolean isTagged(){
    return rows.length == 0;
  }


  @Override
  public final PathSegments getDescriptor(){
    return PathGeometryFactory.compound(rows,
            true);
  }
}
