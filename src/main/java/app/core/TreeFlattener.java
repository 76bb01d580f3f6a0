/*
 * Visits a document, collects the Options nodes that add nothing of their own, and then removes
 * each of them. Each removed node's children are spliced into the nearest ancestor that is not
 * itself collected. Collection finishes before any node is detached.
 */
package app.core;

import java.util.ArrayList;

public final class TreeFlattener extends ContentVisitor {

	private static boolean isTrivial(final Options node) {
		// A node with no children is always collected, even when it is enabled or clipped.
		if (node.childCount() == 0) return true;
		if (node.isEnabled()) return false;
		final boolean hasCurrent = (node.getCurrent() != null) && !node.getCurrent().isIdentity();
		return (node.getPublicKey() == null) && (node.getClip() == null) && !hasCurrent && !node.isStrict();
	}

	// moves the node's children into the nearest ancestor that is not flattened itself
	private void replaceByChildren(DrawCommand2 node) {
		if (node.childCount() == 0) return;
		DrawCommand2 child = node;
		DrawCommand2 parent = child;
		DrawCommand2 insert = parent;
		// Climbs past ancestors that are queued themselves; child ends as the ancestor directly
		// under the target parent, so its index is where the children go.
		while ((insert = parent.parent()) != null) {
			if (tnodes.contains(insert)) {
				child = parent;
				parent = insert;
				continue;
			} else {
				child = parent;
				parent = insert;
				break;
			}
		}
		int idx = parent.indexOf(child);
		// idx grows with each insertion, so the children keep their original order.
		for (int index = 0; index < node.childCount(); idx ++, index ++) {
			parent.insertChild(idx, node.getChild(index));
		}
	}

	public static void run(Document document) {
		TreeFlattener flattener = new TreeFlattener(document);
		output.accept(flattener);
		flattener.flattenAll();
	}

	private void flatten(DrawCommand2 node) {
		// A node with no parent is left in place.
		if (node.parent() == null) return;
		if (node.childCount() > 0) replaceByChildren(node);
		node.detach();
	}

	private void flattenAll() {
		for (DrawCommand2 node: this.tnodes) flatten(node);
	}

	@Override
	public final void beginOptions(final Options node) {
		if (!isTrivial(node)) return;
		Lists.addAndGetIndex(tnodes, node);
	}

	private TreeFlattener(Document document) {
		output = document;
	}

	private static Document output;
	private ArrayList<DrawCommand2> tnodes = new ArrayList<DrawCommand2>();

}
