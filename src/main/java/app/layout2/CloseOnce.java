/*
 * Runs the owner document's field update at most once; later reset calls return without touching
 * the document.
 */
package app.layout2;

final class CloseOnce implements TypedHandle {

	private Document owner;

	private boolean closed;

	CloseOnce(Document owner) {
		this.owner = owner;
	}

	@Override
	public final Class getType() {
		return CloseOnce.class;
	}

	@Override
	public final void reset() {
		if (closed)
			return;
		owner.updateFields();
		closed = true;
	}
}
