/*
 * Single-method contract that maps one string to another.
 */
package app.core;

public interface StringResolver {
   String resolve(String value);
}
