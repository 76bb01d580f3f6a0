/*
 * Holds up to three span markers for one comment, in the slots master, start and end, keyed by
 * types 1 to 3. Each slot can be bound once, binding links the marker back to this holder, and
 * indexOf matches by reference, returning 0 for a marker not bound here.
 */
package app.layout2;

final class ValueMarkers {
	private SpanComment master;
	private SpanComment start;
	private SpanComment end;
	private Comment owner;

	final void setOwner(Comment owner) {
		this.owner = owner;
	}

	final int indexOf(SpanComment marker) {
		if (marker == this.master) {
			return 1;
		}
		if (marker == this.start) {
			return 2;
		}
		if (marker == this.end) {
			return 3;
		}
		return 0;
	}

	final Comment getOwner() {
		return this.owner;
	}

	final SpanComment getMaster() {
		return this.master;
	}

	final SpanComment getEnd() {
		return this.end;
	}

	final SpanComment getStart() {
		return this.start;
	}

	final void bindMarker(SpanComment marker, int type) {
		// A second bind of the same type, or any type outside 1 to 3, throws before the marker is
		// linked back.
		switch (type) {
			case 1: {
				if (this.master == null) {
					this.master = marker;
					break;
				}
				throw new IllegalStateException("Master value already initialized.");
			}
			case 2: {
				if (this.start == null) {
					this.start = marker;
					break;
				}
				throw new IllegalStateException("Start value already initialized.");
			}
			case 3: {
				if (this.end == null) {
					this.end = marker;
					break;
				}
				throw new IllegalStateException("End value already initialized.");
			}
			default: {
				throw new IllegalStateException("Unexpected marker type.");
			}
		}
		marker.setSpanNode(this);
	}
}
