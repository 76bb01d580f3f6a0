package app.core;

public final class ObjectUtils
{
	public static boolean equalsNullSafe(Object left, Object right) {
		// Two nulls are equal, and a single null never is.
		if (left == right) {
			return true;
		}
		return left != null && right != null && left.equals(right);
	}

	/** Same as {@link #isSameObject(Object, Object)}: true for the same instance or two nulls. */
	public static boolean referenceEquals(Object objA, Object objB) {
		return objA == objB;
	}

	/** True when the two values are equal. */
	public static boolean areEqual(int a, int b) {
		return a == b;
	}

	public static boolean isSameObject(Object objA, Object objB) {
		return objA == objB;
	}
}
