/*
 * Models a field as an ElementRange of a start node, an optional separator and an end node, and
 * reads or rewrites the field's code and result through those nodes. The result object
 * (FormatSwitches) is built lazily by ensureResult and cached until clearResult, and rebuildResult
 * wraps its construction in the owner's beginUpdate and endUpdate when an owner is set. setValue
 * runs a fixed sequence: ensureSeparator, then refreshMarkers, then a BoundaryRun that writes the
 * text, then the token source is dropped. A set owner means an update is in progress, so
 * refreshKeepingFlags refuses to run until clearOwner.
 */
package app.layout2;

import app.core.Casts;
import app.core.ParagraphSplitter;
import app.core.Preconditions;

/**
 * Base class for fields. Exposes the start, separator and end nodes of a field, its field
 * code and its result.
 */
public class FieldBase {
	/**
	 * Holds the start, separator and end nodes; every node getter reads from it, and getSeparator
	 * rewrites its middle element when it disagrees with the end node's flag.
	 */
	private ElementRange currentState;
	/**
	 * Non-null only while an update owns the field: setOwner sets it and rebuilds the result,
	 * clearOwner drops it, and getFieldState and createFieldHandle dereference it.
	 */
	private LayoutBox6 stateOwner;
	/**
	 * Set by refreshMarkers only when needsSeparatorUpdate holds, and nulled at the end of
	 * setValue; getTokens and isEditLocked read its region.
	 */
	private ClipPathBuilder tokenSource;
	/**
	 * Null means the result has not been built; ensureResult builds it on demand and clearResult
	 * forces a rebuild on the next request.
	 */
	private FormatSwitches lazyResult;
	private FieldEvaluator settings;
	/**
	 * Shallow copies (copy(false)) of the paragraphs holding the separator and the end node, taken
	 * by refreshMarkers; each keeps its last value when that copy is skipped.
	 */
	private StyledBox beginMarker;
	private StyledBox endMarker;

	/**
	 * Leaves currentState null, so initState must run before any node getter is used.
	 */
	FieldBase() {
	}

	FieldBase(ElementRange state) {
		currentState = state;
		return;
	}

	/**
	 * The start node's flag X decides first; without it, switch 54 being off gives false, and
	 * otherwise the first TextRunBase2 in the token region answers isShadow, falling back to the
	 * start node's paragraph renderer when the region holds none.
	 */
	private boolean isEditLocked() {
		hasSeparatorBranch();
		if (getStartToken() != 33) {
			getStartToken();
		}

		if (getStartNode().isFlagX()) {
			return true;
		} else if (!getSettings().getSwitches().hasSwitch(54)) {
			return false;
		} else {
			TextRunBase2 runNode = findFirstOfType(tokenSource.getRegion());
			return runNode != null ? runNode.getHelper().isShadow()
					: getStartNode().getParentParagraph().createRenderer().isShadow();
		}
	}

	/**
	 * Picks by start token: kinds 26 and 33 use isEditLocked when a separator exists and the start
	 * paragraph's renderer otherwise, kind 37 always uses that renderer, and any other kind uses
	 * the start node's own helper.
	 */
	private boolean evaluateFlag() {
		switch (getStartToken()) {
		case 26:
		case 33:
			return hasSeparatorBranch() ? isEditLocked()
					: getStartNode().getParentParagraph().createRenderer().isShadow();
		case 37:
			return getStartNode().getParentParagraph().createRenderer().isShadow();
		default:
			return getStartNode().getHelper().isShadow();
		}
	}

	/**
	 * Returns the first element that casts to TextRunBase2, or null for a null sequence or one
	 * without such a run.
	 */
	private static TextRunBase2 findFirstOfType(Iterable<Node2> source) {
		if (source == null) {
			return null;
		}

		for (Node2 node : source) {
			TextRunBase2 runNode = Casts.tryCast(node, TextRunBase2.class);
			if (runNode != null) {
				return runNode;
			}
		}

		return null;
	}

