package app.layout2;

interface IndexedStore2 {

    void put(int id, Object stored);

    Object get(int id);

    Object peek(int id);

    Object fetch(int id);

    /**
     * The value of id as it applies: the store's own (peek), else the inherited default (fetch).
     * Document.get does the same; a section's ColumnInfo.get is the plain property-set read,
     * which gives only what the section sets itself.
     */
    default Object resolve(int id) {
        Object value = peek(id);
        return value != null ? value : fetch(id);
    }
}
