/*
 * An insertion-ordered list of Config items that callers can index, count and iterate; only
 * package code can add to it.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

public class ContentCollection implements Iterable<Config> {
	private ArrayList<Config> items = new ArrayList<Config>();

	/**
	 * Indexes the backing ArrayList directly, so an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public Config get(int index) {
		return items.get(index);
	}

	final void add(Config item) {
		Lists.addAndGetIndex(items, item);
	}

	public int getCount() {
		return items.size();
	}
	@Override
	public Iterator<Config> iterator() {
		return items.iterator();
	}
}
