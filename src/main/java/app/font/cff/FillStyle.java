package app.font.cff;

import app.core.Color2;
import app.layout.ImageResource;

/**
 * How a line or an outline is drawn, in device units: a solid colour or a brush, a width, spacing,
 * rise, leading, dash style and pattern, render mode, horizontal scale and tab stops. A font type
 * of 0 means the colour is used, any other value the brush.
 */
public class FillStyle {
	private Color2 color;
	private ImageResource font;
	private ImageResource fontProgram;
	private int fontType;
	private float size = 1.0f;
	private int charSpacing;
	private int wordSpacing;
	private int rise;
	private float leading;
	private int dashStyle;
	private float[] dashArray;
	private int renderMode;
	private float horizontalScale = 1.0f;
	private float[] tabStops;
	private int mode;

	public FillStyle(Color2 color) {
		this.color = color;
	}

	public FillStyle(Color2 color, float size) {
		this.color = color;
		this.size = size;
	}

	/**
	 * The brush is also kept as the font program, and the font type becomes 1.
	 */
	public FillStyle(ImageResource font) {
		this.font = font;
		this.fontProgram = font;
		this.fontType = 1;
	}

	public FillStyle(ImageResource font, float size) {
		this(font);
		this.size = size;
	}

	public Color2 getColor() {
		return this.color;
	}

	public ImageResource getFont() {
		return this.font;
	}

	public ImageResource getFontProgram() {
		return this.fontProgram;
	}

	public int getFontType() {
		return this.fontType;
	}

	public float getSize() {
		return this.size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getCharSpacing() {
		return this.charSpacing;
	}

	public void setCharSpacing(int charSpacing) {
		this.charSpacing = charSpacing;
	}

	public int getWordSpacing() {
		return this.wordSpacing;
	}

	public void setWordSpacing(int wordSpacing) {
		this.wordSpacing = wordSpacing;
	}

	public int getRise() {
		return this.rise;
	}

	public void setRise(int rise) {
		this.rise = rise;
	}

	public float getLeading() {
		return this.leading;
	}

	public void setLeading(float leading) {
		this.leading = leading;
	}

	public int getDashStyle() {
		return this.dashStyle;
	}

	public void setDashStyle(int dashStyle) {
		this.dashStyle = dashStyle;
	}

	public float[] getDashArray() {
		return this.dashArray;
	}

	/**
	 * A custom pattern also sets the dash style to 5, as TextState does.
	 */
	public void setDashArray(float[] dashArray) {
		this.dashArray = dashArray;
		if (dashArray != null) {
			this.dashStyle = 5;
		}
	}

	public int getRenderMode() {
		return this.renderMode;
	}

	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	public float getHorizontalScale() {
		return this.horizontalScale;
	}

	public float[] getTabStops() {
		return this.tabStops;
	}

	public void setTabStops(float[] tabStops) {
		this.tabStops = tabStops;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
