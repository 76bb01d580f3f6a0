/*
 * Holds text drawing settings and maps them field by field onto a FillStyle stroke: size becomes
 * the line width scaled by resolution over 72; char spacing, word spacing and rise become the
 * head, tail and plain caps; leading becomes the dash offset, render mode the join and horizontal
 * scale the miter limit. toNative writes that mapping and fromNative reads it back, both
 * defaulting to a resolution of 72, at which width equals size. fontType picks the fill source:
 * the colour at 0 and the font resource otherwise.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.ImageResource;

public class TextState {
	private ImageResource fontProgram;
	private Color2 color;
	private float size;
	private int charSpacing;
	private int wordSpacing;
	private int renderMode;
	private int dashStyle;
	private float[] dashArray;
	private float leading;
	private ImageResource font;
	private int fontType;
	private float horizontalScale;
	private int rise;
	private float[] tabStops;

	/**
	 * Defaults are size 1, horizontal scale 1, zero spacing and modes, and no font, dash array or
	 * tab stops, so toNative fills with this colour.
	 */
	public TextState(Color2 color) {
		this.color = Color2.empty();

		this.color = color;
		this.size = 1.0f;
		this.charSpacing = 0;
		this.wordSpacing = 0;
		this.rise = 0;
		this.renderMode = 0;
		this.dashStyle = 0;
		this.dashArray = null;
		this.horizontalScale = 1.0f;
		this.fontType = 0;
		this.font = null;
		this.leading = 0.0f;
		this.tabStops = null;
	}

	public TextState(Color2 color, float size) {
		this.color = Color2.empty();

		this.color = color;
		this.size = size;
		this.charSpacing = 0;
		this.wordSpacing = 0;
		this.rise = 0;
		this.renderMode = 0;
		this.dashStyle = 0;
		this.dashArray = null;
		this.horizontalScale = 1.0f;
		this.fontType = 0;
		this.font = null;
		this.leading = 0.0f;
		this.tabStops = null;
	}

	/**
	 * fontType stays 0 here, so toNative still fills with the colour, Color2.empty(), until
	 * setFontType gives a non-zero type.
	 */
	public TextState(ImageResource font, float size) {
		this.color = Color2.empty();
		this.font = font;
		this.size = size;
		this.charSpacing = 0;
		this.wordSpacing = 0;
		this.rise = 0;
		this.renderMode = 0;
		this.dashStyle = 0;
		this.dashArray = null;
		this.horizontalScale = 1.0f;
		this.fontType = 0;
		this.leading = 0.0f;
		this.tabStops = null;
	}

	public static FillStyle toNative(TextState TextState, float resolution) {
		FillStyle FillStyle;

		if (TextState.fontType == 0) {
			FillStyle = new FillStyle(TextState.color);
		} else {
			FillStyle = new FillStyle(TextState.font);
		}

		// Example: size 12 at resolution 144 gives width 144 * 12 / 72 = 24.
		FillStyle.setWidth(resolution * TextState.size / 72.0f);
		FillStyle.setHeadCap(TextState.charSpacing);
		FillStyle.setTailCap(TextState.wordSpacing);
		FillStyle.setCap(TextState.rise);
		FillStyle.setDashOffset(TextState.leading);
		FillStyle.setDashMode(TextState.dashStyle);
		FillStyle.setJoin(TextState.getRenderMode());
		FillStyle.setMiterLimit(TextState.horizontalScale);

		// A dash array is only passed on when a dash style is set, so an array stored under style
		// 0 is not written.
		if (TextState.dashStyle != 0) {
			FillStyle.setDashPattern(TextState.dashArray);
		}

		// Null or empty tab stops leave the style's compound fractions as they are.
		if (TextState.tabStops != null && TextState.tabStops.length != 0) {
			FillStyle.setCompoundFractions(TextState.tabStops);
		}

		return FillStyle;
	}

	public static FillStyle toNative(TextState TextState) {
		return toNative(TextState, 72.0f);
	}

	public static TextState fromNative(FillStyle FillStyle, float resolution) {
		if (FillStyle == null) {
			return null;
		}

		// Reverses the width formula: width 24 at resolution 144 gives size 72 * 24 / 144 = 12.
		float size = (72.0f * FillStyle.getLineWidth()) / resolution;
		TextState TextState;

		// A non-zero pen type routes the brush through the font constructor, leaving the colour
		// empty.
		if (FillStyle.getPenType() == 0) {
			TextState = new TextState(FillStyle.getColor(), size);
		} else {
			TextState = new TextState(FillStyle.getBrush(), size);
		}

		// A present brush is stored as both font and fontProgram, whatever the pen type.
		if (FillStyle.getBrush() != null) {
			TextState.font = FillStyle.getBrush();
		}

		if (FillStyle.getBrush() != null) {
			TextState.fontProgram = FillStyle.getBrush();
			TextState.fontType = FillStyle.getPenType();
		}

		TextState.charSpacing = FillStyle.getHeadCap();
		TextState.wordSpacing = FillStyle.getTailCap();
		TextState.rise = FillStyle.getCap();
		TextState.leading = FillStyle.getDashOffset();

		if (FillStyle.getDashMode() != 0) {
			TextState.dashArray = FillStyle.getDashPattern();
		}

		TextState.dashStyle = FillStyle.getDashMode();
		TextState.renderMode = FillStyle.getJoin();
		TextState.horizontalScale = FillStyle.getMiterLimit();
		// Assigned again without condition, so fontType always ends equal to the pen type, even
		// with no brush.
		TextState.fontType = FillStyle.getPenType();

		if (FillStyle.getCompoundFractions() != null && FillStyle.getCompoundFractions().length != 0) {
			TextState.tabStops = FillStyle.getCompoundFractions();
		}

		return TextState;
	}

	public static TextState fromNative(FillStyle FillStyle) {
		return fromNative(FillStyle, 72.0f);
	}

	public ImageResource getFontProgram() {
		return fontProgram;
	}

	public float getLeading() {
		return leading;
	}

	public float[] getDashArray() {
		return dashArray;
	}

	public Color2 getColor() {
		return color;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public void setCharSpacing(int charSpacing) {
		this.charSpacing = charSpacing;
	}

	public void setSpacing(int charSpacing, int wordSpacing, int rise) {
		this.charSpacing = charSpacing;
		this.wordSpacing = wordSpacing;
		this.rise = rise;
	}

	public void setTabStops(float[] tabStops) {
		this.tabStops = tabStops;
	}

	public float getSize() {
		return size;
	}

	public void setHorizontalScale(float horizontalScale) {
		this.horizontalScale = horizontalScale;
	}

	public void setWordSpacing(int wordSpacing) {
		this.wordSpacing = wordSpacing;
	}

	/**
	 * Null is ignored; a non-null array also sets dashStyle to 5, which makes toNative pass the
	 * pattern on.
	 */
	public void setDashArray(float[] dashArray) {
		if (dashArray != null) {
			this.dashArray = dashArray;
			dashStyle = 5;
		}
	}

	public int getCharSpacing() {
		return charSpacing;
	}

	public void setLeading(float leading) {
		this.leading = leading;
	}

	public void setRise(int rise) {
		this.rise = rise;
	}

	public int getWordSpacing() {
		return wordSpacing;
	}

	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	public int getRise() {
		return rise;
	}

	public void setDashStyle(int dashStyle) {
		this.dashStyle = dashStyle;
	}

	public int getRenderMode() {
		return renderMode;
	}

	public void setFontType(int fontType) {
		this.fontType = fontType;
	}

	public int getDashStyle() {
		return dashStyle;
	}

	public float getHorizontalScale() {
		return horizontalScale;
	}

	public int getFontType() {
		return fontType;
	}

	public ImageResource getFont() {
		return font;
	}
}
