/*
 * Collects groups of writers, one group per attached entry, and writes each group behind a "[^n]:
 * " label numbered from 1. attach must come before addItem, since addItem always appends to the
 * group attach created last.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringBuilders;
import app.core.StringUtils2;
import java.util.ArrayList;

// collects items per entry and writes them as "[^n]: " blocks
final class ListNumbering2 {

	/**
	 * One list per attach call, kept in attach order; getLabel numbers entries by this count.
	 */
	private ArrayList<ArrayList<MarkdownWriter>> levels = new ArrayList<>();

	private static String levelPlaceholder(int i) {

		return StringUtils2.format("{0}{1}{2}", "[^", i, "]");
	}

	private ArrayList<MarkdownWriter> levelItems;

	private Footnote listData;

	final void attach(Footnote node) {

		// A new group is started on each attach and becomes the target of later addItem calls.
		levelItems = new ArrayList<>(1);
		Lists.addAndGetIndex(levels, levelItems);

		this.listData = node;
	}

	final boolean hasList() {
		return listData != null;
	}

	final void detach() {
		this.listData = null;
	}

	final void writeTo(HtmlDocumentWriter output) {

		for (int i = 0; i < levels.size(); i++) {

			// Each block starts on a new line.
			StringBuilders.appendIfNotNull(output.getCurrent(),
					output.getDocument2().getLineSeparator());

			StringBuilders.appendIfNotNull(output.getCurrent(),
					StringUtils2.format("{0}: ", levelPlaceholder(i + 1)));

			ArrayList<MarkdownWriter> list = levels.get(i);
			for (int w = 0; w < list.size(); w++) {

				list.get(w).write();
				// Items in a group are separated by line separators, with none after the last
				// item.
				if (w < list.size() - 1) {

					StringBuilders.appendIfNotNull(output.getCurrent(),
							output.getDocument2().getLineSeparator());
				}

			}
		}

	}

	final void addItem(MarkdownWriter model) {
		// Fails when attach has not yet been called, because levelItems is still null.
		Lists.addAndGetIndex(levelItems, model);

	}

	final Footnote getList() {
		return listData;
	}

	final String getLabel() {
		// Labels the most recent entry: after three attach calls this gives "[^3]", matching the
		// label writeTo prints for that group.
		return levelPlaceholder(this.levels.size());
	}
}
