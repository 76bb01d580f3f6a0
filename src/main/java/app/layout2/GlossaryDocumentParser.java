/*
 * Reads a glossary document from the XML reader: initHandlers walks the top-level children,
 * sending the background to BackgroundReader and docParts to readDocParts. Each docPart gets a
 * fresh HeaderFooter builder, installed as the current node, that the property readers and the
 * body fill before closeNode(32) closes it. Every reader dispatches on TAGS indices and skips
 * unknown elements, so the reader moves on to the next sibling.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.OpcPackage;
import app.core.OpcPart;
import app.core.StringIndexMap2;

/**
 * Parses a glossary document part: its document parts together with the
 * properties that describe each of them.
 */
final class GlossaryDocumentParser extends AbstractBodyBuilder
{
	/**
	 * Indices follow the argument order: "docPart" is 2, "name" 9, "decorated" 14, "val" 15, "all"
	 * 16 and "type" 17. Every switch below depends on these positions, so inserting a name shifts
	 * all later cases.
	 */
	private static final StringIndexMap2 TAGS = new StringIndexMap2("background",   "docParts", "docPart",
																  "docPartPr",   "docPartBody",
																  "behaviors",   "category",    "description",
																  "guid",        "name",     "style",
																  "types",       "behavior", "gallery",
																  "decorated",   "val",      "all", "type");
	/**
	 * Set anew in readDocPart and written by all property readers, so they only apply while a
	 * docPart is being read.
	 */
	private HeaderFooter partBuilder;
	private NodeList2 source;

	/**
	 * Constructs a parser for the given glossary-document part.
	 */
	GlossaryDocumentParser(OpcPackage reader, OpcPart section, NodeList2 source, LoadOptions converterSettings, NumberingState numbering, StylesPartReader styles, ElementDispatcher2 relation, FieldRunFactory parentHandler,
						   SectionPropertyHandler sectionHandler)
	{
		super(reader, section, source, converterSettings, numbering, styles, relation, parentHandler, sectionHandler);
		this.source = source;
	}

	private void readTypes()
	{
		boolean all = false;

		while (getReader().moveToNextAttribute())
		{
			// Only the "all" attribute (index 16) matters here; other attributes are passed over.
			if (TAGS.indexOf(getReader().getLocalName()) != 16)
			{
				continue;
			}

			all = getReader().getBooleanValue();
		}

		// Children other than "type" are skipped so the loop reaches the next sibling.
		while (getReader().readNextChild("types"))
		{
			if (TAGS.indexOf(getReader().getLocalName()) != 17)
			{
				getReader().skip();
				continue;
			}

			partBuilder.addType(AttributeValues.parseType(getReader().getAttribute("val", null)));
		}

		// Type 7 is added after any listed types, so it is recorded even when no type children
		// exist.
		if (all)
		{
			partBuilder.addType(7);
		}
	}

	private void readFlags()
	{
		while (getReader().moveToNextAttribute())
		{
			// Here the "val" attribute (index 15) gives the part name and "decorated" (index 14)
			// its flag; other attributes are ignored.
			int tagIndex = TAGS.indexOf(getReader().getLocalName());

			switch (tagIndex)
			{
				case 15:
					partBuilder.setName(getReader().getValue());
					break;

				case 14:
					partBuilder.setDecorated(getReader().getBooleanValue());
			}
		}
	}

	private void readCategory()
	{
		while (getReader().readNextChild("category"))
		{
			switch (TAGS.indexOf(getReader().getLocalName()))
			{
				case 13:
					partBuilder.setGallery(AttributeValues.parseGallery(getReader().getAttribute("val", null)));
					break;

				// A "name" element inside category carries the category text in its val attribute.
				case 9:
					partBuilder.setCategory(getReader().getAttribute("val", null));
					break;

				default:
					getReader().skip();
			}
		}
	}

	private void readBehaviors()
	{
		while (getReader().readNextChild("behaviors"))
		{
			switch (TAGS.indexOf(getReader().getLocalName()))
			{
				case 12:
					partBuilder.addBehavior(AttributeValues.parseBehavior(getReader().getAttribute("val", null)));
					break;

				default:
					getReader().skip();
			}
		}
	}

	private void readDocPartProperties()
	{
		while (getReader().readNextChild("docPartPr"))
		{
			switch (TAGS.indexOf(getReader().getLocalName()))
			{
				case 5:
					readBehaviors();
					break;

				case 6:
					readCategory();
					break;

				case 7:
					partBuilder.setDescription(getReader().getAttribute("val", null));
					break;

				case 8:
					// The GUID text from val is parsed into a ByteReader before it is stored.
					partBuilder.setGuid(new ByteReader(getReader().getAttribute("val", null)));
					break;

				// The name element keeps its value and decorated flag as attributes, which
				// readFlags reads instead of children.
				case 9:
					readFlags();
					break;

				case 11:
					readTypes();
					break;

				case 10:
					partBuilder.setStyle(getReader().getAttribute("val", null));
					break;

				default:
					getReader().skip();
			}
		}
	}

	private void readDocPart()
	{
		// A new builder is created for each docPart, so the property readers always write into the
		// part being read until closeNode closes it.
		replaceCurrentNode(partBuilder = new HeaderFooter(source));

		while (getReader().readNextChild("docPart"))
		{
			switch (TAGS.indexOf(getReader().getLocalName()))
			{
				case 3:
					readDocPartProperties();
					break;

				case 4:
					processDocumentBody(source);
					// The pending run is flushed right after the body, before closeNode closes the
					// part.
					flushPendingRun();
					break;

				default:
					getReader().skip();
			}
		}

		// Closes the HeaderFooter node installed at the start of this method.
		closeNode(32);
	}

	private void readDocParts()
	{
		while (getReader().readNextChild("docParts"))
		{
			if (TAGS.indexOf(getReader().getLocalName()) != 2)
			{
				getReader().skip();
				continue;
			}

			readDocPart();
		}
	}

	/**
	 * Reads the children of the {@code glossaryDocument} element.
	 */
	@Override
	protected final void initHandlers()
	{
		while (getReader().readNextChild("glossaryDocument"))
		{
			switch (TAGS.indexOf(getReader().getLocalName()))
			{
				case 0:
					BackgroundReader.read(this);
					continue;

				case 1:
					readDocParts();
					continue;

				default:
					getReader().skip();
			}
		}
	}

	/**
	 * Always returns {@code false}.
	 */
	@Override
	final boolean hasSystemBreak()
	{
		return false;
	}
}
