package app.layout2;

import app.core.DocumentSettings;

/**
 * Options for saving a document as PDF (save format 40): the pages are laid out and written by
 * {@link PdfRenderer2}. The logical structure (the tags) is only written when asked for.
 */
public class PdfExportOptions extends ElementBase {
	private boolean structureExported;
	private boolean tagged;
	private int exportMode;
	private boolean bookFoldUsed;

	public PdfExportOptions() {
		super();
	}

	@Override
	public int getSaveFormat() {
		return 40;
	}

	/**
	 * Whether the document's logical structure is written: the renderer then records every drawn
	 * item through a {@link StreamWriter}; otherwise through a {@link NullSink}.
	 */
	public boolean isPrinted() {
		return structureExported;
	}

	public void setPrinted(boolean value) {
		structureExported = value;
	}

	/**
	 * Whether the document's book fold printing setting is followed: the pages then go out side by
	 * side in booklet order (DocumentExporter).
	 */
	public boolean isBookFoldUsed() {
		return bookFoldUsed;
	}

	public void setBookFoldUsed(boolean value) {
		bookFoldUsed = value;
	}

	/**
	 * Whether the structure writer marks the content as tagged PDF.
	 */
	public boolean isTagged() {
		return tagged;
	}

	public void setTagged(boolean value) {
		tagged = value;
	}

	/**
	 * 0 writes the pages; any other mode makes the PDF writer skip the document.
	 */
	public int getExportMode() {
		return exportMode;
	}

	public void setExportMode(int value) {
		exportMode = value;
	}

	/**
	 * Each call builds new writer settings over the document's fonts: the JPEG quality, the tagged
	 * flag and the metafile rendering settings come from these options.
	 */
	final DocumentSettings createDocumentSettings(Document document) {
		DocumentSettings settings = new DocumentSettings(document.getSettings());
		settings.setJpegQuality(getQuality());
		settings.setTaggedPdf(tagged);
		settings.setBookmarks(getMetrics().buildFromMain(document, isExporting()));
		return settings;
	}
}
