package app.layout2;

/**
 * Getters for a shape's style, visibility, z-order, symbol, font, weight, size and extent.
 */
interface ShapeLayoutSource {
	Node2 getStyle();
	boolean isVisible();
	boolean isEnabled();
	int getZOrder();
	char getSymbol();
	NodeCursor2 getFont();
	boolean isBold();
	boolean isItalic();
	int getSize();
	int getWidth();
	int getHeight();
}