	/**
	 * Walks forward from the given end node and feeds every countable node to an ActiveCounter.
	 * Running out of nodes gives true, a type-23 node while nothing is pending gives false, and a
	 * type-24 node while count A is zero recurses into that nested end node, which must also be
	 * flagged.
	 */
	private static boolean isSimpleFieldRun(FlaggedShape start) {
		NodeCursor2 cursor = NodeCursor2.createAtEnd(start);
		ActiveCounter activeCounter = new ActiveCounter();

		while (true) {
			Node2 node = cursor.getNode();

			do {
				// Keeps moving until the cursor lands on a different node, so a move that stays in
				// place is not handled twice; a failed move ends the walk with true.
				if (!cursor.moveTo(null, true, true, true, false, false)) {
					return true;
				}
			} while (cursor.getNode() == node);

			Node2 next = cursor.getNode();
			if (ActiveCounter.isCountable(next)) {
				int nodeType = next.getNodeType();
				if (nodeType != 23) {
					if (nodeType == 24 && !activeCounter.isCountANonZero()) {
						FlaggedShape nestedStart = (FlaggedShape) next;
						return nestedStart.isFlagged() && isSimpleFieldRun(nestedStart);
					}
				} else if (!activeCounter.hasPending()) {
					return false;
				}
			}

			activeCounter.handleEvent(next);
		}
	}

	/**
	 * Dereferences stateOwner, so call it only while hasOwner is true.
	 */
	final LayoutRoot getFieldState() {
		return stateOwner.getParentNode();
	}

	final boolean hasCachedResult() {
		return lazyResult != null;
	}

	public ElementNode2 getSeparator() {
		// A cached middle element whose presence disagrees with the end node's flag is rebuilt
		// from the start node when the flag is set, or cleared when it is not; after
		// ensureSeparator both agree and the cache is returned as is.
		if (currentState.hasMiddleElement() != getParagraph().isFlagged()) {
			currentState.setMiddleElement(getParagraph().isFlagged()
					? ElementRange.buildRange(getStartNode()).getMiddleElement()
					: null);
		}

		return currentState.getMiddleElement();
	}

	final FormatSwitches getResultObject() {
		ensureResult();
		return lazyResult;
	}

	/**
	 * The languages of the field (those of its start character), which word and format its result.
	 */
	final FieldLanguage getLanguageInfo() {
		return FieldLanguage.of(getStartNode());
	}

	final TextRunBase2 getProperties() {
		return currentState.getTailElement();
	}

	final boolean hasNestedContent() {
		// Uses the separator-to-end range, which is empty for a field without a separator or with
		// a detached node.
		NodeRange range = getRangeFor(1);
		if (range.isEmpty()) {
			return false;
		}

		for (Node2 child : range) {
			// The two boundary nodes of the range are ignored; any other child with a text length
			// above zero counts as content.
			if (range.getStartPos().getNode() != child
					&& range.getEndPos().getNode() != child
					&& NodeUtils2.getTextLength(child) > 0) {
				return true;
			}
		}

		return false;
	}

	final boolean hasSeparatorBranch() {
		return getSeparator() != null;
	}

	boolean isOverridable() {
		return false;
	}

	final StyledBox getEndMarker() {
		return endMarker;
	}

	final StyledBox getBeginMarker() {
		return beginMarker;
	}

	final Iterable<Node2> getTokens() {
		return tokenSource.getRegion();
	}

	final void clearSource() {
		tokenSource = null;
		return;
	}

	final void refreshMarkers() {
		// The paragraph copies below are taken only when a token source was built; each is skipped
		// when its node or that node's paragraph is missing.
		tokenSource = needsSeparatorUpdate() ? ClipPathBuilder.create(this)
				: null;
		if (tokenSource != null) {
			if (getSeparator() != null && getSeparator().getParentParagraph() != null) {
				beginMarker = (StyledBox) getSeparator().getParentParagraph().copy(false);
			}

			if (getParagraph() != null && getParagraph().getParentParagraph() != null) {
				endMarker = (StyledBox) getParagraph().getParentParagraph().copy(false);
			}
		}

		return;
	}

	/**
	 * Gets the display text for the field.
	 */
	String getDisplayText() {
		return null;
	}

	FieldResult getFormatting() {
		return null;
	}

	ParagraphSplitter getValueWrapper() {
		// Every paragraph of the result gets the field's base level (1 right-to-left, 0 left-to-right).
		final int level = this.evaluateFlag() ? 1 : 0;
		// The level is computed once here, so a wrapper already handed out does not follow later
		// changes to the field.
		return (paragraphs, text) -> level;
	}

	/**
	 * Returns the range from the start node to the end node, or the empty range when either
	 * node is detached.
	 */
	final NodeRange getResultRange() {
		return !this.isNullRange() ? new NodeRange(this.getStartNode(), this.getParagraph())
				: NodeRange.EMPTY;
	}

	NodeRange getRangeOverride() {
		return null;
	}

	/**
	 * Asks the owner's converters for a style matching this field and wraps it in a
	 * TextRunBuilder; null when none matches, and stateOwner must be set.
	 */
	Evaluator createFieldHandle() {
		AbstractEncoding entry = stateOwner.getParentNode().getConverters().resolveStyle(this);
		if (entry != null) {
			return new TextRunBuilder(this, entry);
		}
		return null;
	}

