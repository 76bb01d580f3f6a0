/*
 * Abstract node that owns a non-null RunSource of run properties and exposes it through a set of
 * deprecated interface methods, most of which delegate straight to runPr or to MergeUtil. Two
 * views, a CharacterProperties from getWriter and a BoundedList from getIterator, are built on
 * first request and cached; clearCaches drops them so that the next call rebuilds them. copyNode
 * gives the copy runPr.copyResolved() and empty caches, so the copy never shares cached views with
 * the original.
 */
package app.layout2;

import java.util.Objects;

public abstract class Node4 extends ContentNode4<Node2>
		implements LayoutNode9 {

	private RunSource runPr;

	private CharacterProperties characterProperties;

	private CharacterProperties contentHelper;

	private BoundedList boundedList;

	Node4(final DocumentNode2 doc, RunSource props) {
		super(doc);
		Objects.requireNonNull(props, "runPr");
		runPr = props;
	}

	final RunSource getRunPr() {
		return runPr;
	}

	/**
	 * Replaces the properties without touching the caches: a CharacterProperties built earlier by
	 * getWriter still wraps the old RunSource until clearCaches runs.
	 */
	final void setRunPr(RunSource runPr) {
		this.runPr = runPr;
	}

	@Override
	@Deprecated
	public void clear() {
		runPr.clear();
	}

	@Override
	@Deprecated
	public void addChild(RunSource runPr) {
		this.runPr = runPr;
	}

	@Override
	@Deprecated
	public void removeAt(int key) {
		runPr.delete(key);
	}

	@Override
	@Deprecated
	public RunSource getChild() {
		return runPr;
	}

	@Override
	@Deprecated
	public DocumentNode2 getLayout() {
		return getDocument();
	}

	@Override
	@Deprecated
	public StyledBox getOwner() {
		return lastChildOf();
	}

	@Override
	@Deprecated
	public Object getValueAt(int propId, int mode) {
		return runPr.resolveAt(propId, mode);
	}

	@Override
	final boolean canInsertChild(Node2 child) {
		// A comment holds block content (paragraphs, tables), as a cell or header does.
		return NodeUtils2.isNodeKindTwo(child);
	}

	@Override
	@Deprecated
	public Object getRaw(int key) {
		return MergeUtil.fetchInheritedRunAttr(this, key);
	}

	@Override
	@Deprecated
	public void setItem(int id, Object value) {
		runPr.setValue2(id, value);
	}

	@Override
	final Node2 copyNode(boolean isCloneChildren,
			PairVisitor cloner) {
		Node4 other = (Node4) super.copyNode(isCloneChildren, cloner);

		other.runPr = (RunSource) (runPr
				.copyResolved());
		// The copy's caches are nulled so that getWriter and getIterator build fresh views over
		// the copy's own runPr instead of reusing the original's.
		other.characterProperties = null;
		other.boundedList = null;
		other.contentHelper = null;
		return other;
	}

	public StyledBox firstChild() {
		return (StyledBox) getChild(8, 0, false);
	}

	public void clearCaches() {
		characterProperties = null;
		boundedList = null;
		contentHelper = null;
	}

	public boolean isRoot() {
		return MergeUtil.isRoot(this);
	}

	public boolean isLeaf() {
		return MergeUtil.isLeaf(this);
	}

	public StyledBox lastChild() {
		return (StyledBox) getChild(8, -1, false);
	}

	public CharacterProperties getWriter() {

		if (null == characterProperties) {
			characterProperties = new CharacterProperties(runPr,
					getDocument());
		}
		return characterProperties;
	}

	public BoundedList getIterator() {

		if (null == boundedList) {
			boundedList = new BoundedList(this);
		}
		return boundedList;
	}

	@Override
	@Deprecated
	public Object get(int key) {
		return runPr.getLocal(key);
	}

	public StyledBox lastChildOf() {
		return (StyledBox) getChild(8, -1, false);
	}

	@Override
	@Deprecated
	public RunSource getChildAt(int key) {
		return MergeUtil.resolveRunPr(this, key);
	}
}
