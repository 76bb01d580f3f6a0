package app.core;

/**
 * A form text field drawn with a symbol font: the field's symbol (a character of the symbol
 * font) and its text, inside the field's outer box.
 */
public final class SymbolText extends BaseFont {
	private String symbol;
	private String text;
	private int flags;

	public SymbolText(String name, Rectangle bounds, String symbol, String text,
			Color2 foregroundColor, int flags) {
		super(bounds, name, foregroundColor, Color2.TRANSPARENT);
		this.symbol = symbol;
		this.text = text;
		this.flags = flags;
	}

	@Override
	public final void accept(ContentVisitor visitor) {
		visitor.visitSymbolText(this);
	}

	public final String getSymbol() {
		return this.symbol;
	}

	public final String getText() {
		return this.text;
	}

	public final int getFlags() {
		return this.flags;
	}
}
