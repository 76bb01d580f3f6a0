/*
 * Holds two shared, mutable static ints: last starts at 0 and first at 1.
 */
package app.core;

public final class Ids {
  public static int last;
  public static int first = 1;
}
