/*
 * Keeps key–value pairs in two parallel arrays sorted by key, so lookups are binary searches and
 * inserts or removals shift the tail of both arrays together. Ordering comes from the comparator
 * given to the constructor, or, when it is null, from the keys' own compareTo, so keys must then
 * be Comparable. Only the first count slots are live, and index i in keys always pairs with index
 * i in values. The entry, key and value iterators and views do not copy the arrays; they read the
 * map's current state by position through keyAt, valueAt and count.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

public class SortedArrayMap<K, V> implements Iterable<Map.Entry<K, V>> {
   /**
    * Lazily created read-only views, built on first use and then reused for the life of the map.
    */
   private ValueCollection valueView; 
   private KeyCollection keyView;
   /**
    * Number of live entries; search, iteration and the views look only at slots below it.
    */
   private int count;
   /**
    * Null means natural ordering through Comparable.
    */
   private Comparator<? super K> comparator= null;
   /**
    * Both arrays start at 16 slots, and every reallocation replaces both with the same length.
    */
   private K[] keys =(K[])new Object[16]; 
   private V[] values = (V[])new Object[16]; 
   
 
   
   public final boolean containsKey(K key)
   {
       return indexOfKey(key)>= 0;
   }
   
   public final boolean containsValue(V value)
   {
       return indexOfValue(value)>=0;
   }
   /**
    * Searches the first length elements, which must already be sorted, using the elements' natural
    * ordering, and returns either the index of a match or ~insertionPoint. Example: searching 7 in
    * [2,5,9] probes 5 (so lo=2), then 9 (so hi=1), and returns ~2 = -3; applying ~ to -3 gives
    * slot 2 back.
    */
   private static int binarySearch(Object[] array, int startIndex, int length, Object value)
   {
        assert (array != null);
        assert (length >= 0);
        
        int lo = 0 ;
        assert (array.length - 0 >= length);
        int hi = 0 + length - 1;
       Comparable c =null; 
        while (lo <= hi)
        {
            int i = (lo + hi) >> 1;
              c = (Comparable)array[i];
            int order = c.compareTo((Comparable)value);
            if (order == 0)
            {
                return i;
            }
            if (order < 0)
            {
                lo = i + 1;
            }
            else
            {
                hi = i - 1;
            }
        }
        // ~lo equals -(lo+1), so even an insertion point of 0 gives a negative result (-1) and
        // cannot be mistaken for a hit at index 0.
        return~lo;      
   }
   
   /**
    * Replaces the arrays rather than nulling slots, so capacity also drops back to 16.
    */
   public final void clear()
   {
       this.count = 0;
        this.keys = (K[])new Object[16];
        this.values = (V[])new Object[16];
    }
   
   /**
    * Grows to double the current length, or to minimum when doubling is not enough. Example:
    * length 16 with minimum 17 gives 32, while minimum 40 gives 40.
    */
   private  void ensureCapacity(int minimum)
   {
       int num = (keys.length == 0) ? 16 : (keys.length * 2);
       if (num >= minimum)
       {
           minimum = num;
       }
       resize(minimum);   
   }
    /**
     * Values are not sorted, so this is a linear scan over the live slots only; containsValue
     * treats any non-negative result as found.
     */
    private int indexOfValue(V value)
   {
       return ArrayUtil.indexOf(this.values, value, count);
   }

  /**
   * Reallocates both arrays to value slots and copies the live prefix into them. It throws rather
   * than shrink below count, so no entry is lost. A value of zero, possible only while empty,
   * falls back to fresh 16-slot arrays.
   */
  private void resize(int value)
   {
       if (value != keys.length)
       {
           if (value < count)
           {
               throw new IndexOutOfBoundsException("value");
           }
           if (value > 0)
           {
                 K[] objArray = (K[])new Object[value];
                 V[] valuesArray2 = (V[])new Object[value];
               if (count > 0)
               {
                   System.arraycopy(keys, 0, objArray, 0, count);
                   System.arraycopy(values, 0, valuesArray2, 0, count);
               }
               keys = objArray;
               values = valuesArray2;
           }
           else
           {
               keys =(K[])new Object[16];
               values = (V[])new Object[16];
           }
       }
   }
   
  /**
   * Same contract as binarySearch but ordered by comparer; a null comparer delegates to natural
   * ordering, so put, add3 and indexOfKey all share one ordering rule.
   */
  private static <T> int binarySearchWith(T[] array, int length, T value, Comparator<? super T> comparer)
   {
       assert (array != null);
       assert (length >= 0);
       int lo = 0;
       assert (array.length - 0 >= length);
       if (comparer == null)
       {
           return binarySearch(array, 0, length, value);
       }
       int hi = 0 + length - 1;
       while (lo <= hi)
       {
           int index = (lo + hi) >> 1;
           // Compares the stored element with the probe, so a negative order means the probe lies
           // further right.
           int order = comparer.compare(array[index], value);

           if (order == 0)
           {
               return index;
           }
           if (order < 0)
           {
               lo = index + 1;
           }
           else
           {
               hi = index - 1;
           }
       }
       return~lo;
   }
   
   /**
    * Same test as containsKey; the key view's contains goes through here.
    */
   public final boolean contains(K item)
   {
       return this.indexOfKey(item) >= 0;
   }
   public SortedArrayMap()
   {
   }
   
   /**
    * A null comparator leaves natural ordering in place.
    */
   public SortedArrayMap(Comparator comparator)
   {
       this();
       if (comparator != null) this.comparator = comparator;
   }

   /**
    * Returns null both for an absent key and for a key stored with a null value, so containsKey is
    * needed to tell them apart. A null key throws NullPointerException through indexOfKey.
    */
   public final V get2(K key)
   {
       int i = indexOfKey(key);
       if ((0 <= i) && (i < count)) return values[i];
       return null;
   }

   /**
    * Opens a gap at index by shifting the tail one slot right, then writes the pair. index must be
    * the insertion point from a failed search, or key order breaks. An index equal to count
    * appends without shifting.
    */
   private void insertAt(int index, K key, V value)
   {
       // When the arrays are full they are grown before the shift, since arraycopy needs one free
       // slot past the last entry.
       if (count == keys.length)
       {
           ensureCapacity(count + 1);
       }
       if (index < count)
       {
           System.arraycopy(keys, index, keys, index + 1, count - index);
           System.arraycopy(values, index, values, index + 1, count - index);
       }
       keys[index] = key;
       values[index] = value;
       count++;
   }
   

   public final int getCount()
   {
       {
           return this.count;
       }
   }
   
  /**
   * The keys in order, as a new list.
   */
  public final List<K> keyList()
  {
     // Presized to count; the key view yields keys in array order, which is ascending.
     ArrayList<K> keys = new ArrayList<>(this.count);
     for (K key : keyIterable())
     {
         keys.add(key);
     }
     return keys;
  }
  
  /**
   * Caches one KeyCollection per map; because it reads live state, later puts and removals show
   * through it.
   */
  private Iterable<K> keyIterable()
   {
       if (this.keyView == null)
       { 

           this.keyView = new KeyCollection(this);

       }
        return  this.keyView;
   }
  
   @Override
  public Iterator<Map.Entry<K,V>> iterator()
  {
      // Each call returns a fresh iterator positioned before index 0.
      return new EntryIterator();
  }
   
  /** Removes the entry of key; returns whether there was one. */
  public final boolean remove(K key)
   {
       // indexOfKey throws NullPointerException for a null key before anything is moved.
       int index = indexOfKey(key);
       if (index < 0) return false;
       // Moves count-index-1 elements left over the removed slot, which is zero when the last
       // entry is removed. Example: with count 3, removing index 0 moves two entries and then
       // clears slot 2.
       System.arraycopy(keys, index + 1, keys, index, count - index - 1);
       System.arraycopy(values, index + 1, values, index, count - index - 1);
       count--;
       // Nulls the freed slot so the arrays keep no reference to the moved-out pair.
       keys[count] = null;
       values[count] = null;
       return true;
   }

  /** The keys in ascending order; same as {@link #keyList()}. */
  public final List<K> keys()
   {
       return keyList();
   }

  /**
   * Collapses every miss to -1, so the insertion point is lost; put and add3 call binarySearchWith
   * directly to keep it.
   */
  public final int indexOfKey(K item)
   {
       Objects.requireNonNull(item, "key");
       int num = binarySearchWith(keys, count, item, comparator);
       if (num >= 0) return num;
       return -1;
   }
   /**
    * Replaces the value when the key exists, otherwise inserts at the insertion point encoded in
    * the negative result. Example: with keys [a,c], putting b searches to ~1 = -2, and ~(-2) = 1
    * places b between a and c.
    */
   public final void put(K key, V value)
   {
       Objects.requireNonNull(key, "key");
       int index = binarySearchWith(keys, count, key, comparator);
       if (index >= 0)
       {
           values[index] = value;
       }
       else
       {
           insertAt((~index), key, value);
       }
   }
   
   /**
    * Copies the live values, in key order, into a new list through the value view.
    */
   public final ArrayList<V> valueList()
   {
        return new ArrayList<>(valueCollection());
   }
