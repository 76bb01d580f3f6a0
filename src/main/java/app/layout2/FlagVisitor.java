package app.layout2;

abstract class FlagVisitor {
    protected LayoutHandler props;
    
    protected PropertySet4 writer;
    
    protected abstract void visitFlag(int flag);
    
    /**
     * Stores props and writer before any callback so visitFlag can use them. Flags are visited in
     * this fixed order; the first two pass offsets from props and the rest pass fixed codes.
     */
    final void visit(LayoutHandler props, PropertySet4 writer) {
      this.props = props;
      this.writer = writer;
      if (props.needsIndent())
        visitFlag(this.props.colOffset()); 
      if (this.props.needsPadding())
        visitFlag(this.props.rowOffset()); 
      if (this.props.needsColBreak())
        visitFlag(2); 
      if (this.props.needsRowBreak())
        visitFlag(4); 
      if (this.props.needsWrap())
        visitFlag(1); 
      if (this.props.needsSpan())
        visitFlag(3); 
      if (this.props.hasAllFlagsD())
        visitFlag(9); 
      if (this.props.hasAllFlagsC())
        visitFlag(10); 
      if (this.props.hasAllFlagsB())
        visitFlag(11); 
      if (this.props.hasAllFlagsA())
        visitFlag(12); 
    }
  }
