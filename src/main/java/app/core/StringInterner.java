package app.core;

/**
 * Canonicalizing table for String instances: equal character sequences are
 * mapped to a single String instance. Only String instances are stored and
 * nulls are not accepted.
 */
public final class StringInterner {

    /**
     * Whether added Strings are passed through {@link String#intern()}.
     */
    protected boolean internStrings;

    /**
     * Current version of this table; incremented when content is merged in
     * from another table, and used to coordinate updating between instances.
     */
    protected int version;

    /**
     * Flag that indicates whether this instance owns the underlying data
     * structures of the main hash area. If true, String entries may be added
     * directly; if false, the structures are shared and a copy has to be made
     * before adding (copy-on-write).
     *<br/>
     * Note that the flag value applies to all structures; all structures are
     * actually either shared or not: there is no separation between different parts.
     */
    protected boolean ownsTable;

    /**
     * Primary matching symbols are stored in this hash area.
     */
    protected String[] buckets;

    /**
     * Overflow buckets; first one is used for first "collision", and
     * rest are linked as necessary (see {@link Bucket}).
     */
    protected Bucket[] collisions;

    /**
     * Number of entries currently stored in the table.
     */
    protected int size;

    /**
     * Threshold used to determine when primary hash hashscale needs to be
     * expanded.
     */
    protected int threshold;

    /**
     * Bit mask used to truncate 32-bit hash value to current hash array scale.
     */
    protected int mask;

    /**
     * Creates the initial table with 128 primary slots. The argument is
     * ignored; interning is always enabled.
     */
    public StringInterner(boolean intern) {
        this(true, 128);
    }

    /**
     * Rounds the size up to a power of two, at least 4, so that mask = size - 1 selects a slot.
     * For example, 100 becomes 128, giving mask 127 and threshold (int)(128 * 0.75 + 0.5) = 96.
     * The overflow array is half as long because slots 2k and 2k+1 share overflow chain k.
     */
    private StringInterner(boolean intern, int initialSize) {
        internStrings = intern;
        version = 1;
        int derivedSize = 4;
        while (derivedSize < initialSize) {
            derivedSize += derivedSize;
        }
        buckets = new String[derivedSize];
        collisions = new Bucket[derivedSize >> 1];
        mask = derivedSize - 1;
        size = 0;
        threshold = (int) (derivedSize * 0.75f + 0.5);
        ownsTable = true;  // a fresh table owns its arrays
    }

    /**
     * Shares the arrays of another table. ownsTable is false, so the first add copies them before
     * writing.
     */
    private StringInterner(boolean intern, String[] newBuckets, Bucket[] newCollisions, int current, int entryMax, int mapMask, int freshVersion) {
        internStrings = intern;
        buckets = newBuckets;
        collisions = newCollisions;
        size = current;
        threshold = entryMax;
        mask = mapMask;
        version = freshVersion;
        ownsTable = false;
    }

    /**
     * Doubles the primary area and the threshold, for example 128 slots and 96 entries to 256 and
     * 192. Every entry is re-placed with the new mask. Fresh arrays are built and the old ones are
     * never written, so arrays shared with another table stay intact.
     */
    private void rehash() {
        int oldLen = buckets.length;
        int newLen = (oldLen + oldLen);
        String[] oldBuckets = buckets;
        Bucket[] oldCollisions = collisions;

        buckets = new String[newLen];
        collisions = new Bucket[newLen >> 1];

        mask = (newLen - 1);
        threshold += threshold; // 2x expansion

        // Both passes together must see exactly size entries. Any other count means entries were
        // lost.
        int count = 0; // let's do sanity checks

        /* Need to do two loops, unfortunately, since spill-over area is
         * only half the size:
         */
        for (int i = 0; i < oldLen; ++i) {
            String symbol = oldBuckets[i];
            if (symbol != null) {
                ++count;
                int index = (hashString(symbol) & mask);
                if (buckets[index] == null) {
                    buckets[index] = symbol;
                } else {
                    int bix = (index >> 1);
                    collisions[bix] = new Bucket(symbol, collisions[bix]);
                }
            }
        }

        int oldEnd = (oldLen >> 1);

        for (int i = 0; i < oldEnd; ++i) {
            for (Bucket curr = oldCollisions[i]; curr != null; curr = curr.getNext()) {
                ++count;
                String symbol = curr.getValue();
                int index = (hashString(symbol) & mask);
                if (buckets[index] == null) {
                    buckets[index] = symbol;
                } else {
                    int bix = (index >> 1);
                    collisions[bix] = new Bucket(symbol, collisions[bix]);
                }
            }
        }

        if (count != size) {
            throw new IllegalStateException("Internal error on SymbolTable.rehash(): had " + size + " entries; now have " + count + ".");
        }
    }

