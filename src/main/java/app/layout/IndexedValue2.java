/*
 * Abstract base for a value paired with an index that starts at -1.
 */
package app.layout;

abstract class IndexedValue2 {
   int index = -1;

   abstract Object getValue();

   abstract int getIndex();
}
