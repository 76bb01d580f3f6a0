package app.core;

/**
 * Packs a colour into one int as 0xAARRGGBB: alpha in the top byte, then red, green and blue.
 * Equality and hash use the packed value, so alpha counts.
 */
public class Color2
{
	public static Color2 ALICE_BLUE = new Color2(0xfff0f8ff);
	public static Color2 ANTIQUE_WHITE = new Color2(0xfffaebd7);
	public static Color2 AQUA = new Color2(0xff00ffff);
	public static Color2 AQUAMARINE = new Color2(0xff7fffd4);
	public static Color2 AZURE = new Color2(0xfff0ffff);
	public static Color2 BEIGE = new Color2(0xfff5f5dc);
	public static Color2 BISQUE = new Color2(0xffffe4c4);
	/**
	 * -16777216 is 0xff000000, opaque black written in decimal.
	 */
	public static Color2 BLACK = new Color2(-16777216);
	public static Color2 BLANCHED_ALMOND = new Color2(0xffffebcd);
	public static Color2 BLUE = new Color2(0xff0000ff);
	public static Color2 BLUE_VIOLET = new Color2(0xff8a2be2);
	public static Color2 BROWN = new Color2(0xffa52a2a);
	public static Color2 BURLY_WOOD = new Color2(0xffdeb887);
	public static Color2 CADET_BLUE = new Color2(0xff5f9ea0);
	public static Color2 CHARTREUSE = new Color2(0xff7fff00);
	public static Color2 CHOCOLATE = new Color2(0xffd2691e);
	public static Color2 CORAL = new Color2(0xffff7f50);
	public static Color2 CORNFLOWER_BLUE = new Color2(0xff6495ed);
	public static Color2 CORNSILK = new Color2(0xfffff8dc);
	public static Color2 CRIMSON = new Color2(0xffdc143c);
	public static Color2 CYAN = new Color2(0xff00ffff);
	public static Color2 DARK_BLUE = new Color2(0xff00008b);
	public static Color2 DARK_CYAN = new Color2(0xff008b8b);
	public static Color2 DARK_GOLDENROD = new Color2(0xffb8860b);
	public static Color2 DARK_GRAY = new Color2(0xffa9a9a9);
	public static Color2 DARK_GREEN = new Color2(0xff006400);
	public static Color2 DARK_KHAKI = new Color2(0xffbdb76b);
	public static Color2 DARK_MAGENTA = new Color2(0xff8b008b);
	public static Color2 DARK_OLIVE_GREEN = new Color2(0xff556b2f);
	public static Color2 DARK_ORANGE = new Color2(0xffff8c00);
	public static Color2 DARK_ORCHID = new Color2(0xff9932cc);
	public static Color2 DARK_RED = new Color2(0xff8b0000);
	public static Color2 DARK_SALMON = new Color2(0xffe9967a);
	public static Color2 DARK_SEA_GREEN = new Color2(0xff8fbc8f);
	public static Color2 DARK_SLATE_BLUE = new Color2(0xff483d8b);
	public static Color2 DARK_SLATE_GRAY = new Color2(0xff2f4f4f);
	public static Color2 DARK_TURQUOISE = new Color2(0xff00ced1);
	public static Color2 DARK_VIOLET = new Color2(0xff9400d3);
	public static Color2 DEEP_PINK = new Color2(0xffff1493);
	public static Color2 DEEP_SKY_BLUE = new Color2(0xff00bfff);
	public static Color2 DIM_GRAY = new Color2(0xff696969);
	public static Color2 DODGER_BLUE = new Color2(0xff1e90ff);
	public static Color2 FIREBRICK = new Color2(0xffb22222);
	public static Color2 FLORAL_WHITE = new Color2(0xfffffaf0);
	public static Color2 FOREST_GREEN = new Color2(0xff228b22);
	public static Color2 FUCHSIA = new Color2(0xffff00ff);
	public static Color2 GAINSBORO = new Color2(0xffdcdcdc);
	public static Color2 GHOST_WHITE = new Color2(0xfff8f8ff);
	public static Color2 GOLD = new Color2(0xffffd700);
	public static Color2 GRAY = new Color2(0xff808080);
	public static Color2 GREEN = new Color2(0xff008000);
	public static Color2 GREEN_YELLOW = new Color2(0xffadff2f);
	public static Color2 GOLDENROD = new Color2(0xffdaa520);
	public static Color2 HONEYDEW = new Color2(0xfff0fff0);
	public static Color2 HOT_PINK = new Color2(0xffff69b4);
	public static Color2 INDIAN_RED = new Color2(0xffcd5c5c);
	public static Color2 INDIGO = new Color2(0xff4b0082);
	public static Color2 IVORY = new Color2(0xfffffff0);
	public static Color2 KHAKI = new Color2(0xfff0e68c);
	public static Color2 LAVENDER = new Color2(0xffe6e6fa);
	public static Color2 LAVENDER_BLUSH = new Color2(0xfffff0f5);
	public static Color2 LAWN_GREEN = new Color2(0xff7cfc00);
	public static Color2 LEMON_CHIFFON = new Color2(0xfffffacd);
	public static Color2 LIGHT_BLUE = new Color2(0xffadd8e6);
	public static Color2 LIGHT_CORAL = new Color2(0xfff08080);
	public static Color2 LIGHT_CYAN = new Color2(0xffe0ffff);
	public static Color2 LIGHT_GOLDENROD_YELLOW = new Color2(0xfffafad2);
	public static Color2 LIGHT_GRAY = new Color2(0xffd3d3d3);
	public static Color2 LIGHT_GREEN = new Color2(0xff90ee90);
	public static Color2 LIGHT_PINK = new Color2(0xffffb6c1);
	public static Color2 LIGHT_SALMON = new Color2(0xffffa07a);
	public static Color2 LIGHT_SEA_GREEN = new Color2(0xff20b2aa);
	public static Color2 LIGHT_SKY_BLUE = new Color2(0xff87cefa);
	public static Color2 LIGHT_SLATE_GRAY = new Color2(0xff778899);
	public static Color2 LIGHT_STEEL_BLUE = new Color2(0xffb0c4de);
	public static Color2 LIGHT_YELLOW = new Color2(0xffffffe0);
	public static Color2 LIME = new Color2(0xff00ff00);
	public static Color2 LIME_GREEN = new Color2(0xff32cd32);
	public static Color2 LINEN = new Color2(0xfffaf0e6);
	public static Color2 MAGENTA = new Color2(0xffff00ff);
	public static Color2 MAROON = new Color2(0xff800000);
	public static Color2 MEDIUM_AQUAMARINE = new Color2(0xff66cdaa);
	public static Color2 MEDIUM_BLUE = new Color2(0xff0000cd);
	public static Color2 MEDIUM_ORCHID = new Color2(0xffba55d3);
	public static Color2 MEDIUM_PURPLE = new Color2(0xff9370db);
	public static Color2 MEDIUM_SEA_GREEN = new Color2(0xff3cb371);
	public static Color2 MEDIUM_SLATE_BLUE = new Color2(0xff7b68ee);
	public static Color2 MEDIUM_SPRING_GREEN = new Color2(0xff00fa9a);
	public static Color2 MEDIUM_TURQUOISE = new Color2(0xff48d1cc);
	public static Color2 MEDIUM_VIOLET_RED = new Color2(0xffc71585);
	public static Color2 MIDNIGHT_BLUE = new Color2(0xff191970);
	public static Color2 MINT_CREAM = new Color2(0xfff5fffa);
	public static Color2 MISTY_ROSE = new Color2(0xffffe4e1);
	public static Color2 MOCCASIN = new Color2(0xffffe4b5);
	public static Color2 NAVAJO_WHITE = new Color2(0xffffdead);
	public static Color2 NAVY = new Color2(0xff000080);
	public static Color2 OLD_LACE = new Color2(0xfffdf5e6);
	public static Color2 OLIVE = new Color2(0xff808000);
	public static Color2 OLIVE_DRAB = new Color2(0xff6b8e23);
	public static Color2 ORANGE = new Color2(0xffffa500);
	public static Color2 ORANGE_RED = new Color2(0xffff4500);
	public static Color2 ORCHID = new Color2(0xffda70d6);
	public static Color2 PALE_GOLDENROD = new Color2(0xffeee8aa);
	public static Color2 PALE_GREEN = new Color2(0xff98fb98);
	public static Color2 PALE_TURQUOISE = new Color2(0xffafeeee);
	public static Color2 PALE_VIOLET_RED = new Color2(0xffdb7093);
	public static Color2 PAPAYA_WHIP = new Color2(0xffffefd5);
	public static Color2 PEACH_PUFF = new Color2(0xffffdab9);
	public static Color2 PERU = new Color2(0xffcd853f);
	public static Color2 PINK = new Color2(0xffffc0cb);
	public static Color2 PLUM = new Color2(0xffdda0dd);
	public static Color2 POWDER_BLUE = new Color2(0xffb0e0e6);
	public static Color2 PURPLE = new Color2(0xff800080);
	public static Color2 RED = new Color2(0xffff0000);
	public static Color2 ROSY_BROWN = new Color2(0xffbc8f8f);
	public static Color2 ROYAL_BLUE = new Color2(0xff4169e1);
	public static Color2 SADDLE_BROWN = new Color2(0xff8b4513);
	public static Color2 SALMON = new Color2(0xfffa8072);
	public static Color2 SANDY_BROWN = new Color2(0xfff4a460);
	public static Color2 SEA_GREEN = new Color2(0xff2e8b57);
	public static Color2 SEA_SHELL = new Color2(0xfffff5ee);
	public static Color2 SIENNA = new Color2(0xffa0522d);
	public static Color2 SILVER = new Color2(0xffc0c0c0);
	public static Color2 SKY_BLUE = new Color2(0xff87ceeb);
	public static Color2 SLATE_BLUE = new Color2(0xff6a5acd);
	public static Color2 SLATE_GRAY = new Color2(0xff708090);
	public static Color2 SNOW = new Color2(0xfffffafa);
	public static Color2 SPRING_GREEN = new Color2(0xff00ff7f);
	public static Color2 STEEL_BLUE = new Color2(0xff4682b4);
	public static Color2 TAN = new Color2(0xffd2b48c);
	public static Color2 TEAL = new Color2(0xff008080);
	public static Color2 THISTLE = new Color2(0xffd8bfd8);
	public static Color2 TOMATO = new Color2(0xffff6347);
	public static Color2 TURQUOISE = new Color2(0xff40e0d0);
	public static Color2 VIOLET = new Color2(0xffee82ee);
	public static Color2 WHEAT = new Color2(0xfff5deb3);
	public static Color2 WHITE = new Color2(0xffffffff);
	public static Color2 WHITE_SMOKE = new Color2(0xfff5f5f5);
	public static Color2 YELLOW = new Color2(0xffffff00);
	public static Color2 YELLOW_GREEN = new Color2(0xff9acd32);
	/**
	 * Alpha is 0 but RGB is not, so isTransparent() returns false for this colour; only
	 * TRANSPARENT passes that test.
	 */
	public static Color2 TRANSPARENT_WHITE = new Color2(0x00ffffff);
	public static Color2 TRANSPARENT = new Color2(0x00000000);
	/**
	 * Arguments are alpha, red, green, blue: alpha 239, red 17, green 0 and blue 0, packed as
	 * 0xef110000.
	 */
	public static Color2 TRANSLUCENT_DARK_RED = new Color2(239, 17, 0, 0);
	/** The empty colour (all channels 0), which stands for "no colour set". */
	public static final Color2 EMPTY = TRANSPARENT;
	/** Same as {@link #EMPTY}. */
	public static final Color2 DEFAULT = TRANSPARENT;
	/** The colour of lines and text that have none of their own (automatic colour): black. */
	public static final Color2 DEFAULT_COLOR = BLACK;
	/** Same as {@link #EMPTY}. */
	public static final Color2 UNSET = TRANSPARENT;
	/** Same as {@link #EMPTY}. */
	public static final Color2 NONE = TRANSPARENT;
	/** The system window background colour. */
	public static final Color2 WINDOW = WHITE;
	/** The colour of the paper a page is printed on: white. */
	public static final Color2 PAPER = WHITE;
	/** Same as {@link #WINDOW}. */
	public static final Color2 SYSTEM_WINDOW = WINDOW;
	/** The system window text colour. */
	public static final Color2 WINDOW_TEXT = BLACK;

