/*
 * Base for a text run node whose formatting lives in a RunSource. Most accessors read or write
 * that source by numeric key (12 end, 13 linked style, 14 start, 15 run style) or delegate to
 * MergeUtil for inherited values. getHelper builds a CharacterProperties view of the source
 * lazily. The view is dropped when the source is replaced or copied, or when prepare is called.
 * isSpecialSpacing combines the run's text, its East Asian font and its place in the tree.
 */
package app.layout2;

import app.core.Casts;
import app.core.FontMapper;
import app.core.ObjectUtils;
import java.util.Objects;

public abstract class TextRunBase2 extends Node2 implements CellRangeHolder, TableNode {
	
	private CharacterProperties lazyHelper;
	private RunSource runProps;

	TextRunBase2(DocumentNode2 document, RunSource formatSource) {
		super(document);
		
		// Only the constructor rejects a null source; setRunProps and setRunPr store whatever they
		// are given.
		Objects.requireNonNull(formatSource, "runPr");

		this.runProps = formatSource;
	}

	public StyledBox getCharStyle() {
		return (StyledBox) getAncestorOfType(8);
	}

	/** Whether the run shows no text. */
	public boolean isBlank() {
		return getText().isEmpty();
	}

	/**
	 * Whether the run lies inside a field of its paragraph: walking back, a field start (type 22)
	 * is met before its field end (type 23).
	 */
	public boolean isFieldRun() {
		// depth counts field starts minus field ends met while walking backwards, and a start not
		// balanced by a later end lifts it above zero. Example: siblings start, end, run give -1
		// then 0, so the result is false. Siblings start, run give 1, so the result is true.
		int depth = 0;
		for (Node2 node = getPreviousSibling(); node != null; node = node.getPreviousSibling()) {
			if (node.getNodeType() == 23) {
				depth--;
			} else if (node.getNodeType() == 22 && ++depth > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	@Deprecated
	public void clearRunAttrs() {
		runProps.clear();
	}

	final RunSource getRunProps() {
		return runProps;
	}

	/** Same as {@link #getRunProps()}: the run properties. */
	final RunSource getRunProperties() {
		return getRunProps();
	}

	/** Same as {@link #getRunProps()}: the run properties. */
	final RunSource getProperties() {
		return runProps;
	}

	/**
	 * Whether the run is marked as deleted (w:del) by a tracked change.
	 */
	final boolean isDeleted() {
		return runProps.hasDeletion();
	}

	final boolean canBreakAfter(NodeVisitor9 traverser) {
		return !isBlank() || traverser.shouldVisit();
	}

	@Override
	@Deprecated
	public void setRunPr(RunSource template) {
		runProps = template;
		// The cached helper was built from the old properties, so it is dropped and rebuilt on
		// next use.
		lazyHelper = null;
	}

	@Override
	@Deprecated
	public void removeRunAttr(int property) {
		runProps.delete(property);
	}

	final void setRunProps(RunSource runProps) {
		this.runProps = runProps;
		lazyHelper = null;
	}

	@Override
	@Deprecated
	public void removeStyleAttrs() {
		runProps.delete(13);
		runProps.delete(15);
	}

	/**
	 * The move link styles of {@link RangeElement} are the run style (15) and the linked style (13).
	 */
	@Override
	public void clearAll() {
		removeStyleAttrs();
	}

	@Override
	public IndexedStyle getCurrent() {
		return getRunStyle();
	}

	@Override
	public void setCurrent(IndexedStyle value) {
		setRunStyle(value);
	}

	@Override
	public IndexedStyle getPrevious() {
		return getLinkedStyle();
	}

	@Override
	public void setPrevious(IndexedStyle value) {
		setLinkedStyle(value);
	}

	final boolean isSpecialSpacing() {
		String t = getText();

		Theme th = null;
		// The theme store is read only when the owning document has node type 1; otherwise th
		// stays null for font resolution.
		if (getDocument().getNodeType() == 1) th = ((Document) getDocument()).getPropertyStore();

		String fontName;

		// A theme font reference is resolved through the theme, while a plain one gives its name
		// directly.
		if (!runProps.getFontEastAsia().isThemeFont()) {
			fontName = runProps.getEastAsiaFontName();
		} else {
			fontName = FontRef.resolveFont(runProps.getFontEastAsia(), th);
		}

		if (getParentNode() != null) {
			Section2 section = Casts.as(getParentNode().getParentNode(), Section2.class);
			// Inside a section of control type 13 (the run's grandparent), a symbol or dingbat
			// font is enough.
			if (section != null && section.getControlType() == 13) {
				if (FontMapper.isSymbolOrDingbat(fontName)) {
					return true;
				}
			}
		}

		// A run whose first character is a no-break space (U+00A0) also qualifies in a symbol or
		// dingbat font.
		if (t.length() > 0 && t.charAt(0) == 0xa0) {
			if (FontMapper.isSymbolOrDingbat(fontName)) {
				return true;
			}
		}

		if (TextRun2.isSpecialText(t)) {
			if (FontMapper.isSymbolOrDingbat(fontName)) {
				// For special text in such a font, the result is true only when key 240 is set,
				// key 400 is not, and the ASCII and East Asian fonts are equal.
				if (runProps.containsKey(400))
					return false;

				if (!runProps.containsKey(240))
					return false;

				if (!ObjectUtils.equalsNullSafe(runProps.getFontAscii(), runProps.getFontEastAsia()))
					return false;

				return true;
			}
		}
		return false;
	}

	final boolean hasAnyStyle() {
		// True for a blank run, or when the helper reports its outline flag; this builds the
		// helper if none is cached.
		return isBlank() || getHelper().isOutlineFlag();
	}

	@Override
	@Deprecated
	public IndexedStyle getRunStyle() {
		return runProps.getMoveTo();
	}

	@Override
	@Deprecated
	public RunSource getRunPr() {
		return runProps;
	}

	@Override
	@Deprecated
	public DocumentNode2 getOwnerDocument() {
		return this.getDocument();
	}

	@Override
	@Deprecated
	public StyledBox getRunCharStyle() {
		return this.getCharStyle();
	}

	@Override
	@Deprecated
	public CloneableNode getStart() {
		return runProps.getInsertion();
	}

	@Override
	@Deprecated
	public void setRunStyle(IndexedStyle template) {
		runProps.setValue2(15, template);
	}

	@Override
	@Deprecated
	public CloneableNode getEnd() {
		return runProps.getDeletion();
	}

	@Override
	@Deprecated
	public Object getRunAttr(int type, int index) {
		return runProps.resolveAt(type, index);
	}

	@Override
	@Deprecated
	public void setEnd(CloneableNode cellPr) {
		runProps.setValue2(12, cellPr);
	}

	@Override
	@Deprecated
	public void setStart(CloneableNode value) {
		runProps.setValue2(14, value);
	}

	@Override
	@Deprecated
	public IndexedStyle getLinkedStyle() {
		return runProps.getMoveFrom();
	}

	@Override
	@Deprecated
	public Object getInheritedRunAttr(int type) {
		return MergeUtil.getInheritedAttr(this, type);
	}

	@Override
	@Deprecated
	public void setRunAttr(int type, Object template) {
		runProps.setValue2(type, template);
	}

	@Override
	Node2 copyNode(boolean deep, PairVisitor options) {
		TextRunBase2 r = (TextRunBase2) super.copyNode(deep, options);
		// The copy gets runProps.copyResolved() and no helper, so its helper is later built from
		// its own properties.
		r.runProps = (RunSource) runProps.copyResolved();
		r.lazyHelper = null;
		return r;
	}

	@Override
	@Deprecated
	public void setLinkedStyle(IndexedStyle format) {
		runProps.setValue2(13, format);
	}

	@Override
	@Deprecated
	public Object getDirectRunAttr(int type) {
		return runProps.resolveAt(type, 0);
	}

	@Override
	@Deprecated
	public RunSource findRunPr(int type) {
		return MergeUtil.findRunPr(this, type);
	}

	/**
	 * Drops the cached formatting view, so that the next read sees the current run properties.
	 */
	final void prepare() {
		// Needed after the properties are changed in place, since only replacing them drops the
		// helper automatically.
		lazyHelper = null;
	}

	public CharacterProperties getHelper() {
		// The helper is created on first use and kept until the run properties are replaced.
		if (lazyHelper == null) lazyHelper = new CharacterProperties(runProps, getDocument());
		return lazyHelper;
	}
}
