/*
 * A node of type 22 that carries an optional byte payload and can find the node that closes it.
 * parseGroup validates its kind through Flags, then scans forward from this node's end for the
 * matching type-25 node.
 */
package app.layout2;

public class GroupNode2 extends FieldNode2 {
	private byte[] byteData;

	GroupNode2(DocumentNode2 parentDocument, RunSource numberKind, int markerIndex) {
		super(parentDocument, '\023', numberKind, markerIndex);
	}

	/**
	 * Nested type-22 nodes raise the depth and type-24 nodes lower it. At depth 0, a type-23 or
	 * type-24 node ends the search with null and a type-25 node is returned; other types are
	 * skipped.
	 */
	private FormTextField findMatchingEnd() {
		NodeCursor2 nodeCursor = NodeCursor2.createAtEnd(this);
		int nestedGroups = 0;
		while (nodeCursor.moveTo(null, true, true, true, false, false)) {
			Node2 node = nodeCursor.getNode();
			switch (node.getNodeType()) {
				case 23:
					if (nestedGroups == 0) {
						return null;
					}
					continue;
				case 24:
					if (nestedGroups == 0) {
						return null;
					}
					nestedGroups--;
					continue;
				case 22:
					nestedGroups++;
					continue;
				case 25:
					if (nestedGroups == 0) {
						return (FormTextField)node;
					}
					continue;
			}
		}
		return null;
	}

	public byte[] getBytes() {
		return this.byteData;
	}

	final void setBytes(byte[] value) {
		this.byteData = value;
	}

	final FormTextField parseGroup() {
		Flags.validate(getKind());
		return findMatchingEnd();
	}

	@Override
	public boolean accept(NodeVisitor9 visitor) {
		return isContinueAction(visitor.visitGroupNode(this));
	}

	@Override
	public int getNodeType() {
		return 22;
	}

	/**
	 * Whether the field code is read with nested fields as their results (ElementRange.toMarkup),
	 * as for HYPERLINK. Nothing sets it, so other kinds read nested codes in full.
	 */
	private boolean formatted;

	final boolean isFormatted() {
		return this.formatted;
	}
}