	/** A fully opaque colour (black), as used for solid masks. */
	public static final Color2 OPAQUE = BLACK;
	/** The gray of table borders that have no colour of their own. */
	public static final Color2 DEFAULT_GRAY = GRAY;
	/** Same as {@link #DEFAULT_GRAY}. */
	public static final Color2 DEFAULT_BORDER = GRAY;
	/** Same as {@link #DEFAULT_GRAY}. */
	public static final Color2 BORDER_DEFAULT = GRAY;
	/*
	 * Entries of the default 56-colour spreadsheet palette that have no name of their own
	 * above (the others are BLACK, WHITE, RED, BLUE, YELLOW, MAGENTA, CYAN and GREEN).
	 */
	public static final Color2 COLOR_4 = LIME;
	public static final Color2 COLOR_9 = MAROON;
	public static final Color2 COLOR_11 = NAVY;
	public static final Color2 COLOR_12 = OLIVE;
	public static final Color2 COLOR_13 = PURPLE;
	public static final Color2 COLOR_14 = TEAL;
	public static final Color2 COLOR_15 = SILVER;
	public static final Color2 COLOR_16 = GRAY;
	private int argb;

	public Color2(int argb)
	{
		this.argb = argb;
	}

	/**
	 * Alpha is fixed at 255, fully opaque.
	 */
	public Color2(int r, int g, int b)
	{
		this(255, r, g, b);
	}

