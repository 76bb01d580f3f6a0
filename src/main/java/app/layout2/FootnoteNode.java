/*
 * A footnote or endnote reference run whose text is either the note's own mark or a number
 * formatted from the session story's paragraph properties. computeNumber picks one of three
 * counting strategies. Two of them recurse back to the nearest earlier numbered note and cache the
 * count in this node. Those caches persist across calls until onLayoutDone clears them on this
 * story and the stories after it.
 */
package app.layout2;

import app.core.StringUtils2;

class FootnoteNode extends TypedRun implements Labeled {

	/**
	 * Cached result of countOnPage; 0 also means not yet computed, so a note whose true count is 0
	 * recomputes it on every call.
	 */
	private int cachedSectionCount;
	private String referenceName;
	private Footnote footnoteInfo;
	private AbstractStory children;
	/**
	 * Cached result of countInSection, using the same rule that 0 means not yet computed.
	 */
	private int cachedPageCount;

	FootnoteNode(Footnote footnoteInfo) {
		super(9217);
		this.footnoteInfo = footnoteInfo;
	}

	/**
	 * Counts numbered notes of this note's display kind, scanning forward from this node within
	 * its flag-2 ancestor block and then through each following sibling block, where the scan
	 * restarts at the block's first child.
	 */
	private int countPreviousNotes() {
		BlockNode2 box = (BlockNode2) getAncestorWithFlag(2);
		LayoutEntity node = this;
		int count = 0;
		for (; box != null; box = (BlockNode2) box.getNextSibling()) {
			if (!box.isEmpty()) {
				if (node == null) {
					node = box.getFirstChild();
				}

				while (node != null) {
					FootnoteNode note = ChainWalker.findBlock(node, false, footnoteInfo.getDisplayKind(), null);
					node = note;
					if (node == null) {					
						break;
					}
					
					if (note.footnoteInfo.isNumbered()) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * ruleType comes from frameX for footnotes or from tableWidth otherwise. Only ruleType 1
	 * consults a start rule, and the count is then offset by ruleType. Example: ruleType 1,
	 * startType 1, two earlier numbered notes chained back gives countOnPage 2 and a result of 3.
	 */
	private int computeNumber(boolean isFootnote) {
		ParagraphProperties4 props = (ParagraphProperties4) ((TextColumnLayout) this.getSession().getStory()).getStyle();
		int ruleType;
		int number;
		if (isFootnote) {
			ruleType = props.getFrameX();
		} else {
			ruleType = props.getTableWidth();

		}

		if (ruleType == 1) {
			int startType;
			if (isFootnote) {
				startType = props.getFrameWidth();
			} else {
				startType = props.getFrameWrap();
			}
			if (startType == 1) {
				number = countOnPage();
			} else if (startType == 2) {
				if (!isFootnote) {
					throw new IllegalStateException("Restart from page is not a valid rule for endnotes.");
				}
				number = countPreviousNotes();
			} else {
				number = countInSection();
			}
		} else {
			number = countInSection();
		}
		return number + ruleType;
	}

	/**
	 * Recurses to the nearest earlier numbered note through findRelatedNote(21857), adding one per
	 * step; a note with no such predecessor yields 0.
	 */
	private int countOnPage() {
		if (this.cachedSectionCount == 0) {
			FootnoteNode note = findRelatedNote(21857);
			this.cachedSectionCount = note == null ? 0 : note.countOnPage() + 1;
		}
		return this.cachedSectionCount;
	}

	private int countInSection() {
		if (this.cachedPageCount == 0) {
			FootnoteNode note = findRelatedNote(21639);
			this.cachedPageCount = note == null ? 0 : note.countInSection() + 1;
		}
		return this.cachedPageCount;
	}

	/**
	 * Mode 21788 scans forward through sibling blocks for the first numbered note of the same
	 * display kind. Any other mode walks back through previous stories and returns the first
	 * numbered note. It returns null at a story without a note root. Mode 21639 ignores which
	 * session story a note belongs to; other modes stop at a note from a different one.
	 */
	private FootnoteNode findRelatedNote(int mode) {
		
		if (mode != 21788) {
			// Walks back through the preceding stories for the nearest numbered note.
			AbstractStory story;
			if (mode == 21639) {
				story = null;
			} else {
				story = getSession().getStory();
			}
			CellIterable cursor = getStyleSheet();
			while (true) {
				cursor = (AbstractStory) cursor.getPrevious();
				if (cursor == null) {
					return null;
				}
				FootnoteNode note = (FootnoteNode) ((BalancedTreeBase) cursor).getContentRoot();
				if (note == null || (story != null && note.getSession().getStory() != story)) {
					break;
				}
				if (note.footnoteInfo.isNumbered()) {
					return note;
				}
			}
			return null;
		}
		BlockNode2 box = (BlockNode2) getAncestorWithFlag(2);
		LayoutEntity node = this;
		for (; box != null; box = (BlockNode2) box.getNextSibling()) {
			if (!box.isEmpty()) {
				if (node == null) {
					node = box.getFirstChild();
				}
				while (node != null) {
					FootnoteNode note = ChainWalker.findBlock(node, false, footnoteInfo.getDisplayKind(), null);
					node = note;
					if (node == null) {
						break;
					}
					if (note.footnoteInfo.isNumbered()) {
						return note;
					}
				}
			}
		}
		return null;
	}

	@Override
	final int getChildCount() {
		return 1;
	}

	@Override
	final String getText() {
		if (this.getSession() == null) {
			return "";
		}
		if (!this.footnoteInfo.isNumbered()) {
			if (this.footnoteInfo.getText() != null) {
				return this.footnoteInfo.getText();
			}
			return "";
		}
		ParagraphProperties4 props = (ParagraphProperties4) ((TextColumnLayout) this.getSession().getStory()).getStyle();
		// Display kind 2 is counted with the footnote rules and formatted with frameHeight. Any
		// other kind uses the endnote rules and frameAnchor, so a page-restart start rule throws
		// for it.
		String formattedNumber = NumberFormatter2.formatNumber(this.computeNumber(this.footnoteInfo.getDisplayKind() == 2),
				this.footnoteInfo.getDisplayKind() == 2 ? props.getFrameHeight() : props.getFrameAnchor(), true);
		return formattedNumber;
	}

	@Override
	final Span getParentSpanCopy() {
		// The copy shares this node's Footnote object, takes its story and copies its layout
		// state.
		Span span = new FootnoteNode(this.footnoteInfo);
		span.applyStyle(this.getStyleSheet());
		this.copyLayoutTo(span);
		return span;
	}

	final Footnote getFootnoteInfo() {
		return this.footnoteInfo;
	}

	@Override
	public final String getLabel() {
		return null;
	}

	@Override
	public final String getValue() {
		return null;
	}

	@Override
	public final String getType() {
		// The name is created lazily and only while the note is laid out; otherwise it stays null.
		if (this.getLayoutContext() != null && this.referenceName == null) {
			this.referenceName = StringUtils2.format("#_AcmeDocsSpanFootnote{0}", this.hashCode());
		}
		return this.referenceName;
	}

	@Override
	final int getExtraSpacing() {
		return 1;
	}

	@Override
	final void applyStyle(AbstractStory children) {
		this.children = children;
	}

	@Override
	final AbstractStory getStyleSheet() {
		if (this.children == null && this.getSession() != null) {
			if (this.footnoteInfo.getDisplayKind() != 2) {
				this.footnoteInfo.getDisplayKind();
			}
			// Until the note's own story is applied, the story of the session holding this
			// reference is used (as SpanComment does for its root comment).
			this.getSession().getDocumentState();
			this.children = this.getSession().getStory();
		}
		return this.children;
	}

	@Override
	final int getLineCount() {
		return this.footnoteInfo.getDisplayKind();
	}

	@Override
	final void onLayoutDone() {
		// Clears both caches on this story and every later one so numbers are recomputed after
		// layout. Each story's content root must be a FootnoteNode.
		// The walk ends at the first story that is not a note story (the main text follows them).
		for (CellIterable cursor = this.getStyleSheet(); cursor instanceof BalancedTreeBase
				&& ((BalancedTreeBase) cursor).getContentRoot() instanceof FootnoteNode; cursor = cursor.getNext()) {
			FootnoteNode note = (FootnoteNode) ((BalancedTreeBase) cursor).getContentRoot();
			note.cachedPageCount = 0;
			note.cachedSectionCount = 0;
		}
	}

}
