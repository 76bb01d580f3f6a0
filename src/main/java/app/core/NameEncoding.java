/*
 * Abstract scheme that turns a qualified name into a string and links to a parent scheme.
 */
package app.core;

public abstract class NameEncoding {
   public abstract String encode(QualifiedName name);

   public abstract String getName();

   public abstract NameEncoding getParent();
}
