/*
 * Identifies an element by a composed name plus optional primary and secondary enums. The name is
 * built by extending a prefix key's name. Equality and hashing use all three parts, so two keys
 * with the same name but different enums are different keys.
 */
package app.core;

public class ElementKey implements KeyParameters {
	private final Enum primary;
	private final Enum secondary;
	private final String fullName;

	/**
	 * Reads prefix.fullName directly, so a null prefix throws NullPointerException.
	 */
	ElementKey(final ElementKey prefix, final Enum primary) {
		this(prefix.fullName, primary, null);
	}

	ElementKey(final ElementKey prefix, final Enum primary,
			final PaddingType secondary) {
		this(prefix.fullName, primary, secondary);
	}

	ElementKey(final String fullName) {
		this(fullName, null, null);
	}

	ElementKey(final String fullName, final Enum primary) {
		this(fullName, primary, null);
	}

	/**
	 * A PrimaryEnum appends "/" and its spec name, plus "/" and the padding name when secondary is
	 * set. A ListKey or MapKey appends its element's full name in parentheses, so prefix "K" with
	 * element "E" gives "K(E)". Any other primary, or null, leaves the name unchanged.
	 */
	private ElementKey(final String fullName, final Enum primary,
			final PaddingType secondary) {
		this.primary = primary;
		this.secondary = secondary;
		this.fullName = (primary instanceof PrimaryEnum) ? fullName + "/"
				+ ((PrimaryEnum) primary).getSpec().getName()
				+ ((secondary != null) ? ("/" + secondary.getPadding().getName())
						: "")
				: (primary instanceof KeyFactory.ListKey) ? fullName + "("
						+ ((KeyFactory.ListKey) primary).getElement().fullName
						+ ")"
						: (primary instanceof KeyFactory.MapKey) ? fullName
								+ "("
								+ ((KeyFactory.MapKey) primary).getElement().fullName
								+ ")" : fullName;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		if (!(other instanceof ElementKey))
			return false;
		final ElementKey key = (ElementKey) other;
		return ((secondary == null) ? (key.secondary == null) : secondary
				.equals(key.secondary))
				&& ((primary == null) ? (key.primary == null) : primary
						.equals(key.primary)) && fullName.equals(key.fullName);
	}

	@Override
	public final String getName() {
		return fullName;
	}

	final Enum getPrimary() {
		return primary;
	}

	final Enum getSecondary() {
		return secondary;
	}

	@Override
	public int hashCode() {
		// Uses the same three parts as equals, so equal keys always hash alike.
		return (((fullName.hashCode() * 31) + ((secondary != null) ? secondary
				.hashCode() : 0)) * 31)
				+ ((primary != null) ? primary.hashCode() : 0);
	}
}
