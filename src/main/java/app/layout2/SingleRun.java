package app.layout2;

/**
 * The id of an item of a SmartArt data model (points and connections refer to each other by
 * these ids). Ids are compared by value, so each kind of id defines equals and hashCode.
 */
abstract class SingleRun {
	@Override
	public abstract boolean equals(Object other);

	@Override
	public abstract int hashCode();
}
