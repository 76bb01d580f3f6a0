/*
 * Decides whether an element lays out as a block, and maps CSS display values to small integer
 * codes. isBlockInContext resolves the element's style through a run layout built from the given
 * path sets, feeding it the element and its chain of first children, then asks isBlockElement.
 * isBlockElement prefers the display property and falls back to a fixed list of HTML tag names.
 * getDisplayCode reads the same property through a static lookup table.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.ReverseStack;
import app.core.StringIndexMap2;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

final class BlockDisplay {

	BlockDisplay(ProcessorFactory context) {
		this.context=context;
	}

	final boolean isBlockInContext(ViewState element,Collection<PathSet> collection) {
		// Collects the element, its first child, that child's first child and so on, then hands
		// them to the writer in the stack's pop order. The root style read afterwards decides the
		// answer.
		Stack<NamedNode> stack=new ReverseStack<NamedNode>();
		NamedNode node=element;
		while (node != null) {
			stack.push(node);
			node=node.getFirstChild();
		}
		StyleStackWriter writer=context.createRunLayout(collection);
		while (stack.size() != 0)
			writer.processNode(stack.pop());
		return isBlockElement(element,writer.getRootStyle());
	}

	/**
	 * Each of the 36 names in BLOCK_ELEMENTS is a block tag; any other name, such as span, returns
	 * false.
	 */
	static boolean isBlockTag(String s) {
		switch (BLOCK_ELEMENTS.indexOf(s)) {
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
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			return true;
		default:
			return false;
		}
	}

	// Without a display value (or with "none") the tag name decides.
	static boolean isBlockElement(ViewState element,ComputedStyle style) {
		Declaration display=style.getProperty("display");
		// Any display other than inline or inline-block counts as block. A div with display inline
		// is therefore not a block, while a span with display table-cell is.
		if (display != null && !display.getValue().matchesSingle(CssValue.NONE))
			return !display.getValue().matchesSingle(CssValue.INLINE)
					&& !display.getValue().matchesSingle(CssValue.INLINE_BLOCK);
		return isBlockTag(element.getTagName());
	}

	/**
	 * Only the first value of display is looked up. A missing property or an unmapped value gives
	 * 0, the same code as inline, while none gives 15.
	 */
	static int getDisplayCode(ComputedStyle style) {
		Declaration prop=style.getProperty("display");
		if (prop == null)
			return 0;
		if (displayCodes.containsKey(prop.getValue().first()))
			return	(int)displayCodes.get(prop.getValue().first());
		return 0;
	}

	private ProcessorFactory context;

	/**
	 * Filled once by the static block below with codes 0 to 15, one per display keyword.
	 */
	private static HashMap<CssValue,Integer> displayCodes=
		new HashMap<CssValue,Integer>();

	private static final StringIndexMap2 BLOCK_ELEMENTS=new StringIndexMap2(
			new String[] {	"address",
			"article",
			"aside",
			"audio",
			"blockquote",
			"body",
			"canvas",
			"div",
			"dl",
			"dd",
			"fieldset",
			"figcaption",
			"figure",
			"footer",
			"form",
			"h1",
			"h2",
			"h3",
			"h4",
			"h5",
			"h6",
			"hr",
			"html",
			"header",
			"hgroup",
			"li",
			"noscript",
			"ol",
			"p",
			"pre",
			"table",
			"tfoot",
			"ul",
			"video",
			"xmp",
			"listing"
	});

	static {
		MapUtil.add(displayCodes,CssValue.INLINE,0);
		MapUtil.add(displayCodes,CssValue.BLOCK,1);
		MapUtil.add(displayCodes,CssValue.INLINE_BLOCK,2);
		MapUtil.add(displayCodes,CssValue.LIST_ITEM,3);
		MapUtil.add(displayCodes,CssValue.RUN_IN,4);
		MapUtil.add(displayCodes,CssValue.TABLE,5);
		MapUtil.add(displayCodes,CssValue.INLINE_TABLE,6);
		MapUtil.add(displayCodes,CssValue.TABLE_CAPTION,7);
		MapUtil.add(displayCodes,CssValue.TABLE_HEADER_GROUP,8);
		MapUtil.add(displayCodes,CssValue.TABLE_COLUMN_GROUP,9);
		MapUtil.add(displayCodes,CssValue.TABLE_COLUMN,10);
		MapUtil.add(displayCodes,CssValue.TABLE_ROW_GROUP,11);
		MapUtil.add(displayCodes,CssValue.TABLE_ROW,12);
		MapUtil.add(displayCodes,CssValue.TABLE_CELL,13);
		MapUtil.add(displayCodes,CssValue.TABLE_FOOTER_GROUP,14);
		MapUtil.add(displayCodes,CssValue.NONE,15);
	}

}
