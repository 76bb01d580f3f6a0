/*
 * Null-object child list for nodes without children, letting callers count, search and iterate
 * without null checks.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A child list that is always empty: mutators throw IllegalStateException, lookups report nothing,
 * and trimming does nothing.
 */
final class EmptyCollection implements HtmlChildren {

	@Override
	public void add(LayoutNode7 node) {
		throw new IllegalStateException();
	}

	@Override
	public GridBuilder createGroup(String name, int i, int j) {
		throw new IllegalStateException();
	}

	@Override
	public void insert(int i, LayoutNode7 node) {
		throw new IllegalStateException();
	}

	@Override
	public GridBuilder findGroup(String name) {
		// Every name answers null, meaning no such group.
		return null;
	}

	@Override
	public LayoutNode7 get(int i) {
		// No index is valid in an empty list, so every call throws.
		throw new IllegalStateException();
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int indexOf(LayoutNode7 node) {
		// -1 follows the List.indexOf convention for an absent element.
		return -1;
	}

	@Override
	public void remove(LayoutNode7 node) {
		throw new IllegalStateException();
	}

	@Override
	public Iterator<LayoutNode7> iterator() {
		// A fresh empty list per call gives an iterator whose hasNext is false at once.
		return (new ArrayList<LayoutNode7>()).iterator();
	}

	/**
	 * Unlike the mutators, this returns without throwing.
	 */
	@Override
	public void trimChildren() {
		
	}

  }