/**
 * Same caching pattern as keyIterable, for the value view.
 */
private Collection<V> valueCollection()
   {
       if (this.valueView == null)
       {
           this.valueView = new ValueCollection(this);
       }
       return (Collection<V>)this.valueView;
   }
   
   /**
    * Walks entries by position starting at -1 and reads the map's count on every call. Each entry
    * it returns is a fresh immutable pair, and remove is unsupported.
    */
   private final class EntryIterator implements Iterator
   {
       private int position; 
       
       EntryIterator()
       {
           position =-1;
        
       }

    @Override
    public final boolean hasNext()
    {
        // position+1 is the next index to return; with count 0 this is false from the start.
        return ((this.position + 1) < SortedArrayMap.this.getCount());
    }

    @Override
    public final Object next()
    {
       return nextEntry(); 
    }
    
    private java.util.Map.Entry<K, V> nextEntry()
    {
        this.position++;
        // position has already advanced, so an index equal to count means the end.
        if (this.position >=  SortedArrayMap.this.getCount())
        {
            throw new NoSuchElementException("Iteration has no more elements.");
        }
       // Each entry is a new SimpleImmutableEntry, so calling setValue on it throws instead of
       // writing back into the map.
       return new java.util.AbstractMap.SimpleImmutableEntry<K, V>((K) SortedArrayMap.this.keyAt(this.position), (V) SortedArrayMap.this.valueAt(this.position));
    }

    @Override
    public final void remove()
    {
       throw new UnsupportedOperationException(); 
    }
       
   }

