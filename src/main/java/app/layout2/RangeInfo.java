package app.layout2;

import app.core.DecodingReader;

/**
 * Reads a Markdown document (load format 63, see FrameSource2): parse splits the decoded source
 * into lines and builds the block tree under a ListAwareParser root, which also keeps the link
 * reference definitions and footnote definitions its inline text resolves against; renderTo then
 * writes the finished tree into the document through the renderer. parse runs before renderTo.
 */
final class RangeInfo
{
	private final ListAwareParser root = new ListAwareParser();

	/**
	 * Parses every line of source; events reports the progress of the read through the source
	 * stream.
	 */
	final void parse(DecodingReader source, ShapeEventDispatcher events)
	{
		root.parseLines(new LineReader(source), events);
	}

	/**
	 * Writes the parsed blocks, in document order, into the renderer's document.
	 */
	final void renderTo(DocumentRenderer renderer)
	{
		root.writeTo(renderer);
	}
}
