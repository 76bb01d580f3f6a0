/*
 * Adapts a parser state and a target document to StreamSource. isEmpty reports the handler's
 * blank-last-line check, readNext loads a workbook from the handler's container under the session
 * caption, and reset imports the source stream into the document.
 */
package app.layout2;

final class ExportStep implements StreamSource
	{
		@Override
		public final boolean isEmpty()
		{
			// A null handler counts as not empty.
			if (handler != null && handler.isLastLineBlank())
			{
				return true;
			}
			return false;
		}
	
		@Override
		public final app.core.ByteSink2 readNext() throws DocumentCorruptException, UnsupportedException, CryptoException
		{
			return WorkbookLoader.load(handler.getContainer(), session.getCaption());
		}
	
		@Override
		public final void reset()
		{
			if (handler != null)
			{
				handler.isLastLineBlank();
			}
			// The fresh NumberingState is installed before StreamImporter runs, so the import
			// starts from it.
			document.setWatermarkHelper(new NumberingState());

			new StreamImporter(source, document, session).run();
		}

		private app.core.ByteSink2 source;

		private BlockParserState handler;

		private Document document;

		private LoadOptions session;

		ExportStep( app.core.ByteSink2 source, LoadOptions session,  BlockParserState handler,  Document document)
		{
			this.session = session;
			this.source = source;
			this.handler = handler;
			this.document = document;
		}
	}