	public Color2(int a, int r, int g, int b)
	{
		// Each channel is clamped to 0..255 before packing, so out-of-range input saturates
		// instead of spilling into a neighbouring byte: (300, -5, 128, 0) packs to 0xff008000.
		this.argb = ((clamp(a) & 0xff) << 24) | ((clamp(r) & 0xff) << 16) | ((clamp(g) & 0xff) << 8)
				| ((clamp(b) & 0xff) << 0);
	}

	/**
	 * Keeps the RGB of color and replaces its alpha; color must not be null.
	 */
	public Color2(int a, Color2 color)
	{
		this(a, color.getRed(), color.getGreen(), color.getBlue());
	}

	public static Color2 parse(String value)
	{
		return ColorConverter.fromSystemColorName(value);
	}

	public static Color2 rgb(int r, int g, int b)
	{
		return new Color2(r, g, b);
	}

	public static Color2 argb(int a, int r, int g, int b)
	{
		return new Color2(a, r, g, b);
	}

	public static Color2 fromArgb(int argb)
	{
		return ColorConverter.fromArgb(argb);
	}

	/**
	 * Saturates into 0..255: 300 gives 255, -5 gives 0.
	 */
	private static int clamp(int x)
	{
		if (x > 255)
			x = 255;
		else if (x < 0)
			x = 0;
		return x;
	}

