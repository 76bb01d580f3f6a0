package app.layout2;

import app.core.Color2;

/**
 * Kind 5 colour: a theme (scheme) colour, given by its index in the theme's colour list and
 * followed by its own transforms. It takes its value from the ColumnSource it is resolved in.
 */
final class Log2 extends Color3 {
	private int themeColor;

	final int getThemeColor() {
		return this.themeColor;
	}

	final void setThemeColor(int themeColor) {
		this.themeColor = themeColor;
	}

	/** Same as {@link #setThemeColor(int)}. */
	final void setIndex(int index) {
		this.themeColor = index;
	}

	@Override
	protected final Color2 computeColor(ColumnSource source) {
		Color3 base = source.getFormat(this.themeColor);
		return base != null ? base.getColor(source, null) : Color2.TRANSPARENT;
	}

	@Override
	public final int getKind() {
		return 5;
	}

	@Override
	public final Color3 copyColor() {
		Log2 copy = new Log2();
		copy.themeColor = this.themeColor;
		this.copyTransformsTo(copy);
		return copy;
	}

	/**
	 * The theme's colour for this index, copied, with this colour's transforms applied after its
	 * own. A theme without that colour leaves a copy of this scheme colour.
	 */
	final Color3 withContext(ColumnSource source) {
		Color3 base = source.getFormat(this.themeColor);
		if (base == null) {
			return copyColor();
		}
		Color3 resolved = base.copyColor();
		resolved.getTransforms().addAll(this.getTransforms());
		return resolved;
	}

	/** Same as {@link #withContext(ColumnSource)}. */
	final Color3 resolve(ColumnSource source) {
		return withContext(source);
	}

	@Override
	public final boolean equals(Object obj) {
		// The cast relies on super.equals returning false for objects of other classes.
		return super.equals(obj) && ((Log2) obj).themeColor == this.themeColor;
	}

	@Override
	public final int hashCode() {
		return super.hashCode() ^ this.themeColor;
	}
}
