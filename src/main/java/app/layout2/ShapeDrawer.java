package app.layout2;

final class ShapeDrawer implements NodeVisitor5 {
  private Iterable<Node2> nodes;
  private StyledBox scanRun, endRun;

  ShapeDrawer(Iterable<Node2> nodes, StyledBox scanRun, StyledBox endRun) {
    this.nodes = nodes;
    this.scanRun = scanRun;
    this.endRun = endRun;
  }

  /**
   * Each visit builds a new scanner over the same nodes. The ancestors of type 8 at both range
   * ends are cast to StyledBox, which throws ClassCastException if either is something else.
   */
  @Override
  public final void visit(NodeRange range) {
    TokenScanner2 scanner = new TokenScanner2(this.nodes, this.scanRun);
    TextRunBuilder4.copy(range,
        (StyledBox) range.getStartPos().getNode().getAncestorOfType(8),
        (StyledBox) range.getEndPos().getNode().getAncestorOfType(8), scanner,
        this.endRun);
  }

}
