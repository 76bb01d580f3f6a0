/*
 * Reads the commentsExtensible element of an imported document. Each commentExtensible child is
 * matched to a target by its durableId, and its UTC date and intelligentPlaceholder flag are
 * copied onto that target. Any other child element is skipped.
 */
package app.layout2;

import app.core.IntFormat;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;

final class CommentHandler
{
	private static final StringIndexMap2 commentExtensibleKey;
	
	static
	{
		commentExtensibleKey = new StringIndexMap2("commentExtensible");
	}
	
	static void applyComments(AbstractBodyBuilder builder)
	{
		final SourceNode node = builder.createContext(builder.getFieldHelper().getId());
		if (node == null)
		{
			return;
		}
		builder.getUnitMetrics().requireLevel(17);
		while (node.hasNextElement("commentsExtensible"))
		{
			// indexOf gives 0 only for the single registered name, so every other element is
			// skipped whole.
			if (CommentHandler.commentExtensibleKey.indexOf(node.getName()) != 0)
			{
				node.skip();
			}
			else
			{
				applyComment(builder);
			}
		}
		builder.popContext();
	}
	
	private static void applyComment(AbstractBodyBuilder builder)
	{
		final ElementReader reader = builder.getReader();
		// A missing durableId falls back to "0". If no target is found, the attributes are
		// ignored, but the element's children are still consumed below.
		final OffsetCell target = builder.getNumberingLevel(NameBuilder.parseIntValue(reader.getAttribute("durableId", "0")));
		if (target != null)
		{
			target.setDate(IntFormat.parseDateFlagless(reader.getAttribute("dateUtc", "")));
			target.setIntelligent(reader.getBooleanAttribute("intelligentPlaceholder", false));
		}
		// Each child of a commentExtensible element is reported as an import error rather than
		// read.
		while (reader.hasNextElement("commentExtensible"))
		{
			reader.reportImportError();
		}
	}
}
