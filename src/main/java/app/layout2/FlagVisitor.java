/*
 * Walks the conditional regions a layout handler reports as applied, in a fixed order, and passes
 * each region's code to the subclass hook visitFlag. visit stores the handler and writer in fields
 * before any hook runs, so hooks read them from there.
 */
package app.layout2;

abstract class FlagVisitor {
    protected LayoutHandler props;
    
    protected PropertySet4 writer;
    
    protected abstract void visitFlag(int flag);
    
    final void visit(LayoutHandler props, PropertySet4 writer) {
      this.props = props;
      this.writer = writer;
      // The two band codes come from the handler; every other region uses a fixed code.
      if (props.appliesColumnBand())
        visitFlag(this.props.getColumnBandStyleType()); 
      if (this.props.appliesRowBand())
        visitFlag(this.props.getRowBandStyleType()); 
      if (this.props.appliesFirstColumn())
        visitFlag(2); 
      if (this.props.appliesLastColumn())
        visitFlag(4); 
      if (this.props.appliesFirstRow())
        visitFlag(1); 
      if (this.props.appliesLastRow())
        visitFlag(3); 
      if (this.props.appliesTopLeftCell())
        visitFlag(9); 
      if (this.props.appliesTopRightCell())
        visitFlag(10); 
      if (this.props.appliesBottomLeftCell())
        visitFlag(11); 
      if (this.props.appliesBottomRightCell())
        visitFlag(12); 
    }
  }
