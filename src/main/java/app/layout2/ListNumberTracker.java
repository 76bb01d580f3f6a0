/*
 * Builds the result text of list-numbering fields while a document is walked. processStart,
 * processEnd and processLeaf keep a nesting depth, and only a start node at depth 1 with a
 * supported kind gets a result stored on the host. setContext picks a LevelState per StateCache
 * and startField then resets the per-paragraph state and reads the paragraph's level. Kinds 52 to
 * 54 advance a counter array at most once per startField and format through cached character
 * cells; kind 90 resolves a named list style and numbers it through the context's ListNumberState
 * and a sentinel per style rank.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Casts;
import app.core.MapUtils;
import app.core.ObjectUtils;
import app.core.SparseArray;
import app.core.StringKeyedMap;
import app.core.StringUtils3;
import java.util.HashMap;

final class ListNumberTracker {
	private LevelState levels;
	private int level;
	private StateCache listKey;
	private StringKeyedMap<Element> styleCache;
	/**
	 * Maps a style rank to one of the sentinel objects; the sentinel's index in sentinels is the
	 * level recorded for that style.
	 */
	private SparseArray<Object> pendingSet;
	private Element fallbackStyle;
	/**
	 * Slot 0 counts at level -1 and slot i + 1 counts level i; created on first use with ten
	 * slots.
	 */
	private int[] counters;
	private int depth;
	private boolean active;
	/**
	 * Level of the previous paragraph, kept only when that paragraph was active and had its
	 * counters advanced.
	 */
	private int savedLevel;
	private HashMap<StateCache, LevelState> listObjects;
	private boolean done;
	private Node2 lastNode;
	private HashMap<FormatKey, Element> formatCache;
	/**
	 * Nine distinct objects compared only by identity; findSentinelIndex turns a stored one back
	 * into its index.
	 */
	private static Object[] sentinels;
	private boolean evaluated;
	private StyleNode3 cursor;
	private Document host;

	private static final class FormatKey {
		private char character;
		private int value;
		private int symbol;
		private boolean flag;

		FormatKey(int symbol, char character, boolean flag, int value) {
			this.symbol = symbol;
			this.character = character;
			this.flag = flag;
			this.value = value;
		}

		private boolean matchesKey(FormatKey other) {
			if (ObjectUtils.isSameObject(other, null)) {
				return false;
			}
			if (ObjectUtils.isSameObject(other, this)) {
				return true;
			}
			return other.symbol == symbol && other.character == character
					&& other.flag == flag && other.value == value;
		}

		@Override
		public boolean equals(Object other) {
			return matchesKey(Casts.tryCast(other, FormatKey.class));
		}

		@Override
		public int hashCode() {
			return character | (flag ? 1 : 0) << 16 | (symbol << 17);
		}
	}

	private static final class LevelState {
		private int level;
		private Element style;

		LevelState() {
			level = -1;
		}

		final void setLevel(int level) {
			this.level = level;
		}

		final void setStyle(Element style) {
			this.style = style;
		}

		final int getLevel() {
			return level;
		}

		final Element getStyle() {
			return style;
		}
	}

	ListNumberTracker(Document host) {
		level = -1;
		pendingSet = new SparseArray<>();
		listObjects = new HashMap<>();
		savedLevel = -1;
		this.host = host;
		// Results are stored on the host per node by processStart, so its object map starts empty.
		host.clearObjectMap();
	}

	private static Object[] createSentinels() {
		Object[] values = new Object[9];

		for (int i = 0; i < 9; ++i) {
			values[i] = new Object();
		}

		return values;
	}

	/**
	 * Runs at most once per startField and only when active; it increments the current level's
	 * slot and, for a level other than -1, zeroes slot 0 and every deeper slot. Example: level 1
	 * increments counters[2], then clears counters[0] and counters[3] through counters[9].
	 */
	private void advanceCounters() {
		if (evaluated) {
			return;
		}

		evaluated = true;

		if (!active) {
			return;
		}

		if (counters == null) {
			counters = new int[10];
		}

		counters[level + 1]++;

		if (level != -1) {
			counters[0] = 0;

			for (int i = level + 1; i < 9; ++i) {
				counters[i + 1] = 0;
			}

		}
	}

	private void clearPending() {
		if (pendingSet.size() != 0) {
			pendingSet.clear();
		}
	}

	/**
	 * A heading in the style's base chain gives its heading level minus one; otherwise property
	 * 1280 (default 1) is used, with 9 turned into -1.
	 */
	private static int readLevel(StyledBox range) {
		ElementNode match = findFirstMatch(range.getOrCreateStyle(1));
		if (match != null) {
			return match.getHeadingLevel() - 1;
		} else {
			int levelVal = ((Integer) range.getPropertyOrDefault(1280, 1)).intValue();
			return levelVal != 9 ? levelVal : -1;
		}
	}

	private void beginField(StyledBox range) {
		// The outgoing level is stored in the current LevelState, and in savedLevel when the
		// outgoing paragraph was active and evaluated.
		if (level != -1) {
			levels.setLevel(level);
			if (active && evaluated) {
				savedLevel = level;
			}
		}

		level = readLevel(range);
	}

	private static boolean isListSeparator(int nodeKind) {
		// Kind 49 is the only kind that leaves the depth unchanged.
		return nodeKind != 49;
	}

	private void decrementDepth(int nodeKind) {
		if (isListSeparator(nodeKind)) {
			depth--;
		}
	}

	private int resolveLevel(int levelFromNode) {
		// Prefers the tracker's level, then the given level plus one, then 0. Example: -1 and 2
		// give 3; -1 and -1 give 0.
		return level != -1 ? level : (levelFromNode != -1 ? levelFromNode + 1 : 0);
	}

	private static int defaultStyleId(String styleName) {
		return StringUtils3.startsWith(styleName, "NumberDefault") ? 1
				: (StringUtils3.startsWith(styleName, "OutlineDefault") ? 2
						: (StringUtils3.startsWith(styleName, "LegalDefault") ? 3 : 0));
	}

	/**
	 * Looks up the cache by name first. A name with a built-in prefix gets a new cell from
	 * CellFactory and moves the cursor on; any other name takes the list of that name or falls
	 * back to NumberDefault, and the result is cached under the requested name.
	 */
	private Element resolveStyle(String styleName) {
		StringUtils3.isNotEmpty(styleName);
		Element style = styleCache != null ? styleCache.get(styleName) : null;
		if (style != null) {
			return style;
		} else {
			int styleId = defaultStyleId(styleName);
			if (styleId == 0) {
				if (host.getLists().findListByName(styleName) != null) {
					style = host.getLists().findListByName(styleName);
				} else {
					style = resolveStyle("NumberDefault");
				}
			} else {
				style = CellFactory.create(host, cursor, styleId);
				cursor = style.resolveState();
			}

			if (styleCache == null) {
				styleCache = new StringKeyedMap<>(false);
			}

			styleCache.put(styleName, style);

			return style;
		}

	}

	/**
	 * Order of choice: the named style, then the fallback style from this paragraph, then the
	 * level state's style, then NumberDefault.
	 */
	private Element styleOrDefault(String styleName) {
		if (StringUtils3.isNotEmpty(styleName)) {
			return resolveStyle(styleName);
		} else if (fallbackStyle != null) {
			return fallbackStyle;
		} else {
			Element style = levels.getStyle();
			return style != null ? style : resolveStyle("NumberDefault");
		}
	}

	private NamedSource createNotice(String message) {
		RunSource insertAttrs = new RunSource();
		insertAttrs.setValue2(60, BoolExpr.TRUE);
		if (host.getLayoutOptions().isEnabled()) {
			insertAttrs.setValue2(250, BoolExpr.TRUE);
		}

		return new NamedSource(message, insertAttrs);
	}

	/**
	 * Walks forward from the field start; reaching lastNode leaves done unchanged, while reaching
	 * a node that isPlainNode accepts first sets done, which stops later list fields from changing
	 * the stored level styles.
	 */
	private void advanceToTarget(GroupNode2 startNode) {
		if (done) {
			return;
		}
		Node2 node = startNode;

		do {
			node = node.getNextNode(null);
			if (node == lastNode) {
				return;
			}
		} while (!isPlainNode(node));

		done = true;
	}

	/**
	 * The level comes from savedLevel through resolveLevel and is capped at 8; the current level's
	 * count goes in that slot and the counts of shallower levels fill the slots below. Example:
	 * level 1 gives slot 1 = counters[2] and slot 0 = counters[1].
	 */
	private ListNumberState buildFormat(Element style) {
		style.getOwnerScope().getCount();
		int resolvedLevel = Math.min(resolveLevel(savedLevel), 8);

		int[] counters = new int[9];
		counters[resolvedLevel] = this.counters[level + 1];

		for (int i = 0; i < resolvedLevel; ++i) {
			counters[i] = this.counters[i + 1];
		}

		return new ListNumberState(style, resolvedLevel, counters);
	}

	private NamedSource buildToken(GroupNode2 node) {
		// Kinds 52 to 54 advance the counters before formatting; kind 90 goes through the list
		// path, and any other kind throws.
		switch (node.getKind()) {
		case 52:
		case 53:
		case 54:
			advanceCounters();
			break;
		default:
			break;
		}

		switch (node.getKind()) {
		case 52:
			return buildForFormat(2, '.', true, 0);
		case 53: {
			EscapedText escape = (EscapedText) node.toRange();
			int formatNumber = escape.getSettings().getSwitches().getStarValue(0);
			return buildForFormat(3, ReferenceResolver2.firstChar(escape.getSubstitute()),
					!escape.hasEscape(), formatNumber);
		}
		case 54: {
			WhitespaceElement escape = (WhitespaceElement) node.toRange();
			int formatNumber = escape.getSettings().getSwitches().getStarValue(0);
			return buildForFormat(1, ReferenceResolver2.firstChar(escape.getTrimmedText()), true,
					formatNumber);
		}
		case 90:
			return handleField((ListSpec) node.toRange());
		default:
			throw new IllegalStateException();
		}
	}

	private int findSentinelIndex(Element style) {
		Object bookmark = pendingSet.get(style.getRank());
		return bookmark != null ? ArrayUtils.indexOfObject(sentinels, bookmark, sentinels.length)
				: -1;
	}

	// Walks the chain of base elements and returns the first one that holds a value.
	private static ElementNode findFirstMatch(ElementNode element) {
		while (true) {
			if (element.isHeading()) {
				return element;
			}

			element = element.getBaseStyle();
			if (element != null)
				continue;

			return null;
		}
	}

	/**
	 * Symbol 2 becomes 1 when no level is set, and number code 255 is treated as 0 so both share
	 * one cache entry; a new cell moves the cursor on.
	 */
	private Element getOrCreateFormat(int symbol, char character, boolean flag, int value) {
		if (symbol == 2 && level == -1) {
			symbol = 1;
		}

		int numberValue = NumberFormats.toInternalCode(value);
		if (numberValue == 255) {
			numberValue = 0;
		}

		FormatKey key = new FormatKey(symbol, character, flag, numberValue);
		Element formatted = null;
		formatted = formatCache != null ? MapUtils.mapGetOrNull(formatCache, key) : null;
		if (formatted != null) {
			return formatted;
		}
		formatted = CellFactory.createCharCell(host, cursor, symbol, character, flag, numberValue);
		cursor = formatted.resolveState();

		if (formatCache == null) {
			formatCache = new HashMap<>();
		}

		formatCache.put(key, formatted);
		return formatted;
	}

	private void setContext(StateCache context) {
		if (listKey == context) {
			return;
		}

		LevelState state;
		if ((state = MapUtils.mapGetOrNull(listObjects, context)) == null) {
			state = new LevelState();
			levels = state;
			listObjects.put(context, state);
		} else {
			levels = state;
		}

		listKey = context;
	}

	/**
	 * A nonnegative previous index gives the base level directly. Otherwise, with no sentinel for
	 * the style's rank, a rank of -1 with the field's flag or no stored style uses the resolved
	 * stored level, else the state's pending level; with a sentinel, its index is used. A sentinel
	 * is written before done (base plus one) or when none existed (base after done).
	 */
	private ListNumberState computeFormat(ListSpec field, Element style) {
		ListNumberState result = listKey.stateFor(style);
		int sentinelIndex = findSentinelIndex(style);
		boolean sentinelFound = sentinelIndex == -1;
		int rawValue = field.getPreviousIndex();
		int baseLevel;
		if (rawValue < 0) {
			baseLevel = sentinelFound ? ((style.getRank() == -1
					&& (field.hasFlag() || this.levels.getStyle() == null))
							? this.resolveLevel(this.levels.getLevel())
							: result.getPendingLevel())
					: sentinelIndex;
		} else {
			baseLevel = rawValue;
		}

		if (!done || sentinelFound) {
			recordSentinel(style, done ? baseLevel : baseLevel + 1);
		}

		result.advance(style, baseLevel, !done);
		int adjusted = field.getAdjustedIndex();
		// A nonnegative adjusted index overrides the value the state just advanced to.
		if (adjusted >= 0) {
			result.setCurrentValue(adjusted);
		}

		return result;
	}

	private NamedSource buildForFormat(int symbol, char character, boolean flag, int value) {
		if (!active) {
			return createNotice("Main Document Only.");
		}

		Element style = getOrCreateFormat(symbol, character, flag, value);
		ListNumberState format = buildFormat(style);
		return toResult(format);
	}

	private NamedSource handleField(ListSpec field) {
		advanceToTarget(field.getStartNode());
		Element formatted = styleOrDefault(field.getListIndex());
		ListNumberState result = computeFormat(field, formatted);
		updateStyle(field.getParagraph(), formatted);
		return toResult(result);
	}

	/**
	 * For a current item of kind 23, the keys listed in RunSource.fontIds are copied from its tab
	 * stops into the run attributes; otherwise the result carries no attributes.
	 */
	private static NamedSource toResult(ListNumberState format) {
		RunSource insertAttrs = null;
		String text = TextRunBuilder3.renderToString(format, null);
		ParagraphFormat topItem = format.currentItem();
		if (topItem.getKind() == 23) {
			insertAttrs = new RunSource();
			topItem.getTabStops().copyKeys(insertAttrs, RunSource.fontIds);
		}

		return new NamedSource(text, insertAttrs, format);
	}

	private void updateStyle(FlaggedShape sourceNode, Element style) {
		lastNode = sourceNode;
		// The fallback style follows every list field until done, and afterwards is set only when
		// still empty; the level state's style changes only before done.
		if (!done || fallbackStyle == null) {
			fallbackStyle = style;
		}

		if (!done) {
			levels.setStyle(style);
		}

	}

	private void recordSentinel(Element style, int sentinelIndex) {
		// Clamps to the last sentinel, so a level of 9 or more is recorded as index 8.
		sentinelIndex = Math.min(sentinelIndex, sentinels.length - 1);
		pendingSet.put(style.getRank(), sentinels[sentinelIndex]);
	}

	private static boolean isPlainNode(Node2 node) {
		// Types 9 and 10 are never plain, type 21 only with non-blank text, and any other type
		// always.
		switch (node.getNodeType()) {
		case 9:
		case 10:
			return false;
		case 21:
			return !StringUtils3.isBlank(node.getText());
		default:
			return true;
		}
	}

	static {
		sentinels = createSentinels();
	}

	final void processStart(GroupNode2 node) {
		if (node.isDeleted()) {
			return;
		}

		// Depth rises before the test, so a field not nested in another is handled at depth 1.
		if (isListSeparator(node.getKind())) {
			++depth;
		}

		if (depth == 1 && ReferenceResolver2.isSupportedOperation(node.getKind())) {
			host.putObjectData(node, buildToken(node));
		}

	}

	final void processEnd(FlaggedShape node) {
		if (node.isDeleted()) {
			;
		} else if (!node.isFlagged()) {
			decrementDepth(node.getKind());
		}

	}

	final void processLeaf(ElementNode2 node) {
		if (!node.isDeleted()) {
			decrementDepth(node.getKind());
		}

	}

	/**
	 * Must follow setContext, since beginField and the fromParent branch write into the current
	 * level state. With fromParent, the paragraph's list format seeds the fallback style and
	 * records a sentinel at its level plus one.
	 */
	final void startField(StyledBox range, boolean fromParent, boolean active) {
		beginField(range);
		this.active = active;
		evaluated = false;
		done = false;
		lastNode = null;
		fallbackStyle = null;
		clearPending();
		if (fromParent) {
			fallbackStyle = range.getListFormat().getElement();
			levels.setStyle(fallbackStyle);
			if (fallbackStyle != null) {
				recordSentinel(fallbackStyle, range.getListFormat().getLevel() + 1);
			}
		}

	}

	final void setContextPublic(StateCache context) {
		setContext(context);
	}
}
