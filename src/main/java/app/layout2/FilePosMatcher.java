/*
 * Finds "filepos=" plus exactly ten digits and parses each match with BookmarkAnchor2.
 */
package app.layout2;

import app.core.TextEncoding;

final class FilePosMatcher extends PatternReplacer
{
	@Override
	protected final ReplacementRule createRule(String string)
	{
		return BookmarkAnchor2.parse(string);
	}

	FilePosMatcher(TextEncoding encoding)
	{
		super(encoding, "filepos=[0-9]{10}");
	}
}
