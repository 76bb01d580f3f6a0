/*
 * Represents a tree node with tag, depth and attributes, linked to its parent and holding its own
 * position among the parent's children.
 */
package app.core;

import java.util.ArrayList;

public final class TreeNode2 {
	TreeNode2 parent;
	// index in parent
	int index;
	int depth;
	int tag;

	VfCollection attributes = new VfCollection();
	ArrayList<TreeNode2> children = new ArrayList<TreeNode2>();

	/**
	 * Takes the size before adding, so index equals the child's slot in children; depth is left
	 * unchanged.
	 */
	final void addChild(TreeNode2 child) {
		int chIndex = children.size();
		Lists.addAndGetIndex(children, child);
		child.parent = this;
		child.index = chIndex;
	}
}
