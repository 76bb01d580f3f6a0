/*
 * Caches Cell entries in a singly linked list ordered from most to least recently used. getEntry,
 * fetch and peek each move a hit to the head. On a miss, getEntry and fetch put a new entry at the
 * head; when the walk reaches the node at position capacity, that last node is unlinked and reused
 * as the head, which evicts the least recently used entry. Because the depth check starts at the
 * second node, a capacity below 2 still holds two nodes.
 */
package app.layout;

class LruSlotCache extends CellCache {
    /**
     * Starts at -1 and is only stored and returned through setLastIndex and getLastIndex.
     */
    private int priority;
    private final int capacity;
    /**
     * Most recently used node, null when the cache is empty.
     */
    private LruSlotCache.CacheNode head;

    LruSlotCache(int capacity, CellRef cellRef) {
        super(cellRef);
        this.capacity = capacity;
        this.priority = -1;
    }

    /**
     * Ensures a Cell for key is at the head and returns it. A Cell created on an empty list, at
     * the tail or by reuse is returned as constructed; only a hit resets index and re-reads value
     * through cellRef.reader.cellAt.
     */
    @Override
    public Cell getEntry(int key) {
        if (this.head == null) {
            this.head = new LruSlotCache.CacheNode();
            this.head.entry = new Cell(this.cellRef, key);
        } else {
            int index = key;
            Cell found;
            if (this.head.entry.getKey() != index) {
                // Position of node in the list, with the head at 1; with capacity 3 and a full
                // list, the third node is the one reused on a miss.
                int depth = 2;
                LruSlotCache.CacheNode previous = this.head;
                LruSlotCache.CacheNode node = this.head.next;

                while(true) {
                    // The tail was reached below capacity without a match, so the list grows by
                    // one.
                    if (node == null) {
                        LruSlotCache.CacheNode created = new LruSlotCache.CacheNode();
                        Cell entry = created.entry = new Cell(this.cellRef, key);
                        created.next = this.head;
                        this.head = created;
                        return entry;
                    }

                    if (node.entry.getKey() == index) {
                        previous.next = node.next;
                        node.next = this.head;
                        this.head = node;
                        found = node.entry;
                        break;
                    }

                    if (depth >= this.capacity) {
                        // list is full: reuse the last node as the new head
                        previous.next = null;
                        Cell entry = node.entry = new Cell(this.cellRef, key);
                        node.next = this.head;
                        this.head = node;
                        return entry;
                    }

                    ++depth;
                    previous = node;
                    node = node.next;
                }
            } else {
                found = this.head.entry;
            }

            // Hit path, reached both for the head and for an entry moved to the head.
            found.index = key;
            found.value = this.cellRef.reader.cellAt(key, found.value, 7);
        }

        return this.head.entry;
    }

    /**
     * Works like getEntry, but entries come from load and are checked with refresh, and either can
     * fail. A null load returns null and leaves the list unchanged; a failed refresh unlinks that
     * node and returns null, so the next fetch for the key loads it again.
     */
    @Override
    public Cell fetch(int key, boolean primaryFlag, boolean secondaryFlag) {
        Cell loaded;
        if (this.head == null) {
            loaded = this.load(key, -1, primaryFlag, secondaryFlag);
            if (loaded == null) {
                return null;
            } else {
                this.head = new LruSlotCache.CacheNode();
                this.head.entry = loaded;
                return loaded;
            }
        } else if (this.head.entry.getKey() == key) {
            if (this.refresh(this.head.entry, key, primaryFlag, secondaryFlag)) {
                return this.head.entry;
            }

            // The head failed refresh, so it is dropped by advancing head.
            this.head = this.head.next;
            return null;
        } else {
            int depth = 2;
            LruSlotCache.CacheNode previous = this.head;
            LruSlotCache.CacheNode node = this.head.next;

            while(true) {
                if (node == null) {
                    loaded = this.load(key, -1, primaryFlag, secondaryFlag);
                    if (loaded == null) {
                        return null;
                    }

                    LruSlotCache.CacheNode created = new LruSlotCache.CacheNode();
                    created.next = this.head;
                    created.entry = loaded;
                    this.head = created;
                    break;
                }

                if (node.entry.getKey() == key) {
                    if (this.refresh(node.entry, key, primaryFlag, secondaryFlag)) {
                        previous.next = node.next;
                        node.next = this.head;
                        this.head = node;
                        return node.entry;
                    }

                    previous.next = node.next;
                    return null;
                }

                // load runs before the last node is unlinked, so a null load returns with the list
                // intact; otherwise the loaded entry overwrites that node, which moves to the
                // head.
                if (depth >= this.capacity) {
                    loaded = this.load(key, -1, primaryFlag, secondaryFlag);
                    if (loaded == null) {
                        return null;
                    }

                    previous.next = null;
                    node.entry = loaded;
                    node.next = this.head;
                    this.head = node;
                    break;
                }

                ++depth;
                previous = node;
                node = node.next;
            }

            return loaded;
        }
    }

    @Override
    public void clear() {
        // Drops every node; priority keeps its value.
        this.head = null;
    }

    @Override
    public int getLastIndex() {
        return this.priority;
    }

    /**
     * Looks a key up without loading, refreshing or checking capacity, but a hit is still moved to
     * the head, so peek changes recency order.
     */
    @Override
    public Cell peek(int key) {
        if (this.head == null) {
            return null;
        } else if (this.head.entry.getKey() == key) {
            return this.head.entry;
        } else {
            LruSlotCache.CacheNode previous = this.head;
            LruSlotCache.CacheNode node;
            while ((node = previous.next) != null) {
                if (node.entry.getKey() == key) {
                    previous.next = node.next;
                    node.next = this.head;
                    this.head = node;
                    return node.entry;
                }

                previous = node;
            }

            return null;
        }
    }

    @Override
    public void setLastIndex(int priority) {
        this.priority = priority;
    }

    /**
     * One list link; entry is overwritten in place when the node is reused by eviction.
     */
    private class CacheNode {
        LruSlotCache.CacheNode next;
        Cell entry;
    }
}
