/*
 * A value object of seven settings whose equals and hashCode cover every field, which makes it
 * usable as a lookup key. state, mode and format must be non-null, because matches and hashCode
 * call methods on them.
 */
package app.core;

public final class Query {
	private ByteFeatures state;
	private UnicodeRangeSet mode;
	private GlyphFlags format;
	private int width;
	private int height;
	private int depth;
	private int margin;

	public Query(ByteFeatures _state, UnicodeRangeSet _mode,
			GlyphFlags _format, int _width, int _height, int _depth,
			int _margin) {
		state = _state;
		mode = _mode;
		format = _format;
		width = _width;
		height = _height;
		depth = _depth;
		margin = _margin;
	}

	private boolean matches(Query other) {
		return state.equals(other.state) && mode.equals(other.mode)
				&& format.equals(other.format) && width == other.width
				&& height == other.height && depth == other.depth
				&& margin == other.margin;
	}

	public final int getDepth() {
		return depth;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getMargin() {
		return margin;
	}

	public final GlyphFlags getFormat() {
		return format;
	}

	@Override
	public final boolean equals(Object obj) {
		if (ObjectUtils.isSameObject(null, obj)) {
			return false;
		} else if (ObjectUtils.isSameObject(this, obj)) {
			return true;
		} else {
			Class cls = Query.class;
			// Classes are compared exactly, so only a Query can equal a Query, and the cast below
			// cannot fail.
			if (obj.getClass() != cls) {
				return false;
			} else {
				return matches((Query) obj);
			}
		}
	}

	public final UnicodeRangeSet getMode() {
		return mode;
	}

	public final ByteFeatures getState() {
		return state;
	}

	@Override
	public final int hashCode() {
		// Folds each field in by multiplying by 397 and then XOR-ing, and int overflow simply
		// wraps. For example, with the three object hashes 0, width 1 and the other ints 0, the
		// result is 397 cubed, 62570773.
		return (((((state.hashCode() * 397 ^ mode.hashCode()) * 397
				^ format.hashCode()) * 397 ^ width) * 397 ^ height) * 397
				^ depth) * 397 ^ margin;
	}
}
