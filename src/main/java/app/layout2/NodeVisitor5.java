package app.layout2;

/**
 * Callback invoked with one NodeRange at a time.
 */
interface NodeVisitor5 {
	public void visit(NodeRange nodeRange);
}
