package app.layout2;

/**
 * Layout state queries; only resolve takes arguments.
 */
interface LayoutInfo {

	PageRange getBorderStyle();

	boolean isEnabled();

	boolean isLocked();

	boolean isVisible();

	String getTitle();

	FieldCode2 getStartNode();

	FieldMarker getParagraph();

	boolean isEmpty();

	int resolve(FieldRun run, StyleRecord style);

	boolean isValid();

	PageRange getBorders();

	String getName7();

	boolean isDirty();

	boolean isReadOnly();

	BookmarkRange getShading();

	boolean isHidden();

	boolean isSet();

	int getDepth();
}
