/*
 * Writes tracked-change markup for HTML output. writeInsert and writeDelete open ins or del
 * elements with optional style. The apply*RunFormat methods set character formatting for revised
 * runs. closeRevisions handles whichever elements the two flags mark as open. A color setting of
 * 20 gives each author a palette color, cached per writer; any other value maps straight to a
 * color.
 */
package app.layout2;

import app.core.IntFormat;
import java.util.HashMap;

import app.core.CalendarDate;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class RevisionWriter {
	private boolean insertActive;
	private boolean deleteActive;
	private RevisionOptions runStyle;
	private HtmlWriter writer;
	private HashMap<String, app.core.Color2> colorCache;

	RevisionWriter(RevisionOptions runStyle, HtmlWriter writer) {
		this.runStyle = runStyle;
		this.writer = writer;
		this.colorCache = new HashMap<>();
	}

	/**
	 * A value of 20 selects per-author colors; any other value is turned directly into a color.
	 */
	private app.core.Color2 startColor(String author) {
		return runStyle.getInsertedTextColor() != 20 ? NameGenerator
				.colorFor(runStyle.getInsertedTextColor()) : cachedColor(author);
	}

	private app.core.Color2 endColor(String author) {
		return runStyle.getDeletedTextColor() != 20 ? NameGenerator
				.colorFor(runStyle.getDeletedTextColor()) : cachedColor(author);
	}

	private app.core.Color2 cachedColor(String author) {
		if (colorCache.containsKey(author))
			return colorCache.get(author);

		// The palette index is the cache size before insertion. The first author gets color 0 and
		// the second color 1, and a repeated author keeps the color it first received.
		app.core.Color2 newColor = NameGenerator.paletteColor(colorCache.size());
		colorCache.put(author, newColor);
		return newColor;
	}

	private void applyDeleteDecoration(CssStyleSheet2 style, String author,
			boolean ind) {
		String decoration;
		// Effects 0 to 3 and 8 set decoration to none, and 4 and 5 set underline. Effects 6, 7 and
		// any others leave text-decoration unset.
		switch (runStyle.getInsertedTextEffect()) {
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
		// Color is set for effects 1 and 4 to 7. When ind is true the fallback color replaces the
		// author's color.
		if (runStyle.getInsertedTextEffect() == 1
				|| runStyle.getInsertedTextEffect() == 4
				|| runStyle.getInsertedTextEffect() == 5
				|| runStyle.getInsertedTextEffect() == 6
				|| runStyle.getInsertedTextEffect() == 7)
			style.setCustomProperty("color", ind
					? NameGenerator.fallbackColor
					: startColor(author));
	}

	private static void writeRevisionAttributes(CssStyleSheet2 style,
			String rawAuthor, CalendarDate date) {
		if (StringUtils3.isNotEmpty(rawAuthor))
			style.addProperty("-aw-revision-author", rawAuthor);

		// An empty author leaves out the author property, and NO_DATE leaves out the datetime
		// property.
		if (!CalendarDate.isSameDate(date, CalendarDate.NO_DATE))
			style.addProperty("-aw-revision-datetime", IntFormat
					.formatIsoDate(date));
	}

	final void applyInsertRunFormat(CharacterProperties fmt,
			String author, boolean ind) {
		// Underline color applies to effects 1 to 7. For example, effect 2 gets a colored
		// underline and then, below, both strike and underline.
		if (runStyle.getInsertedTextEffect() == 1
				|| runStyle.getInsertedTextEffect() == 2
				|| runStyle.getInsertedTextEffect() == 3
				|| runStyle.getInsertedTextEffect() == 4
				|| runStyle.getInsertedTextEffect() == 5
				|| runStyle.getInsertedTextEffect() == 6
				|| runStyle.getInsertedTextEffect() == 7)
			fmt.setUnderlineColor(ind
					? NameGenerator.fallbackColor
					: startColor(author));

		// Effect 2 sets strike and underline, 3 sets double strike and small caps, and 8 sets
		// imprint. Other effects add nothing here.
		switch (runStyle.getInsertedTextEffect()) {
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
		// Effects 0 to 3 set decoration to none and 6 sets line-through. Effects 4, 5 and any
		// others leave it unset.
		switch (runStyle.getDeletedTextEffect()) {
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
		// Color is set for effects 1, 4, 5 and 6, using the fallback color when ind is true.
		if (runStyle.getDeletedTextEffect() == 1
				|| runStyle.getDeletedTextEffect() == 4
				|| runStyle.getDeletedTextEffect() == 5
				|| runStyle.getDeletedTextEffect() == 6)
			style.setCustomProperty("color", ind
					? NameGenerator.fallbackColor
					: endColor(author));
	}

	final void writeDelete(boolean decor, boolean ins, String author,
			CalendarDate date, boolean ind) {
		// The flag tells closeRevisions that a del element is open.
		deleteActive = true;
		writer.getHtmlBuilder().openNode("del", 0);
		CssStyleSheet2 style = new CssStyleSheet2();

		if (decor)
			applyDeleteDecoration(style, author, ind);

		// ins decides whether the author and date properties are written, not which element is
		// opened.
		if (ins)
			writeRevisionAttributes(style, author, date);

		// A style is emitted only when some property was set, so an undecorated del element
		// carries no style.
		if (style.getCount() != 0)
			writer.getElementRenderer().emitStyle(style);
	}

	final void applyDeleteRunFormat(CharacterProperties fmt,
			String author, boolean ind) {
		if (runStyle.getDeletedTextEffect() == 1 || runStyle.getDeletedTextEffect() == 2
				|| runStyle.getDeletedTextEffect() == 3
				|| runStyle.getDeletedTextEffect() == 4
				|| runStyle.getDeletedTextEffect() == 5
				|| runStyle.getDeletedTextEffect() == 6)
			fmt.setUnderlineColor(ind
					? NameGenerator.fallbackColor
					: endColor(author));

		// Unlike the insert case, no deleted-text effect sets imprint.
		switch (runStyle.getDeletedTextEffect()) {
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
		insertActive = true;
		writer.getHtmlBuilder().openNode("ins", 0);
		CssStyleSheet2 style = new CssStyleSheet2();

		if (decor)
			applyInsertDecoration(style, author, ind);

		if (ins)
			writeRevisionAttributes(style, author, date);

		if (style.getCount() != 0)
			writer.getElementRenderer().emitStyle(style);
	}

	/**
	 * Delete is handled before insert. Each flag is cleared, so calling this a second time writes
	 * nothing.
	 */
	final void closeRevisions() {
		if (deleteActive) {
			deleteActive = false;
			writer.getHtmlBuilder().appendText("del");
		}

		if (insertActive) {
			insertActive = false;
			writer.getHtmlBuilder().appendText("ins");
		}
	}
}
