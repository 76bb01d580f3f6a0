/*
 * Declares one operation that maps a string to another string.
 */
package app.layout;

public interface StringTransform {
  public String transform(String xOriginal);
}
