/*
 * Merges by copying the source tree into the target and returning the target, with each element
 * copying only its index map. A property is copied when enabled was set at construction, when the
 * base copier accepts it, or when isTargetCase matches its key and value.
 */
package app.layout2;

final class FlagMerger extends AbstractElementCopier implements Combiner {
	private boolean enabled;

	@Override
	public final Node2 combine(Node2 source, Node2 target, boolean flag, PairVisitor options) {
		copyTree(source, target);
		return target;
	}

	@Override
	protected final void copyElement(TextRunBase2 source, TextRunBase2 target) {
		copyIndexMap(source, target);
	}

	@Override
	protected final boolean shouldCopy(int key, Object value, TextRunBase2 element) {
		return enabled || super.shouldCopy(key, value, element) || AbstractElementCopier.isTargetCase(key, value);
	}

	public FlagMerger(StyleCollection styles, boolean enabled) {
		super(44, styles);
		this.enabled = enabled;
	}
}
