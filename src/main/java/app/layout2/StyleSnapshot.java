/*
 * Bundles an immutability flag with a font model, a box model and a position model on top of a
 * list of items. The font and box models are created empty on first get, while the position model
 * stays null until set. copy clones the snapshot, replaces each non-null model with a copy and
 * gives the clone a copy of the items. equals and hashCode use the flag and the three models but
 * not the items.
 */
package app.layout2;

import app.core.NumberFormatter;
import app.core.ObjectUtils;

final class StyleSnapshot extends ListHolder implements Cloneable {
	private boolean immutable;
	private TextRange fontModel;
	private GraphicsState2 boxModel;
	private CellBorders positionModel;

	StyleSnapshot() {
		this(false);
	}

	StyleSnapshot(boolean flag) {
		this.immutable = flag;
	}

	private Object cloneObject() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	final void setFontModel(TextRange a) {
		this.fontModel = a;
	}

	final void setBoxModel(GraphicsState2 s) {
		this.boxModel = s;
	}

	final void setPositionModel(CellBorders b) {
		this.positionModel = b;
	}

	final boolean isImmutable() {
		return this.immutable;
	}

	final CellBorders getPositionModel() {
		return this.positionModel;
	}

	final TextRange getFontModel() {
		if (this.fontModel == null) {
			this.fontModel = new TextRange();
		}

		return this.fontModel;
	}

	/** The camera (box model) when one was set or read; null otherwise, unlike getBoxModel. */
	final GraphicsState2 findBoxModel() {
		return this.boxModel;
	}

	final GraphicsState2 getBoxModel() {
		if (this.boxModel == null) {
			this.boxModel = new GraphicsState2();
		}

		return this.boxModel;
	}

	final StyleSnapshot copy() {
		// Object.clone copies fields shallowly, so each non-null model is replaced with its copy
		// below.
		StyleSnapshot s = (StyleSnapshot) this.cloneObject();
		if (this.boxModel != null) {
			s.boxModel = this.boxModel.copy();
		}

		if (this.fontModel != null) {
			s.fontModel = this.fontModel.copy();
		}

		if (this.positionModel != null) {
			s.positionModel = this.positionModel.copy();
		}

		// The shallow clone would otherwise keep the original's items; they are replaced with the
		// result of copyOfItems.
		s.setItems(this.copyOfItems());
		return s;
	}

	@Override
	public final boolean equals(Object obj) {
		// Calling getBoxModel and getFontModel creates empty models on both objects. So a model
		// that was never set equals a fresh one, and comparing two snapshots can create models on
		// either.
		return obj == this || (obj != null && obj.getClass() == this.getClass()) && ((StyleSnapshot) obj).immutable == this.immutable
				&& ObjectUtils.equalsNullSafe(((StyleSnapshot) obj).getBoxModel(), this.getBoxModel())
				&& ObjectUtils.equalsNullSafe(((StyleSnapshot) obj).getFontModel(), this.getFontModel())
				&& ObjectUtils.equalsNullSafe(((StyleSnapshot) obj).positionModel, this.positionModel);
	}

	@Override
	public final int hashCode() {
		int i = 0;
		// getBoxModel and getFontModel create the models if missing, so these two terms are never
		// skipped; only the position model is optional.
		i = i ^ this.getBoxModel().hashCode();
		i ^= this.getFontModel().hashCode();
		if (this.positionModel != null) {
			i ^= this.positionModel.hashCode();
		}

		i ^= NumberFormatter.toInt(this.immutable);
		return i;
	}
}
