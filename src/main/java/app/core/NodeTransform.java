/*
 * Declares a single callback that maps one PathElement to another.
 */
package app.core;

public interface NodeTransform
{
   PathElement transform(PathElement path);
}