	/**
	 * After the reference and null checks, compares the packed values with alpha included.
	 */
	public static boolean sameColor(Color2 colour1, Color2 colour2)
	{
		if (ObjectUtils.isSameObject(colour1, colour2))
			return true;
		if (ObjectUtils.isSameObject(null, colour1))
			return false;
		if (ObjectUtils.isSameObject(null, colour2))
			return false;
		return colour1.argb == colour2.argb;
	}

	/** Same as {@link #sameColor(Color2, Color2)}. */
	public static boolean equal(Color2 colour1, Color2 colour2)
	{
		return sameColor(colour1, colour2);
	}

	/** Same as {@link #sameColor(Color2, Color2)}. */
	public static boolean isSameColor(Color2 colour1, Color2 colour2)
	{
		return sameColor(colour1, colour2);
	}

	/** Same as {@link #sameColor(Color2, Color2)}. */
	public static boolean areEqual(Color2 colour1, Color2 colour2)
	{
		return sameColor(colour1, colour2);
	}

	/** Same as {@link #sameColor(Color2, Color2)}. */
	public static boolean equalsColor(Color2 colour1, Color2 colour2)
	{
		return sameColor(colour1, colour2);
	}

	/** Same as {@link #sameColor(Color2, Color2)}. */
	public static boolean equalColors(Color2 colour1, Color2 colour2)
	{
		return sameColor(colour1, colour2);
	}

