/*
 * get always throws, because throw null raises a NullPointerException.
 */
package app.core;

public final class Placeholder {
  public final FontResource get() {
    throw null;
  }
}
