package app.layout2;

import java.util.HashMap;

import app.core.CalendarDate;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class RevisionWriter {
	private boolean insertActive;
	private boolean deleteActive;
	private RunStyleInfo runStyle;
	private HtmlWriter writer;
	private HashMap<String, app.core.Color2> colorCache;

	RevisionWriter(RunStyleInfo runStyle, HtmlWriter writer) {
		this.runStyle = runStyle;
		this.writer = writer;
		this.colorCache = new HashMap<>();
	}

	private app.core.Color2 startColor(String author) {
		// Code 20 selects a per-author color; any other code maps to a fixed palette color.
		return runStyle.getStartColorCode() != 20 ? NameGenerator
				.colorFor(runStyle.getStartColorCode()) : cachedColor(author);
	}

	private app.core.Color2 endColor(String author) {
		return runStyle.getEndColorCode() != 20 ? NameGenerator
				.colorFor(runStyle.getEndColorCode()) : cachedColor(author);
	}

	/**
	 * Each new author takes the next palette slot in order of first appearance, so the first
	 * author gets slot 0 and the second slot 1.
	 */
	private app.core.Color2 cachedColor(String author) {
		if (colorCache.containsKey(author))
			return colorCache.get(author);

		app.core.Color2 newColor = NameGenerator.paletteColor(colorCache.size());
		colorCache.put(author, newColor);
		return newColor;
	}

	private void applyDeleteDecoration(CssStyleSheet2 style, String author,
			boolean ind) {
		String decoration;
		// Types 0 to 3 and 8 force "none", and 4 and 5 give "underline". Types 6, 7 and unlisted
		// values set no decoration.
		switch (runStyle.getUnderlineType()) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
				decoration = "none";
				style.setTextDecoration(decoration);
				break;
			case 4 :
			case 5 :
				decoration = "underline";
				style.setTextDecoration(decoration);
				break;
			case 6 :
			case 7 :
			default :
				break;
			case 8 :
				decoration = "none";
				style.setTextDecoration(decoration);
		}
		// A color is added only for types 1 and 4 to 7. ind picks the fallback color over the
		// author's color.
		if (runStyle.getUnderlineType() == 1
				|| runStyle.getUnderlineType() == 4
				|| runStyle.getUnderlineType() == 5
				|| runStyle.getUnderlineType() == 6
				|| runStyle.getUnderlineType() == 7)
			style.setCustomProperty("color", ind
					? NameGenerator.fallbackColor
					: startColor(author));
	}

	private static void writeRevisionAttributes(CssStyleSheet2 style,
			String rawAuthor, CalendarDate date) {
		// An empty author is left out, as is a date equal to NO_DATE.
		if (StringUtils3.isNotEmpty(rawAuthor))
			style.addProperty("-aw-revision-author", rawAuthor);

		if (!CalendarDate.isSameDate(date, CalendarDate.NO_DATE))
			style.addProperty("-aw-revision-datetime", NumberFormatHelper
					.formatIsoDate(date));
	}

	final void applyInsertRunFormat(CharacterProperties fmt,
			String author, boolean ind) {
		// Types 1 to 7 get an underline color, with ind choosing the fallback over the author's
		// color.
		if (runStyle.getUnderlineType() == 1
				|| runStyle.getUnderlineType() == 2
				|| runStyle.getUnderlineType() == 3
				|| runStyle.getUnderlineType() == 4
				|| runStyle.getUnderlineType() == 5
				|| runStyle.getUnderlineType() == 6
				|| runStyle.getUnderlineType() == 7)
			fmt.setUnderlineColor(ind
					? NameGenerator.fallbackColor
					: startColor(author));

		// Type 2 adds strike and underline, 3 adds double strike and small caps, and 8 adds
		// imprint. Other types change nothing.
		switch (runStyle.getUnderlineType()) {
			case 0 :
			case 1 :
				break;
			case 2 :
				fmt.setStrike(true);
				fmt.setUnderline(true);
				break;
			case 3 :
				fmt.setDoubleStrike(true);
				fmt.setSmallCapsFlag(true);
				break;
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			default :
				break;
			case 8 :
				fmt.setImprint(true);
		}
	}

	private void applyInsertDecoration(CssStyleSheet2 style, String author,
			boolean ind) {
		String decoration;
		// Types 0 to 3 force "none" and 6 gives "line-through". Types 4, 5 and unlisted values set
		// no decoration.
		switch (runStyle.getStrikeType()) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
				decoration = "none";
				style.setTextDecoration(decoration);
				break;
			case 4 :
			case 5 :
			default :
				break;
			case 6 :
				decoration = "line-through";
				style.setTextDecoration(decoration);
		}
		// A color is added only for types 1, 4, 5 and 6.
		if (runStyle.getStrikeType() == 1
				|| runStyle.getStrikeType() == 4
				|| runStyle.getStrikeType() == 5
				|| runStyle.getStrikeType() == 6)
			style.setCustomProperty("color", ind
					? NameGenerator.fallbackColor
					: endColor(author));
	}

	final void writeDelete(boolean decor, boolean ins, String author,
			CalendarDate date, boolean ind) {
		// The flag is set with the open tag so closeRevisions later closes "del".
		deleteActive = true;
		writer.getElementWriter().startElement("del", 0);
		CssStyleSheet2 style = new CssStyleSheet2();

		if (decor)
			applyDeleteDecoration(style, author, ind);

		if (ins)
			writeRevisionAttributes(style, author, date);

		// A style is written only when a rule was added. Without decoration, author or date the
		// element gets no style.
		if (style.getRuleCount() != 0)
			writer.getStyleWriter().writeStyle(style);
	}

	final void applyDeleteRunFormat(CharacterProperties fmt,
			String author, boolean ind) {
		// Types 1 to 6 get an underline color from the end color or the fallback.
		if (runStyle.getStrikeType() == 1 || runStyle.getStrikeType() == 2
				|| runStyle.getStrikeType() == 3
				|| runStyle.getStrikeType() == 4
				|| runStyle.getStrikeType() == 5
				|| runStyle.getStrikeType() == 6)
			fmt.setUnderlineColor(ind
					? NameGenerator.fallbackColor
					: endColor(author));

		// Type 2 adds strike and underline and type 3 adds double strike and small caps. Other
		// types change nothing.
		switch (runStyle.getStrikeType()) {
			case 0 :
			case 1 :
				break;
			case 2 :
				fmt.setStrike(true);
				fmt.setUnderline(true);
				break;
			case 3 :
				fmt.setDoubleStrike(true);
				fmt.setSmallCapsFlag(true);
				break;
			case 4 :
			case 5 :
			case 6 :
			default :
				break;
		}

	}

	final void writeInsert(boolean decor, boolean ins, String author,
			CalendarDate date, boolean ind) {
		// The flag is set with the open tag so closeRevisions later closes "ins".
		insertActive = true;
		writer.getElementWriter().startElement("ins", 0);
		CssStyleSheet2 style = new CssStyleSheet2();

		if (decor)
			applyInsertDecoration(style, author, ind);

		if (ins)
			writeRevisionAttributes(style, author, date);

		if (style.getRuleCount() != 0)
			writer.getStyleWriter().writeStyle(style);
	}

	/**
	 * Closes "del" before "ins", each only if open. The flags are reset, so a second call writes
	 * nothing.
	 */
	final void closeRevisions() {
		if (deleteActive) {
			deleteActive = false;
			writer.getElementWriter().endElement("del");
		}

		if (insertActive) {
			insertActive = false;
			writer.getElementWriter().endElement("ins");
		}
	}
}
