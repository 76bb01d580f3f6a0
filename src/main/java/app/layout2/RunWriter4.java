package app.layout2;

import app.core.BidiControls;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.XmlWriter2;

/**
 * Writes {@code w:r} run elements and their child content (text, breaks,
 * symbols, note and annotation references) to the current part's XML writer.
 */
final class RunWriter4 extends RubyWriter
{
	/**
	 * Writes a text run, handling any embedded control characters such as
	 * tabs, carriage returns, breaks, separators, hyphens, Bidi controls,
	 * and note and annotation references.
	 *
	 * @param run the text run to write
	 */
	private void writeRunText(TextRunBase2 run)
	{
		String text = run.getText();
		boolean flag = run.isDeleted();
		XmlWriter2 currentPart = writer.getCurrentPart();
		int startIndex = 0;

		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);

			switch (ch)
			{
				case '\u0002':
					flushText(text, startIndex, i, flag);
					writeNoteRef();
					break;

				case '\u0003':
					flushText(text, startIndex, i, flag);
					currentPart.setLinkTitle("w:separator", null);
					break;

				case '\u0004':
					flushText(text, startIndex, i, flag);
					currentPart.setLinkTitle("w:continuationSeparator", null);
					break;

				case '\u0005':
					flushText(text, startIndex, i, flag);
					currentPart.setLinkTitle("w:annotationRef", null);
					break;

				case '\t':
					flushText(text, startIndex, i, flag);
					writeTab();
					break;

				case '\u001e':
					flushTextWithBreak(text, startIndex, i, run);
					currentPart.setLinkTitle("w:noBreakHyphen", null);
					break;

				case '\u001f':
					flushTextWithBreak(text, startIndex, i, run);
					currentPart.setLinkTitle("w:softHyphen", null);
					break;

				case '\u000b':
				case '\f':
				case '\u000e':
					flushText(text, startIndex, i, flag);
					writeSpecialChar(text.charAt(i), run.getRunProperties().getValueAt45());
					break;

				case '\r':
					flushText(text, startIndex, i, flag);
					currentPart.setLinkTitle("w:cr", null);
					break;

				case '\u202a':

				case '\u202b':

				case '\u202d':

				case '\u202e':
					flushText(text, startIndex, i, flag);

					if (i > 0)
					{
						writeAnnotation(run.getRunProperties());
					}

					beginSymbol(text.charAt(i), run.getCharStyle());

					if ((i + 1) < text.length() &&
						!BidiControls.isBidiControl(text.charAt(i + 1)))
					{
						writeRubyPreamble(run);
					}
					break;

				case '\u202c':
					flushText(text, startIndex, i, flag);
					writeAnnotation(run.getRunProperties());

					if (writer.getParagraphStack(run.getCharStyle()).isEmpty() == false)
					{
						writer.getParagraphStack(run.getCharStyle()).pop();
						currentPart.endElement();
					}

					if ((i + 1) < text.length() &&
						!BidiControls.isBidiControl(text.charAt(i + 1)))
					{
						writeRubyPreamble(run);
					}
					break;

				default:
					// Ordinary characters stay in the pending text range.
					continue;
			}

