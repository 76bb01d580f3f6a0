/*
 * Static helpers around ArrayList: boxing primitive arrays into lists, copying between lists,
 * arrays, sets and iterables, and reversing or removing a range in place. Most helpers build a
 * fresh list, while the range helpers change the list they are given.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class Lists {
	public static ArrayList toLongList(long... x) {
		ArrayList l = new ArrayList(x.length);
		int i = 0;
		while (i < x.length) {
			l.add(Long.valueOf(x[i]));
			i++;
		}
		return l;
	}
	public static ArrayList toIntList(int... x) {
		ArrayList l = new ArrayList(x.length);
		int i = 0;
		while (i < x.length) {
			l.add(Integer.valueOf(x[i]));
			i++;
		}
		return l;
	}
	public static <T> ArrayList<T> toList(Iterable<T> a) {
		ArrayList<T> l = new ArrayList<T>();
		for (T item : a) {
			l.add(item);
		}
		return l;
	}
	/**
	 * Checks that index and count are non-negative and that the range fits, then swaps from both
	 * ends inward. For example, [a, b, c, d] with index 1 and count 3 becomes [a, d, c, b].
	 */
	public static void reverseRange(ArrayList a, int index, int count) {
		if (index < 0 || count < 0) {
			throw new IndexOutOfBoundsException(index < 0 ? "index" : "length");
		}
		if (a.size() - index < count) {
			throw new IndexOutOfBoundsException("length");
		}
		int i = index, j = index + count - 1;
		while (i < j) {
			Object tmp = a.get(i);
			a.set(i, a.get(j));
			a.set(j, tmp);
			i++;
			j--;
		}
	}
	public static <T> ArrayList<T> asArrayList(T[] a) {
		return new ArrayList<T>(Arrays.asList(a));
	}
	/**
	 * Removes at the same index count times, because each removal shifts the later items down. An
	 * index past the end throws from ArrayList.remove, after any earlier removals have taken
	 * place.
	 */
	public static void removeRange(ArrayList a, int index, int count) {
		if (count < 0) {
			throw new IllegalArgumentException("negative count");
		}
		for (int i = 0; i < count; i++) {
			a.remove(index);
		}
	}
	/**
	 * Copies items pos through pos + len - 1 into a new list, so adding or removing items in
	 * either list leaves the other as it was.
	 */
	public static ArrayList subListCopy(ArrayList l, int pos, int len) {
		return new ArrayList(l.subList(pos, pos + len));
	}
	public static <T> ArrayList<T> newArrayList(Collection<T> c) {
		return new ArrayList<T>(c);
	}
	/** Same as {@link #newArrayList(Collection)}. */
	public static <T> ArrayList<T> toArrayList(Collection<T> c) {
		return new ArrayList<T>(c);
	}
	public static ArrayList toShortList(short... x) {
		ArrayList l = new ArrayList(x.length);
		int i = 0;
		while (i < x.length) {
			l.add(Short.valueOf(x[i]));
			i++;
		}
		return l;
	}
	public static <T> void copyToArray(ArrayList<T> a, T[] t) {
		copyRange(a, 0, t, 0, a.size());
	}
	public static void addAllStrings(ArrayList a, String[] items) {
		a.addAll(Arrays.asList(items));
	}
	/** Appends t to l. */
	public static <T> void add(ArrayList<T> l, T t) {
		l.add(t);
	}
	/**
	 * Returns the index the item landed at, which is size minus one after the add.
	 */
	public static <T> int addAndGetIndex(java.util.List<T> l, T t) {
		l.add(t);
		return l.size() - 1;
	}
	/**
	 * Only a negative length is checked up front. A range past either end throws from
	 * ArrayList.get or the array store partway through, with the earlier items already copied.
	 */
	public static <T> void copyRange(ArrayList<T> a, int srcIndex, T[] dest, int desIndex, int length) {
		if (length < 0) {
			throw new IllegalArgumentException("negative count");
		}
		for (int i = 0; i < length; i++) {
			dest[i + desIndex] = a.get(srcIndex + i);
		}
	}
	/** Appends every item of items to l, in order. */
	public static <T> void addAll(ArrayList<T> l, Collection<? extends T> items) {
		l.addAll(items);
	}
	/** Same as {@link #addAll}, and nothing for null items (a decoder that produced no parts). */
	public static <T> void appendAll(ArrayList<T> l, Collection<? extends T> items) {
		if (items != null) {
			l.addAll(items);
		}
	}
	public static <T> void addAllFrom(ArrayList<T> l, Iterable<T> a) {
		for (T item : a) {
			l.add(item);
		}
	}
	public static void addIntArray(ArrayList a, int[] x) {
		int i = 0;
		while (i < x.length) {
			a.add(Integer.valueOf(x[i]));
			i++;
		}
	}
	public static void addAllArray(ArrayList a, Object[] items) {
		a.addAll(Arrays.asList(items));
	}
	/**
	 * Fills dest from index 0 in the set's iteration order. dest needs at least s.size() slots,
	 * and any slots beyond stay untouched.
	 */
	public static <T> void copySetToArray(Set<T> s, T[] dest) {
		Iterator<T> e = s.iterator();
		int i = 0;
		while (e.hasNext()) {
			dest[i++] = e.next();
		}
	}
}
