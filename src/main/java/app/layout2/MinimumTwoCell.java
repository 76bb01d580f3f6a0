/*
 * An edge node with a limit and a kind code of 2. It merges only when both it and the other node
 * are at least 2 long, and its type info is a TildeFieldRun.
 */
package app.layout2;

final class MinimumTwoCell extends LengthBoundNode {
	public MinimumTwoCell(InlineDelimiterParser parser, int index) {
		super(parser, index);
	}

	@Override
	final boolean canMerge(EdgeNode other) {
		// With lengths 1 and 3 this returns false without consulting super. With lengths 2 and 2
		// the decision passes to super.canMerge.
		return this.getLength() < 2 ? false : (other.getLength() < 2 ? false : super.canMerge(other));
	}

	@Override
	protected final int getLimit() {
		return 2;
	}

	@Override
	final ContentNode2 getTypeInfo() {
		return new TildeFieldRun();
	}

	@Override
	final int getKindCode() {
		return 2;
	}
}
