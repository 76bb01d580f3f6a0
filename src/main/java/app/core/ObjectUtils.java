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

	public static boolean isSameObject(Object objA, Object objB) {
		return objA == objB;
	}
}
