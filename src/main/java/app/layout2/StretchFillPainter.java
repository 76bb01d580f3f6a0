/*
 * Drawable for a stretch fill: writeTo emits an a:stretch element holding the fill rectangle as
 * fillRect, and render maps the current transform onto the output bounds as adjusted by that
 * rectangle. The rectangle is created on first use by ensureState, so output, equality and hashing
 * treat an unset rectangle like a newly constructed one.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.ObjectUtils;
import app.core.PageBox;
import app.core.PathShape;
import app.core.Preconditions;
import app.core.Rectangle;

class StretchFillPainter implements Drawable2 {
	private app.layout2.Rectangle state;

	@Override
	public final int getKind() {
		return 3;
	}

	@Override
	public final void writeTo(AttributeWriter writer) {
		writer.startElement("a:stretch");
		writer.writeRect(this.ensureState(), "a", "fillRect", true);
		writer.endElement();
	}

	@Override
	public final void render(PathShape context, ListContext output, PageBox state) {
		// The target is the output bounds transformed by the fill rectangle.
		context.setCounter(4);
		Rectangle bounds = output.getBounds();
		Rectangle target = this.ensureState().transform(bounds);
		// When the fill rectangle is not exact (not the box itself: some inset is set), only its
		// position is rounded; the size is kept.
		app.layout2.Rectangle insets = this.ensureState();
		boolean exact = insets.getX() == 0 && insets.getY() == 0 && insets.getWidth() == 0 && insets.getHeight() == 0;
		if (!exact) {
			int x = CoordinateCodec.round(target.getX());
			int y = CoordinateCodec.round(target.getY());
			target = new Rectangle(x, y, target.getWidth(), target.getHeight());
		}

		// A target with zero width or height would give a degenerate mapping, so the matrix is
		// left unchanged.
		if (!MathUtil.isZero(target.getWidth()) && !MathUtil.isZero(target.getHeight())) {
			FloatMatrix matrix = FloatMatrix.fromRectToRect(context.getTransform(), target);
			context.getMatrix().multiply(matrix, 1);
		}

	}

	@Override
	public final Drawable2 duplicate() {
		StretchFillPainter copy = new StretchFillPainter();
		// The copy gets its own rectangle only when one is set; otherwise it is created lazily on
		// first use.
		if (state != null) {
			copy.state = state.copy();
		}

		return copy;
	}

	final void setState(app.layout2.Rectangle rect) {
		state = rect;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (!Preconditions.sameHashAndClass(this, obj)) {
			return false;
		} else {
			StretchFillPainter other = (StretchFillPainter) obj;
			return ObjectUtils.equalsNullSafe(other.ensureState(), this.ensureState());
		}
	}

	final app.layout2.Rectangle ensureState() {
		if (state == null) {
			state = new app.layout2.Rectangle();
		}

		return state;
	}

	@Override
	public int hashCode() {
		return this.ensureState().hashCode();
	}
}
