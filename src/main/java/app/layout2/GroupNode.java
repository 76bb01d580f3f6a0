/*
 * Property node owning a TableGridData of children, reporting count 8 and visiting itself.
 */
package app.layout2;

final class GroupNode extends CopyableProperty {
	private TableGridData children = new TableGridData();

	@Override
	final void applyValue(NodeVisitor7 visitor) {
		visitor.visit(this);
	}

	@Override
	final int getCount() {
		return 8;
	}

	final TableGridData getChildren() {
		return children;
	}
}