@Override
public String toString()

{
	// Starts with a line break and ends every pair with CRLF, giving one "key => value" line per
	// entry in key order.
	StringBuilder strbuilder = new StringBuilder("\r\n");
	
	for(Map.Entry<K, V> entry : this)
	{
		strbuilder.append(entry.getKey())
		.append(" => ")
		.append(entry.getValue())
		.append("\r\n");

	}
	
	return strbuilder.toString();
}


   /**
    * Read-only Collection over the map's keys. Every mutator and containsAll throw
    * UnsupportedOperationException, while size, contains, iteration and toArray read the map
    * directly.
    */
   private final class KeyCollection implements Collection<K>
   {

       private SortedArrayMap<K, V> map; 

       KeyCollection( SortedArrayMap<K, V> map)
       {
          this.map = map; 
       }

       @Override
       public final boolean add(Object o)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final boolean addAll(Collection<? extends K> c)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final void clear()
       {
          throw new UnsupportedOperationException(); 

       }

       @Override
       public final boolean contains(Object o)
       {
          // Binary search through the map, so this costs log(count) rather than a scan; a null
          // argument throws NullPointerException.
          return this.map.contains((K) o);
       }

       @Override
       public final boolean containsAll(Collection<?> c)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final boolean isEmpty()
       {
      return (size() <=0);
       }

       @Override
       public final Iterator<K> iterator()
       {
         return new KeyIterator();
       }

       @Override
       public final boolean remove(Object o)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final boolean removeAll(Collection<?> c)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final boolean retainAll(Collection<?> c)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final int size()
       {
      return this.map.count; 
       }

       @Override
       public final Object[] toArray()
       {
     // Copies only the live prefix, so the array length equals count.
     Object[] array = new Object[this.size()];
      System.arraycopy(this.map.keys, 0, array, 0, this.map.getCount());
      return array; 
       }
       @Override
       public final <T> T[] toArray(T[] a)
       {
     // Writes into a as given and returns it; a needs at least count slots, otherwise arraycopy
     // throws IndexOutOfBoundsException.
     System.arraycopy(this.map.keys, 0, a,0, this.map.getCount()); 
         return a;
       }
       
       /**
        * Same positional scheme as EntryIterator, bounded by the view's size, which is the map's
        * live count.
        */
       private final class KeyIterator implements Iterator<K>
       {
           private int position;
           
            KeyIterator()
            {
               position =-1;
                
            }

         @Override
         public final boolean hasNext()
         {
             return ((this.position + 1) < KeyCollection.this.size());
         }

         @Override
         public final K next()
         {
              position++;
              if (this.position >= KeyCollection.this.size())
              {
                  throw new NoSuchElementException("Iteration has no more elements.");
              }
              return KeyCollection.this.map.keyAt(this.position);
         }

         @Override
         public final void remove()
         {
            throw new UnsupportedOperationException(); 
         }
       }
   }

