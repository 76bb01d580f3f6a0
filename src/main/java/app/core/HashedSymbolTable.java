/*
 * A chained hash table of symbol entries, plus a pending list of entries that were added but not
 * yet defined, linked through nextPending from head to tail. intern finds or creates a defined
 * entry, and defines a pending one on the way, advancing head past defined entries. addEntry finds
 * or creates an undefined entry and appends a new one to the pending list.
 */
package app.core;

public final class HashedSymbolTable {

	/**
	 * The bucket count stays a power of two, so mask selects a bucket.
	 */
	protected SymbolEntry buckets[] = new SymbolEntry[128];
	protected int mask = (1 << 7) - 1;
	protected int size = 0;
	/**
	 * 80% of 128 buckets gives 102 entries before the first rehash.
	 */
	protected int threshold = (mask + 1) * 80 / 100;
	protected SymbolEntry tail = null;
	protected SymbolEntry head = null;

	public HashedSymbolTable() {
	}

	/**
	 * Quadruples the table: 128 buckets become 512, mask becomes 511 and threshold becomes 408.
	 * Entries are relinked, not copied, and the count is checked against size.
	 */
	private void rehash2() {
		final SymbolEntry[] oldTables = buckets;
		final int oldTableLength = buckets.length;
		int newTableLength = (oldTableLength << 2);
		buckets = new SymbolEntry[newTableLength];
		mask = newTableLength - 1;
		threshold <<= 2;

		int entryCnt = 0;
		for (int i = 0; i < oldTableLength; i++) {
			SymbolEntry entry = oldTables[i];

			while (entry != null) {
				entryCnt++;
				
				// Placement uses hashString, so callers of intern and addEntry must pass this same
				// hash, or lookups miss entries after a rehash.
				int newIndex = hashString(entry.getSymbol())
						& mask;
				SymbolEntry next = entry.getNext();
				entry.setNext(buckets[newIndex]);
				buckets[newIndex] = entry;
				entry = next;
			}
		}
		if (entryCnt == size)
			return;
		ExceptionUtils.internalError("on rehash(): had " + size + " entries; now have " + entryCnt
				+ ".");
	}

	/**
	 * Polynomial hash over all characters of the string, starting from the
	 * first one.
	 */
	private static int hashString(String s) {

		// charAt(0) requires a non-empty symbol. For "ab" the hash is 'a'*31+'b' = 97*31+98 =
		// 3105.
		int hash = 0;
		int hash1 = s.charAt(0);
		int i = s.length();
		for (int j = 1; j < i; j++) {
			hash1 = hash1 * 31 + s.charAt(j); // 'h = ((h << 5) - h) + b[i]';
		}
		hash = hash1;

		return hash;
	}

	public final SymbolEntry getHead() {
		return head;
	}

	/**
	 * Returns the entry for the given characters. A new entry is created already defined and is
	 * never put on the pending list.
	 */
	public final SymbolEntry intern(char[] cs, int offset, int len, int hashCode,
			FontMetrics value, QualifiedName qname, QualifiedName altKey) {
		SymbolEntry cur = null;
		int index = hashCode & mask;
		cur = buckets[index];
		while (cur != null) {
			if (cur.matches(cs, offset, len))
				break;
			cur = cur.getNext();
		}
		if (cur == null) {
			if (size >= threshold) {
				rehash2();
				index = hashCode & mask;
			}
			size++;
			String symbol = new String(cs, offset, len);
			cur = new SymbolEntry(symbol, value, true, qname, altKey);
			cur.setNext(buckets[index]);
			buckets[index] = cur;
		} else {
			// Defining an entry that is not the head leaves it in the pending chain. It is skipped
			// once head reaches it.
			if (!cur.isDefined()) {
				cur.define(value);
				if (cur == head) {
					do {
						head = head.getNextPending();
					} while (head != null && head.isDefined());
					if (head == null)
						tail = null;
					return cur;
				}
			}
		}

		return cur;
	}

	/**
	 * Returns any existing entry unchanged. Otherwise it creates an undefined entry and appends it
	 * to the pending list.
	 */
	public final SymbolEntry addEntry(char[] cs, int offset, int len, int hashCode,
			FontMetrics value, QualifiedName qname, QualifiedName altKey) {
		SymbolEntry cur = null;
		int index = hashCode & mask;
		cur = buckets[index];
		while (cur != null) {
			if (cur.matches(cs, offset, len))
				return cur;
			cur = cur.getNext();
		}
		if (size >= threshold) {
			rehash2();
			index = hashCode & mask;
		}
		size++;
		String symbol = new String(cs, offset, len);
		cur = new SymbolEntry(symbol, value, false, qname, altKey);
		cur.setNext(buckets[index]);
		buckets[index] = cur;
		// An empty list starts with head and tail on the same entry.
		if (head == null)
			tail = head = cur;
		else {
			tail.setNextPending(cur);
			tail = cur;
		}

		return cur;
	}

}
