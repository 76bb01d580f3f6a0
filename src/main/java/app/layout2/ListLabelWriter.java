/*
 * Turns a paragraph's list label data into list definitions in the document's node map. apply
 * reads the level under key 1642 and the DocumentHeader under key 1641. writeLabel then asks
 * needsNewSheet whether the current list can be reused or a new one is created, and
 * applyLabelStyle fills that list's level entry with kind, font, name and indents. The dirty flag
 * and currentSheet carry state between calls. Consecutive labelled paragraphs therefore share one
 * list until a paragraph without a level comes between them or the label changes.
 */
package app.layout2;

import app.core.FontMapper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class ListLabelWriter {
	private DocumentNode2 context;
	private Element currentSheet;
	private boolean dirty;
	private StyleNode3 sheet;

	ListLabelWriter(DocumentNode2 context) {
		this.context = context;
	}

	/**
	 * Creates the shared format for level 11 lists once, on first use; its first child gets kind
	 * 23, the name "*" and zero line spacing.
	 */
	private void ensureSheet() {
		if (sheet != null)
			return;

		var cfg = new StyleNode3(context, context.getNodeMap().nextFormatId(), 0, 0);
		context.getNodeMap().addFormat(cfg);
		var groupA = cfg.getChildren().get(0);
		groupA.setKind(23);
		groupA.setName("*");
		groupA.setLineSpacing(0);
		this.sheet = cfg;
	}

	private static String formatLabel(DocumentHeader sprm, int level) {
		var l = sprm.header;
		// Level 11 yields one character from the low byte of the first key byte, mapped by
		// FontMapper, followed by \0 unless the number-format byte is 255.
		if (level == 11) {

			char c = FontMapper.toPrivateRange((char) (sprm.key[0] & 255));
			return StringUtils2.format((l.numberFormat & 255) == 255 ? "{0}" : "{0}\0", c);
		}
		// Other levels join the prefix bytes, a character whose code is the level index, and the
		// suffix bytes. With prefixLength 2 at level 3, that is key bytes 0–1, then char 2, then
		// suffixLength bytes starting at byte 2.
		int nxc = levelIndex(level);
		String a = TextEncoding.ascii().decode(sprm.key, 0, l.prefixLength & 255);
		String b = TextEncoding.ascii().decode(sprm.key, l.prefixLength & 255, l.suffixLength & 255);
		return StringUtils2.format("{0}{1}{2}", a, (char) nxc, b);
	}

	/**
	 * Levels 10 and 11 map to entry 0; any other level n maps to n-1, so level 3 uses entry 2.
	 */
	private static int levelIndex(int level) {
		return level == 11 || level == 10 ? 0 : level - 1;
	}

	private boolean needsNewSheet(DocumentHeader sprm, int level) {
		if (dirty || currentSheet == null)
			return true;
		if (currentSheet.resolveState().getDepth() != sheetKind(level))
			return true;

		// Levels other than 10 and 11 keep the current list as soon as its depth matches. For 10
		// and 11, a different kind or label name, or an encrypted header, forces a new list.
		if (sheetKind(level) != 0)
			return false;

		int nxc = levelIndex(level);
		int typ = (level == 11 ? 23 : sprm.header.numberFormat & 255);
		var grp = level == 11 && currentSheet.getItemSet().getCount() > 0
				? currentSheet.getItemSet().get(0).getListLevel()
				: currentSheet.getOwnerScope().get(nxc);
		return grp.getKind() != typ || !StringUtils2.equalsNullSafe(grp.getName(), formatLabel(sprm, level))
				|| sprm.encrypted;
	}

	private static int sheetKind(int level) {
		return level == 10 || level == 11 ? 0 : 1;
	}

	private void writeLabel(DocumentHeader sprm, DocumentProperties style, int level) {
		Element doc = currentSheet;
		// Level 0 leaves the paragraph without a list.
		if (level == 0)
			return;

		if (needsNewSheet(sprm, level)) {
			dirty = false;
			// Level 11 gets a new list on the shared format with one override entry; other levels
			// call createList with 1 below level 10 and with 0 otherwise.
			if (level == 11) {
				ensureSheet();
				doc = new Element(sheet, context.getNodeMap().nextListId());
				context.getNodeMap().addList(doc);
				var oel = new ListFormat2(context, 0);
				doc.getItemSet().add(oel);
				oel.hasNumberingOverride = true;
			} else {
				doc = context.getNodeMap().createList(level < 10 ? 1 : 0);
			}
			this.currentSheet = doc;
		}

		applyLabelStyle(style, sprm, level);

		// The paragraph then refers to the list's position and to its level index.
		style.setSpacingA(doc.getPosition());
		style.setDateCode(levelIndex(level));
	}

	private void applyLabelStyle(DocumentProperties style, DocumentHeader sprm, int level) {
		var l = sprm.header;
		int nxc = levelIndex(level);
		var doc = currentSheet;
		// Level 11 writes into the first item's override level, and other levels into the list's
		// entry at the level index.
		var gobj = level == 11 ? doc.getItemSet().get(0).getListLevel() : doc.getOwnerScope().get(nxc);

		gobj.setKind(level == 11 ? 23 : l.numberFormat & 255);
		String fontName = context.getStyles().nameAt(sprm.header.fontIndex);
		gobj.getTabStops().setValue2(230, FontRef.ofFontName(fontName));
		gobj.getTabStops().setValue2(240, FontRef.ofFontName(fontName));

		String name;
		// When the label includes the previous level, that level first gets a name (the character
		// with code nxc-1) and line spacing if it has no name, and its name is then put in front
		// of this label.
		if (sprm.header.includePrevious && nxc > 0) {
			var os = currentSheet.resolveState().getChildren();
			var lvl = os.get(nxc - 1);
			if (!StringUtils3.isNotEmpty(lvl.getName())) {
				lvl.setName(StringUtils2.format("{0}", (char) (nxc - 1)));
				lvl.setLineSpacing(sprm.header.lineSpacing);
			}
			name = StringUtils2.format("{0}{1}", lvl.getName(), formatLabel(sprm, level));
		} else
			name = formatLabel(sprm, level);
		gobj.setName(name);
		gobj.setLineSpacing(l.lineSpacing);
		gobj.setLegacy(true);

		gobj.setFirstLine(l.space);
		gobj.setRightIndent(l.indent);
		// Level 11 moves the style's 1160 value into the level and removes 1160 and 1170 from the
		// style. Other levels indent by indent*(nxc+1), so an indent of 360 at level 3 gives 1080.
		if (level == 11) {
			gobj.getSpacing().setValue2(1160, style.getOrDefault(1160));
			style.delete(1160);
			style.delete(1170);
		} else {
			gobj.getSpacing().setValue2(1160, l.indent * (nxc + 1));
		}
		if (sprm.header.hanging)
			gobj.getSpacing().setValue2(1170, -l.indent);
	}

	/**
	 * A missing level marks the writer dirty, so the next labelled paragraph starts a new list.
	 * Level 12 only sets keys 1120 and 1110. Before that, when the paragraph isn't linked and has
	 * key 1000 but no 1160, it copies a non-zero border from the style that 1000 refers to.
	 */
	final void apply(DocumentProperties style, boolean linked) {
		var lv = style.get(1642);
		if (lv != null) {
			int level = (int) lv;
			if (level == 12) {
				if (!linked) {
					if (style.containsKey(1000) && !style.containsKey(1160)) {

						var lp = context.getAttachments().findStyleByStyleId((Integer) style.get(1000), false);
						if (lp != null && lp.getParagraphProps().getBorderA() != 0)
							style.setBorderA(lp.getParagraphProps().getBorderA());
					}
				}
				style.setValue2(1120, 0);
				style.setValue2(1110, 12);
				return;
			}
			var sprm = (DocumentHeader) style.get(1641);
			if (sprm != null)
				writeLabel(sprm, style, level);
		} else {
			this.dirty = true;
		}
	}
}