    public final boolean isOwnTable() {
        return ownsTable;
    }

    /**
     * Requires len >= 1, because buffer[start] is read unconditionally. The result equals
     * String.hashCode for the same characters; for example, "ab" gives 97 * 31 + 98 = 3105.
     */
    private static int hashChars(char[] buffer, int start, int len) {
        int hash = buffer[start];
        for (int i = 1; i < len; ++i) {
            hash = (hash * 31) + buffer[start + i];
        }
        return hash;
    }

    /**
     * Shallow copies are enough. Bucket nodes are immutable and new entries are prepended as new
     * nodes, so old chains shared with another table are never modified.
     */
    private void unshare() {
        {
            int len = buckets.length;
            String[] old = buckets;
            buckets = new String[len];
            System.arraycopy(old, 0, buckets, 0, len);
        }
        {
            int len = collisions.length;
            Bucket[] old = collisions;
            collisions = new Bucket[len];
            System.arraycopy(old, 0, collisions, 0, len);
        }
    }

    public final int size() {
        return size;
    }

    public final int getVersion() {
        return version;
    }

    /**
     * Whether this table is exactly one version newer than the other one.
     */
    public final boolean isNextVersionOf(StringInterner other) {
        return (this.version == other.version + 1);
    }

    /**
     * hash must be the hashChars value for these characters. rehash re-places entries with
     * hashString, so any other hash would put the entry where later lookups cannot find it. A len
     * of zero or less returns "" and stores nothing.
     */
    public final String findOrAddChars(char[] buffer, int start, int len, int hash) {
        if (len <= 0) {
            return "";
        }

        {
            int index = (hash & mask);
            String symbol = buckets[index];

            if (symbol != null) {
                if (symbol.length() == len) {
                    int i = 0;
                    do {
                        if (symbol.charAt(i) != buffer[start + i]) {
                            break;
                        }
                    } while (++i < len);
                    if (i == len) {
                        return symbol; // Yes, got it!
                    }
                }

                // The chain is consulted only when the primary slot is occupied. An entry goes
                // into a chain only when its slot was already taken, and slots are never cleared.
                Bucket bucket = collisions[index >> 1];

                if (bucket != null) {
                    String value = bucket.matchChars(buffer, start, len);
                    if (value != null) {
                        return value;
                    }
                }
            }
        }

        if (size >= threshold) { // Need to expand?
            rehash();
            // Need to recalc hash; rare occurrence (index mask has been updated)
            hash = hashChars(buffer, start, len);
        } else if (!ownsTable) { // Or perhaps we can just do COW?
            unshare();
            ownsTable = true;
        }

        // Counted before insertion. The threshold check above has already run, so this add cannot
        // trigger another rehash.
        ++size;

        // Copies the characters, so the caller may reuse the buffer afterwards.
        String symbol = new String(buffer, start, len);

        if (internStrings) {
            symbol = symbol.intern();
        }

        int index = (hash & mask);

        if (buckets[index] == null) {
            buckets[index] = symbol;
        } else { // collision: link into the overflow bucket
            int bix = (index >> 1);
            collisions[bix] = new Bucket(symbol, collisions[bix]);
        }

        return symbol;
    }

