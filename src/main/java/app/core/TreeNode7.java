/*
 * Mutable node linking to a parent and a next node, with a list of DrawCommand children.
 * getChildren returns the live list, and setters do no checks, so callers keep the links
 * consistent.
 */
package app.core;

import java.util.ArrayList;

public final class TreeNode7 {

	private TreeNode7 parent;
	private ArrayList<DrawCommand> children;
	private TreeNode7 next;

	public TreeNode7(){
		this.children = new ArrayList<DrawCommand>();
	}

	public final TreeNode7 getNext(){
		return next;
	}

	public final TreeNode7 getParent(){
		return parent;
	}

	public final ArrayList<DrawCommand> getChildren(){
		return children;
	}

	public final void setNext(TreeNode7 value){
		next = value;
	}

	public final void setParent(TreeNode7 value){
		parent = value;
	}
}