/**
 * Mirror of the key view over values; contains here is the linear scan of containsValue, since
 * values are unsorted.
 */
private final class ValueCollection implements Collection<V>
   {

       private SortedArrayMap<K, V> map; 

       ValueCollection( SortedArrayMap<K, V> map)
       {
          this.map = map; 
       }

       @Override
       public final boolean add(Object o)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final boolean addAll(Collection<? extends V> c)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final void clear()
       {
          throw new UnsupportedOperationException(); 

       }

       @Override
       public final boolean contains(Object o)
       {
          return this.map.containsValue((V) o);
       }

       @Override
       public final boolean containsAll(Collection<?> c)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final boolean isEmpty()
       {
      return (size() <=0);
       }

       @Override
       public final Iterator<V> iterator()
       {
         return new ValueIterator();
       }

       @Override
       public final boolean remove(Object o)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final boolean removeAll(Collection<?> c)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final boolean retainAll(Collection<?> c)
       {
          throw new UnsupportedOperationException(); 
       }

       @Override
       public final int size()
       {
      return this.map.count; 
       }

       @Override
       public final Object[] toArray()
       {
     Object[] array = new Object[this.size()];
      System.arraycopy(this.map.values, 0, array, 0, this.map.getCount());
      return array; 
       }
       @Override
       public final <T> T[] toArray(T[] a)
       {
     System.arraycopy(this.map.values, 0, a,0, this.map.getCount()); 
         return a;
       }
       
       private final class ValueIterator implements Iterator<V>
       {
           private int position;
           
            ValueIterator()
            {
               position =-1;
                
            }

         @Override
         public final boolean hasNext()
         {
             return ((this.position + 1) < ValueCollection.this.size());
         }

         @Override
         public final V next()
         {
              position++;
              if (this.position >= ValueCollection.this.size())
              {
                  throw new NoSuchElementException("Iteration has no more elements.");
              }
              // Values come out in key order, because they share positions with the keys.
              return ValueCollection.this.map.valueAt(position);
         }

         @Override
         public final void remove()
         {
            throw new UnsupportedOperationException(); 
         }
       }
   }

/**
 * Positional access in sorted order. It checks against count rather than the array length, so
 * spare slots are never exposed.
 */
public K keyAt(int index)
  {
  if ((index< 0) || (index >= this.count))
      {
          throw new IndexOutOfBoundsException("index");
      }
	 
	 return keys[index];
  }
  
public V valueAt(int index)
  {
  if ((index< 0) || (index >= this.count))
      {
          throw new IndexOutOfBoundsException("index");
      }
	 
	 return values[index];
  }

/**
 * Same shift as remove but by position. Decrementing count first makes count-index the number of
 * elements to move. Example: with count 4, index 1 sets count to 3 and moves the entries at 2 and
 * 3 down one slot.
 */
public final void removeAt(int index)
{
    if ((index < 0) || (index >= count))
    {
        throw new IndexOutOfBoundsException("index");
    }
 
    count = count -1;
    // Removing the last entry needs no shift, only the clearing below.
    if (index < count)
    {
        System.arraycopy(this.keys, index + 1, this.keys, index, count - index);
        System.arraycopy(this.values, index + 1, this.values, index, count - index);
    }
     this.keys[count] = null;
    this.values[count] = null;
}
   /**
    * Passes the value to setValue only when the key is present. The stored value is cast to
    * Integer, so a value of any other type throws ClassCastException. A null key returns false
    * instead of throwing.
    */
   public final boolean getIfPresent(K key, app.layout2.Cursor2 value)
   {
       if ((key != null) && this.containsKey(key))
       {
           value.setValue((Integer) this.get2(key));
           return true;
       }
       return false;    
   } 
   
   
       
   /**
    * Insert-only counterpart of put: a null key or an existing key raises IllegalArgumentException
    * instead of replacing the value.
    */
   public final void add3(K item,V val)
   { 
       if (item == null)
       {
           throw new IllegalArgumentException("Key cannot be null");
       }

       int num = binarySearchWith(keys, count, item, comparator);
       if (num >= 0)
       {
           throw new IllegalArgumentException("duplicate");
       }
       insertAt((~num), item,val);

   }
   
   


  /**
   * An absent key is ignored without error; a null key still throws through indexOfKey.
   */
  public final void remove2(K item)
   {
       int index = indexOfKey(item);
       if (index >= 0)
       {
           removeAt(index);
       }
   }
}
