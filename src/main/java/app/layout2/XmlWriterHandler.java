package app.layout2;

final class XmlWriterHandler extends DocumentExportHandler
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
	protected final void prepareDocument(ExportJob job, app.core.ElementOptions options)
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
