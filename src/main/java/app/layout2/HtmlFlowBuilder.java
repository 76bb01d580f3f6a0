/*
 * Walks HTML elements as a stack of open StyleNode2 entries, each holding its computed style,
 * block flag, display code, direction and visibility index. pushElement and popElement keep a set
 * of parallel stacks (block text state, border paint, style scope, inline alignment, named
 * counters, bidi span flags, box metrics and layout runs) the same height as elementStack, so
 * pushes and pops must stay paired. The constructor precomputes class styles and numbered default
 * styles. addElement opens an element through the StyleStackWriter, and closeCurrent and
 * closeToLevel close it. beginAnonymousSpan, beginAnonymousParagraph and flushPending wrap loose
 * content in a temporary span or paragraph.
 */
package app.layout2;

import app.core.IntArray;
import app.core.IntKeyDictionary;
import app.core.IntList;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.ReverseStack;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.ArrayAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class HtmlFlowBuilder {

	/**
	 * The 27 names accepted by isInlineTag; block tags such as div and p are included.
	 */
	private static final StringIndexMap2 inlineTags = new StringIndexMap2("div", "li", "p", "h1", "h2", "h3", "h4", "h5",
			"h6", "center", "pre", "blockquote", "a", "b", "big", "em", "i", "s", "small", "strike", "strong", "sub",
			"sup", "tt", "u", "span", "font");
	/**
	 * Set while a wrapper opened by beginAnonymousSpan or beginAnonymousParagraph is open;
	 * flushPending closes it.
	 */
	private boolean pendingSpan;
	/**
	 * An inline element closed at depth 0 to make room for an anonymous paragraph, reopened by
	 * flushPending.
	 */
	private ViewState pendingElement;
	/**
	 * Nonzero when an anonymous paragraph closed a pseudo-content level; flushPending re-creates
	 * that level.
	 */
	private int pendingIndex;
	/**
	 * Styles keyed by number: 0 is the html/body root style, 1 to 6 the h1 to h6 defaults, and
	 * other keys come from rule sets carrying -aw-style-name.
	 */
	private IntKeyDictionary<ComputedStyle> cachedStyles;
	private HashMap<String, ComputedStyle> classStyles;
	private ArrayList<PathSet> ruleSets;
	private ArrayList<PageRule> selectorRules;
	private String htmlStyle;
	private String bodyStyle;
	private StyleStackWriter documentBuilder;
	private RevisionTracker layoutTracker;
	private TagParser nodeFactory;
	private BorderColorResolver styleResolver;
	private BoxMetricsBuilder boxMetrics;
	/**
	 * Open elements; the last entry is the innermost and is what elementAt(0) returns.
	 */
	private ArrayList<StyleNode2> elementStack;
	private ReverseStack<TextDecorationState> blockStack;
	private ReverseStack<BorderDescriptor2> paintStack;
	private StyleStack styleScope;
	private IntList spanCounter;
	private InlineAlignStack floatState;
	private NamedCounterStack counterState;
	private boolean collapseSpaces;
	private boolean keepSpacing;

	HtmlFlowBuilder(ArrayList<PathSet> paramArrayList, ArrayList<PageRule> paramArrayList2, String paramString1,
			String paramString2, StyleStackWriter paramStyleStackWriter, BlockDisplay paramBlockDisplay,
			RevisionTracker paramRevisionTracker, TagParser paramTagParser, BorderColorResolver paramBorderColorResolver,
			BoxMetricsBuilder paramBoxMetricsBuilder, boolean paramBoolean1, boolean paramBoolean2) {
		this.cachedStyles = new IntKeyDictionary<ComputedStyle>();
		this.classStyles = new HashMap<String, ComputedStyle>();
		this.ruleSets = paramArrayList;
		this.selectorRules = paramArrayList2;
		this.htmlStyle = paramString1;
		this.bodyStyle = paramString2;
		this.documentBuilder = paramStyleStackWriter;
		this.layoutTracker = paramRevisionTracker;
		this.nodeFactory = paramTagParser;
		this.styleResolver = paramBorderColorResolver;
		this.boxMetrics = paramBoxMetricsBuilder;
		this.elementStack = new ArrayList<StyleNode2>();
		this.blockStack = new ReverseStack<TextDecorationState>();
		this.paintStack = new ReverseStack<BorderDescriptor2>();
		this.styleScope = new StyleStack();
		this.spanCounter = new IntList();
		this.floatState = new InlineAlignStack();
		this.counterState = new NamedCounterStack();
		this.collapseSpaces = paramBoolean1;
		this.keepSpacing = paramBoolean2;

		// Must run before loadDefaultStyles, which reads classStyles through findClassStyle for
		// the headings.
		buildClassStyles();
		loadDefaultStyles();
	}

	/**
	 * Inherits a float through chains of single-child ancestors. At addElement time the image is
	 * not yet pushed, so the scan starts at its parent; it stops with null at the first ancestor
	 * having more than one child, and never looks at the two bottom entries.
	 */
	private Declaration findFloatStyle() {
		for (int i = this.elementStack.size() - 1; i >= 2; i--) {
			StyleNode2 localStyleNode2 = this.elementStack.get(i);
			if (localStyleNode2.context.getChildren().length > 1)
				return null;
			Declaration localObject = localStyleNode2.resolveStyle(0).getProperty("float");
			if (localObject != null) {
				return (Declaration) localObject;
			}
		}
		return null;
	}

	/**
	 * Merges, in rule-set order, every rule set's declarations under the name of each of its
	 * entries. All rule sets naming "note" therefore end up in one PropertyMap2, which is
	 * snapshotted and resolved once.
	 */
	private void buildClassStyles() {
		HashMap localHashMap = new HashMap();
		for (PathSet localPathSet : this.ruleSets) {
			PathFactory2[] arrayOfElementFactory = localPathSet.getEntries();
			PathFactory2 localElementFactory;
			for (PathFactory2 aArrayOfElementFactory : arrayOfElementFactory) {
				localElementFactory = aArrayOfElementFactory;
				String str = localElementFactory.getName();
				ArrayAccessor localIObjectAccessor = new ArrayAccessor<PropertyMap2>(null);
				// applyIfPresent returns true and fills the accessor when the key already exists;
				// otherwise a new map is created and stored.
				boolean bool = !MapUtil.applyIfPresent(localHashMap, str, localIObjectAccessor);
				PropertyMap2 localSelector1 = (PropertyMap2) localIObjectAccessor.get();
				if (bool) {
					localSelector1 = new PropertyMap2();
					MapUtil.add(localHashMap, str, localSelector1);
				}
				localSelector1.mergeAll(localPathSet.getTree());
			}
		}
		// Cleared so that a rebuild replaces, rather than adds to, earlier results.
		this.classStyles.clear();
		for (Object entry : localHashMap.entrySet()) {
			String key = (String)(((Map.Entry) entry).getKey());
			ComputedStyle sa = ((PropertyMap2) (((Map.Entry) entry).getValue())).snapshot();
			sa = this.styleResolver.resolve(sa);
			MapUtil.add(this.classStyles, key, sa);
		}
	}

	private int currentDepth() {
		StyleNode2 localStyleNode2 = elementAt(0);
		// An empty stack counts as depth 0.
		return localStyleNode2 != null ? localStyleNode2.getDepth() : 0;
	}

	private void pushBlockState() {
		// A floated element, or the first element, starts from a fresh state; otherwise the state
		// inherits from the parent's entry, which is still on top of blockStack because the new
		// element's state is not pushed yet.
		TextDecorationState localBlockInfo = (this.blockStack.size() > 0)
				? ((elementAt(0).resolveStyle(0).getProperty("float") == null)
						? ((TextDecorationState) this.blockStack.peek()) : (new TextDecorationState()))
				: (new TextDecorationState());
		localBlockInfo = localBlockInfo.apply(elementAt(0).resolveStyle(0), this.collapseSpaces);
		this.blockStack.push(localBlockInfo);
	}

	/**
	 * Nearest enclosing block: the top entry if it is a block, else its parent. Because every
	 * parent field is set this way, parent links always point to a block or to null.
	 */
	private StyleNode2 parentElement() {
		StyleNode2 localStyleNode2 = null;
		if (this.elementStack.size() > 0) {
			localStyleNode2 = this.elementStack.get(this.elementStack.size() - 1);
			if (!localStyleNode2.flag) {
				localStyleNode2 = localStyleNode2.parent;
			}
		}
		return localStyleNode2;
	}

	private boolean isInlineWithinBlock() {
		return (isInlineTag(currentTag())) && (isCurrentBlock());
	}

	private boolean isInlineOutsideBlock() {
		return (isInlineTag(currentTag())) && (!isCurrentBlock());
	}

	/**
	 * Undoes pushElement in the same stacks. The bidi span entry is removed before the element
	 * leaves elementStack, so elementAt(0) is still the element being closed.
	 */
	private void popElement() {
		int i = this.elementStack.size();
		ViewState localElement = currentTag();
		// boxMetrics was pushed only for visible elements, so it is popped only for them.
		if (!localElement.isHidden()) {
			this.boxMetrics.popElement();
		}
		adjustSpanCounter(elementAt(0), false);
		// Only depth-0 entries were opened with documentBuilder.processNode; pseudo-content
		// entries pushed by closeToLevel were not, and must not exit it.
		if (currentDepth() == 0) {
			this.documentBuilder.exitNode();
		}
		this.elementStack.remove(this.elementStack.size() - 1);
		this.layoutTracker.endRun();
		this.blockStack.pop();
		this.paintStack.pop();
		this.styleScope.popStyle();
		this.floatState.pop();
		this.counterState.endScope();
	}

	private void loadDefaultStyles() {
		for (PathSet localPathSet : this.ruleSets) {
			Declaration localCSSOMProperty = localPathSet.getTree().getProperty("-aw-style-name");
			if (localCSSOMProperty != null) {
				int i = CssConverter.getFontCode(localCSSOMProperty.getValue());
				// A rule set whose style name maps to code 12287 is not cached.
				if (i != 12287) {
					this.cachedStyles.set(i, this.styleResolver.resolve(localPathSet.getTree()));
				}
			}
		}
		// Heading defaults start from the tag's built-in style, then class rules named h1 to h6
		// override them. Slots already filled by a -aw-style-name rule are kept.
		for (int j = 1; j <= 6; j++) {
			PropertyMap2 localSelector1;
			if (!this.cachedStyles.containsKey(j)) {
				localSelector1 = new PropertyMap2();
				localSelector1.replaceAll(resolveNamedStyle(StringUtils2.format("h{0}", Integer.valueOf(j))));
				ComputedStyle localObject = findClassStyle(PathFactory2
						.forClass(new StringBuilder("h").append(NumberFormatHelper.intToString(j)).toString()));
				if (localObject != null) {
					localSelector1.replaceAll(localObject);
				}
				this.cachedStyles.set(j, localSelector1.snapshot());
			}
		}
		// Builds a throwaway html element with a body child, each carrying the configured inline
		// style, and takes the body's computed style.
		if (!this.cachedStyles.containsKey(0)) {
			HtmlElement localHtmlElementFactory = new HtmlElement("html");
			localHtmlElementFactory.getAttributes().addAttribute(new Attribute("style", this.htmlStyle));
			this.documentBuilder.processNode(localHtmlElementFactory);
			HtmlElement jElementFactory = new HtmlElement("body");
			localHtmlElementFactory.getChildNodes().append(jElementFactory);
			jElementFactory.getAttributes().addAttribute(new Attribute("style", this.bodyStyle));
			this.documentBuilder.processNode(jElementFactory);
			ComputedStyle localObject = this.documentBuilder.getRootStyle();
			PropertyMap2 localSelector2 = new PropertyMap2(localObject);
			localSelector2.add("background-color");
			this.cachedStyles.set(0, localSelector2.snapshot());
			// Two exits balance the two processNode calls, leaving documentBuilder as it was.
			this.documentBuilder.exitNode();
			this.documentBuilder.exitNode();
		}
	}

	/**
	 * Indexes from the top: 0 is the innermost element, 1 its parent. With three entries, i=0
	 * gives index 2 and i=3 gives -1, which yields null.
	 */
	private StyleNode2 elementAt(int i) {
		int j = this.elementStack.size() - i - 1;
		if ((j < 0) || (j >= this.elementStack.size())) {
			return null;
		}
		return (StyleNode2) this.elementStack.get(j);
	}

	/**
	 * Applied only to img; an explicit float on the image wins over an inherited one.
	 */
	private ComputedStyle applyFloat(ComputedStyle sa) {
		if (sa.getProperty("float") == null) {
			Declaration localCSSOMProperty = findFloatStyle();
			if (localCSSOMProperty != null) {
				PropertyMap2 localSelector = new PropertyMap2(sa);
				localSelector.append(localCSSOMProperty);
				sa = localSelector.snapshot();
			}
		}
		return sa;
	}

	private void emitStyle(ComputedStyle sa) {
		// CSS applies counter-reset before counter-increment on the same element.
		applyCounters(sa.getProperty("counter-reset"), true);
		applyCounters(sa.getProperty("counter-increment"), false);
	}

	/**
	 * A counter-reset or counter-increment value: counter names, each optionally followed by an
	 * integer (the reset value, default 0, or the increment, default 1); "none" does nothing.
	 */
	private void applyCounters(Declaration declaration, boolean reset) {
		if (declaration == null || declaration.getValue() == null) {
			return;
		}
		String[] tokens = declaration.getValue().toText().trim().split("\\s+");
		for (int i = 0; i < tokens.length; i++) {
			String name = tokens[i];
			if (name.isEmpty() || "none".equalsIgnoreCase(name)) {
				continue;
			}
			int value = reset ? 0 : 1;
			// A numeric token is consumed as this name's value, so it is never read as a counter
			// name.
			if (i + 1 < tokens.length && tokens[i + 1].matches("[+-]?\\d+")) {
				value = Integer.parseInt(tokens[++i]);
			}
			if (reset) {
				this.counterState.setValue(name, value);
			} else {
				this.counterState.addCount(name, value);
			}
		}
	}

	/**
	 * Applied only to img. An image inside a leaf link inside a leaf absolutely positioned span
	 * takes the span's position, z-index, left and three margins. addIfAbsent keeps any value the
	 * image already sets.
	 */
	private ComputedStyle applyPositioning(ComputedStyle sa) {
		StyleNode2 localStyleNode2 = elementAt(0);
		// A leaf "a" is skipped so that its parent span is tested instead.
		if ((localStyleNode2 != null) && ("a".equals(localStyleNode2.context.getTagName()))
				&& (localStyleNode2.context.isLeaf())) {
			localStyleNode2 = elementAt(1);
		}
		if ((localStyleNode2 != null) && ("span".equals(localStyleNode2.context.getTagName()))
				&& (localStyleNode2.context.isLeaf())) {
			Declaration localCSSOMProperty = localStyleNode2.resolveStyle(0).getProperty("position");
			if ((localCSSOMProperty != null) && (localCSSOMProperty.getValue().matchesSingle(CssValue.ABSOLUTE))) {
				PropertyMap2 localSelector = new PropertyMap2(sa);
				localSelector.addIfAbsent(localCSSOMProperty);
				localSelector.addIfAbsent(localStyleNode2.resolveStyle(0).getProperty("z-index"));
				localSelector.addIfAbsent(localStyleNode2.resolveStyle(0).getProperty("margin-left"));
				localSelector.addIfAbsent(localStyleNode2.resolveStyle(0).getProperty("margin-right"));
				localSelector.addIfAbsent(localStyleNode2.resolveStyle(0).getProperty("margin-top"));
				localSelector.addIfAbsent(localStyleNode2.resolveStyle(0).getProperty("left"));
				sa = localSelector.snapshot();
			}
		}
		return sa;
	}

	/**
	 * Default style of a bare tag with no attributes, used as a base for the heading styles.
	 */
	private ComputedStyle resolveNamedStyle(String paramString) {
		HtmlElement localHtmlElementFactory = new HtmlElement(paramString);
		ComputedStyle localObject = this.nodeFactory.parseElement(localHtmlElementFactory);
		return this.styleResolver.resolve((ComputedStyle) localObject);
	}

	private static boolean isInlineTag(ViewState paramElement) {
		switch (inlineTags.indexOf(paramElement.getTagName())) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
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
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			return true;
		}
		return false;
	}

	/**
	 * Example: width 100 with min-width 150 gives 150. layout is set only when both width and
	 * height are defined, and findEnclosingFloat reads it.
	 */
	private static void applyExplicitSize(StyleNode2 paramStyleNode2) {
		double width = paramStyleNode2.resolveStyle(0).getLength("width");
		double minWidth = paramStyleNode2.resolveStyle(0).getLength("min-width");
		double height = paramStyleNode2.resolveStyle(0).getLength("height");
		double minHeight = paramStyleNode2.resolveStyle(0).getLength("min-height");
		width = Math.max(minWidth, width);
		height = Math.max(minHeight, height);
		if ((!MathUtil.isUndefined(width)) && (!MathUtil.isUndefined(height))) {
			paramStyleNode2.layout = new DoublePair(width, height);
		}
	}

	private void pushElement(StyleNode2 paramStyleNode2) {
		ViewState localElement = paramStyleNode2.context;
		if (this.elementStack.size() > 0) {
			currentTag();
		}
		// active marks an element that has attributes or text; closeToLevel can also set it when
		// pseudo content is emitted.
		paramStyleNode2.active = ((localElement.getAttributes() != null) || (localElement.getValue().length() > 0));
		paramStyleNode2.flag = (BlockDisplay.isBlockElement(localElement, paramStyleNode2.resolveStyle(0)))
				|| ("body".equals(localElement.getTagName()));
		paramStyleNode2.count = BlockDisplay.getDisplayCode(paramStyleNode2.resolveStyle(0));

		StyleNode2 localObject = parentElement();
		paramStyleNode2.parent = localObject;
		// Blocks take their own direction; inline elements take that of their enclosing block, and
		// keep the default when there is none.
		if (paramStyleNode2.flag) {
			paramStyleNode2.depth = CssConverter.getDirection(paramStyleNode2.resolveStyle(0));
		} else if (localObject != null) {
			paramStyleNode2.depth = CssConverter.getDirection(localObject.resolveStyle(0));
		}
		paramStyleNode2.level = CssConverter.getDirection(paramStyleNode2.resolveStyle(0));
		boolean bool = (this.keepSpacing)
				&& (CssConverter.isBlockDisplay(paramStyleNode2.context.getTagName(), paramStyleNode2.resolveStyle(0),
						this.collapseSpaces));
		if (!localElement.isHidden()) {
			// The top-level element is measured against display code 15.
			int i = (isStackEmpty()) ? 15 : elementAt(0).count;
			this.boxMetrics.pushElement(paramStyleNode2.context, paramStyleNode2.resolveStyle(0), paramStyleNode2.count,
					i, bool);
		}
		// Visibility index: 2 is inherited unconditionally and is also forced by display code 15.
		// Otherwise hidden or collapse gives 1, visible gives 0, and any other value inherits. A
		// visible child of a hidden parent therefore shows again.
		int j = (this.elementStack.size() != 0) ? getCurrentFlag() : 0;
		if ((j != 2) && (paramStyleNode2.count == 15))
			j = 2;
		if (j != 2) {
			Declaration localCSSOMProperty = paramStyleNode2.resolveStyle(0).getProperty("visibility");
			if (localCSSOMProperty != null) {
				if ((localCSSOMProperty.getValue().matchesSingle(CssValue.HIDDEN))
						|| (localCSSOMProperty.getValue().matchesSingle(CssValue.COLLAPSE)))
					j = 1;
				else if (localCSSOMProperty.getValue().matchesSingle(CssValue.VISIBLE)) {
					j = 0;
				}
			}
		}
		paramStyleNode2.index = j;
		applyExplicitSize(paramStyleNode2);

		// startRun happens before the push; the steps after the push read the new element through
		// elementAt(0).
		this.layoutTracker.startRun(localElement, paramStyleNode2.resolveStyle(0));

		Lists.addAndGetIndex(this.elementStack, paramStyleNode2);
		adjustSpanCounter(elementAt(0), true);
		pushBlockState();
		pushPaint(bool);
		this.styleScope.pushStyle(elementAt(0));
		this.floatState.push(paramStyleNode2);
		this.counterState.beginScope();
	}

	/**
	 * An inline element whose border is unspecified reuses the enclosing border. Blocks and
	 * whitespace-keeping block displays push the shared default instance, so each entry gets one
	 * paint entry.
	 */
	private void pushPaint(boolean paramBoolean) {
		if ((!elementAt(0).flag) && (!paramBoolean)) {
			BorderDescriptor2 localBorderInfo = BorderDescriptor2.chooseBorder(elementAt(0).resolveStyle(0));
			if ((localBorderInfo.getUnspecified()) && (this.paintStack.size() > 0))
				localBorderInfo = (BorderDescriptor2) this.paintStack.peek();
			this.paintStack.push(localBorderInfo);
		} else {
			this.paintStack.push(BorderDescriptor2.getInstance());
		}
	}

	/**
	 * Only elements with bidi flag 1 touch spanCounter; the push adds 1 for level 2 and 0
	 * otherwise. popElement calls this with the same node, so adds and removes match.
	 */
	private void adjustSpanCounter(StyleNode2 paramStyleNode2, boolean paramBoolean) {
		if (CssConverter.getUnicodeBidiFlag(paramStyleNode2.resolveStyle(0), paramStyleNode2.flag) == 1)
			if (paramBoolean) {
				if (paramStyleNode2.level == 2)
					this.spanCounter.add(1);
				else
					this.spanCounter.add(0);
			} else
				this.spanCounter.removeAt(this.spanCounter.size() - 1);
	}

	/**
	 * Pseudo content of the innermost element is evaluated against the counters in scope and its
	 * parent's element, so a non-null frame needs at least two open entries; returns 0 when there
	 * is no frame.
	 */
	final int getBeforeOffset() {
		int i = 0;
		ContentValue localCounterValue = elementAt(0).createFrame();
		if (localCounterValue != null) {
			ViewState localElement = elementAt(1).context;
			i = WordCounter.countInDocument(localCounterValue, this.counterState, localElement);
		}
		return i;
	}

	final String getListMarkerText() {
		ContentValue localCounterValue = elementAt(0).createFrame();
		if (localCounterValue != null) {
			ViewState localElement = elementAt(1).context;
			return TextCollector.convert(localCounterValue, this.counterState, localElement);
		}
		return "";
	}

	final int getParentDisplay() {
		StyleNode2 localStyleNode2 = elementAt(1);
		if (localStyleNode2 != null)
			return localStyleNode2.count;
		// 15 is returned when the innermost element has no parent.
		return 15;
	}

	final boolean isParentBlock() {
		StyleNode2 localStyleNode2 = elementAt(1);
		if (localStyleNode2 != null)
			return localStyleNode2.flag;
		return false;
	}

	final boolean isCurrentBlock() {
		return elementAt(0).flag;
	}

	final boolean isNoWrap() {
		Declaration localCSSOMProperty = currentStyle().getProperty("white-space");
		return (localCSSOMProperty != null) && (localCSSOMProperty.getValue().matchesSingle(CssValue.PRE_WRAP));
	}

	final boolean isPreWrap() {
		Declaration localCSSOMProperty = currentStyle().getProperty("white-space");
		return (localCSSOMProperty != null) && (localCSSOMProperty.getValue().matchesSingle(CssValue.PRE_LINE));
	}

	final boolean isPreserved() {
		Declaration localCSSOMProperty = currentStyle().getProperty("white-space");
		return (localCSSOMProperty != null) && (localCSSOMProperty.getValue().matchesSingle(CssValue.PRE));
	}

	final IntArray getSpanCounter() {
		return new IntArray(this.spanCounter.toArray());
	}

	final boolean isFloated() {
		return elementAt(0).depth == 2;
	}

	final int getWritingMode() {
		String str = currentStyle().getKeyword("writing-mode");
		if (!StringUtils2.equalsNullSafe(str, ""))
			return CssConverter.parseWritingMode(str);
		return 0;
	}

	/**
	 * Closes the wrapper first, then restores what beginAnonymousParagraph closed: the remembered
	 * inline element is reopened without emitting counters, or the remembered pseudo level is
	 * rebuilt.
	 */
	final void flushPending() {
		if (!this.pendingSpan)
			return;
		StyleNode2 localStyleNode2 = elementAt(0);
		closeCurrent();
		ViewState localElement = this.pendingElement;
		if (localElement != null)
			addElement(localElement, false);
		else {
			int i = this.pendingIndex;
			if (i != 0)
				closeToLevel(i, false);
		}
		this.pendingSpan = false;
		this.pendingElement = null;
		this.pendingIndex = 0;
	}

	final void beginAnonymousSpan() {
		if (this.pendingSpan)
			return;
		// An inline-list tag that is not a block gets no anonymous span.
		if ((elementAt(0).context.isHidden()) || (isInlineOutsideBlock()))
			return;
		addElement(new HtmlElement("span", true), false);
		this.pendingSpan = true;
		this.pendingElement = null;
		this.pendingIndex = 0;
	}

	final void beginAnonymousParagraph() {
		if (this.pendingSpan)
			return;
		// An inline-list tag that is itself a block already holds content, so no paragraph is
		// added.
		if ((elementAt(0).context.isHidden()) || (isInlineWithinBlock()))
			return;
		this.pendingElement = null;
		this.pendingIndex = 0;
		// A paragraph cannot open inside an inline element. Example: inside a plain span at depth
		// 0, the span is remembered and closed, the p opens, and flushPending reopens the span;
		// inside a pseudo entry at depth 2, pendingIndex becomes 2.
		if (isInlineOutsideBlock())
			if (currentDepth() == 0) {
				this.pendingElement = elementAt(0).context;
				closeCurrent();
			} else {
				this.pendingIndex = currentDepth();
				closeToLevel(0, false);
			}
		addElement(new HtmlElement("p", true), false);
		this.pendingSpan = true;
	}

	final Declaration getPreviousTextAlign() {
		if (this.elementStack.size() > 1) {
			// The entry just below the innermost; returns null with fewer than two open entries.
			StyleNode2 localStyleNode2 = (StyleNode2) this.elementStack.get(this.elementStack.size() - 2);
			return localStyleNode2.resolveStyle(0).getProperty("text-align");
		}
		return null;
	}

	final VerticalAlign getFloatList() {
		return this.floatState.current();
	}

	final BorderPair getCounterState() {
		return this.styleScope.currentStyle();
	}

	final int getLeftOffset() {
		return this.layoutTracker.getAsciiLangId();
	}

	final BorderDescriptor2 peekBorder() {
		return (BorderDescriptor2) this.paintStack.peek();
	}

	final int getRightOffset() {
		return this.layoutTracker.getOtherLangId();
	}

	final TextDecorationState peekBlockState() {
		return (TextDecorationState) this.blockStack.peek();
	}

	final int getTopOffset() {
		return this.layoutTracker.getBidiLangId();
	}

	final int getCurrentMode() {
		return elementAt(0).count;
	}

	final boolean isStackEmpty() {
		return this.elementStack.size() == 0;
	}

	final StyleNode2 currentElement() {
		return elementAt(0);
	}

	/** The computed style of the innermost open element. */
	final ComputedStyle getCurrentStyle() {
		return elementAt(0).getStyle();
	}

	final boolean isCurrentFlagged() {
		return elementAt(0).active;
	}

	final ComputedStyle getStyleAt(int paramInt) {
		return (ComputedStyle) this.cachedStyles.get(paramInt);
	}

	final ViewState currentTag() {
		return elementAt(0).context;
	}

	final BoxMetricsBuilder getImageLoader() {
		return this.boxMetrics;
	}

	final int getCurrentFlag() {
		return elementAt(0).index;
	}

	/**
	 * True when the innermost open element is not shown (visibility index 1 hidden/collapse or 2
	 * display none): its styles are not written.
	 */
	final boolean isSuppressed() {
		return getCurrentFlag() != 0;
	}

	/**
	 * Closes any open pseudo-content entry first, then the element itself.
	 */
	final void closeCurrent() {
		int i = currentDepth();
		closeToLevel(0, false);
		popElement();
	}

	/**
	 * Opens pseudo content for style level paramInt on the innermost element after closing any
	 * open pseudo entry. It returns true when the top ends at that level. With level 0 this only
	 * closes, and returns true unless the element itself has nonzero depth.
	 */
	final boolean closeToLevel(int paramInt, boolean paramBoolean) {
		if (currentDepth() != 0)
			popElement();
		// Captured before the pseudo push, so it refers to the owning element and not to the span.
		StyleNode2 localStyleNode2 = elementAt(0);
		ContentValue localCounterValue;
		if (paramInt != 0) {
			ComputedStyle localObject = elementAt(0).resolveStyle(paramInt);
			localCounterValue = null;
			Declaration localCSSOMProperty = ((ComputedStyle) localObject).getProperty("content");
			if (localCSSOMProperty != null)
				localCounterValue = ContentValue.parse(localCSSOMProperty.getValue());
			if (localCounterValue != null) {
				HtmlElement localElement = new HtmlElement("span", true);
				pushElement(new ZeroInsetLayout(localElement, (ComputedStyle) localObject, paramInt, localCounterValue));
				// Content whose visibility index is 2 is removed right away, and closeToLevel then
				// returns false.
				if (elementAt(0).index == 2)
					popElement();
				else if (paramBoolean) {
					emitStyle((ComputedStyle) localObject);
					localStyleNode2.active = true;
				}
			}
		}
		return currentDepth() == paramInt;
	}

	final ComputedStyle findRuleStyle(String paramString) {
		// The first rule whose selector allows the name wins, so list order decides; DEFAULT is
		// returned when none match.
		for (PageRule localPageRule : this.selectorRules) {
			if (localPageRule.getSelector().isAllowed(paramString))
				return this.styleResolver.resolve(localPageRule.getStyle());
		}
		return ComputedStyle.DEFAULT;
	}

	final NamedPair2 getBoundsAt(int paramInt1, int paramInt2) {
		ContentValue localCounterValue = elementAt(0).createFrame();
		if (localCounterValue != null) {
			ViewState localElement = elementAt(1).context;
			return SymbolTextBuilder.build(localCounterValue, this.counterState, localElement, paramInt1, paramInt2);
		}
		return null;
	}

	final ComputedStyle findClassStyle(PathFactory2 paramElementFactory) {
		String str = paramElementFactory.getName();
		ArrayAccessor localIObjectAccessor = new ArrayAccessor<ComputedStyle>(null);
		boolean bool = MapUtil.applyIfPresent(this.classStyles, str, localIObjectAccessor);
		ComputedStyle sa = (ComputedStyle) localIObjectAccessor.get();
		// Returns null when no class rule has this name.
		return (bool) ? sa : null;
	}

	final void addElement(ViewState paramElement, boolean paramBoolean) {
		this.documentBuilder.processNode(paramElement);
		ComputedStyle localObject = this.documentBuilder.getRootStyle();
		if ("img".equals(paramElement.getTagName())) {
			localObject = applyPositioning((ComputedStyle) localObject);
			localObject = applyFloat((ComputedStyle) localObject);
		}
		// Pushed before emitStyle, so counter changes land in the scope that beginScope opened for
		// this element.
		pushElement(new BoxSlice(paramElement, (ComputedStyle) localObject, this.documentBuilder.getStyleAt(1),
				this.documentBuilder.getStyleAt(2)));

		if (paramBoolean) {
			emitStyle((ComputedStyle) localObject);
		}
		currentDepth();
	}

	final CloneableNode getInlineBox() {
		return this.layoutTracker.getDeleteRevision();
	}

	final CloneableNode getBlockBox() {
		return this.layoutTracker.getInsertRevision();
	}

	final ComputedStyle getParentStyle() {
		return elementAt(0).resolveStyle(1);
	}

	final ComputedStyle currentStyle() {
		return elementAt(0).resolveStyle(0);
	}

	final ArrayList<PathFactory2> getClassList() {
		return this.documentBuilder.getCurrentNumbering();
	}

	final Iterable<PathSet> getRuleSets() {
		return this.ruleSets;
	}

	/**
	 * Skips the innermost entry and returns the nearest outer explicit size set by
	 * applyExplicitSize, or null.
	 */
	final DoublePair findEnclosingFloat() {
		for (int i = this.elementStack.size() - 2; i >= 0; i--) {
			DoublePair localDimension = ((StyleNode2) this.elementStack.get(i)).layout;
			if (localDimension != null)
				return localDimension;
		}
		return null;
	}
}
