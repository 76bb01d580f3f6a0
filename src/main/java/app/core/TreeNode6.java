/*
 * Abstract node contract: subclasses supply copying, resetting, transforming, position and length,
 * checker visits and adjacency tests.
 */
package app.core;

public abstract class TreeNode6 {

	public abstract TreeNode6 copy();

	public abstract void reset();

	public abstract long getLength();

	public abstract long getPosition();

	public abstract void applyTransform(FloatMatrix matrix);

	public abstract boolean accept(ValueChecker visitor);

	public abstract boolean isAdjacentTo(TreeNode6 segment);
}
