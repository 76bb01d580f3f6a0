package app.font.cff;

import app.core.Color2;
import app.layout.Point;
import app.layout.Size;
import app.layout.Transform;

/**
 * A run of text drawn with one font and colour at a position (the start of its baseline box), with
 * its italic and bold styles, the letter spacing, the x where the run may end, and an optional
 * transform applied on top of the position.
 */
public class TextItem extends Layer {
	private final TextFont font;
	private final Color2 color;
	private final Color2 background;
	private Point position;
	private final String text;
	private final boolean italic;
	private final boolean bold;
	private float offset;
	private int spacing;
	private Transform transform;

	public TextItem(TextFont font, Color2 color, Point position, String text, boolean italic, boolean bold) {
		this(font, color, Color2.TRANSPARENT, position, text, italic, bold);
	}

	protected TextItem(TextFont font, Color2 color, Color2 background, Point position, String text, boolean italic,
			boolean bold) {
		this.font = font;
		this.color = color;
		this.background = background;
		this.position = position;
		this.text = text;
		this.italic = italic;
		this.bold = bold;
	}

	public TextFont getFont() {
		return this.font;
	}

	public Color2 getColor() {
		return this.color;
	}

	/**
	 * The colour behind the text; TRANSPARENT for none.
	 */
	public Color2 getBackground() {
		return this.background;
	}

	public String getText() {
		return this.text;
	}

	public Point getPosition() {
		return this.position;
	}

	public boolean isItalic() {
		return this.italic;
	}

	public boolean isBold() {
		return this.bold;
	}

	/**
	 * The metrics of the font.
	 */
	public Grid getFontMetrics() {
		return this.font.getMetrics();
	}

	/**
	 * Moves the run by delta.
	 */
	public void move(Point delta) {
		this.position = new Point(this.position.getX() + delta.getX(), this.position.getY() + delta.getY());
	}

	/**
	 * The x where the run may end at most (its line's right edge for alignment).
	 */
	public float getOffset() {
		return this.offset;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	/**
	 * Extra space between the letters.
	 */
	public int getSpacing() {
		return this.spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/**
	 * The transform on top of the position, or null for none.
	 */
	public Transform getTransform() {
		return this.transform;
	}

	/**
	 * Maps the run by m after the transform it already has.
	 */
	public void applyTransform(Transform m) {
		Transform combined = new Transform();
		if (this.transform != null) {
			float[] e = this.transform.getElements();
			combined = new Transform(e[0], e[1], e[2], e[3], e[4], e[5]);
		}
		combined.multiply(m, 1);
		this.transform = combined;
	}

	/**
	 * The measured size of the text in the font, kerning applied.
	 */
	public Size getSize() {
		return TextFont.measureTextKerned(this.text, this.font);
	}

	@Override
	public void paint(TableCell visitor) {
		visitor.visitText(this);
	}
}
