/*
 * Holds a table style's conditional style sets in a dictionary keyed by slot numbers 1 to 12. Each
 * set is created on first request and bound to the owning TableStyleNode. Callers pass codes 0 to
 * 11, which toSlot shifts up by one. Iteration walks all twelve codes through getByIndex and so
 * creates every missing set, while values returns only the sets already present.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.Lists;
import java.util.Collection;
import java.util.Iterator;

public final class ItemCollection implements Iterable<StyleSet2>
{
    /**
     * Always 12; getCount returns it whatever the dictionary holds.
     */
    private static int slotCount;
    private IntKeyDictionary<StyleSet2> slots;
    private TableStyleNode owner;
    
    static {
        ItemCollection.slotCount = 12;
    }
    
    ItemCollection(final TableStyleNode owner) {
        this.slots = new IntKeyDictionary<StyleSet2>();
        this.owner = owner;
    }
    
    /**
     * Code n maps to slot n+1 for 0 to 11, so code 3 gives slot 4; any other code gives 0.
     */
    private static int toSlot(final int code) {
        switch (code) {
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 4;
            }
            case 4: {
                return 5;
            }
            case 5: {
                return 6;
            }
            case 6: {
                return 7;
            }
            case 7: {
                return 8;
            }
            case 8: {
                return 9;
            }
            case 9: {
                return 10;
            }
            case 10: {
                return 11;
            }
            case 11: {
                return 12;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * The index is the conditional style code (0 first row to 11 bottom-right cell). An index
     * outside that range throws, and the lookup creates the set if missing.
     */
    public final StyleSet2 getByIndex(final int index) {
        if (index < 0 || index > 11) {
            throw new IndexOutOfBoundsException("index");
        }
        return this.getByCode(index);
    }
    
    public final StyleSet2 getByCode(final int lookupId) {
        // Unlike getByIndex, this accepts any code; an out-of-range code resolves to slot 0 and a
        // set is created there.
        return this.getOrCreate(toSlot(lookupId));
    }
    
    final Collection<StyleSet2> values() {
        return Lists.toList(this.slots.getValues());
    }
    
    final void clear() {
        this.slots.clear();
    }
    
    final StyleSet2 getOrCreate(final int typeId) {
        StyleSet2 styleSet;
        // The first access to a slot creates a StyleSet2 with that slot id and stores it, so later
        // calls return that same instance.
        if (!this.slots.containsKey(typeId)) {
            styleSet = new StyleSet2(typeId, this.owner);
            this.slots.add(typeId, styleSet);
        }
        else {
            styleSet = this.slots.get(typeId);
        }
        return styleSet;
    }
    
    final boolean containsIndex(final int index) {
        return this.containsSlot(toSlot(index));
    }
    
    final boolean containsSlot(final int typeId) {
        return this.slots.containsKey(typeId);
    }
    
    public final int getCount() {
        return ItemCollection.slotCount;
    }
    
    final void put(final StyleSet2 item) {
        // The item is stored under its own type id, which is a slot number rather than a code, and
        // is then tied to this collection's owner.
        this.slots.add(item.getTypeId(), item);
        item.setStyle(this.owner);
    }
    
    @Override
    public final Iterator<StyleSet2> iterator() {
        return new ItemIterator(this);
    }
    
    private static final class ItemIterator implements Iterator
    {
        private int index;
        private ItemCollection collection;
        
        ItemIterator(final ItemCollection collection) {
            this.collection = collection;
            this.index = -1;
        }
        
        private StyleSet2 current() {
            try {
                return this.collection.getByIndex(this.index);
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        
        @Override
        public final boolean hasNext() {
            // hasNext itself advances to the next code and next reads without moving, so each next
            // must follow exactly one hasNext; two hasNext calls in a row skip a set. The index
            // stops at 11.
            if (this.index >= this.collection.getCount() - 1) {
                return false;
            }
            ++this.index;
            return true;
        }
        
        @Override
        public final Object next() {
            return this.current();
        }
        
        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