	int getIndentLevel() {
		return Flags.hasIndent(getStartToken()) ? 3 : 0;
	}

	/**
	 * Returns the text of the field result.
	 */
	public String getCurrentText() {
		// A range override from a subclass wins; otherwise the text between separator and end node
		// is extracted with full set.
		NodeRange range = this.getRangeOverride();
		return range != null ? TextExtractor2.extractDefault(range) : this.getTextInternal(true);
	}

	void clearOwner() {
		stateOwner = null;
	}

	/**
	 * Returns the text of this field.
	 */
	public String getText() {
		return this.getTextWith(true);
	}

	final void notifyChange() {
		// The field code changes: the result is marked dirty (fResultDirty on its characters).
		currentState.setDirty(true);
	}

	/**
	 * Returns the field text.
	 */
	public String getTextWith(boolean full) {
		return currentState.toMarkup(full);
	}

	final int getNodeKind() {
		return this.getResultObject().getKind();
	}

	public FieldEvaluator getSettings() {
		FieldEvaluator current = settings;
		// Created on first request and kept, so every later caller gets the same FieldEvaluator.
		return current != null ? current : (settings = new FieldEvaluator(this));
	}

	final void ensureResult() {
		if (!hasCachedResult()) {
			rebuildResult();
		}

		return;
	}

	public int getResultLength() {
		return this.getLanguageInfo().hasOverride()
				? this.getLanguageInfo().getOverrideLength()
				: this.getLanguageInfo().getLength();
	}

	final void clearResult() {
		lazyResult = null;
	}

	public String getRawText() {
		return this.getTextInternal(false);
	}

	/**
	 * Replaces the cached result on every call; when an owner is set, the construction sits
	 * between its beginUpdate and endUpdate.
	 */
	void rebuildResult() {
		if (hasOwner()) {
			stateOwner.beginUpdate();
		}

		lazyResult = new FormatSwitches(this);

		if (hasOwner()) {
			stateOwner.endUpdate();
		}
	}

	public GroupNode2 getStartNode() {
		return currentState.getStartElement();
	}

	public int getStartToken() {
		return getStartNode().getKind();
	}

	public FlaggedShape getParagraph() {
		return currentState.getEndElement();
	}

	final boolean hasSeparator() {
		return this.getSeparator() != null;
	}

	/** Marks the field as needing an update (its markers' dirty flag). */
	final void invalidate() {
		setDirtyFlag(true);
	}

	public void setDirtyFlag(boolean dirty) {
		currentState.setDirty(dirty);
	}

	/**
	 * Both this and isEnabled5 read the same start element flag that isEditLocked tests first.
	 */
	public boolean isLocked3() {
		return currentState.getStartElement().isFlagX();
	}

	public boolean isEnabled5() {
		return currentState.getStartElement().isFlagX();
	}

	/**
	 * True when the start node or the end node has no parent; getResultRange and getRangeFor then
	 * return the empty range.
	 */
	final boolean isNullRange() {
		return getStartNode().getParentNode() == null || getParagraph().getParentNode() == null;
	}

	/**
	 * All three must hold: the start token's type has a nonzero separator count, the result is not
	 * locked, and switch 54 is set. Reading the result builds it if it is not cached.
	 */
	protected boolean needsSeparatorUpdate() {
		return Flags.getSeparatorCount(getStartToken()) != 0 && !getResultObject().isLocked()
				&& getSettings().getSwitches().hasSwitch(54);
	}

	public Node2 createNode() {
		return SeparatorWriter.writeEnd(this);
	}

	/**
	 * Mode 0 acts on start node through tail element, mode 1 on separator through end node with
	 * the remove mode from Flags (nothing without a separator); any other mode throws.
	 */
	final void applyUpdate(int mode) {
		switch (mode) {
		case 0:
			TableRangeRemover.join(getStartNode(), false, currentState.getTailElement(), false);
			break;
		case 1:
			if (hasSeparator()) {
				TableRangeRemover.joinWithMode(getSeparator(), false, getParagraph(), false,
						Flags.getRemoveMode(this));
			}
			break;
		default:
			throw new IllegalStateException();
		}

		return;
	}

