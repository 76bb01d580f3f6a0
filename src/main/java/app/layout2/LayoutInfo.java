/*
 * Declares queries for layout information: state flags, a title, a depth, border and shading
 * ranges, a start node and paragraph, and resolve, which gives an integer for a run and a style.
 */
package app.layout2;

interface LayoutInfo {

	PageRange getBorderStyle();

	boolean isEnabled();

	boolean isLocked();

	boolean isVisible();

	String getTitle();

	GroupNode2 getStartNode();

	FlaggedShape getParagraph();

	boolean isEmpty();

	int resolve(StyledBox run, ElementNode style);

	boolean isValid();

	PageRange getBorders();

	String getUnlabeledSequenceName();

	boolean isDirty();

	boolean isReadOnly();

	BookmarkRange getShading();

	boolean isHidden();

	boolean isSet();

	int getDepth();
}