	/** Same as {@link #sameColor(Color2, Color2)}. */
	public static boolean equalsValue(Color2 colour1, Color2 colour2)
	{
		return sameColor(colour1, colour2);
	}

	/** True for the empty colour, all four channels zero. */
	public final boolean isEmpty()
	{
		return this.argb == 0;
	}

	/** Same as {@link #isEmpty()}: the empty colour is the automatic colour. */
	public final boolean isAuto()
	{
		return isEmpty();
	}

	/** True when the luminance is below one half. */
	public final boolean isDark()
	{
		return getLuminance() < 0.5f;
	}

	/** True when the luminance is one half or more: the opposite of {@link #isDark()}. */
	public final boolean isLight()
	{
		return !isDark();
	}

	/** Same as {@link #getArgb()}. */
	public final int toInt()
	{
		return this.argb;
	}

	/**
	 * Only the all-zero value counts. A colour with alpha 0 and any nonzero RGB is not transparent
	 * here.
	 */
	public final boolean isTransparent()
	{
		return this.argb == 0;
	}

	/** The empty colour: all four channels zero, the same value as TRANSPARENT. */
	public static Color2 empty()
	{
		return TRANSPARENT;
	}

	/** A new colour with the same channels. */
	public final Color2 copy()
	{
		return new Color2(this.argb);
	}

	/** The colour as an Android colour int, which is also packed ARGB. */
	public final int toPaintColor()
	{
		return this.argb;
	}

	public final int getArgb()
	{
		return this.argb;
	}

	/**
	 * Compares RGB only; alpha is ignored.
	 */
	public final boolean isGray()
	{
		return this.getRed() == this.getGreen() && this.getGreen() == this.getBlue();
	}

	public final int getBlue()
	{
		return (this.argb >> 0) & 0xff;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Null and objects that are not Color2 are never equal.
		return obj instanceof Color2 ? sameColor(this, (Color2) obj) : false;
	}

	public final int getGreen()
	{
		return (this.argb >> 8) & 0xff;
	}

	public final int getRed()
	{
		return (this.argb >> 16) & 0xff;
	}

	/**
	 * argb >> 24 sign-extends when alpha is 128 or more. The 0xff mask brings the result back to
	 * 0..255, so 0xff000000 gives 255.
	 */
	public final int getAlpha()
	{
		return (this.argb >> 24) & 0xff;
	}
	@Override
	public int hashCode()
	{
		// Matches equals, which compares the same packed int.
		return this.argb;
	}

	/**
	 * The weights 0.3, 0.59 and 0.11 sum to 1, so the result is in 0..1 and alpha is ignored. RED
	 * gives 0.3 and WHITE about 1.
	 */
	public final float getLuminance()
	{
		return 0.3F * this.getRed() / 255F + 0.59F * this.getGreen() / 255F + 0.11F * this.getBlue() / 255F;
	}

