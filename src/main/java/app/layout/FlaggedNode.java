/*
 * Adds a flag bit set and an order number to a shape node and makes both count in equality and in
 * copying.
 */
package app.layout;


class FlaggedNode extends ShapeNode {

	private int flags;

	int order = 0;

	FlaggedNode(Context2 book, Token body, int type) {
		super(book, body, type);
	}

	/**
	 * True when any bit of mask is set, so mask 3 matches flags 1.
	 */
	boolean hasFlag(int mask) {
		return (mask & flags) != 0;
	}

	void setFlag(int mask) {
		flags = mask | flags;
	}

	@Override
	public boolean equals(Object ob) {
		FlaggedNode other = ObjectLookup.castOrNull(ob,
				FlaggedNode.class);

		if (other == null) {
			return false;
		}

		return super.equals((ShapeNode) ob) && order == other.order
				&& flags == other.flags;
	}

	@Override
	void copyFrom(ShapeNode ss, ReferenceMapper mapper) {
		FlaggedNode node = (FlaggedNode) ss;

		this.flags = node.flags;
		this.order = node.order;

		super.copyFrom(ss, mapper);
	}
}
