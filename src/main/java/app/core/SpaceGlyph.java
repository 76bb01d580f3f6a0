/*
 * A text segment for one space: its text is " ", and its width is measured once, at construction,
 * from the segment's font.
 */
package app.core;

final class SpaceGlyph extends TextSegment {

	@Override
	public final double getWidth() {

		return this.spaceWidth;
	}

	@Override
	protected final String getText() {

		return " ";
	}

	SpaceGlyph(final ItemGroup source, final FontLayout fontInfo, final int startIndex) {

		super(source, fontInfo, startIndex);

		this.spaceWidth = this.getFont().measureWidth(" ");
		return;
	}

	private double spaceWidth;

}
