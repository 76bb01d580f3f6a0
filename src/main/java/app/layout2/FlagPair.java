/*
 * A mutable pair of boolean flags, both false until set.
 */
package app.layout2;

final class FlagPair {

	boolean first;
	boolean second;
}
