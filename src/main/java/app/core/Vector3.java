package app.core;

/*
 * Represents a 3D vector.
 */

public final class Vector3 {
	/**
	 * A cachedLength below zero means not yet computed. Every change to x, y or z must reset it to
	 * -1.
	 */
	private double x, y, z, cachedLength = -1.0;

	public Vector3() {
	}

	public Vector3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(Point3 s, Point3 e) {
		x = e.getX()
				- s.getX();
		y = e.getY()
				- s.getY();
		z = e.getZ()
				- s.getZ();
	}

	public final double getZ() {
		return z;
	}

	public final double getX() {
		return x;
	}

	public final double getY() {
		return y;
	}

	public final Vector3 subtract(Vector3 p) {
		return new Vector3(x - p.x, y - p.y, z - p.z);
	}

	/** Same as {@link #add(Vector3)}: the sum, e.g. two face normals a join between them bisects. */
	public final Vector3 combine(Vector3 p) {
		return add(p);
	}

	public final Vector3 add(Vector3 p) {
		return new Vector3(x + p.x, y + p.y, z + p.z);
	}

	public final double getLength() {
		if (cachedLength < 0.0) {
			cachedLength = Math.sqrt(x * x + y * y + z * z);
		}
		return cachedLength;

	}

	public final void normalize() {
		double l = getLength();

		// Exact unit length is left alone, keeping the cache. A zero-length vector stays zero
		// instead of being divided by zero.
		if (l == 1.0) {
			return;
		}

		if (l == 0.0) {
			z = y = x = 0.0;
			return;
		}

		x /= l;
		y /= l;
		z /= l;

		cachedLength = -1.0;
	}

	public final Vector3 cross(Vector3 v) {
		return new Vector3(y * v.z - z * v.y, z * v.x - x * v.z, x
				* v.y - y * v.x);
	}

	/*
	 * Applies the transform to this vector. The transformed origin is
	 * subtracted, so the translation part of the transform has no effect.
	 */

	public final void transform(AffineTransform t) {
		Point3 p1 = t.transform(new Point3());
		Point3 p2 = t.transform(new Point3(x, y, z));

		x = p2.getX() - p1.getX();
		y = p2.getY() - p1.getY();
		z = p2.getZ() - p1.getZ();

		cachedLength = -1.0;
	}

	public final boolean isSameDirection(Vector3 v) {
		// True only for a strictly positive dot product. Perpendicular vectors do not count as the
		// same direction.
		return (int) Math.signum(v.x * x + v.y * y + v.z * z) > 0;
	}

	public final float angleCosine(Vector3 v) {
		// If either vector has zero length, this is 0/0, which gives NaN.
		return (float) ((v.x * x + v.y * y + v.z * z) / (v
				.getLength() * getLength()));
	}
}
