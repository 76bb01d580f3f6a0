/*
 * Tests nodes by node type, either against one kind, where kind 0 accepts any node, or against a
 * list of kinds. isEnabled reports whether every kind given is a content type according to
 * NodeUtils2, worked out once in the constructor. of hands back shared filters for kinds 0, 26 and
 * 21.
 */
package app.layout2;

class KindFilter extends ValueTest {

	// Known field kind constants
	private static final int KIND_ANY = 0;
	private static final int KIND_26 = 26;
	private static final int KIND_21 = 21;

	private static KindFilter ANY = new KindFilter(KIND_ANY);
	private static KindFilter KIND_26_INSTANCE = new KindFilter(KIND_26);
	private static KindFilter KIND_21_INSTANCE = new KindFilter(KIND_21);

	private boolean valid;
	private int kind = KIND_ANY;
	private int[] kinds;

	protected KindFilter(int kind2) {
		kind = kind2;
		resolve();
	}

	public KindFilter(int[] kinds2) {
		kinds = kinds2;
		resolve();
	}

	/**
	 * A non-empty list needs every entry to be a content type. A null or empty list falls back to
	 * the single kind, which stays 0 for the list constructor.
	 */
	private void resolve() {
		if (kinds != null && kinds.length > 0) {
			for (int index = 0; index < kinds.length; index++) {
				if (!NodeUtils2.isContentType(kinds[index])) {
					valid = false;
					return;
				}
			}
			valid = true;
		} else {
			valid = NodeUtils2.isContentType(kind);
		}
	}

	static KindFilter of(int kind2) {
		switch (kind2) {
			case KIND_ANY: return ANY;
			case KIND_26: return KIND_26_INSTANCE;
			case KIND_21: return KIND_21_INSTANCE;
			default: return new KindFilter(kind2);
		}
	}

	@Override
	final boolean isEnabled() {
		return valid;
	}

	@Override
	boolean matches(Node2 node) {
		if (kinds != null) {
			for (int index = 0; index < kinds.length; index++) {
				if (node.getNodeType() == kinds[index]) {
					return true;
				}
			}
			return false;
		}
		return kind == KIND_ANY || node.getNodeType() == kind;
	}
}
