/*
 * Recognizes a link definition of the form "[label]: target". extractSeparator only works after
 * extractMarker has set startIndex, and matchesAt then builds an upper-cased, space-normalized
 * label and a left-trimmed target that must pass the URL check. The found indexes and texts stay
 * in fields until resetState clears them, and getSubDocument wraps the target in a single
 * plain-text node.
 */
package app.layout2;

import app.core.CultureInfo;
import app.core.SequenceConstants;
import app.core.StringUtils2;

final class LinkLabelParser extends ContainerNode2
{
	private int startIndex = -1;
	private int openIndex;
	private int closeIndex = -1;
	private String labelText;
	private String targetText;
	private SpanMatcher subDocument;
	
	/**
	 * Trims the text and collapses every run of spaces to one. The loop repeats because one pass
	 * can leave pairs behind: "a   b" becomes "a  b", then "a b".
	 */
	private static String normalizeSpaces(String text)
	{
		String result = StringUtils2.trim(text);
		while (result.contains("  "))
		{
			result = result.replace("  ", " ");
		}
		return result;
	}

	/**
	 * Turns each CR and LF into a space before normalizing, so "a\r\nb" becomes "a  b" and finally
	 * "a b".
	 */
	private static String normalizeLineBreaks(String text)
	{
		String result = text;
		while (result.contains("\r") || result.contains("\n"))
		{
			result = result.replace("\r", " ").replace("\n", " ");
		}
		return normalizeSpaces(result);
	}
	
	@Override
	protected final String extractLeading(String text, int position)
	{
		return "";
	}
	
	@Override
	final int getKind()
	{
		return 3;
	}

	// Matches a definition of the form "[label]: target"
	@Override
	final boolean matchesAt(String text, int position)
	{
		text = normalizeSpaces(text);
		if (!this.parseText(text, position))
		{
			return false;
		}
		// A marker without a "]:" separator still counts as a match, without building a label or a
		// target.
		if (!"".equals(this.getMarker()) && "".equals(this.getSeparator()))
		{
			return true;
		}
		if (!"".equals(this.getSeparator()))
		{
			this.labelText = StringUtils2.toUpperCaseLocale(LinkLabelParser.normalizeLineBreaks(text.substring(1, this.closeIndex - 1 + 1)), CultureInfo.getInvariantCulture());
			if (EscapeUtil.containsUnescapedChar(this.labelText, 0, this.labelText.length() - 1, '[', ']'))
			{
				return false;
			}
			position = this.closeIndex + 2;
			this.targetText = StringUtils2.trimLeading(text.substring(position, text.length() - position + position));
			// The target passes if it is a well-formed URL, either as it is or with a quote
			// appended and the end index widened by one.
			if (SpanMatcher.isWellFormedUrl(StringUtils2.trimLeading(this.targetText), 0, this.targetText.length() - 1) || SpanMatcher.isWellFormedUrl(StringUtils2.trimLeading(this.targetText) + "'", 0, this.targetText.length()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	final byte getType()
	{
		return 22;
	}

	final boolean isValid()
	{
		return this.startIndex != -1 && this.openIndex > this.startIndex && this.closeIndex > this.openIndex && this.labelText.length() > 0 && this.targetText.length() > 0 && SpanMatcher.isWellFormedUrl(this.targetText, 0, this.targetText.length() - 1);
	}

	/**
	 * Drops the cached sub-document as well, so the next getSubDocument call rebuilds it from the
	 * new target.
	 */
	final void resetState()
	{
		this.clearText();
		this.startIndex = -1;
		this.closeIndex = -1;
		this.openIndex = -1;
		this.labelText = "";
		this.targetText = "";
		this.subDocument = null;
	}

	@Override
	protected final String extractSeparator(String text, int position, int limit)
	{
		if (this.startIndex < 0)
		{
			return "";
		}
		// Searches for "]:" from just past the '['. A hit at openIndex itself, as in "[]:", is
		// rejected, so an empty label never matches.
		this.closeIndex = StringUtils2.indexOfFromMode(text, "]:", this.openIndex, SequenceConstants.THREE);
		if (this.closeIndex <= this.openIndex)
		{
			this.closeIndex = -1;
		}
		if (this.closeIndex == -1)
		{
			return "";
		}
		return "]:";
	}
	
	final SpanMatcher getSubDocument()
	{
		// Built from the target as it is at the first call; resetState clears it.
		if (this.subDocument == null)
		{
			this.subDocument = new SpanMatcher();
			this.subDocument.addChild(new PlainTextNode(this.targetText));
		}
		return this.subDocument;
	}

	final String getLabel()
	{
		return this.labelText;
	}
	
	@Override
	final void writeTo(DocumentRenderer renderer)
	{
	}

	@Override
	final boolean canContain(ContentNode2 candidate)
	{
		return false;
	}

	@Override
	protected final boolean allowsSeparator()
	{
		return true;
	}

	@Override
	protected final int maxWidth()
	{
		return 1;
	}

	@Override
	protected final String extractMarker(String text, int position)
	{
		if (position + 1 > text.length())
		{
			return "";
		}
		// Only a '[' found at index 0 is accepted; startIndex then records 0 and openIndex the
		// character after the marker.
		int start = StringUtils2.indexOfRangeMode(text, "[", position, 1, SequenceConstants.THREE);
		if (start != 0)
		{
			return "";
		}
		this.startIndex = start;
		this.openIndex = position + 1;
		return "[";
	}
}
