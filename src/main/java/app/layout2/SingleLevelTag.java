/*
 * Sized2 subtype whose constructor always passes 1 to the base constructor.
 */
package app.layout2;

final class SingleLevelTag extends Sized2 {
   SingleLevelTag(String name) {
      super(1);
   }
}