	/**
	 * Sets the field result text, creating the separator when the field type has one.
	 *
	 * @param value field result
	 * @throws IllegalStateException thrown if the field does not have a separator.
	 */
	public void setValue(String value) {
		Preconditions.requireNonNull(value, "value");
		// Creates a separator when the field type allows one and throws otherwise, so the new text
		// has a place between separator and end node.
		ensureSeparator(false);
		// Must follow ensureSeparator so that a newly inserted separator's paragraph is the one
		// copied into beginMarker.
		refreshMarkers();
		new BoundaryRun(this, value).execute();
		// The token source is needed only while BoundaryRun writes, so it is dropped once the
		// write is done.
		tokenSource = null;
		return;
	}

	/**
	 * Refreshes this field.
	 */
	public void refresh() {
		refreshKeepingFlags(false);
	}

	/**
	 * With keepFlags, the state of switch 54 is read, preserve formatting is turned off for the
	 * update and the old state is written back afterwards. Throws while an owner is set, since an
	 * update already holds the field.
	 */
	public void refreshKeepingFlags(boolean keepFlags) {
		if (hasOwner()) {
			throw new IllegalStateException("The field is being updated already.");
		} else {
			boolean preserved = false;
			if (keepFlags) {
				preserved = this.getSettings().getSwitches().hasSwitch(54);
				this.getSettings().getSwitches().setPreserveFormatting(false);
			}

			LayoutRoot.update(this);
			if (keepFlags) {
				this.getSettings().getSwitches().setPreserveFormatting(preserved);
			}

		}
	}

	/**
	 * Mode 0 spans start node to tail element, mode 1 separator to end node; a detached field, or
	 * mode 1 without a separator, gives the empty range, and other modes throw.
	 */
	final NodeRange getRangeFor(int mode) {
		if (isNullRange()) {
			return NodeRange.EMPTY;
		} else {
			switch (mode) {
			case 0:
				return new NodeRange(getStartNode(), false, currentState.getTailElement(), false);
			case 1:
				if (hasSeparator()) {
					return new NodeRange(getSeparator(), false, getParagraph(), false);
				} else {
					return NodeRange.EMPTY;
				}

			default:
				throw new IllegalStateException();
			}

		}
	}

	final void insertText(String value) {
		// Applies mode 0 to the start-to-tail range first, then a DocumentBuilder on the start
		// node's main document inserts the text at the tail element.
		applyUpdate(0);
		DocumentBuilder builder = new DocumentBuilder(getStartNode().requireMainDocument());
		builder.moveCursorToNode(currentState.getTailElement());
		builder.insertText(value);
		return;
	}

	final void setOwner(LayoutBox6 owner) {
		stateOwner = owner;
		// Rebuilds the result at once, inside the new owner's begin and end update when the owner
		// is not null.
		rebuildResult();
		return;
	}

	final String getTextInternal(boolean full) {
		// A field without a separator yields the empty string.
		return hasSeparator()
				? TextExtractor2.extractRangeWithOption(getSeparator(), false, getParagraph(), false, full)
				: "";
	}

	/**
	 * When no separator exists and force is set or the type has separators, a new ElementNode2 of
	 * the start node's kind is inserted just before the end node, stored as the middle element,
	 * and the end node is flagged so getSeparator's check agrees. Without force, a separator-less
	 * type throws.
	 */
	final void ensureSeparator(boolean force) {
		if (!hasSeparator()) {
			if (force || Flags.getSeparatorCount(getStartToken()) != 0) {
				ElementNode2 separator = new ElementNode2(getParagraph().getOwnerDocument(),
						new RunSource(), getStartNode().getKind());
				getParagraph().getParentNode().insertBefore(separator, getParagraph());
				currentState.setMiddleElement(separator);
				getParagraph().setFlagged(true);
			} else {
				throw new IllegalStateException(
						"Cannot set result of a field that does not have a separator.");
			}
		}

		return;
	}

	int parseFrom(Listener listener) {
		// The base class cannot parse; a subclass that is parsed must override this.
		throw new UnsupportedOperationException();
	}

	void initState(GroupNode2 start, ElementNode2 separator, FlaggedShape end) {
		currentState = new ElementRange(start, separator, end);
		return;
	}

	void loadState(Listener listener) {
	}

	final boolean isSimpleField() {
		// Starts the walk at the end node, so only nodes after the field are examined.
		return isSimpleFieldRun(getParagraph());
	}

	final boolean hasOwner() {
		return stateOwner != null;
	}

	final LayoutBox6 getOwner2() {
		return stateOwner;
	}

	/**
	 * The box of the update that owns this field (set by setOwner); it tracks the field's result
	 * range while separators and revisions are written. Callers check hasOwner first.
	 */
	final LayoutBox6 getRevisionState() {
		return stateOwner;
	}
}
