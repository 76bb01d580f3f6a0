/*
 * Builds the result of a table-of-contents style field from its switches. createFieldHandle first
 * refreshes the bookmarks that fields in its range refer to. buildTocResult then opens a
 * TocSwitches scope, which parses the switches into level ranges and a style-to-level map,
 * collects matching entries, and writes each entry as a styled paragraph. Each paragraph gets a
 * fresh bookmark name and may also get a hyperlink, a sequence number and a page reference. The
 * switches field exists only inside that scope, so every accessor reading it must run there.
 * Failures come back as text update commands; a written result becomes a BlockElement.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.ArrayOps;
import app.core.ArrayUtils;
import app.core.Casts;
import app.core.Finishable;
import app.core.FieldFlags;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap;
import app.core.StringIndexMap2;
import app.core.StringSet;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TypedCollection;
import java.util.ArrayList;
import java.util.Iterator;

public class TocField extends FieldBase implements LayoutInfo, NameResolver2 {

	/**
	 * Order matters: lookupIndex maps positions 0 to 4 (\h through \z) to 1, positions 5 to 15 to
	 * 2, and unknown tokens to 0.
	 */
	private static final StringIndexMap2 SWITCHES= new StringIndexMap2("\\h", "\\u", "\\w", "\\x", "\\z",
			"\\a", "\\b", "\\c", "\\d", "\\f", "\\l", "\\n", "\\o", "\\p", "\\s", "\\t");
	/**
	 * Non-null only while a TocSwitches scope is open, because its constructor sets this field and
	 * finish clears it. getDepth, getBorderStyle, getBorders, resolve and the entry writers
	 * depend on it.
	 */
	private TocSwitches switches;
	/**
	 * Set by insertBookmarkMarker; createFieldHandle then merges the paragraph that follows back
	 * in.
	 */
	private boolean bookmarkInserted;

	/**
	 * Nothing happens when the field's parent paragraph is last. A following paragraph with
	 * content is joined in; an empty one gives up its properties and is removed.
	 */
	private void refreshPendingField() {
		StyledBox paragraph=getParagraph().getParentParagraph();
		
		if (paragraph.getNextSibling()==null) {
			return;
		}

		StyledBox linked=(StyledBox)paragraph.getNextSibling();
		
		if (!linked.isEmpty()) {
			TableRangeRemover.joinWithMode(linked, true, linked.getFirstChild(), false, 2);
		}
		else {
			paragraph.setProps(linked.getProps());
			paragraph.setStyleProps(linked.getStyleProps());
			linked.remove();
		}
		
	}

	/**
	 * Collects the names of all nodes of types 9 and 10 in the document; writeAllEntries sorts
	 * them and uses them as the names a new bookmark must avoid.
	 */
	private String[] getStyleNames() {
		NodeCollection nodes=new NodeCollection(getStartNode().getDocument(), new int[] { 9, 10 }, true);
		String[] names=new String[nodes.getCount()];
		
		for (int i=0; i<nodes.getCount(); i++) {
			names[i]=((NamedElement)nodes.nodeAt(i)).getName();
		}

		return names;
	}

	/**
	 * Only fields with tokens 37, 88 and 12 are gathered. The seen set ensures each distinct,
	 * non-empty referenced bookmark is refreshed once, however many fields name it.
	 */
	private void clearNamedTargets() {
		ArrayList<FieldBase> fields=FieldFinder.collectFields(getRangeFor(1),
				37, 88, 12);
		
		if (fields.size()==0) {
			return;
		}
		
		TypedCollection<String> seen=new StringSet(fields.size());
		
		FIELDS:
		for (FieldBase field : fields) {
			String name=getReferencedBookmark(field);
			
			if (StringUtils2.isEmpty(name)) {
				continue FIELDS;
			}
			
			if (!seen.add(name)) {
				continue FIELDS;
			}
			
			BookmarkRange bookmark=getFieldState().getListener().getEntry(name);
			
			if (bookmark!=null) {
				bookmark.refresh();
			}
		}
	}

	/**
	 * Handles exactly the three tokens clearNamedTargets asks for; any other token throws.
	 */
	private static String getReferencedBookmark(FieldBase field) {
		switch (field.getStartToken()) {
		
		case 12:
			return ((SequenceField)field).getBookmark();
	
		case 37:
			return ((PageReference)field).getBookmarkName();
		
		case 88:
			return ((HyperlinkField2)field).getSubAddress();
	
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The scope opens first because every check below reads switches. The finally block clears
	 * switches again even on an early return or an exception.
	 */
	private Evaluator buildTocResult() {
		Finishable scope=createTocSwitches(this);
		
		try {
		
			DocumentBuilder builder=ShapeTextHelper.createRunState(this);
			boolean notSimple=!getStartNode().precedingSiblingsAreSimple(); 
			
			// A failed \l, \n or \o parse stops the build before anything is written.
			if (switches.isSuppressed()) {
				return new TextUpdateCommand(this, "Error! Not a valid heading level range.");
			}
			
			int n=new OrientationResolver(this).resolveDefault(getParagraph().getParentParagraph());
			
			// The marker paragraph is added only when the start node sits in another paragraph,
			// the heading ranges contain the resolved value, and the preceding siblings are
			// simple.
			if (getStartNode().getParentParagraph()!=getParagraph().getParentParagraph() && 
					getBorderStyle().contains(n) && !notSimple) {
				insertBookmarkMarker(builder);
			}
			
			ArrayList<LevelledElement> entries=StyleMatcher.collectWith(
					getStartNode().requireMainDocument(), this);
			
			if (entries.size()==0) {
				return new TextUpdateCommand(this, getEmptyResultMessage());
			}
			
			// The closers are registered only once there is at least one entry to write.
			getFieldState().register(new CloseOnce(getStartNode().requireMainDocument()));
			getFieldState().registerCloser(new DeferredCloser(
					getStartNode().requireMainDocument()), 3);
			
			// Null tells createFieldHandle the entries were written.
			if (writeAllEntries(builder, entries)) {
				return null;
			}
			else {
				return new TextUpdateCommand(this, getEmptyResultMessage());
			}
		}
		finally {
			scope.finish();
		}
	}

	/**
	 * The flag b selects 35 outright. Levels 2 to 9 map to 20 to 27 (level plus 18, so 4 gives
	 * 22), and any other level, 1 included, gives 19.
	 */
	static int getHeadingStyleId(int n, boolean b) {
		if (b) {
			return 35;
		}
		else {
			
			switch (n) {
			
			case 2:
				return 20;
	
			case 3:
				return 21;
	
			case 4:
				return 22;
	
			case 5:
				return 23;
	
			case 6:
				return 24;
	
			case 7:
				return 25;
	
			case 8:
				return 26;
	
			case 9:
				return 27;
	
			default:
				return 19;
			}
		}
	}

	/**
	 * takenNames must be sorted for binarySearchAll. Every attempt consumes an id, and the loop ends only
	 * on a name not in takenNames.
	 */
	private String generateUniqueBookmark(String[] takenNames) {
		String name;
		
		for (;;) {
			name=StringUtils2.format("_Toc{0}", getStartNode().requireMainDocument().nextId());
			
			// A negative search result means the name is not taken.
			if (ArrayOps.binarySearchAll(takenNames, name)<0) {
				break;
			}
		}

		return name;
	}

	private void insertBookmarkMarker(DocumentBuilder builder) {
		// The cursor goes to the paragraph after the field's paragraph, or to its parent when
		// there is none.
		builder.moveCursorToNode((getParagraph().getNextSibling()!=null) ?
				getParagraph().getNextSibling() : getParagraph().getParentParagraph());
		// Resolved style properties are copied before the break so the paragraph under the cursor
		// afterwards keeps them.
		RunSource styleProps=(RunSource)builder.getCursorParagraph().
				getStyleProps().copyResolved();
		builder.insertParagraphBreak();
		builder.getCursorParagraph().setStyleProps(styleProps);
		StyledBox paragraph=builder.getCursorParagraph();
		// The empty paragraph the break leaves before the cursor paragraph takes the marker.
		builder.moveCursorToNode(paragraph.getPreviousSibling());
		builder.getStyleHelper().clear();
		builder.getCursorParagraph().createRenderer().reset();
		// The marker paragraph gets copies of the cursor paragraph's properties, so later edits to
		// either do not reach the other.
		builder.getCursorParagraph().setProps((DocumentProperties) paragraph.getProps().copyResolved());
		builder.getCursorParagraph().setStyleProps((RunSource) paragraph.getStyleProps().copyResolved());
		bookmarkInserted=true;
	}

	private static void writePageRef(DocumentBuilder builder, LevelledElement entry, String bookmark) {
		// A leaf gets a hyperlinked PAGEREF field with "?" as its placeholder result; for bookmark
		// _Toc7 the code is " PAGEREF _Toc7 \h ". Other entries get their order number as plain
		// text.
		if (entry.isLeaf()) {
			builder.insertField(StringUtils2.format(" PAGEREF {0} \\h ", bookmark), "?");
		}
		else {
			builder.insertText(Integer.toString(entry.getOrder()));
		}
	}

	private void writeSequenceNumber(DocumentBuilder builder, LevelledElement entry, String bookmark) {
		// A leaf gets a SEQ field on the \s identifier and bookmark, and a registered
		// DataLabelHandler is told the bookmark. Other entries get the index of the sequence text
		// as plain text.
		if (entry.isLeaf()) {
			builder.insertField(StringUtils2.format(" SEQ {0} {1} \\* ARABIC ",
					getSequenceText(), bookmark), "?");
			DataLabelHandler handler=(DataLabelHandler)getFieldState().getConverters().findByClass(
					DataLabelHandler.class);
			if (handler!=null) {
				handler.setLabelText(bookmark);
			}
		}
		else {
			builder.insertText(Integer.toString(entry.indexOfChild(getSequenceText())));
		}
	}

	/**
	 * Only hyperlinked leaf entries are wrapped. The field's result paragraph then becomes the
	 * insertion target; otherwise node is returned unchanged.
	 */
	private Node2 wrapInHyperlink(LevelledElement entry, Node2 node, DocumentBuilder builder, String bookmark) {
		if (isHyperlinked() && entry.isLeaf()) {
			builder.moveCursorToNode(node);
			FieldBase result=builder.insertField(StringUtils2.format(" HYPERLINK \\l \"{0}\" ", bookmark),
					"");
			node=result.getParagraph();
		}
		return node;
	}

	/**
	 * Constructing TocSwitches sets field.switches, which the calls below rely on. A failed \l, \n or
	 * \o parse marks the scope suppressed. Page ranges are cleared when neither \f is set nor \l
	 * has a value.
	 */
	private static Finishable createTocSwitches(TocField field) {
		TocSwitches tocSwitches=new TocSwitches(field);
		applyLinkSwitch(tocSwitches, field, tocSwitches.getPageRanges(), "\\l");
		applyLinkSwitch(tocSwitches, field, tocSwitches.getBookmarkRanges(), "\\n");
		applyLinkSwitch(tocSwitches, field, tocSwitches.getHeadingRanges(), "\\o");
		
		// The \f value sets the level through the index of a character in it.
		tocSwitches.setLevel(ShapeTextHelper.indexOfChar(field.getResultObject().getValue("\\f", false)));
		
		// With neither \f nor a \l section, the \l page ranges are emptied.
		if (!field.isDirty() && field.getResultObject().findSection("\\l")==null) {
			tocSwitches.getPageRanges().reset();
		}

		applyTabSeparators(tocSwitches, field);
		// \x turns on the flag that writeEntryContent passes to its whitespace filter.
		tocSwitches.setEnabled(field.getResultObject().contains("\\x"));
		return tocSwitches;
	}

	/**
	 * Always passes false, so the style id follows the entry's level and never becomes 35.
	 * Hyperlinked leaf entries get a ListNumberingRule formatter; all others get a ValueMerger.
	 */
	private Combiner createHeadingFormatter(LevelledElement entry) {
		int n=getHeadingStyleId(entry.getLevel(), false);
				
		if (isHyperlinked() && entry.isLeaf()) {
			return new ListNumberingRule(n, getStartNode().getDocument().getStyleCollection());
		}
		else {
			return new ValueMerger(n, getStartNode().getDocument().getStyleCollection());
		}
	}

	private void writeHeadingEntry(DocumentBuilder builder, LevelledElement entry, String bookmark) {
		ShapeTextHelper.applyLayout(builder, getStartNode().getParentParagraph());
		
		// Parsed as (\n present and level in the \n ranges) or entry visible; either case writes
		// no separator or number.
		if ((hasOmitPageNumbers() && switches.getBookmarkRanges().
				contains(entry.getLevel()) || entry.isVisible())) {
			return;
		}
		else {
			// Only the first character of \p is used; an empty or absent \p gives a tab.
			if (StringUtils3.isNotEmpty(getPrefixText())) {
				builder.insertText(Character.toString(getPrefixText().charAt(0)));
			}
			else {
				builder.insertText(ControlChars.charTab);
			}

			// The sequence number is followed by the first character of \d, or by "-" when \d is
			// empty.
			if (!StringUtils2.isEmpty(getSequenceText())) {
				writeSequenceNumber(builder, entry, bookmark);
				
				if (StringUtils3.isNotEmpty(getDelimiterText())) {
					builder.insertText(Character.toString(getDelimiterText().charAt(0)));
				}
				else {
					builder.insertText("-");
				}
			}
			
			writePageRef(builder, entry, bookmark);
			// Runs after the page reference, and only on this writing path.
			getFieldState().recordBookmark(bookmark);
		}
	}

	private static void applyLinkSwitch(TocSwitches tocSwitches, FieldBase field, PageRange ranges, String switchName) {
		if (field.getResultObject().contains(switchName)) {
			FieldValueHolder section=field.getResultObject().findSection(switchName);
			
			if (section!=null) {
				// Suppression accumulates, so once one switch fails to parse, later successes
				// cannot clear it.
				tocSwitches.setSuppressed(tocSwitches.isSuppressed() || !ranges.parse(section.formatName(true)));
			}
		}
	}

	/**
	 * Gives style names from a \t value their levels. A name followed by a valid level takes that
	 * level, consumes the number, and sets the next unnumbered style to 9. A known style, by name
	 * or alias, with no number takes the running level, and the next one is one higher, capped at
	 * 9. The last token always gets level 1.
	 */
	private static void applyLevelRanges(TocSwitches tocSwitches, FieldBase field, String[] tokens) {
		int nextLevel=1;
		int level=1;
		
		LEVELS:
		for (int i=0; i<tokens.length; i++) {
			String name=StringUtils2.trim(tokens[i]);
			String alias=HashUtil.normalizeName(name);

			if (i==tokens.length-1) {
				addLevelPair(tocSwitches, name, alias, 1);
				break LEVELS;
			}
			else {
				int parsed=IntFormat.parseIntShrinking(
						StringUtils2.trim(tokens[i+1]));
				
				if (PageRange.isValidPage(parsed)) {
					level=parsed;
					nextLevel=9;
					i++;
				}
				else if (field.getStartNode().getDocument().getStyleCollection().getByName(name)!=null || 
						(alias!=null && field.getStartNode().getDocument().getStyleCollection().getByName(alias)!=null)) {
					nextLevel=level;

					if (nextLevel<9) {
						nextLevel++;
					}
				}
				else {
					// An unknown name takes the next token as its level; it is added only if that
					// level is valid, and the running level is then restored.
					nextLevel=level;
					level=parsed;
				}

				if (PageRange.isValidPage(level)) {
					addLevelPair(tocSwitches, name, alias, level);
				}
				
				level=nextLevel;
			}
		}
	}

	/**
	 * Values are split on the list separator (';' where the decimal separator is ',', else ','), or
	 * on the decimal separator when that is empty. Empty \t values are ignored.
	 */
	private static void applyTabSeparators(TocSwitches tocSwitches, TocField field) {
		String list=Character.toString(NumberFormatHelper.decimalSeparatorChar()==',' ? ';' : ',');
		
		if (!StringUtils3.isNotEmpty(list)) {
			list=Character.toString(NumberFormatHelper.decimalSeparatorChar());
		}

		Iterable<String> tabs=field.getResultObject().getValues("\\t");
		
		// Each non-empty \t value is parsed separately. Because putLevelIfAbsent keeps the first
		// mapping, a name keeps the level from its earliest value.
		for (String value : tabs) {
			if (StringUtils3.isNotEmpty(value)) {
				applyLevelRanges(tocSwitches, field, StringUtils2.splitByStrings(value,
						new String[] { list }, FieldFlags.VALUE_TWO));
			}
		}
	}

	/**
	 * The first level recorded for a name wins, and empty names are skipped.
	 */
	private static void putLevelIfAbsent(TocSwitches tocSwitches, String name, int level) {
		if (StringUtils2.isEmpty(name)) {
			return;
		}

		if (!tocSwitches.getNameMap().containsKey(name)) {
			tocSwitches.getNameMap().put(name, level);
		}
	}

	private static void addLevelPair(TocSwitches tocSwitches, String name, String alias, int level) {
		putLevelIfAbsent(tocSwitches, name, level);
		putLevelIfAbsent(tocSwitches, alias, level);
	}

	/**
	 * The chain applies, in order, a layouter for scoped entries, the level node's formatting, a
	 * whitespace filter and the heading formatter. The entry's root content is copied first, then
	 * the range itself with its listener hooks. flushPending runs last so that the filter's
	 * held-back output is written.
	 */
	private void writeEntryContent(LevelledElement entry, NodeRange range, Node2 target) {
		
		CombinerChain chain=new CombinerChain();
		ScopedPageContext scoped=Casts.castTo(entry, ScopedPageContext.class);
		
		LevelNode2 levelNode=null;
		if (scoped!=null) {
			chain.add(new ChainedLayouter(scoped.getNode(),
					getStartNode().getDocument(), 0));
			// The level node comes from the scoped entry's parent and falls back to the entry
			// itself.
			levelNode=Casts.castTo(scoped.getParent(), LevelNode2.class);
		}

		if (levelNode==null) {
			levelNode=Casts.castTo(entry, LevelNode2.class);
		}

		if (levelNode!=null) {
			chain.add(new NodeFormatter(levelNode.getContent(), true));
		}
		
		WhitespaceFilter filter=new WhitespaceFilter(isTextOnly(), switches.isEnabled(),
				entry.getLevel(), isEnabled());
		chain.add(filter);
		
		Combiner formatter=createHeadingFormatter(entry);
		chain.add(formatter);
		NodeRange content=entry.getRoot();
		
		if (content!=null) {
			FieldResultBuilder.executeWithContext(content, target, chain);
		}
		
		CompositeListener listeners=new CompositeListener();
		listeners.addListener(new NodeCollector(this, new RunFormatter(formatter)));
		listeners.addListener(new NodeFlattener(28, 27));
		listeners.addListener(new ContentPruner());
		FieldResultBuilder.createWithHooks(range, target, chain, listeners, new DepthLimit(84));
		filter.flushPending();
	}

	/**
	 * Returns true if any entry was written. takenNames is sorted once for all entries.
	 */
	private boolean writeAllEntries(DocumentBuilder builder, ArrayList<LevelledElement> list) {
		String[] takenNames=getStyleNames();
		ArrayUtils.sortStrings(takenNames);
		boolean written=false;
		
		// Every entry is tried, even after one fails.
		for (LevelledElement entry : list) {
			if (writeEntry(builder, takenNames, entry)) {
				written=true;
			}
		}

		return written;
	}

	private boolean writeEntry(DocumentBuilder builder, String[] takenNames, LevelledElement entry) {
		// The name is generated before the range lookup, so an entry that is skipped still
		// consumes an id.
		String name=generateUniqueBookmark(takenNames);
		NodeRange range=entry.findChild(name);
		
		if (range==null) {
			return false;
		}

		int n=getHeadingStyleId(entry.getLevel(), isEnabled());
		// The parent paragraph's style is saved before the heading style is applied and restored
		// after it, so only the cursor paragraph keeps the heading style.
		RunSource style=(RunSource)getParagraph().getParentParagraph().
				getStyleProps().copyResolved();
		ShapeTextHelper.applyStyle(this, builder, n);
		ShapeTextHelper.applyFontDefaults(getStartNode().requireMainDocument(), builder.getCursorParagraph());
		getParagraph().getParentParagraph().setStyleProps(style);
		builder.clearDocumentFormats();
		
		Node2 marker=ShapeTextHelper.attachListener(builder);
		// After this call, target is either the marker or the hyperlink result paragraph.
		Node2 target=wrapInHyperlink(entry, marker, builder, name);
		
		writeEntryContent(entry, range, target);
		
		builder.moveCursorToNode(target);
		builder.clearDocumentFormats();
		writeHeadingEntry(builder, entry, name);
		
		// marker is a temporary node. It is removed even when the content went into a hyperlink result.
		marker.remove();
		return true;
	}

	private boolean hasOmitPageNumbers() {
		return getResultObject().contains("\\n");
	}

	/**
	 * When \b is present and getShading gives null, the message depends on whether \b has a value.
	 * Otherwise, absence of both \a and \c means a contents message; presence of either means a
	 * figures message.
	 */
	private String getEmptyResultMessage() {
		String message;
		
		if (isValid() && getShading()==null) {
			FieldValueHolder section=getResultObject().findSection("\\b");
			if (section!=null && !section.getLine().isEmpty()) {
				message="Error! Bookmark not defined.";
			}
			else {
				message="Error! No bookmark name given.";
			}
		}
		else if (!isEnabled()) {
			message="No table of contents entries found.";
		}
		else {
			message="No table of figures entries found.";
		}
		return message;
	}

	@Deprecated
	@Override
	public int getDepth() {
		return switches.getLevel();
	}

	@Deprecated
	@Override
	public PageRange getBorderStyle() {
		return switches.getHeadingRanges();
	}

	/**
	 * Returns the bookmark named by \b only when both its ends lie under a type-3 ancestor;
	 * otherwise it returns null.
	 */
	@Deprecated
	@Override
	public BookmarkRange getShading() {
		Node2 q=getStartNode().requireMainDocument();
		String name=getBookmarkName();
		BookmarkRange bookmark=(name!=null) ? getFieldState().getListener().getEntry(getBookmarkName()) : null;
		return (bookmark!=null && (bookmark.getStart().getAncestorOfType(3)==null ||
				bookmark.getEnd().getAncestorOfType(3)==null)) ? null : bookmark;
	}

	@Deprecated
	@Override
	public int lookupIndex(String token) {
		
		switch (SWITCHES.indexOf(token)) {
		
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return 1;

		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			return 2;

		default:
			return 0;
		}
	}

	@Deprecated
	@Override
	public boolean isEnabled() {
		return getResultObject().contains("\\a") || 
				getResultObject().contains("\\c");
	}

	@Deprecated
	@Override
	public boolean isHidden() {
		return getResultObject().contains("\\t");
	}

	@Deprecated
	@Override
	public boolean isLocked() {
		return getResultObject().contains("\\l");
	}

	@Deprecated
	@Override
	public boolean isVisible() {
		return false;
	}

	/**
	 * Bookmarks are refreshed before the build. The owner's handle scope is finished even if the
	 * build throws, and the trailing paragraph is merged only after a successful write.
	 */
	@Override
	final Evaluator createFieldHandle() {
		clearNamedTargets();
		
		Finishable scope=getOwner2().getHandle();
		Evaluator result;
		
		try {
			result=buildTocResult();
		}
		finally {
			scope.finish();
		}

		if (result!=null) {
			return result;
		}
		else {
			if (bookmarkInserted) {
				refreshPendingField();
			}
			
			return new BlockElement(this);
		}
	}

	@Override
	public String getTitle() {
		return getResultObject().getValue("\\c", false);
	}

	@Override
	final int getIndentLevel() {
		return 2;
	}

	public String getPrefixText() {
		return getResultObject().getValue("\\p", false);
	}

	public boolean isHyperlinked() {
		return getResultObject().contains("\\h");
	}

	@Override
	public boolean isEmpty() {
		return getResultObject().contains("\\u");
	}

	public String getSequenceText() {
		return getResultObject().getValue("\\s", false);
	}

	@Deprecated
	@Override
	public int resolve(StyledBox run, ElementNode style) {
		if (isEmpty() && !PageRange.isValidPage(OrientationResolver.resolveFirst(run))) {
			return -1;
		}
		else {
			// The style's own name is tried first and then each alias in turn; the first one
			// present in the \t name map wins.
			int n=switches.getNameMap().indexOf(style.getName());
			if (!StringIndexMap.isMissing(n)) {
				return n;
			}
			else {
				for (String alias : style.getAliases()) {
					n=switches.getNameMap().indexOf(alias);
					if (!StringIndexMap.isMissing(n)) {
						return n;
					}
				}
				return -1;
			}
		}
	}

	public boolean isTextOnly() {
		return getResultObject().contains("\\w");
	}

	@Deprecated
	@Override
	public boolean isValid() {
		return getResultObject().contains("\\b");
	}

	public String getDelimiterText() {
		return getResultObject().getValue("\\d", false);
	}

	@Deprecated
	@Override
	public PageRange getBorders() {
		return switches.getPageRanges();
	}

	@Override
	public String getUnlabeledSequenceName() {
		return getResultObject().getValue("\\a", false);
	}

	@Deprecated
	@Override
	public boolean isDirty() {
		return getResultObject().contains("\\f");
	}

	@Deprecated
	@Override
	public boolean isReadOnly() {
		return getResultObject().contains("\\o");
	}

	public String getBookmarkName() {
		return getResultObject().getValue("\\b", false);
	}

	@Deprecated
	@Override
	public boolean isSet() {
		return true;
	}

	/**
	 * Holds the parsed switches for one build. Creating it attaches it to the owner, and finish
	 * detaches it.
	 */
	private static final class TocSwitches implements Finishable {
		
		@Override
		public final void finish() {
			owner.switches=null;
		}

		final int getLevel() {
			return level;
		}

		final boolean isEnabled() {
			return enabled;
		}

		final void setEnabled(boolean b) {
			enabled=b;
		}

		final void setLevel(int level) {
			this.level=level;
		}

		final void setSuppressed(boolean v) {
			suppressed=v;
		}

		final StringIndexMap getNameMap() {
			return nameMap;
		}

		final boolean isSuppressed() {
			return suppressed;
		}

		final PageRange getBookmarkRanges() {
			return bookmarkRanges;
		}

		final PageRange getPageRanges() {
			return pageRanges;
		}

		final PageRange getHeadingRanges() {
			return headingRanges;
		}

		private boolean suppressed;
		private int level;
		private boolean enabled;
		private TocField owner;
		/**
		 * headingRanges come from \o, pageRanges from \l and bookmarkRanges from \n; nameMap holds
		 * the \t style-to-level pairs.
		 */
		private PageRange headingRanges;
		private PageRange pageRanges;
		private PageRange bookmarkRanges;
		private StringIndexMap nameMap;
		
		TocSwitches(TocField field) {
			super();
			this.owner=field;
			this.headingRanges=new PageRange();
			this.pageRanges=new PageRange();
			this.bookmarkRanges=new PageRange();
			this.nameMap=new StringIndexMap();
			// Set here, before any switch is parsed, so the helpers in createTocSwitches can
			// already reach it through the field.
			field.switches=this;
		}
		
	}

	private static final class ContentPruner extends CharRangeHandler {

		@Override
		protected final void collect(Node2 first, Node2 second) {
			// Only inline math elements are collected.
			if (!((MathElement)first).isInline()) {
				return;
			}
			super.collect(first, second);
		}

		@Override
		protected final void process(Node2 node) {
			stripRuns((MathElement)node);
		}

		/**
		 * For a text-only element, only its type-21 children are kept and re-appended; any others
		 * are dropped. Otherwise the function recurses into its type-35 children.
		 */
		private static void stripRuns(MathElement element) {

			if (element.isTextOnly(new TextRun2(element.getDocument()))) {
				// The children are copied into an array first so they survive removeAllChildren
				// and can be appended back.
				Node2[] children=element.getChildNodes(21, true).toArray2();
				element.removeAllChildren();
				for (Node2 child : children) {
					element.appendChild(child);
				}
			}
			else {
				Iterator iterator=element.getChildNodes(35, false).iterator();
				while (iterator.hasNext()) {
					stripRuns((MathElement)iterator.next());
				}
			}
		}

		ContentPruner() {
			super(35);
		}
		
	}

	private static final class RunFormatter implements NodeConsumer {
		
		@Override
		public final void accept(Node2 node) {
			// Formats each collected node, passing it as both the first and second argument.
			formatter.combine(node, node, false, null);
		}
		
		private Combiner formatter;

		public RunFormatter(Combiner formatter) {
			this.formatter=formatter;
		}
		
	}

}
