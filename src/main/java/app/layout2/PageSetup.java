/*
 * Holds a CSS page-size value and resolves it to a width and height. Pages are built from explicit
 * lengths, from one keyword, or from a paper keyword plus an orientation keyword in either order;
 * keywords go through PAPER_NAMES to a paper type and an orientation. When no explicit length is
 * stored, getWidth and getHeight fall back to per-paper-type lengths. For the auto value from
 * defaultSetup, they return fixed defaults instead.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class PageSetup extends ValueList {
	/**
	 * Fallback lengths, both with unit code 1, returned for auto pages and for unknown paper
	 * types.
	 */
	private static LengthValue DEFAULT_WIDTH = new LengthValue(8.5d, 1);
	private static LengthValue DEFAULT_HEIGHT = new LengthValue(11d, 1);

	/**
	 * Positions matter: indexes 0 and 1 are orientations and 2 to 9 are paper sizes, and both
	 * parsers below switch on these indexes.
	 */
	private static final StringIndexMap2 PAPER_NAMES = new StringIndexMap2(
			"landscape", "portrait", "a5", "a4", "a3", "b5", "b4", "letter",
			"legal", "ledger");

	// Paper types: 1 = a5, 2 = a4, 3 = a3, 4 = b5, 5 = b4, 6 = letter,
	// 7 = legal, 8 = ledger.
	private static boolean classifyPaper(StringValue token, Cursor2 cursor) {
		// Paper names sit at indexes 2 to 9, so the type is the index minus 1. An orientation name
		// or unknown text gives false with the cursor at 0.
		int value, index = PAPER_NAMES.indexOf(StringUtils2.toUpperAscii(token
				.getText()));
		switch (index) {
		case -1:
		default:
			cursor.setPosition(0);
			return false;
		case 2:
			value = 1;
			break;
		case 3:
			value = 2;
			break;
		case 4:
			value = 3;
			break;
		case 5:
			value = 4;
			break;
		case 6:
			value = 5;
			break;
		case 7:
			value = 6;
			break;
		case 8:
			value = 7;
			break;
		case 9:
			value = 8;
			break;
		}
		cursor.setPosition(value);
		return true;
	}

	/**
	 * Width and height both take the single given length.
	 */
	static PageSetup fromSize(LengthValue size) {
		PageSetup page = new PageSetup(new CssValueList(size));
		page.width = size;
		page.height = size;
		return page;
	}

	static PageSetup fromSizes(LengthValue width, LengthValue height) {
		PageSetup page = new PageSetup(new CssValueList(width, height));
		page.width = width;
		page.height = height;
		return page;
	}

	/**
	 * A paper keyword alone gets orientation 0, an orientation keyword alone gets paper type 6,
	 * and any other token returns null.
	 */
	static PageSetup fromToken(StringValue token) {
		PageSetup page;
		Cursor2 cursor = new Cursor2(0);
		boolean valid = PageSetup.classifyPaper(token, cursor);
		int paperType = cursor.getPosition();
		if (valid) {
			page = new PageSetup(new CssValueList(token));
			page.paperType = (paperType);
			page.orientation = (0);
		} else {
			cursor = new Cursor2(0);
			valid = PageSetup.parseOrientationToken(token, cursor);
			int orientation = cursor.getPosition();
			if (valid) {
				page = new PageSetup(new CssValueList(token));
				page.paperType = 6;
				page.orientation = (orientation);
			} else
				page = null;
		}
		return page;
	}

	/**
	 * Accepts paper then orientation, or orientation then paper. It returns null unless the tokens
	 * are one of each, so two paper names or two orientations fail.
	 */
	static PageSetup fromTokens(StringValue first, StringValue second) {
		PageSetup page;
		Cursor2 cursor = new Cursor2(0);
		boolean firstPaper = PageSetup.classifyPaper(first, cursor);
		int paperType = cursor.getPosition();
		int orientation;
		boolean invalid;
		if (firstPaper) {
			cursor = new Cursor2(0);
			invalid = !PageSetup.parseOrientationToken(second, cursor);
			orientation = cursor.getPosition();
			if (invalid)
				return null;
		} else {
			cursor.setPosition(paperType);
			boolean secondPaper = PageSetup.classifyPaper(second, cursor);
			paperType = cursor.getPosition();
			if (!secondPaper)
				return null;
			cursor = new Cursor2(0);
			invalid = !PageSetup.parseOrientationToken(first, cursor);
			orientation = cursor.getPosition();
			if (invalid)
				return null;
			// The paper name always comes first in the value list.
			StringValue paper = second;
			second = first;
			first = paper;
		}
		page = new PageSetup(new CssValueList(first, second));
		page.paperType = (paperType);
		page.orientation = (orientation);
		return page;
	}

	// Orientations: 1 = landscape, 2 = portrait.
	private static boolean parseOrientationToken(StringValue token,
			Cursor2 cursor) {
		// Only indexes 0 and 1 count; a paper name gives false with the cursor at 0.
		int orientation, index = PAPER_NAMES.indexOf(StringUtils2
				.toUpperAscii(token.getText()));
		switch (index) {
		case -1:
		default:
			cursor.setPosition(0);
			return false;
		case 0:
			orientation = 1;
			break;
		case 1:
			orientation = 2;
			break;
		}
		cursor.setPosition(orientation);
		return true;
	}

	/**
	 * Height used when none is stored: unit code 3 for types 0 to 5 and unit code 1 for types 6 to
	 * 8. Type 0 shares type 2's length. For example, type 3 gives 297 + 123 = 420.
	 */
	private LengthValue portraitSize() {
		double value;
		int unit = 1;
		switch (paperType) {
		case 0:
		case 2:
			unit = 3;
			value = 297.0d;
			break;
		case 1:
			unit = 3;
			value = 210.0d;
			break;
		case 3:
			unit = 3;
			value = 297.0d + 123.0d;
			break;
		case 4:
			unit = 3;
			value = 74.0d + 176.0d;
			break;
		case 5:
			unit = 3;
			value = 103.0d + 250.0d;
			break;
		case 6:
			value = 16d - 5d;
			break;
		case 7:
			value = 14d;
			break;
		case 8:
			value = 17d;
			break;
		default:
			return DEFAULT_HEIGHT;
		}
		LengthValue size = new LengthValue(value, unit);
		return size;
	}

	/**
	 * Width counterpart: value starts at 8.5 with unit code 1, so types 6 and 7 keep it, while
	 * type 8 gives 11 and type 1 gives 148 with unit code 3. Orientation is read neither here nor
	 * in portraitSize.
	 */
	private LengthValue landscapeSize() {
		double value = 8.5d;
		int unit = 1;
		switch (paperType) {
		case 0:
		case 2:
			unit = 3;
			value = 210;
			break;
		case 1:
			unit = 3;
			value = 148.0d;
			break;
		case 3:
			unit = 3;
			value = 297.0d;
			break;
		case 4:
			unit = 3;
			value = 176.0d;
			break;
		case 5:
			unit = 3;
			value = 250.0d;
			break;
		case 6:
			break;
		case 7:
			break;
		case 8:
			value = 11d;
			break;
		default:
			return DEFAULT_WIDTH;
		}

		LengthValue size = new LengthValue(value, unit);
		return size;
	}

	private boolean defaultSize;

	private int orientation;

	/**
	 * Width and height stay null here, and defaultSize makes the getters return the fixed defaults
	 * rather than a paper size.
	 */
	static PageSetup defaultSetup() {
		PageSetup page = new PageSetup(new CssValueList(CssValue.AUTO));
		page.defaultSize = true;
		return page;
	}

	private PageSetup(CssValueList list) {
		super(list);
	}

	final int getOrientation() {
		return orientation;
	}

	/**
	 * Stays 0 until a keyword factory sets it; 1 to 8 follow the mapping at classifyPaper.
	 */
	private int paperType;

	private LengthValue width;

	/**
	 * A stored height wins; otherwise the auto default or the paper type's height is returned, and
	 * getWidth does the same for width.
	 */
	final LengthValue getHeight() {
		LengthValue value;
		value = height;
		if (value == null)
			value = defaultSize ? DEFAULT_HEIGHT : portraitSize();
		return value;
	}

	final LengthValue getWidth() {
		LengthValue value;
		value = width;
		if (value == null)
			value = defaultSize ? DEFAULT_WIDTH : landscapeSize();
		return value;
	}

	private LengthValue height;
}
