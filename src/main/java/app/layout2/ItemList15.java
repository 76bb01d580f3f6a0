/*
 * An ordered list of ModeHolder values in which every insertion stores a fresh copy. resize trims
 * from the end or pads the list with default holders.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Lists;

final class ItemList15 {
	private ArrayList<ModeHolder> items;

	ItemList15() {
		this.items = new ArrayList<>();
	}

	private void removeAt(int i) {
		this.items.remove(i);
	}

	private void removeLast() {
		this.removeAt(this.items.size() - 1);
	}

	final int size() {
		return this.items.size();
	}

	/**
	 * Each holder passes through copy twice, once here and once inside addCopies.
	 */
	final ItemList15 copy() {
		ItemList15 list = new ItemList15();

		for (int i = 0; i < this.items.size(); ++i) {
			list.addCopies(this.get(i).copy(), 1);
		}

		return list;
	}

	final void add(ModeHolder holder) {
		this.addCopies(holder, 1);
	}

	/**
	 * The holder passed in is never stored itself, only copies of it. A count of zero or less adds
	 * nothing.
	 */
	final void addCopies(ModeHolder holder, int count) {
		for (int k = 0; k < count; ++k) {
			Lists.addAndGetIndex(this.items, holder.copy());
		}

	}

	final ModeHolder get(int index) {
		return this.items.get(index);
	}

	/**
	 * From 5 items, resize(3) removes the last two. From 2 items, resize(4) appends two default
	 * holders.
	 */
	final void resize(int size) {
		int diff = this.items.size() - size;
		if (diff > 0) {
			for (int i = 0; i < diff; ++i) {
				this.removeLast();
			}

		} else if (diff < 0) {
			for (; diff < 0; ++diff) {
				this.addCopies(new ModeHolder(), 1);
			}
		}
	}
}
