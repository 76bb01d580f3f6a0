package app.layout2;

import java.util.ArrayList;

import app.core.Casts;
import app.core.ChildList;
import app.core.Lists;
import app.core.Pattern2;
import app.core.PathUtils;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class SplitPageWriter extends NodeVisitor9 {
	private FieldCodeHandler4 filter;
	private boolean nestedMode;
	private String baseTitle;
	private String baseName;
	private String extension;
	private ArrayList<TextSpan> pages;
	private ChildList<TextSpan> pagesByName;
	private HtmlSaveOptions options;
	private TextSpan currentPage;
	private int suppressDepth;
	private int pageIndex;
	private static Pattern2 INVALID_FILENAME_CHARS;

	SplitPageWriter(Document document, String saveFileName, HtmlSaveOptions options, FieldCodeHandler4 filter, boolean nestedMode) {
		this.options = options;
		this.filter = filter;
		this.nestedMode = nestedMode;
		this.pages = new ArrayList<TextSpan>();
		this.pagesByName = new ChildList<TextSpan>(false);
		this.baseTitle = StringUtils2.trim(document.getDocumentProps().getTitle());
		if (!StringUtils3.isNotEmpty(baseTitle)) {
			baseTitle = "untitled";
		}

		if (StringUtils3.isNotEmpty(saveFileName)) {
			this.baseName = PathUtils.stripExtension(saveFileName);
			this.extension = PathUtils.getFileExtension(saveFileName);
		} else {
			this.baseName = SplitPageWriter.INVALID_FILENAME_CHARS.replaceAll(this.baseTitle, "");
			if (!StringUtils3.isNotEmpty(baseName)) {
				baseName = "untitled";
			}
		}

		if (!StringUtils3.isNotEmpty(this.extension)) {
			this.extension = ".html";
		}

		beginSuppress();
		document.accept(this);
		this.pageIndex = -1;
	}

	private void splitOnBreaks(TextRunBase2 run) {
		if (!isNested() && !isSuppressed()) {
			int limit = options.getMaxTableWidth();
			if ((limit & 3) == 0) {
				return;
			}

			String text = run.getText();
			int length = text.length();

			for (int i = 0; i < length; ++i) {
				char ch = text.charAt(i);
				if (ch != '\f' ? (ch == '\u000e' && (limit & 2) != 0) : (limit & 1) != 0) {
					splitAt(run, i, length);
				}
			}

		}
	}

	private boolean isWithinLimit(ParagraphProperties3 props) {
		int styleId = props.getStyleIdOrDefault();
		return FieldCodeMapper.isValidLevel(styleId) && styleId <= options.getTableLayoutMode();
	}

	private void splitAt(Node2 refNode, int offset, int len) {
		int nextOffset = offset + 1;
		Node2 nextNode;
		if (nextOffset < len) {
			nextNode = refNode;
		} else {
			nextOffset = 0;
			// The next page starts at the node after refNode, or after its nearest ancestor that has one.
			nextNode = refNode.getNextSibling();
			Node2 ancestor;
			for (ancestor = refNode.getParentNode(); nextNode == null
					&& ancestor != null; ancestor = ancestor.getParentNode()) {
				nextNode = ancestor.getNextSibling();
			}
		}

		startNewPage(refNode, offset, nextNode, nextOffset);
	}

	private void startNewPage(Node2 splitNode, int splitOffset, Node2 nextNode, int nextOffset) {
		int pageCount = pages.size();
		TextSpan lastPage = pages.get(pageCount - 1);
		boolean valid = true;
		if (splitOffset == 0 && currentPage.startOffset == 0) {
			ContentNode4 behindNode = splitNode.getParentNode();
			ContentNode4 nextAncestor;

			for (Node2 currentChild = splitNode; behindNode != null
					&& SplitPageWriter.canSplitBetween(behindNode, currentChild); currentChild = behindNode, behindNode = nextAncestor) {
				if (behindNode == currentPage.startPosition) {
					valid = false;
					break;
				}

				nextAncestor = behindNode.getParentNode();
			}
		}

		if (valid) {
			currentPage.endPosition = splitNode;
			currentPage.endOffset = splitOffset;
			if (nextNode != null) {
				TextSpan newPage = new TextSpan();
				newPage.startPosition = nextNode;
				newPage.startOffset = nextOffset;
				assignPageNames(newPage);
				currentPage = newPage;
				Lists.addAndGetIndex(pages, newPage);
			}
		}

	}

	private void assignPageNames(TextSpan page) {
		String pageNum = pages.size() == 0 ? "" : StringUtils2.format("-{0:D2}", pages.size());

		page.endText = baseName + pageNum + extension;
		page.startText = baseTitle + pageNum;
	}

	private static boolean canSplitBetween(ContentNode4 parent, Node2 currentNode) {
		Node2 child = parent.getFirstChild();

		while (child != currentNode) {
			switch (child.getNodeType()) {
			case 5:
			case 8:
			case 17:
			case 18:
			case 21:
			case 26:
				return false;
			}

			child = child.getNextSibling();
		}

		return true;
	}

	private boolean isSuppressed() {
		return suppressDepth > 0;
	}

	private void endSuppress() {
		--suppressDepth;
	}

	private void beginSuppress() {
		++suppressDepth;
	}

	private static boolean isEmptyText(StyledBox box) {
		String text = StringUtils2.trim(box.getText());
		return text.length() == 0;
	}

	@Override
	public final int visitDocumentContextBefore(DocumentContext3 ctx) {
		endSuppress();
		return 0;
	}

	@Override
	public final int visitDocumentContextAfter(DocumentContext3 ctx) {
		beginSuppress();
		return 0;
	}

	@Override
	public final int visitHeaderFooterBuilderBefore(HeaderFooterBuilder builder) {
		beginSuppress();
		return 0;
	}

	@Override
	public final int visitHeaderFooterBuilderAfter(HeaderFooterBuilder builder) {
		endSuppress();
		return 0;
	}

	final TextSpan findPage(String key) {
		return pagesByName.get(key);
	}

	@Override
	public final int visitBookmarkField(BookmarkField bookmarkField) {
		if (!isNested()) {
			pagesByName.put(bookmarkField.getName(), this.currentPage);
		}

		return 0;
	}

	@Override
	public final int visitCommentBefore(Comment comment) {
		endSuppress();
		return 0;
	}

	@Override
	public final int visitCommentAfter(Comment comment) {
		beginSuppress();
		return 0;
	}

	final boolean hasNextPage() {
		int nextIdx = pageIndex + 1;
		return nextIdx < pages.size();
	}

	final TextSpan nextPage() {
		int nextIdx = pageIndex + 1;
		if (nextIdx < pages.size()) {
			pageIndex = nextIdx;
			return pages.get(nextIdx);
		} else {
			return null;
		}
	}

	@Override
	public final int visitFlaggedShapeBefore(FlaggedShape shape) {
		if (!shape.isFlagged() || filter.isFieldMarker(shape.toRange())) {
			leave();
		}

		return 0;
	}

	@Override
	public final int visitElementNode(ElementNode2 node) {
		if (!filter.isFieldMarker(node.toRange())) {
			leave();
		}

		return 0;
	}

	@Override
	public final int visitGroupNode(GroupNode2 fieldCode) {
		enter();
		return 0;
	}

	@Override
	public final int visitFootnoteBefore(Footnote footnote) {
		endSuppress();
		return 0;
	}

	@Override
	public final int visitFootnoteAfter(Footnote footnote) {
		beginSuppress();
		return 0;
	}

	@Override
	public final int visitStyledBoxAfter(StyledBox paragraph) {
		if (!isNested() && !isSuppressed()) {
			int limit = options.getMaxTableWidth();
			boolean breakOnTab = (limit & 1) != 0;
			boolean breakOnSpace = (limit & 8) != 0;
			if (!breakOnTab && !breakOnSpace) {
				return 0;
			}

			ParagraphProperties3 metrics = paragraph.getMetrics();
			boolean shouldSplit = breakOnTab && metrics.isAutoHyphenate()
					|| breakOnSpace && this.isWithinLimit(metrics) && !SplitPageWriter.isEmptyText(paragraph);
			if (shouldSplit) {
				if (nestedMode) {
					DocumentProperties tableProps = OoxmlValues.getParagraphProperties(paragraph);
					StyledBox nextBox = Casts.cast(paragraph.getPreviousSibling(), StyledBox.class);
					DocumentProperties nextProps = OoxmlValues.getParagraphProperties(nextBox);
					StyledBox lastValidBox = paragraph;

					// Walk back over empty paragraphs that are not separated from the current one
					while (!OoxmlValues.isSeparated(nextBox, nextProps, lastValidBox, tableProps)
							&& SplitPageWriter.isEmptyText(nextBox)) {
						StyledBox grandNext = Casts.cast(nextBox.getPreviousSibling(), StyledBox.class);
						DocumentProperties grandProps = OoxmlValues.getParagraphProperties(grandNext);
						lastValidBox = nextBox;
						nextBox = grandNext;
						tableProps = nextProps;
						nextProps = grandProps;
					}

					startNewPage(lastValidBox, 0, lastValidBox, 0);
				} else {
					startNewPage(paragraph, 0, paragraph, 0);
				}
			}
		}

		return 0;
	}

	@Override
	public final int visitTextRun(TextRun2 run) {
		splitOnBreaks(run);
		return 0;
	}

	@Override
	public final int visitFieldResultAfter(FieldResult fieldResult) {
		if (fieldResult.startsNewPage()) {
			TextSpan page = new TextSpan();
			this.currentPage = page;
			page.startPosition = fieldResult;
			assignPageNames(page);
			Lists.addAndGetIndex(pages, page);
		} else if (!isNested()) {
			int limit = options.getMaxTableWidth();
			boolean breakOnTable = (limit & 4) != 0;
			if (!breakOnTable && (limit & 3) != 0) {
				int breakType = fieldResult.getPageSetup().getStartPage();
				breakOnTable = (limit & 1) != 0 && (breakType == 2 || breakType == 4 || breakType == 3)
						|| (limit & 2) != 0 && breakType == 1;
			}

			if (breakOnTable) {
				startNewPage(fieldResult, 0, fieldResult, 0);
			}
		}

		return 0;
	}

	@Override
	public final int visitChartPartBefore(ChartPart chartPart) {
		endSuppress();
		return 0;
	}

	@Override
	public final int visitChartPartAfter(ChartPart chartPart) {
		beginSuppress();
		return 0;
	}

	@Override
	public final int visitShape(Shape shape) {
		splitOnBreaks(shape);
		return 0;
	}

	static {
		SplitPageWriter.INVALID_FILENAME_CHARS = new Pattern2("[^-_a-zA-Z0-9 ]*", 0);
	}
}
