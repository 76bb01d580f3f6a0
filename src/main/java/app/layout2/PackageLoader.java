package app.layout2;

import app.core.OpcPackage;
import app.core.OpcPart;
import app.core.StringIndexMap2;

/**
 * Reads the main document part of a WordprocessingML package (w:document): the page background
 * and the body. processDocument reads the parts the body refers to (settings, theme, fonts,
 * styles, numbering, notes, comments) before it calls initHandlers.
 */
final class PackageLoader extends AbstractBodyBuilder
{
	/**
	 * The position of each name is the case label used below.
	 */
	private static final StringIndexMap2 TAGS = new StringIndexMap2("background", "body");
	private Document document;

	PackageLoader(OpcPackage reader, OpcPart part, Document document, LoadOptions options, NumberingState numbering, StylesPartReader styles, ElementDispatcher2 relation, FieldRunFactory runFactory,
				  SectionPropertyHandler sectionHandler)
	{
		super(reader, part, document, options, numbering, styles, relation, runFactory, sectionHandler);
		this.document = document;
	}

	/**
	 * Reads the children of the {@code document} element.
	 */
	@Override
	protected final void initHandlers()
	{
		// Any child other than background and body is skipped whole so the reader stays on the
		// sibling level.
		while (getReader().readNextChild("document"))
		{
			switch (TAGS.indexOf(getReader().getLocalName()))
			{
				case 0:
					BackgroundReader.read(this);
					continue;

				case 1:
					processDocumentBody(document);
					// The last section is closed right after the body.
					flushPendingRun();
					continue;

				default:
					getReader().skip();
			}
		}
	}

	/**
	 * The main document may hold Office Math, so its math elements are read.
	 */
	@Override
	final boolean hasSystemBreak()
	{
		return true;
	}
}
