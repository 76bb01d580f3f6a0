/*
 * Declares an indexed container of objects, with chaining through Chainable, copying, reversing,
 * bulk adding and key-based comparison with another collection.
 */
package app.layout2;

interface IndexedCollection {
   Object getAt(int index);

   void addItem(Chainable item);

   boolean hasIndex(int index);

   IndexedCollection copy();

   boolean matchKeys(int[] keys, IndexedCollection other);

   void clear();

   int getCount();

   IndexedCollection reverse();

   void addAll(IndexedCollection other);

   Object removeAt(int index);

   Chainable getIterator();

   void setAt(int index, Object value);

   void remove(int index);
}
