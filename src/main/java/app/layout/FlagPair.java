/*
 * Plain holder for two boolean results; both are false until set.
 */
package app.layout;

class FlagPair {

  boolean first;

  boolean second;
}
