/*
 * Reads one colour through readColorRgb during init; getPalette returns null until then.
 */
package app.core;

final class PaletteReader extends AbstractLoader {
	private Color2 palette;

	@Override
	protected final void init() {
		palette = getContext().readColorRgb();
	}

	public final Color2 getPalette() {
		return palette;
	}
}
