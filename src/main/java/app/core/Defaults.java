package app.core;

/**
 * Holds shared default instances.
 */
final class Defaults {

	/**
	 * The shared empty sequence.
	 */
	static final ConstructedSequence EMPTY = new ConstructedSequence();

	static {
		new ConstructedSet();
	}

	/**
	 * Returns the shared {@link #EMPTY} instance for an empty list, otherwise a new sequence over the list.
	 *
	 * @param list the list of contents
	 * @return the sequence
	 */
	static ConstructedSequence create(ItemList4 list) {

		// Every empty list gets the same shared EMPTY object, never a new one.
		return (list.getCount() <= 0 ? EMPTY : new ConstructedSequence(list));
	}
}
