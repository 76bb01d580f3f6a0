/*
 * Pairs an optional TextSpan2 and an optional DocumentStyle that share one slot index. updateAll
 * pushes the index into whichever is present, and releaseAll detaches both and drops the
 * references.
 */
package app.layout2;

final class DualRenderState {
	TextSpan2 primary;
	DocumentStyle secondary;
	int slotIndex;

	final boolean hasSecondary() {
		return secondary != null;
	}

	final boolean hasPrimary() {
		return primary != null;
	}

	final void updateAll() {
		if (primary != null) {
			primary.setIndex(slotIndex);
		}

		if (secondary != null) {
			secondary.setValue(slotIndex);
		}
	}

	/**
	 * Removal is attempted only on an attached node, but the field is cleared either way, so
	 * hasPrimary and hasSecondary report false afterwards.
	 */
	final void releaseAll() {
		if (primary != null) {
			if (primary.getParentNode() != null) {
				primary.remove();
			}

			primary = null;
		}

		if (secondary != null) {
			if (secondary.getParentNode() != null) {
				secondary.remove();
			}

			secondary = null;
		}
	}
}