	/**
	 * Sets alpha to 255 and keeps RGB, so 0x80102030 becomes 0xff102030. The all-zero value is
	 * returned as is and stays transparent, while other alpha-0 colours become opaque.
	 */
	public final Color2 toOpaque()
	{
		if (this.isTransparent())
			return this;
		else
			return new Color2(this.getRed(), this.getGreen(), this.getBlue());
	}

	public final int toIndex()
	{
		return ColorConverter.toArgb(this);
	}

	@Override
	public String toString()
	{
		return StringUtils2.format("DrColor [{0}]", IntFormat.formatIntPad8(this.argb));
	}

	/** The packed ARGB value; same as {@link #getArgb()}. */
	public final int getValue()
	{
		return this.argb;
	}

	/** Same as {@link #isEmpty()}: no colour was given. */
	public final boolean isNone()
	{
		return this.isEmpty();
	}

	/** A new empty colour (ARGB 0): the value a colour field starts with. */
	public static Color2 create()
	{
		return new Color2(0);
	}

	/** The first colour of a cell gradient fill that only names one stop: white. */
	public static Color2 getInstance()
	{
		return WHITE;
	}

	/** The foreground (pattern) colour of a chart fill preset: black. */
	public static Color2 shadow()
	{
		return BLACK;
	}

	/** The background colour of a chart fill preset: white. */
	public static Color2 highlight()
	{
		return WHITE;
	}

	/** The fill used when a gradient has no stops: transparent white (ARGB 0x00ffffff). */
	public static Color2 fallbackColor()
	{
		return TRANSPARENT_WHITE;
	}

	/** The start colour a linear gradient is built with before its stops are set: black. */
	public static Color2 gradientStart()
	{
		return BLACK;
	}

	/** The end colour a linear gradient is built with before its stops are set: white. */
	public static Color2 gradientEnd()
	{
		return WHITE;
	}

	/** Same as {@link #gradientStart()}. */
	public static Color2 startColor()
	{
		return gradientStart();
	}

	/** Same as {@link #gradientEnd()}. */
	public static Color2 endColor()
	{
		return gradientEnd();
	}

	/** The default fill of a chart element that gets a plain fill: white. */
	public static Color2 getDefaultFill()
	{
		return WHITE;
	}

	/** The default line colour of a chart element that gets a plain line: black. */
	public static Color2 getDefaultLine()
	{
		return BLACK;
	}


	/*
	 * The six accent colours of the default Office theme (its a:clrScheme accent1 to accent6:
	 * 4F81BD, C0504D, 9BBB59, 8064A2, 4BACC6, F79646), and a darker variant of each at half the
	 * brightness, for charts and diagrams that colour their nodes by accent (RadialLayout).
	 */
	public static Color2 accent1() { return new Color2(0xff4f81bd); }
	public static Color2 accent2() { return new Color2(0xffc0504d); }
	public static Color2 accent3() { return new Color2(0xff9bbb59); }
	public static Color2 accent4() { return new Color2(0xff8064a2); }
	public static Color2 accent5() { return new Color2(0xff4bacc6); }
	public static Color2 accent6() { return new Color2(0xfff79646); }
	public static Color2 accent1Dark() { return halfBrightness(accent1()); }
	public static Color2 accent2Dark() { return halfBrightness(accent2()); }
	public static Color2 accent3Dark() { return halfBrightness(accent3()); }
	public static Color2 accent4Dark() { return halfBrightness(accent4()); }
	public static Color2 accent5Dark() { return halfBrightness(accent5()); }
	public static Color2 accent6Dark() { return halfBrightness(accent6()); }

	/** The same hue at half the brightness: each channel halved, alpha kept. */
	private static Color2 halfBrightness(Color2 color)
	{
		return new Color2(color.getAlpha(), color.getRed() / 2, color.getGreen() / 2, color.getBlue() / 2);
	}
}
