/*
 * Navigable type whose values can copy from, or merge with, another Combinable.
 */
package app.layout2;

interface Combinable extends Navigable {
	void copyFrom(Combinable source);

	Combinable mergeWith(Combinable other);
}
