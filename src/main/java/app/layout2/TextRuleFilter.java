/*
 * Base for token filters. matches accepts a token that matchesSecondary accepts; otherwise it asks
 * matchesPrimary, but only while the document settings flag is off. The flag is read once at
 * construction and is false when there are no settings.
 */
package app.layout2;

abstract class TextRuleFilter {

	private DocumentModel document;
	private boolean flagged;

	protected TextRuleFilter(DocumentModel document) {
		this.flagged = false;
		this.document = document;
		if (document.getSettings() != null) {
			this.flagged = document.getSettings().isFlagged();
		}
	}

	protected abstract boolean matchesPrimary(CssTokenBuffer token);

	protected abstract boolean matchesSecondary(CssTokenBuffer token);

	final boolean matches(CssTokenBuffer token)
	{
		if (this.matchesSecondary(token))
		{
			return true;
		}
		if (flagged)
		{
			return false;
		}
		return this.matchesPrimary(token);
	}

	protected final DocumentModel getDocument()
	{
		return document;
	}

	final boolean isEnabled()
	{
		return flagged;
	}

}
