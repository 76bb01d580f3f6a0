/*
 * Declares a count and an array of integer codes.
 */
package app.core;

public interface IndexedValues {
   int getCount();

   int[] getCodes();
}