			startIndex = i + 1;
		}

		flushText(text, startIndex, text.length(), flag);
	}

	/**
	 * Emits the accumulated characters in {@code text[start..end)} as a
	 * single {@code w:t}, {@code w:delText}, {@code w:instrText},
	 * {@code w:delInstrText}, or {@code m:t} element depending on the
	 * current writer state and {@code deleted} flag.
	 *
	 * @param text    full string from the run
	 * @param start   index of first char to include
	 * @param end     index one past the last char to include
	 * @param deleted whether the run is inside a tracked deletion
	 */
	private void flushText(String text, int start, int end, boolean deleted)
	{
		if (start >= end)
		{
			return;
		}

		AttributeWriter currentPart = writer.getCurrentPart();

		if (writer.hasPendingObjects())
		{
			currentPart.startElement(((deleted) ? "w:delInstrText" : "w:instrText"));
		}
		else
		{
			if ((deleted) && (currentPart.isNested() == false))
			{
				currentPart.startElement(("w:delText"));
			}
			else
			{
				currentPart.startElement((currentPart.isNested()) ? "m:t" : "w:t");
			}
		}

		if ((text.charAt(start) == ' ') || (text.charAt(end - 1) == ' '))
		{
			currentPart.writeAttribute("xml:space", "preserve");
		}

		currentPart.writeText(text.substring(start, end - start + start));
		currentPart.endElement();
	}

	/**
	 * Opens the element for a Bidi control character, with its direction
	 * as {@code w:val}, and pushes the element name on the run's element
	 * stack.
	 *
	 * @param ctrlChar the Unicode Bidi control character
	 * @param fieldRun field-code run context
	 */
	private void beginSymbol(char ctrlChar, StyledBox fieldRun)
	{
		String controlName = StringUtils2.format("w:{0}", BidiControls.toElementName(ctrlChar));
		String direction = BidiControls.toDirection(ctrlChar);
		writer.getCurrentPart().openElementWithAttribute(controlName, "w:val", direction);
		writer.getParagraphStack(fieldRun).push(controlName);
	}

	/**
	 * Flushes the text in {@code text[start..end)} and, if {@code end} is
	 * neither zero nor at the end of the string, closes the current run and
	 * opens a new one.
	 *
	 * @param text  full string
	 * @param start start of range
	 * @param end   end of range (exclusive)
	 * @param run   text run being written
	 */
	private void flushTextWithBreak(String text, int start, int end,
									TextRunBase2 run)
	{
		flushText(text, start, end, run.isDeleted());

		if ((end) == 0 || (end) >= text.length())
		{
			return;
		}

		writeAnnotation(run.getRunProperties());
		writeRubyPreamble(run);
	}

	/**
	 * Returns {@code true} if a run element is currently open.
	 */
	private boolean hasOpenRun()
	{
		return ((depth) > 0);
	}

	/**
	 * Emits a {@code w:tab} element to represent a horizontal tab character.
	 */
	private void writeTab()
	{
		XmlWriter2 currentPart = writer.getCurrentPart();
		currentPart.setLinkTitle("w:tab", null);
	}

	/**
	 * Emits the footnote or endnote reference mark, depending on
	 * {@link #noteType}.
	 */
	private void writeNoteRef()
	{
		String elementName = ((noteType == 0) ? "w:footnoteRef" : "w:endnoteRef");
		XmlWriter2 outputWriter = writer.getCurrentPart();
		outputWriter.setLinkTitle(elementName, null);
	}

	/**
	 * Writes a break character (vertical tab, form feed, or
	 * {@code '\u000e'}) as a Word {@code w:br} element with the matching
	 * {@code w:type} value.
	 *
	 * @param type      the break character
	 * @param lineBreak clear value for a line break; 0 writes a plain {@code w:br}
	 */
	private void writeSpecialChar(char type, int lineBreak)
	{
		String lineBreakValue = (((type == '\u000b') && (lineBreak != 0)) ? StyleValueNames.alignmentModeName(lineBreak) : null);

		if ((type == '\u000b') && (lineBreak == 0))
		{
			XmlWriter2 currentPart = writer.getCurrentPart();
			currentPart.setLinkTitle("w:br", null);
		}
		else
		{
			AttributeWriter currentPart1 = writer.getCurrentPart();
			currentPart1.writeElementWithAttributes("w:br", "w:type", StyleValueNames.breakName(type, true), "w:clear", lineBreakValue);
		}
	}

	/**
	 * Closes the open {@code w:r} element together with the revision
	 * wrappers that were opened with it.
	 *
	 * @param props the run source
	 */
	@Override
	final void writeAnnotation(RunSource props)
	{
		if (hasOpenRun() == false)
		{
			return;
		}

		XmlWriter2 currentPart = writer.getCurrentPart();
		currentPart.endElement();

		if (props.hasDeletion())
		{
			currentPart.endElement();
		}

		if (props.hasInsertion())
		{
			currentPart.endElement();
		}

		if (props.hasMoveFrom())
		{
			currentPart.endElement();
		}

		if (props.hasMoveTo())
		{
			currentPart.endElement();
		}

		depth--;
	}

	/**
	 * Opens a {@code w:r} for the run, forwarding to {@link #openRun}
	 * with {@code writeSystemBreak = true}.
	 *
	 * @param run the text run to open for
	 */
	@Override
	final void writeRubyPreamble(TextRunBase2 run)
	{
		openRun(run.getRunProperties(), null, true);
	}

	/**
	 * Writes a text run: as a ruby, as symbol characters, or as text with
	 * embedded control characters.
	 *
	 * @param run the text run
	 */
	@Override
	final void writeRubyText(TextRunBase2 run)
	{
		String text = run.getText();

		if (run.getRunProperties().containsKey(885))
		{
			writeRuby(writer, run);
			return;
		}

		if (StringUtils3.isNotEmpty(text) == false)
		{
			return;
		}

		if (text.charAt(0) == '\u0001')
		{
			return;
		}

		if (run.isSpecialSpacing())
		{
			for (int i = 0; i < text.length(); i++)
			{
				writeRubyPreamble(run);
				AttributeWriter currentPart = writer.getCurrentPart();
				String symbolFont = FontRef.resolveFont(run.getRunProperties().getSymbolFontName(), ((Document) writer.getDocument()).getPropertyStore());
				String charHex = NumberFormatHelper.formatIntPad4(text.charAt(i));
				currentPart.writeElementWithAttributes("w:sym", "w:font", symbolFont, "w:char", charHex);
				writeAnnotation(run.getRunProperties());
			}

			return;
		}

		int depthBefore = depth;

		if (BidiControls.isBidiControl(text.charAt(0)) == false)
		{
			writeRubyPreamble(run);
		}

		writeRunText(run);

		if (depth > depthBefore)
		{
			writeAnnotation(run.getRunProperties());
		}
	}

	/**
	 * Sets the current note type, which controls whether footnote (0) or
	 * endnote references are emitted by {@link #writeNoteRef()}.
	 *
	 * @param type note type
	 */
	final void setNoteType(int type)
	{
		noteType = type;
	}

	/**
	 * Opens any revision wrappers and a {@code w:r} element, then writes
	 * its run properties.
	 *
	 * @param props             run source
	 * @param charprops         character properties
	 * @param writeSystemBreak  if {@code true}, write Word rsid attributes
	 */
	final void openRun(RunSource props, IndexedStore3 charprops,
					   boolean writeSystemBreak)
	{
		depth++;
		AttributeWriter anAttributeWriter = writer.getCurrentPart();

		if (props.hasInsertion())
		{
			anAttributeWriter.writeTableContent(props.getInsertion(),	  writer.allocateId());
		}

		if (props.hasDeletion())
		{
			anAttributeWriter.writeTableContent(props.getDeletion(), writer.allocateId());
		}

		if (props.hasMoveFrom())
		{
			anAttributeWriter.startMoveRevision(props.getMoveFrom(),  writer.allocateId());
		}

		if (props.hasMoveTo())
		{
			anAttributeWriter.startMoveRevision(props.getMoveTo(),   writer.allocateId());
		}

		anAttributeWriter.startElement((anAttributeWriter.isNested()) ? "m:r" : "w:r");

		if (writeSystemBreak)
		{
			anAttributeWriter.writeStringIfNotBlank("w:rsidRPr", NameBuilder.toIntegerString(props.getProperty(30)));

			if (props.hasProperty(40))
			{
				String rsid = NameBuilder.toIntegerString(props.getProperty(40));

				if (StringUtils2.equalsNullSafe(rsid, anAttributeWriter.getCurrentRsid()) == false)
				{
					anAttributeWriter.writeStringIfNotBlank("w:rsidR", rsid);
				}
			}
		}

		RunPropertiesWriter.writeRun(props, charprops, writer);
	}

	private DocxWriter writer;
	private int depth;
	private int noteType = 0;

	RunWriter4(DocxWriter writer)
	{
		this.writer = writer;
	}
}
