package app.core;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A set of unique items backed by a HashMap.
 * @param <T>
 * the item type
 */
public final class UniqueSet<T> implements
        TypedCollection<T>{
	/**
	 * Only the keys matter; every stored value is Boolean.FALSE.
	 */
	private HashMap<T, Boolean> items;

	/**
	 * Initializes a new instance of the Set class.
	 */
	public UniqueSet(){
		this.items = new HashMap<T, Boolean>();
	}

	/**
	 * Initializes a new instance of the Set class.
	 * 
	 * @param initialCount
	 * The initial capacity of this collection
	 */
	public UniqueSet(int initialCount){
		this.items = new HashMap<T, Boolean>(initialCount);
	}

	/**
	 * Initializes a new instance of the Set class.
	 * 
	 * @param enumerable
	 * The enumerable implementation to create the item collection from
	 */
	public UniqueSet(Iterable<T> enumerable){
		this.items = new HashMap<T, Boolean>();
		// Duplicates in the source collapse into one entry.
		for (T item : enumerable){
			this.add(item);
		}
	}

	/**
	 * Adds the given value to the collection.
	 * 
	 * @param item
	 * The value to add.
	 * 
	 * @return
	 * true if the item was added; otherwise false.
	 */
	@Override
	public final boolean add(T item){
		// Checked first so a duplicate returns false and leaves the map unchanged.
		if (this.items.containsKey(item)){
			return false;
		}

		MapUtil.add(this.items, item, Boolean.FALSE);
		return true;
	}

	/**
	 * Clears all items from the collection.
	 */
	public final void clear(){
		this.items.clear();
	}

	/**
	 * Returns whether the given value is contained in this set.
	 * 
	 * @param item
	 * The value to search for.
	 * 
	 * @return
	 * true if found; otherwise, false.
	 */
	@Override
	public final boolean contains(T item){
		return this.items.containsKey(item);
	}

	/**
	 * Gets a value indicating the number of items in the collection
	 * 
	 * @return
	 * The number of items in the collection
	 */
	public final int getCount(){
		return this.items.size();
	}

	@Override
	public final Iterator<T> iterator(){
		// Order follows the HashMap, not insertion order, and may change as items are added.
		return this.items.keySet().iterator();
	}

	public final boolean remove(T item){
		// Removing an absent item returns false without touching the map.
		if (!this.items.containsKey(item)){
			return false;
		}

		MapUtil.remove(this.items, item);

		return true;
	}
}
