/*
 * A positioned text item that carries its string, anchor x and y, level and FontLayout. The
 * background it passes to BaseFont is always Color2.TRANSPARENT, and accept hands the item to
 * visitStyledText.
 */
package app.core;

public final class StyledText extends BaseFont {
	private FontLayout style;
	private float x;
	private float y;
	private String text;
	private int level;

	public StyledText(String name, Rectangle bounds, FontLayout layout,
			float x, float y, String text, Color2 foregroundColor, int level) {
		// BaseFont takes bounds before name, the reverse of the order in this constructor's
		// parameters.
		super(bounds, name, foregroundColor, Color2.TRANSPARENT);
		style = layout;
		this.x = x;
		this.y = y;
		this.text = text;
		this.level = level;
	}

	@Override
	public final void accept(ContentVisitor visitor) {
		visitor.visitStyledText(this);
	}

	public final int getLevel() {
		return this.level;
	}

	public final String getText() {
		return this.text;
	}

	public final float getY() {
		return this.y;
	}

	public final float getX() {
		return this.x;
	}

	public final FontLayout getStyle() {
		return this.style;
	}
}
