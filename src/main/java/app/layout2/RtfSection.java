/*
 * Builds a tree of named entries by walking document nodes. The name of each accepted reference
 * node is split at colons into up to seven levels of child sections, and a RangeMarker is appended
 * to the deepest section reached. TokenVisitor drives the walk: it filters nodes by the format's
 * alignment code and optional letter range, and remembers the last sequence field matching the
 * format's descriptor. It descends one level into documents opened from page-break text, sharing
 * the same root. TargetMatcher pre-walks the same source so buildItem can resolve each marker's
 * fields.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Comparator;

import app.core.CharUtils;
import app.core.ChildList;
import app.core.CollationUtil;
import app.core.Lists;
import app.core.MapUtils;
import app.core.ObjectUtils;
import app.core.SequenceConstants;
import app.core.SortedArrayMap;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class RtfSection {

	/**
	 * Deepest level a colon-split name can create; pushNode drops later segments, so
	 * 'a:b:c:d:e:f:g:h' stops at g and the marker attaches there.
	 */
	private static final int MAX_DEPTH = 7;

	/**
	 * Set once any added entry has alt text; never cleared afterwards.
	 */
	private boolean terminated;
	/**
	 * Markers in insertion order; null until the first addItem, which is what hasItems tests.
	 */
	private ArrayList<RangeMarker> items;
	/**
	 * Child sections keyed by segment name in StringComparator order; null until the first
	 * getOrAddChild, so getChild and getChildName need hasChildren to be true.
	 */
	private SortedArrayMap<String, RtfSection> children;
	/**
	 * Source range of the segment that first created this section; null for roots.
	 */
	private NodeRange location;

	private RtfSection() {
		this(null, null);
	}

	private RtfSection(NameRecord nameRecord, NodeRange location) {
		this.location = location;
	}

	/**
	 * With a bookmark span, the start and owner indexes come from that span and its owner span,
	 * and the name and tag fields come from the matcher by the span's key; both fields are null
	 * without a matcher.
	 */
	private static RangeMarker buildItem(ReferenceSearch search, NameRecord nameRecord, SequenceField fallback,
			TargetMatcher matcher, DataLabelHandler nestedContext) {
		search.isPlainTopLevel(nameRecord);
		Anchor anchor;
		if ((anchor = findAnchorSpan(search, nameRecord)) != null) {
			int startIndex = FieldNode.getNodeIndex(anchor);
			SequenceField nameField = null;
			SequenceField tagField = null;
			int ownerIndex = FieldNode.getNodeIndex(anchor.getOwnerSpan());
			if (matcher != null) {
				nameField = matcher.findName(anchor.getKey());
				tagField = matcher.findTag(anchor.getKey());
			}
			return new RangeMarker(startIndex, ownerIndex, nameField, tagField, nameRecord, search, nestedContext);
		}
		{
			int startIndex;
			SequenceField nameField = fallback;
			SequenceField tagField = null;
			// Without a span, the owner index is -1, the fallback sequence field becomes the name
			// field, and the start index is that of the layout frame holding the start node, or 0
			// when there is none.
			int ownerIndex = (-1);
			// No anchor: locate the owning field through the main document's layout state
			Document mainDoc = search.getStartNode().requireMainDocument();
			LayoutBuilder2 layoutState = mainDoc.getLayoutState();
			FieldNode ownerNode = layoutState.getFrame(search.getStartNode());
			startIndex = ownerNode != null ? FieldNode.getNodeIndex(ownerNode) : 0;
			return new RangeMarker(startIndex, ownerIndex, nameField, tagField, nameRecord, search, nestedContext);
		}
	}

	/**
	 * The layout span of the bookmark the entry names (its \r range, or the name record's
	 * alternate name), found by bookmark name among the anchor spans of the main document's layout
	 * as page references find theirs; null without such a bookmark or span.
	 */
	private static Anchor findAnchorSpan(ReferenceSearch search, NameRecord nameRecord) {
		BookmarkRange bookmark = search.findAnchor(nameRecord);
		if (bookmark == null) {
			return null;
		}
		Document mainDoc = search.getStartNode().requireMainDocument();
		Span span = mainDoc.getLayoutState().getEngine().getAnchors().get(bookmark.getBookmarkName());
		return span instanceof Anchor ? (Anchor) span : null;
	}

	/**
	 * Walks the whole tree from root with a top-level visitor, so page-break text nodes are
	 * followed into their documents; the matcher is built over the same root first.
	 */
	static RtfSection parseRoot(ListLevelFormat source, DataLabelHandler context, DocumentNode2 root) {
		RtfSection root1 = new RtfSection();
		(new TokenVisitor(source, root1, true, root, context)).walk(root);
		return root1;
	}

	/**
	 * Like parseRoot but starts at a range; the visitor built this way is also top-level, and its
	 * matcher walks from the same range.
	 */
	static RtfSection parseLocation(ListLevelFormat source, DataLabelHandler context, NodeRange location) {
		RtfSection root = new RtfSection();
		(new TokenVisitor(source, root, location, context)).walkFrom(location);
		return root;
	}

	/**
	 * Reuses an existing child, so entries sharing a leading segment share a node: 'A:B' and 'A:C'
	 * both end under one 'A'. A new child keeps the location it was created with; later entries
	 * with the same name never replace it. The comparator decides which names count as the same.
	 */
	private RtfSection getOrAddChild(String name, NameRecord nameRecord, NodeRange location) {
		RtfSection childNode;
		if (this.hasChildren()) {
			childNode = MapUtils.getOrNull(children, name);
		} else {
			this.children = new SortedArrayMap<>(StringComparator.INSTANCE);
			childNode = null;
		}
		if (childNode == null) {
			childNode = new RtfSection(nameRecord, location);
			this.children.put(name, childNode);
		}
		return childNode;
	}

	/**
	 * Appends the marker built from the visitor's current state; the lazily created list keeps
	 * insertion order.
	 */
	private void addItem(ReferenceSearch sref, NameRecord nameRecord, SequenceField fallback, TargetMatcher matcher,
			DataLabelHandler nestedContext) {
		if (!this.hasItems()) {
			this.items = new ArrayList<>();
		}
		RangeMarker record = buildItem(sref, nameRecord, fallback, matcher, nestedContext);
		Lists.addAndGetIndex(this.items, (record));
		// One entry with alt text marks the whole section terminated.
		if (nameRecord.hasAltText()) {
			this.terminated = true;
		}
	}

	final NodeRange getLocation() {
		return location;
	}

	final boolean hasItems() {
		return items != null;
	}

	final boolean hasChildren() {
		return children != null;
	}

	final int getChildCount() {
		return hasChildren() ? children.getCount() : 0;
	}

	/**
	 * Index is a position in sorted order; getChildName reads the key list at the same index, so
	 * both calls describe the same child.
	 */
	final RtfSection getChild(int index) {
		return children.valueList().get(index);

	}

	final String getChildName(int index) {
		return children.keyList().get(index);
	}

	final boolean isTerminated() {
		return terminated;
	}

	final ArrayList<RangeMarker> getItems() {
		return items;
	}
	/**
	 * Pre-walks a source and records, for each named option and bookmark field, the most recent
	 * sequence field seen before it whose sequence equals targetName, or null if none yet.
	 */
	private static final class TargetMatcher extends NodeVisitor8 {

		private String targetName;
		private SequenceField match;
		private ChildList<SequenceField> tagIndex = new ChildList<>(false);
		private ChildList<SequenceField> nameIndex = new ChildList<>(false);

		private TargetMatcher(String targetName) {
			this.targetName = targetName;
		}

		/**
		 * No target name gives no matcher; buildItem then leaves both fields null.
		 */
		static TargetMatcher forSource(Node2 source, String targetName) {
			if (targetName == null) {
				return null;
			}
			TargetMatcher matcher = new TargetMatcher(targetName);
			matcher.walk(source);
			return matcher;
		}

		static TargetMatcher forLocation(NodeRange location, String targetName) {
			if (targetName == null) {
				return null;
			}
			TargetMatcher matcher = new TargetMatcher(targetName);
			matcher.walkFrom(location);
			return matcher;
		}

		/**
		 * Stores the current match under the option's name, so the value depends on walk order.
		 */
		@Override
		public final int visitNamedOption(NamedOption2 tag) {
			nameIndex.put(tag.getName(), (match));
			return super.visitNamedOption(tag);
		}

		@Override
		public final int visitBookmarkField(BookmarkField group) {
			tagIndex.put(group.getName(), match);
			return super.visitBookmarkField(group);
		}

		/**
		 * Kind 12 nodes are SequenceField; a field whose sequence differs leaves the earlier match
		 * in place.
		 */
		@Override
		protected final void dispatch() {
			FieldBase node;
			if (getCurrentKind() != 12) {
				return;
			}
			node = getCurrentNode();
			SequenceField fmt = (SequenceField) node;
			if (!StringUtils2.equalsNullSafe(fmt.getSequence(), targetName)) {
				return;
			}
			this.match = (fmt);
		}

		/**
		 * findTag reads the index filled from named options, and findName reads the one filled
		 * from bookmark fields; buildItem passes the anchor key to both.
		 */
		final SequenceField findTag(String name) {
			return (nameIndex.get(name));
		}

		final SequenceField findName(String name) {
			return (tagIndex.get(name));
		}

	}

	/**
	 * Raw comparator for child-name keys; both arguments are cast to String.
	 */
	private static final class StringComparator implements Comparator {

		@Override
		public final int compare(Object obj1, Object obj2) {
			String s1 = (String) obj1;
			String s2 = (String) obj2;
			return compareNames(s1, s2);
		}

		/**
		 * The same reference, including two nulls, is equal. Otherwise the mode-based comparison
		 * decides, and CollationUtil breaks ties.
		 */
		private static int compareNames(String s1, String s2) {
			if (ObjectUtils.isSameObject(s1, s2)) {
				return 0;
			}

			int result = StringUtils2.compareWithMode(s1, s2, SequenceConstants.ONE);

			if (result != 0) {
				return result;
			}
			return CollationUtil.compareStrings(s1, s2);
		}

		/**
		 * Shared by the children map of every section.
		 */
		static StringComparator INSTANCE = new StringComparator();
	}
	/**
	 * Builds the tree during one walk; documents opened from page-break text get their own
	 * instance that writes into the same root.
	 */
	private static final class TokenVisitor extends NodeVisitor8 {
		private ListLevelFormat source;
		/**
		 * Last sequence field matching the descriptor seen so far in this walk; passed as the
		 * fallback name field when no bookmark span is found.
		 */
		private SequenceField matchedTag;
		private RtfSection root;
		/**
		 * Section reached so far for the entry being parsed; reset to root for each entry.
		 */
		private RtfSection resultNode;
		private TargetMatcher tagMatcher;
		private DataLabelHandler context;
		/**
		 * Number of the next level to create, starting at 1; compared with MAX_DEPTH in pushNode.
		 */
		private int stepCount;
		/**
		 * Only a top-level visitor follows page-break text into other documents, and nested
		 * visitors are not top-level, so nesting stops after one level.
		 */
		private boolean topLevel;

		TokenVisitor(ListLevelFormat source, RtfSection root, NodeRange start, DataLabelHandler context) {
			this(source, root, true, TargetMatcher.forLocation(start, source.getDescriptor()), context);
		}

		private TokenVisitor(ListLevelFormat source, RtfSection root, boolean topLevel, TargetMatcher matcher,
				DataLabelHandler context) {
			this.source = source;
			this.root = root;
			this.tagMatcher = matcher;
			this.topLevel = topLevel;
			this.context = context;
		}

		TokenVisitor(ListLevelFormat source, RtfSection root, boolean topLevel, Node2 statement,
				DataLabelHandler context) {
			this(source, root, topLevel, TargetMatcher.forSource(statement, source.getDescriptor()), context);
		}
		@Override
		protected final void dispatch() {
			// The node kind selects the handler: 12 for sequence fields, 4 for reference searches,
			// 11 for page-break text; other kinds are ignored.
			switch (getCurrentKind()) {

			case 12: {
				handleTag((SequenceField) getCurrentNode());
				break;
			}
			case 4: {
				handleContent((ReferenceSearch) getCurrentNode());
				break;
			}
			case 11: {
				handleField((PageBreakText) getCurrentNode());
				break;
			}
			}

		}

		private void handleTag(SequenceField node) {
			// Without a descriptor no tag is recorded, so matchedTag stays null.
			if (!source.hasDescriptor()) {
				return;
			}
			if (!StringUtils2.equalsNullSafe(source.getDescriptor(), node.getSequence())) {
				return;
			}
			this.matchedTag = node;
		}

		private void handleField(PageBreakText node) {
			if (!this.topLevel) {
				return;
			}
			PageBreakText group = (PageBreakText) node;
			Document sourceDoc = (ShapeTextHelper.openDocument(group));
			if (sourceDoc == null) {
				return;
			}
			// The nested visitor gets a context for the opened document only when a descriptor
			// exists; otherwise it gets null.
			DataLabelHandler nestedContext = null;
			if (source.hasDescriptor()) {
				nestedContext = new DataLabelHandler(sourceDoc);
			}
			(new TokenVisitor(source, root, false, sourceDoc, nestedContext)).walk(sourceDoc);
		}

		private void parseToken(ReferenceSearch sref, NameRecord nameRecord) {
			// Each entry starts from root at depth 1. A name without a colon becomes one child
			// holding the whole name and the owner's range.
			resultNode = root;
			stepCount = 1;
			int colonIndex = nameRecord.getName().indexOf(':');
			boolean singleSegment = colonIndex == (-1);
			if (singleSegment) {
				pushNode(nameRecord.getName(), nameRecord, nameRecord.getSourceOwner());
			} else {
				// Split the name at its colons, one child level per segment
				ColonTokenizer tokenizer = new ColonTokenizer(this, nameRecord);
				// The tokenizer emits a segment at each colon while the layout node updates;
				// finish must come afterwards to emit the text after the last colon.
				ChildLayoutNode fallbackNode = new ChildLayoutNode(nameRecord.getSourceOwner(), tokenizer);
				fallbackNode.requestUpdate();
				tokenizer.finish();
			}
			// The marker goes only to the deepest section reached, not to its ancestors.
			if (this.resultNode != root) {
				this.resultNode.addItem(sref, nameRecord, matchedTag, tagMatcher, context);
			}
		}

		private static final class ColonTokenizer extends TokenizerBase {
			private TokenVisitor outer;
			private StringBuilder textBuffer = new StringBuilder();
			/**
			 * Last accepted node of type 21 before the end; colon cursors are built in it.
			 */
			private Node2 lastToken;
			private NameRecord entry;
			/**
			 * Cursor just past the previous colon, where the next segment starts; null before the
			 * first colon.
			 */
			private NodeCursor2 lastEnd;

			ColonTokenizer(TokenVisitor outer, NameRecord entry) {
				super(entry.getSourceOwner());
				this.outer = outer;
				this.entry = entry;
			}

			private void emitSegment(NodeCursor2 start, NodeCursor2 end) {
				// Taking and clearing the buffer makes each segment hold only the characters since
				// the previous colon.
				String segmentText = this.textBuffer.toString();
				textBuffer.setLength(0);
				NodeRange range = new NodeRange(start, end);
				outer.pushNode(segmentText, entry, range);
			}
			@Override
			protected final boolean acceptToken(Node2 token, Node2 node) {
				boolean accepted = super.acceptToken(token, node);
				if (accepted && !this.isAtEnd()) {
					if (token.getNodeType() == 21) {
						this.lastToken = token;
					}
				}
				return accepted;
			}
			/**
			 * The first segment starts at a copy of the owner's start position, and later ones
			 * start at the cursor past the last colon.
			 */
			private NodeCursor2 currentStart() {
				NodeCursor2 start;
				if (this.lastEnd != null) {
					start = lastEnd;
				} else {
					start = this.entry.getSourceOwner().getStartPos().copyCursor();
				}
				return start;
			}
			@Override
			protected final StringBuilder handleChar(StringBuilder builder, char ch, int offset) {
				if (this.isAtEnd()) {
					return null;
				}
				int index = offset;
				// A colon ends a segment unless hasLastToken() holds; any other character is
				// buffered. Example: text 'a:b' begins at offset 5 of the owner's first node and
				// the colon comes with offset 1 there, so index is 6, segment 'a' spans 5 to 6,
				// and the next segment starts at 7.
				if (ch == ':' && !this.hasLastToken()) {
					NodeCursor2 start = currentStart();
					Node2 startNode = entry.getSourceOwner().getStartPos().getNode();
					if (this.lastToken == startNode) {
						index += entry.getSourceOwner().getStartPos().getOffset();
					}
					int endIndex = index;
					NodeCursor2 end = new NodeCursor2(lastToken, endIndex + 1);
					lastEnd = end;
					NodeCursor2 endCursor = new NodeCursor2(lastToken, endIndex);
					this.emitSegment(start, endCursor);
				} else {
					this.textBuffer.append(ch);
				}

				return null;
			}
			@Override
			protected final Node2 forward(Node2 node, ByteDecoder decoder, int flag) {
				return super.forward(node, decoder, flag);
			}
			/**
			 * Emits the remaining buffer up to a copy of the owner's end, so a name ending in a
			 * colon yields an empty last segment.
			 */
			final void finish() {
				emitSegment(currentStart(), entry.getSourceOwner().getEndPos().copyCursor());

			}
		}

		/**
		 * Descends one level, creating the child on demand; once stepCount exceeds MAX_DEPTH,
		 * further segments are ignored and resultNode stays at the deepest level.
		 */
		private void pushNode(String name, NameRecord nameRecord, NodeRange location) {
			if (stepCount > RtfSection.MAX_DEPTH) {
				return;
			}
			resultNode = resultNode.getOrAddChild(name, nameRecord, location);
			stepCount++;
		}

		private void handleContent(ReferenceSearch sref) {
			NameRecord nameRecord = new NameRecord(sref);
			if (isAccepted(sref, nameRecord)) {
				parseToken(sref, nameRecord);
			}
		}
		/**
		 * An entry passes only if its code equals the format's alignment, it is plain and top
		 * level, and, with a letter range, its first non-blank character, upper-cased, lies
		 * between the first two header characters inclusive. With header 'AM', '  delta' passes as
		 * 'D' and 'zeta' fails as 'Z'; a start outside the name rejects it.
		 */
		private boolean isAccepted(ReferenceSearch sref, NameRecord nameRecord) {
			if (source.getAlignment() != nameRecord.getCode()) {
				return false;
			}
			if (!sref.isPlainTopLevel(nameRecord)) {
				return false;
			}
			if (source.hasLetterRange()) {
				int start = StringUtils3.indexOfNonWhitespace(nameRecord.getName());
				if (start < 0 || start >= nameRecord.getName().length()) {
					return false;
				}
				char ch = CharUtils.toUpper(nameRecord.getName().charAt(start));
				if (ch < source.getHeaderText().charAt(0)) {
					return false;
				}
				if (ch > source.getHeaderText().charAt(1)) {
					return false;
				}
			}
			return true;
		}

	}
}
