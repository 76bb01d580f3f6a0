/*
 * A Position subclass whose accept just forwards to the inherited one.
 */
package app.core;

public final class RecordVisitor extends Position {

	@Override
	public final void accept(TreeVisitor visitor) {
		super.accept(visitor);
	}

}
