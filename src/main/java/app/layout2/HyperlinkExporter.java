/*
 * Writes links as XAML Hyperlink elements through a PropertyWriter. accepts screens each address,
 * onAssigned opens the element and onClear closes it, so element nesting relies on each open being
 * followed by one clear. transform passes addresses through unchanged.
 */
package app.layout2;

final class HyperlinkExporter extends OnceWriter
{
	private PropertyWriter writer;

	private EventReporter log;

	HyperlinkExporter(PropertyWriter writer, EventReporter log)
	{
		this.writer = writer;
		this.log = log;
	}

	@Override
	protected final String transform(String link)
	{
		return link;
	}

	/** 
	 * Opens a Hyperlink element with the given address.
	 */
	@Override
	protected final void onAssigned(String oldFile, String newFile, String path, boolean internal)
	{
		writer.startElement("Hyperlink");
		// Only the first address argument is written, and a blank one leaves the element without
		// NavigateUri.
		writer.writeStringIfNotBlank("NavigateUri", oldFile);
	}

	/** 
	 * Closes the current element.
	 */
	@Override
	protected final void onClear()
	{
		writer.endElement();
	}

	/** 
	 * Returns true if the link can be exported; reports a warning otherwise.
	 */
	@Override
	protected final boolean accepts(String file, boolean hasSlashInPath)
	{
		// For example, "#top" fails here and is reported, while any other address goes on to the
		// URI parse check.
		boolean isValid = !app.core.StringUtils2.startsWith(file, "#", app.core.SequenceConstants.DEFAULT);
		if (!isValid)
		{
			log.reportEvent(1, "Bookmarks are not supported in XAML, so hyperlinks to bookmarks will not be exported.");
		}
		else
		{
			isValid = app.core.UriUtils.parseUri(file) != null;
			if (!isValid)
			{
				log.reportEvent(1, app.core.StringUtils2.format("Uri {0} is not valid and hyperlink will not be exported.", file));
			}
		}
		
		return isValid;
	}
}
