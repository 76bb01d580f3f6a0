/*
 * Measures an item as a double and maps one bounding box to another.
 */
package app.core;

public interface Transformer {
   double measure(ItemContainer item);

   BoundingBox apply(BoundingBox box);
}
