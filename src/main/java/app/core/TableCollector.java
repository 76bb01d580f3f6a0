/*
 * Builds font descriptors by passing each glyph's font and index to one shared TrueTypeSubsetter.
 * collect does this right away. As a background task, execute stores the list for getResult.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;

final class TableCollector extends BackgroundTask {
	/**
	 * getResult returns this shared static list until execute has run.
	 */
	private static Collection<FontDescriptor2> emptyResult = new ArrayList<FontDescriptor2>();
	private Iterable<GlyphRef> sources;
	private Collection<FontDescriptor2> result = emptyResult;

	public TableCollector(Iterable<GlyphRef> sources) {
		this.sources = sources;
	}

	private Collection<FontDescriptor2> buildResults() {
		try {
			var result = new ArrayList<FontDescriptor2>();
			var subsetter = new TrueTypeSubsetter();
			for (var glyph : sources) {
				subsetter.collectFonts(result, glyph.getFont(), glyph.getIndex());
			}
			return result;
		} catch (Exception e) {
			// Any failure during the loop is wrapped, so callers see only IllegalStateException.
			throw new IllegalStateException("Font subsetting failed", e);
		}
	}

	public static Collection<FontDescriptor2> collect(Iterable<GlyphRef> source) {
		return new TableCollector(source).buildResults();
	}

	@Override
	protected final void execute() {
		result = buildResults();
	}

	public final Collection<FontDescriptor2> getResult() {
		return result;
	}
}
