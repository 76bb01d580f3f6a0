/*
 * Declares one accessor that yields a KeyParameters style object.
 */
package app.core;

public interface StyleProvider {
   KeyParameters getStyle();
}
