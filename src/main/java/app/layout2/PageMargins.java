/*
 * Holds the four margins, a section reference and a border set for one shape state as plain
 * setters and getters with no checks. The margins start at 0 and the section at null until they
 * are set. The borders object is created with this object and has no setter, so getBorders returns
 * the same instance on every call.
 */
package app.layout2;

class PageMargins extends ShapeState {
	private double leftMargin;
	private double rightMargin;
	private double topMargin;
	private FontFaceParser section;
	private double bottomMargin;
	/** The frame border lines of the graphic style (fo:border and its four sides); never null. */
	private final SpacingValues borders = new SpacingValues();

	final void setSection(FontFaceParser section) {
		this.section = section;
	}

	final void setTopMargin(double topMargin) {
		this.topMargin = topMargin;
	}

	final void setRightMargin(double rightMargin) {
		this.rightMargin = rightMargin;
	}

	final void setLeftMargin(double leftMargin) {
		this.leftMargin = leftMargin;
	}

	final void setBottomMargin(double bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	final double getTopMargin() {
		return this.topMargin;
	}

	final double getRightMargin() {
		return this.rightMargin;
	}

	final double getLeftMargin() {
		return this.leftMargin;
	}

	final double getBottomMargin() {
		return this.bottomMargin;
	}

	final FontFaceParser getSection() {
		return this.section;
	}

	final SpacingValues getBorders() {
		return this.borders;
	}	
}
