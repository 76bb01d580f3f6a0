package app.font.cff;

import app.core.Color2;
import app.layout.Point;

/**
 * A text run placed at a location with a fill and a background colour; italic comes from the font,
 * which carries no bold flag.
 */
public class TextRun extends TextItem {

	public TextRun(TextFont font, Color2 fill, Color2 background, Point location, String text) {
		super(font, fill, background, location, text, font.isItalic(), false);
	}

	/**
	 * Same as getPosition.
	 */
	public Point getLocation() {
		return this.getPosition();
	}
}
