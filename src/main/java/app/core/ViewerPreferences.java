/*
 * Writes a PDF viewer-preferences dictionary, leaving out every entry that still holds its
 * default. The default is 1 for the four clip and area fields and false for the window flags.
 * Among the shown setters, only enableNonFullScreenMode and enableDisplayDocTitle change state
 * after construction.
 */
package app.core;

public final class ViewerPreferences extends PdfIndirectObject {
	private int printClip = 1;
	private int printArea = 1;
	private int viewClip = 1;
	private int viewArea = 1;

	private int nonFullScreenPageMode = 0;
	private boolean hasNonFullScreenPageMode = false;

	private boolean displayDocTitle = false;
	private boolean centerWindow = false;
	private boolean fitWindow = false;
	private boolean hideWindowUI = false;
	private boolean hideMenubar = false;
	private boolean hideToolbar = false;

	ViewerPreferences(PdfDocument doc) {
		super(doc);
	}

	@Override
	protected final void writeEntries(PdfWriter ov) {
		ov.write("<<");
		if (printClip != 1) {
			ov.writeEntry("/PrintClip", PdfValues.integer(printClip));
		}
		if (printArea != 1) {
			ov.writeEntry("/PrintArea", PdfValues.integer(printArea));
		}
		if (viewClip != 1) {
			ov.writeEntry("/ViewClip", PdfValues.integer(viewClip));
		}
		if (viewArea != 1) {
			ov.writeEntry("/ViewArea", PdfValues.integer(viewArea));
		}
		// NonFullScreenPageMode needs both the enable flag and a nonzero mode; with the flag set
		// and mode 0, nothing is written.
		if (hasNonFullScreenPageMode) {
			if (nonFullScreenPageMode != 0) {
				ov.writeEntry("/NonFullScreenPageMode",
						PdfValues.pageMode(nonFullScreenPageMode));
			}
		}
		// Booleans are written only when true, so each entry that is written carries true.
		if (displayDocTitle) {
			ov.writeBooleanEntry("/DisplayDocTitle", displayDocTitle);
		}
		if (centerWindow) {
			ov.writeBooleanEntry("/CenterWindow", centerWindow);
		}
		if (fitWindow) {
			ov.writeBooleanEntry("/FitWindow", fitWindow);
		}
		if (hideWindowUI) {
			ov.writeBooleanEntry("/HideWindowUI", hideWindowUI);
		}
		if (hideMenubar) {
			ov.writeBooleanEntry("/HideMenubar", hideMenubar);
		}
		if (hideToolbar) {
			ov.writeBooleanEntry("/HideToolbar", hideToolbar);
		}
		ov.write(">>");
	}

	final void enableNonFullScreenMode() {
		this.hasNonFullScreenPageMode = true;
	}

	public final void enableDisplayDocTitle() {
		displayDocTitle = true;
	}
}
