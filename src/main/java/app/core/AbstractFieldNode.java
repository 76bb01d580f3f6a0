/*
 * Loader base declaring a tag flag and a path descriptor; isValid defaults to true.
 */
package app.core;

abstract class AbstractFieldNode extends AbstractLoader {
   public abstract boolean isTagged();

   public boolean isValid() {
      return true;
   }

   public abstract PathSegments getDescriptor();
}
