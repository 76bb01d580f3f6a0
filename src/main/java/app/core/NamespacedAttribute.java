/*
 * Holds an immutable attribute made of an optional namespace, a name and a value. hasNamespace is
 * fixed at construction from whether the namespace was non-null. BY_NAME orders attributes by name
 * alone, so attributes that differ only in namespace or value compare as equal.
 */
package app.core;

import java.util.Comparator;

public final class NamespacedAttribute {
	/**
	 * Raw Comparator whose compare casts both arguments, so passing anything other than a
	 * NamespacedAttribute throws ClassCastException.
	 */
	public static final Comparator<NamespacedAttribute> BY_NAME = new Comparator() {
		private static int compareByName(NamespacedAttribute a,
				NamespacedAttribute b) {
			return a.getName().compareTo(b.getName());
		}

		@Override
		public final int compare(Object oa, Object ob) {
			return compareByName((NamespacedAttribute) oa,
					(NamespacedAttribute) ob);
		}
	};

	private final String namespace;
	private final String name;
	private final String value;
	private final boolean hasNamespace;

	/**
	 * Leaves the namespace null, so hasNamespace returns false.
	 */
	public NamespacedAttribute(String name, String value) {
		this(null, name, value);
	}

	public NamespacedAttribute(String ns, String name, String value) {
		this.namespace = ns;
		this.name = name;
		this.value = value;
		this.hasNamespace = ns != null;
	}

	public final String getName() {
		return name;
	}

	public final String getNamespace() {
		return namespace;
	}

	public final String getValue() {
		return value;
	}

	public final boolean hasNamespace() {
		return hasNamespace;
	}

	@Override
	public final String toString() {
		return "ns=" + namespace + ", name=" + name + ", value=" + value;
	}
}
