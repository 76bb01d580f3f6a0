package app.layout2;

/**
 * Saves the document as fixed-layout XAML (save format 42, TableNode2 options): one FixedDocument
 * with a PageContent per page.
 */
final class XamlFixedWriter extends DocumentExporter
{
	private app.core.ChannelController document;

	@Override
	protected final void emit(app.core.PageInfo2 pageInfo)
	{
		document.renderTo(pageInfo);
	}

	/**
	 * Creates document, so this must run before emit and createResult.
	 */
	@Override
	protected final void prepareDocument(SheetCalcState job, app.core.ElementOptions options)
	{
		app.core.PrintSettings2 buildStyle = ((TableNode2) job.owner).buildStyle(job.workbook, options);
		applyFontFallback(buildStyle, job.getName());
		document = new app.core.ChannelController(job.sheetData, buildStyle);
	}

	@Override
	protected final MimeResult createResult()
	{
		// The document is released before the result is built and cannot be rendered to
		// afterwards.
		document.release();
		return new MimeResult("application/xml");
	}
}
