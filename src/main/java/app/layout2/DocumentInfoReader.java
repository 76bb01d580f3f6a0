/*
 * Reads a document-information group into the document's properties, dispatching every callback on
 * the index of the current destination. Text destinations 8–17, 112 and 113 are stored when they
 * end, and destination 6 carries numeric statistics read as each control word starts. Destinations
 * 18–20 each build one date from six integer fields: onElement zeroes them, onStart fills them
 * part by part, and flushPending turns them into a CalendarDate. The three dates share these
 * fields, so a date read without a zeroing first keeps parts left by the previous date.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.StringIndexMap2;

final class DocumentInfoReader extends DestinationState
{
	/**
	 * The switches in this class match on positions in this list, so its order is fixed: 0–5 are
	 * the statistics read by readStatistic and 6–11 the date parts read by readDateField.
	 * Inserting or moving a name shifts every case after it.
	 */
	private static final StringIndexMap2 infoKeys = new StringIndexMap2("\\version", "\\edmins", "\\nofpages",
			"\\nofwords", "\\nofchars", "\\nofcharsws", "\\yr", "\\mo", "\\dy", "\\hr", "\\min", "\\sec");

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	DocumentInfoReader(DocumentModel document)
	{
		super(document);
	}

	private void appendText(String text)
	{
		// \password: the legacy protection hash, the value SettingsWriter writes as
		// w:unprotectPassword.
		HexByteReader readerHex = new HexByteReader(text);
		this.getDocument().getRangeSet().viewSettings.setStartAt(readerHex.readInt());
	}

	private void readDateField(CssTokenBuffer parserBase)
	{
		// Looks the control word up by name; for example \mo sits at position 7 and sets month.
		// Names outside positions 6–11, the statistics included, are reported to the document as
		// unknown rather than marked handled.
		switch (infoKeys.indexOf(parserBase.getStringValue()))
		{
		case 6:
			year = parserBase.parseNumber();
			break;
		case 7:
			month = parserBase.parseNumber();
			break;
		case 8:
			day = parserBase.parseNumber();
			break;
		case 9:
			hour = parserBase.parseNumber();
			break;
		case 10:
			minute = parserBase.parseNumber();
			break;
		case 11:
			second = parserBase.parseNumber();
			break;
		default:
			document.reportUnknown(parserBase.getStringValue());
			break;
		}
	}

	private void readStatistic(CssTokenBuffer parserBase)
	{
		// Only positions 0–5 count here, and each value goes to the document properties as soon as
		// it is parsed. Other names are marked handled instead of being reported, unlike in
		// readDateField.
		switch (infoKeys.indexOf(parserBase.getStringValue()))
		{
		case 0:
			getDocument().getDocumentProps().setVersion(parserBase.parseNumber());
			break;
		case 1:
			getDocument().getDocumentProps().setEditMinutes(parserBase.parseNumber());
			break;
		case 2:
			getDocument().getDocumentProps().setPageCount(parserBase.parseNumber());
			break;
		case 3:
			getDocument().getDocumentProps().setWordCount(parserBase.parseNumber());
			break;
		case 4:
			getDocument().getDocumentProps().setCharCount(parserBase.parseNumber());
			break;
		case 5:
			getDocument().getDocumentProps().setCharCountWithSpaces(parserBase.parseNumber());
			break;
		default:
			markHandled(parserBase);
			break;
		}
	}

	/**
	 * Uses whatever the fields hold now, so a date given only a year gets 0 for every other part.
	 * Parts that make no valid date (a month or day of 0) give the minimum date
	 * (CalendarDate.newInstance), which the document properties treat as unset.
	 */
	private CalendarDate buildDateValue()
	{
		try
		{
			return new CalendarDate(year, month, day, hour, minute, second);
		}
		catch (java.time.DateTimeException e)
		{
			return CalendarDate.newInstance();
		}
	}

	@Override
	final void onStart(CssTokenBuffer parserBase)
	{
		// Any destination other than 6 and 18–20 only marks the token handled, so its numeric
		// value is dropped.
		switch (this.getDestination().getIndex())
		{
		case 6:
			readStatistic(parserBase);
			break;
		case 18:
		case 19:
		case 20:
			readDateField(parserBase);
			break;
		default:
			markHandled(parserBase);
			break;
		}
	}

	@Override
	final void onEnd(CssTokenBuffer parserBase)
	{
		// Although default is listed first, the explicit cases 8–17 still match first; only 112
		// and 113 are handled inside default. 113 reads the value that 112 stored (the legacy hash), so
		// 112 must end first or 113 gets an earlier value.
		switch (this.getDestination().getIndex())
		{
		default:
			switch (this.getDestination().getIndex())
			{
			case 112:
				this.appendText(parserBase.getText());
				return;
			case 113:
				PasswordHashReader.read(parserBase.getText(), getDocument().getRangeSet().viewSettings.getOverrides());
				return;
			}
			break;
		case 8:
			getDocument().getDocumentProps().setTitle(parserBase.getText());
			return;
		case 9:
			getDocument().getDocumentProps().setSubject(parserBase.getText());
			return;
		case 10:
			getDocument().getDocumentProps().setAuthor(parserBase.getText());
			return;
		case 11:
			getDocument().getDocumentProps().setKeywords(parserBase.getText());
			return;
		case 12:
			getDocument().getDocumentProps().setComments(parserBase.getText());
			return;
		case 13:
			getDocument().getDocumentProps().setTemplate(parserBase.getText());
			return;
		case 14:
			getDocument().getDocumentProps().setLastAuthor(parserBase.getText());
			return;
		case 15:
			getDocument().getDocumentProps().setRevision(parserBase.getText());
			return;
		case 16:
			getDocument().getDocumentProps().setAppName(parserBase.getText());
			return;
		case 17:
			getDocument().getDocumentProps().setCompany(parserBase.getText());
			return;
		}
	}

	@Override
	final void flushPending()
	{
		// Each date destination writes its own property from the fields as they stand; other
		// destinations write nothing here.
		switch (this.getDestination().getIndex())
		{
		case 18:
			getDocument().getDocumentProps().setCreationDate(buildDateValue());
			break;
		case 19:
			getDocument().getDocumentProps().setModificationDate(buildDateValue());
			break;
		case 20:
			getDocument().getDocumentProps().setPrintDate(buildDateValue());
			break;
		}
	}

	@Override
	final DestinationState selectChild(IndexedName2 format)
	{
		// Keeps this same reader, with its date fields, for every handled destination; any other
		// index gets null.
		switch (format.getIndex())
		{
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 112:
		case 113:
			return this;
		}
		return null;
	}

	@Override
	final void onElement(CssTokenBuffer parserBase)
	{
		// Zeroing all six parts before each date is read means a date that omits one, such as the
		// seconds, gets 0 for it instead of the previous date's value.
		switch (this.getDestination().getIndex())
		{
		case 18:
		case 19:
		case 20:
			year = 0;
			month = 0;
			day = 0;
			hour = 0;
			minute = 0;
			second = 0;
			break;
		}
	}
}