    /**
     * Adopts the other table's arrays only if it holds more entries. Both tables are then marked
     * as not owning them, so whichever adds first copies before writing. Only this instance is
     * locked.
     */
    public final synchronized void mergeFrom(StringInterner masterInstance) {
        int otherPendingState = masterInstance.size;
        if (otherPendingState <= size) {
            return;
        }
        this.buckets = masterInstance.buckets;
        this.collisions = masterInstance.collisions;
        this.size = otherPendingState;
        this.threshold = masterInstance.threshold;
        this.mask = masterInstance.mask;
        version++;
        ownsTable = false;
        masterInstance.ownsTable = false;
    }

    public final void enableIntern() {
        internStrings = true;
    }

    /**
     * The copy shares the arrays and has version + 1, so it isNextVersionOf this table. It copies
     * the arrays before its first add.
     */
    public final StringInterner snapshot() {
        synchronized (this) {
            ownsTable = false;
            return new StringInterner(internStrings, buckets, collisions, size, threshold, mask, version + 1);
        }
    }

    /**
     * This <code>Bucket</code> class is used to group colliding
     * <code>String</code> entries into a linked list.
     */
    static final class Bucket {
        private final String value;
        private final Bucket next;

        public Bucket(String symbol, Bucket next) {
            this.value = symbol;
            this.next = next;
        }

        /**
         * Checks this node and then each following node. The length is compared before the
         * characters; null means no match in the chain.
         */
        public String matchChars(char[] buf, int start, int len) {
            String b = value;
            Bucket curr = next;

            while (true) {
                if ((b.length() == len)) {
                    int i = 0;
                    do {
                        if (b.charAt(i) != buf[start + i]) {
                            break;
                        }
                    } while (++i < len);
                    if (i == len) {
                        return b;
                    }
                }
                if (curr == null) {
                    return null;
                }
                b = curr.getValue();
                curr = curr.getNext();
            }
        }

        public String matchString(String str) {
            String b = value;
            Bucket curr = next;

            while (true) {
                if (b.equals(str)) {
                    return b;
                }
                if (curr == null) {
                    return null;
                }
                b = curr.getValue();
                curr = curr.getNext();
            }
        }

        public Bucket getNext() {
            return next;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Hash of a whole String, computed the same way as {@link #hashChars}.
     */
    private static int hashString(String key) {
        int hash = key.charAt(0);
        int len = key.length();

        for (int i = 1; i < len; ++i) {
            hash = (hash * 31) + key.charAt(i);
        }
        return hash;
    }

    /**
     * Stores str itself, or its interned instance, not a copy. An empty str returns "" and is not
     * stored.
     */
    public final String findOrAddString(String str) {
        int len = str.length();

        if (len <= 0) {
            return "";
        }

        int index = (hashString(str) & mask);

        {
            String symbol = buckets[index];

            if (symbol != null) {
                if (symbol.length() == len) {
                    int i = 0;
                    do {
                        if (symbol.charAt(i) != str.charAt(i)) {
                            break;
                        }
                    } while (++i < len);
                    if (i == len) {
                        return symbol; // Yes, got it!
                    }
                }

                Bucket bucket = collisions[index >> 1];

                if (bucket != null) {
                    String value = bucket.matchString(str);
                    if (value != null) {
                        return value;
                    }
                }
            }
        }

        if (size >= threshold) { // Need to expand?
            rehash();
            // Need to recalc hash; rare occurrence (index mask has been updated)
            index = (hashString(str) & mask);
        } else if (!ownsTable) { // Or perhaps we can just do COW?
            unshare();
            ownsTable = true;
        }

        ++size;

        String symbol = str;

        if (internStrings) {
            symbol = symbol.intern();
        }

        if (buckets[index] == null) {
            buckets[index] = symbol;
        } else { // collision: link into the overflow bucket
            int bix = (index >> 1);
            collisions[bix] = new Bucket(symbol, collisions[bix]);
        }

        return symbol;
    }
}
