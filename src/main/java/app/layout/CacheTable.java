package app.layout;

/**
 * The shared text tokens of a sheet's string cells (type 4 cell values hold a FormulaToken2 of
 * this table): tokens by slot, lookup by name, and reference counting so a token used by several
 * cells is stored once. Implemented by NodeList (a plain list used while loading) and
 * RefCountedCache (the indexed, weighted table).
 */
interface CacheTable {

    /** The number of slots, empty ones included. */
    int capacity();

    /** The sum of the tokens' use counts. */
    long totalWeight();

    /** The token in slot offset, or null for an empty slot. */
    FormulaToken2 getAt(int offset);

    /** The text of the token in slot offset. */
    String getNameAt(int offset);

    /** The number of tokens held. */
    int getCount();

    /** Whether tokens are found by a name index rather than by scanning. */
    boolean isIndexed();

    /** Drops one use of token; the token leaves the table with its last use. */
    void release(FormulaToken2 token);

    /** Puts token back into its slot (token.offset). */
    void retain(FormulaToken2 token);

    /** The token of the table with the same text as token, or null. */
    FormulaToken2 find(FormulaToken2 token);

    /** Adds token in a new slot. */
    void insert(FormulaToken2 token);

    void releaseAt(int slot);

    FormulaToken2 getByName(String name);

    /** The token for name: the table's own, or a new one added for it. */
    FormulaToken2 getOrCreate(String name);

    /** Whether the table holds no tokens. */
    default boolean isEmpty() {
        return this.getCount() == 0;
    }

    /**
     * Whether the table counts the uses of its tokens and is indexed by name (RefCountedCache, the
     * table a writer compacts and remaps); false for a plain list.
     */
    default boolean isRefCounted() {
        return false;
    }
}
