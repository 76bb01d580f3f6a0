/*
 * Holds a document node for a layout context, creates its transform accumulator on the first
 * request, and takes the font factory from the owner's settings.
 */
package app.layout2;

import app.core.FontFactory;
import app.core.TransformAccumulator;

final class ContextHolder {
	private TransformAccumulator transforms;

	private DocumentNode2 owner;

	final DocumentNode2 getOwner() {
		return this.owner;
	}

	final TransformAccumulator getTransforms() {
		// Created once, then the same accumulator is returned by every later call.
		if (this.transforms == null) {
			this.transforms = new TransformAccumulator();
		}

		return this.transforms;
	}

	ContextHolder(DocumentNode2 owner) {
		this.owner = owner;
	}

	final FontFactory getFontFactory() {
		return this.owner.getSettings();
	}
}
