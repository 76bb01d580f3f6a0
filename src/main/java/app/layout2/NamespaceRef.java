/*
 * A cloneable reference whose constructor requires a non-empty uri. copy returns an Object.clone
 * of the instance.
 */
package app.layout2;

import app.core.Preconditions;

final class NamespaceRef implements Cloneable
{
  NamespaceRef(final String uri, final String prefix, final String localName, final String qualifiedName)
  {
    Preconditions.requireNonEmpty(uri, "uri");
  }

  private Object cloneObject()
  {
    try
    {
      return this.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      // Wrapping in an unchecked exception keeps the checked clone exception out of copy's
      // signature.
      throw (new IllegalStateException(ex));
    }
  }

  final NamespaceRef copy()
  {
    return (NamespaceRef) this.cloneObject();
  }
}
