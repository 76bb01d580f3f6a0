package app.layout2;

import app.core.CalendarDate;
import app.core.PrimitiveWriter;

/**
 * Writes the document properties record of a Word 97-2003 binary file (the DOP the FIB's
 * fcDop/lcbDop points at): the DopBase flags, tab and hyphenation settings, the statistics and
 * dates of the built-in properties, the footnote/endnote positions and the drawing grid. The
 * record has the length the file version expects (Dop2003 for nFib 0x10C, Dop2007 for 0x112);
 * the parts this model keeps no value for are written as zeros, their documented defaults.
 */
final class DopWriter {
	/** DopBase (84) + Dop95 copts80 (4) + the Dop97 part up to dogrid: the dogrid offset. */
	private static final int DOGRID_OFFSET = 400;

	private DopWriter() {
	}

	/**
	 * Writes the record and returns its length in bytes. warnings is kept for the callers' shape
	 * (the DOP loses nothing it must report).
	 */
	static int write(Document document, PrimitiveWriter output, EventHandler warnings, int fibVersion) {
		byte[] dop = new byte[recordLength(fibVersion)];
		DocumentSettings4 settings = document.getRangeSet();
		columnMode props = document.getDocumentProps();

		// Byte 0: fFacingPages (bit 0), fpc footnote position (bits 5-6).
		int footnotePosition = settings.footnoteOptions.getPosition() & 3;
		dop[0] = (byte) ((settings.isEvenAndOddHeaders() ? 1 : 0) | (footnotePosition << 5));
		// rncFtn 0 (continuous), nFtn 1 (first footnote number).
		putShort(dop, 2, 1 << 2);
		// Byte 5: fHyphCapitals (bit 3), fAutoHyphen (bit 4), fLinkStyles (bit 6), fRevMarking (bit 7).
		dop[5] = (byte) ((settings.doNotHyphenateCaps ? 0 : 0x08) | (settings.autoHyphenate ? 0x10 : 0)
				| (settings.linkStyles ? 0x40 : 0) | (settings.trackRevisions ? 0x80 : 0));
		// Byte 6: fMirrorMargins (bit 5).
		dop[6] = (byte) (settings.mirrorMargins ? 0x20 : 0);
		// Byte 7: fProtEnabled (bit 1), fEmbedFonts (bit 7).
		dop[7] = (byte) ((settings.protectDoc ? 0x02 : 0) | (settings.embedTrueTypeFonts ? 0x80 : 0));
		putShort(dop, 10, settings.defaultTabStop);
		putShort(dop, 14, settings.hyphenationZone);
		putShort(dop, 16, settings.consecutiveHyphenLimit);
		putInt(dop, 20, dttm(props.getCreated()));
		putInt(dop, 24, dttm(props.getRevised()));
		putInt(dop, 28, dttm(props.getPrinted()));
		putShort(dop, 32, props.getRevision());
		putInt(dop, 34, props.getEditMinutes());
		putInt(dop, 38, props.getWords());
		putInt(dop, 42, props.getCharacters());
		putShort(dop, 46, props.getPages());
		putInt(dop, 48, props.getParagraphs());
		// rncEdn 0, nEdn 1; then epc (bits 0-1) with fPrintFormData/fSaveFormData/fShadeFormData.
		putShort(dop, 52, 1 << 2);
		int endnotePosition = settings.endnoteOptions.getPosition() & 3;
		putShort(dop, 54, endnotePosition | (settings.printFormsData ? 1 << 10 : 0)
				| (settings.saveFormsData ? 1 << 11 : 0) | (settings.doNotShadeFormData ? 0 : 1 << 12));
		putInt(dop, 56, props.getLines());
		// The statistics with subdocuments are those of the document itself.
		putInt(dop, 60, props.getWords());
		putInt(dop, 64, props.getCharacters());
		putShort(dop, 68, props.getPages());
		putInt(dop, 70, props.getParagraphs());
		putInt(dop, 74, props.getLines());
		// iGutterPos (bit 15 of the last DopBase word): the gutter at the top, which the settings
		// readers keep in spellCheck (w:gutterAtTop).
		putShort(dop, 82, settings.spellCheck ? 1 << 15 : 0);

		// Dop97 dogrid: xaGrid, yaGrid, dxaGrid, dyaGrid, then dyGridDisplay (7 bits),
		// fTurnItOff, dxGridDisplay (7 bits), fFollowMargins.
		putShort(dop, DOGRID_OFFSET, settings.gridOriginX);
		putShort(dop, DOGRID_OFFSET + 2, settings.gridOriginY);
		putShort(dop, DOGRID_OFFSET + 4, settings.gridHorizontalSpacing);
		putShort(dop, DOGRID_OFFSET + 6, settings.gridVerticalSpacing);
		putShort(dop, DOGRID_OFFSET + 8, (settings.gridVerticalEvery & 0x7F)
				| ((settings.gridHorizontalEvery & 0x7F) << 8) | (settings.gridOriginFromMargin ? 0x8000 : 0));

		output.writeBytes(dop);
		return dop.length;
	}

	/** Dop97 500, Dop2000 544, Dop2002 594, Dop2003 616, Dop2007 674 bytes, by FIB version. */
	private static int recordLength(int fibVersion) {
		if (fibVersion >= 0x112) {
			return 674;
		}
		if (fibVersion >= 0x10C) {
			return 616;
		}
		if (fibVersion >= 0x101) {
			return 594;
		}
		return fibVersion >= 0xD9 ? 544 : 500;
	}

	private static int dttm(CalendarDate date) {
		return date == null ? 0 : DttmConverter.encodeDttm(date);
	}

	private static void putShort(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) value;
		buffer[offset + 1] = (byte) (value >> 8);
	}

	private static void putInt(byte[] buffer, int offset, int value) {
		putShort(buffer, offset, value);
		putShort(buffer, offset + 2, value >> 16);
	}
}
