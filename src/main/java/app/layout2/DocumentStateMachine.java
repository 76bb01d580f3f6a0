/*
 * Builds the document tree from a stream of reader events by keeping a stack of open containers
 * whose top receives each new node: the document, sections, HeaderFooterBuilder bodies, tables,
 * rows, cells and paragraphs, plus comments, shapes and other composite nodes. Before a node
 * lands, prepareElement and its helpers open whatever paragraph, cell, row or table the model's
 * TableState says is missing. The closing methods then finish and pop these containers again,
 * innermost first. A second stack holds the start and separator nodes of fields until
 * resolveObject ends them. Nodes and text that cannot be placed yet wait in two queues, and every
 * push and pop tries to drain them. Row formats flow from TableState into each finished row, and
 * lastSavedProps stands in for rows that have no format of their own.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Buffer2;
import app.core.Casts;
import app.core.StringUtils3;
import app.core.CharsetDetector;
import app.core.CoordinateCodec;
import app.core.FontMapper;
import app.core.Lists;
import app.core.ReverseStack;
import app.core.SparseArray;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import java.util.ArrayList;
import java.util.Iterator;

final class DocumentStateMachine {
    /**
     * The same RunSource instance is passed to every default node made here: field starts from
     * beginTable, separators, default field ends and shape-group elements.
     */
    private static RunSource defaultProps = new RunSource();
    /**
     * Font numeric values for which shouldApplyAsianFont leaves the East Asian font as it is.
     */
    private static ArrayList<Integer> charsetCodes = Lists.toIntList(80, 128, 134, 136);
    /**
     * The two characters that split text into paragraphs, used by addSplitText and TextScanner.
     */
    private static char[] lineBreakChars = new char[]{'\r', '\n'};
    /**
     * Four font names. A hit on any of them in the ASCII or high-ANSI slot makes
     * applyEastAsianFont pick its second font name.
     */
    private static final StringIndexMap2 serifFontNames = new StringIndexMap2("Times New Roman", "Cambria", "Century", "Courier");
    ArrayList<Comment> bookmarkList;
    /**
     * While true, closeParagraphs closes an open paragraph but does not first open an empty one.
     * It is set around closing passes such as finishDocument and closeWithSuppression, and it is
     * cleared again when text arrives.
     */
    private boolean suppressFlush;
    /**
     * Open containers, with the top as the place new nodes go. The constructor puts the document
     * at the bottom, and pushContainer and popContainer drain the queues below at every change.
     */
    private ReverseStack<ContentNode4> containerStack;
    /**
     * Open field frames: GroupNode2 starts pushed by beginTable and ElementNode2 separators pushed
     * by beginShapeGroup, both popped by resolveObject.
     */
    private ReverseStack<ContainerFrame> frameStack;
    /**
     * Nodes the current container could not take, appended later to the first paragraph that
     * flushDeferred finds.
     */
    private ArrayList<Node2> deferredElements;
    /**
     * Text runs held back until a paragraph-like container is current: text in a row full of
     * cells, text in special-encoding mode, or a lone space outside a paragraph. processTableRows
     * discards whatever is still here when a row ends.
     */
    private ArrayList<TextRun2> pendingText;
    /**
     * Comments by id, kept in step by addBookmark and moveBookmark.
     */
    private SparseArray<Dimensional> idMap;
    private DocumentModel context;
    /**
     * The last non-empty row format, reused when a later row or table has none of its own.
     */
    private ParseContext lastSavedProps;
    /**
     * Next offset handed out by addNumberedItem. It starts at 0 and rises by one per item.
     */
    private int sequence;

    /**
     * The document is pushed first, so currentContainer has a top from the start and every other
     * container is opened above it.
     */
    DocumentStateMachine(DocumentModel model) {
        this.bookmarkList = new ArrayList<>();
        this.containerStack = new ReverseStack<>();
        this.frameStack = new ReverseStack<>();
        this.deferredElements = new ArrayList<>();
        this.pendingText = new ArrayList<>();
        this.idMap = new SparseArray<>();
        this.context = model;
        pushContainer(model.getDocument());
        this.sequence = 0;
    }

    /**
     * Only a split strictly inside the run gets the note reference style; a length of 0, or the
     * full text length, leaves the run untouched. For text "12 ab" and length 2, the run is split
     * at index 2 and the run returned by splitAt is styled.
     */
    private void addNoteReference(TextRun2 run, boolean isEndnote, int length) {
        if (length > 0 && length < run.getText().length()) {
            addNoteReferenceStyle(run.splitAt(length).getRunPr(), isEndnote);
        }
    }

    /**
     * Puts a paragraph into a table cell. Given a table, that table becomes current one level
     * deeper, and its row format gets a cell list if it lacks one. Given none, table levels deeper
     * than the state depth are dropped and pending tables are created. Either way a cell, and a
     * row if needed, is opened, and the paragraph, if given, is pushed inside it.
     */
    private void finishBlock(DocumentContext3 table, StyledBox paragraph) {
        if (table != null) {
            pushContainer(table);
            this.context.getTableState().setLevel(this.context.getTableState().getLevel() + 1);
            this.context.getTableState().resetRowProperties();
            // The cell list is a deep copy of the last saved row format's list when there is one.
            // Otherwise it is one empty ShapeProps per cell of the table's last row, so a last row
            // of three cells gives three fresh formats.
            if (this.context.getTableState().getRowProperties().getCellList() == null && table.getLastRow() != null) {
                if (this.lastSavedProps == null || this.lastSavedProps.getCellList() == null) {
                    NodeList4 cellFormats = new NodeList4();
                    this.context.getTableState().getRowProperties().setValue2(5100, cellFormats);
                    for (int i = 0; i < table.getLastRow().getChildNodes().getCount(); i++)
                        cellFormats.add(new ShapeProps());
                } else {
                    this.context.getTableState().getRowProperties().setValue2(5100, this.lastSavedProps.getCellList().deepCopy());
                }
            }
        } else {
            // Table levels deeper than the current group nesting are discarded before the code
            // decides whether any table is still open.
            this.context.getTableState().truncateTo(this.context.getStateStack().getDepth());
            // A cell end without \intbl still makes a one-level table (guess, l2-rtf), so a row
            // is never added straight to a story.
            if (!this.context.getTableState().isInTable())
                this.context.getTableState().setLevel(1);
            closeUnfinished();
        }
        ensureRunContainer();
        if (paragraph != null)
            addAndPush(paragraph);
    }

    /**
     * The node is appended at once only when the current container accepts it and is
     * paragraph-like (type 8, 35 or 27). Earlier deferred nodes are flushed first so order is
     * kept; otherwise the node waits in deferredElements.
     */
    private void addOrDefer(Node2 node) {
        if (currentContainer().canInsertChild(node) && isTerminalContainer(currentContainer())) {
            flushDeferred();
            currentContainer().appendChild(node);
        } else {
            Lists.addAndGetIndex(this.deferredElements, node);
        }
    }

    /**
     * Fills four cell-format keys with a default LineFormat where the cell has no value but the
     * row format has the matching row key. A null cell format is skipped.
     */
    private static void applyDefaultCellProps(ParseContext rowFormat, ShapeProps cellFormat) {
        if (cellFormat != null) {
            copyPropIfMissing(rowFormat, cellFormat, 3110, 4050);
            copyPropIfMissing(rowFormat, cellFormat, 3120, 4060);
            copyPropIfMissing(rowFormat, cellFormat, 3140, 4080);
            copyPropIfMissing(rowFormat, cellFormat, 3130, 4070);
        }
    }

    /**
     * True means the current container can take the node as it is, so prepareElement opens no
     * paragraph. A Dimensional needs a type 8, 35 or 27 container; any other node must be accepted
     * by the container, and that container must not be a SingleNodeHolder. A null node always
     * gives false.
     */
    private boolean shouldDeferElement(Node2 node) {
        return (node instanceof Dimensional) ?
                isTerminalContainer(currentContainer()) : ((node != null &&
                currentContainer().canInsertChild(node) && !(
                currentContainer() instanceof SingleNodeHolder)));
    }

    /**
     * An existing cell value is never replaced; only a missing key is filled.
     */
    private static void copyPropIfMissing(ParseContext rowFormat, ShapeProps cellFormat, int cellKey, int rowKey) {
        if (!cellFormat.containsKey(cellKey) && rowFormat.containsKey(rowKey))
            cellFormat.setValue2(cellKey, LineFormat.createDefault());
    }

    /**
     * Makes sure a paragraph is open to receive the node. Table depth is first synced with the
     * group depth, and pending table closings run when a table is current. If the node fits as it
     * is, extra work happens only when a table is still pending: the table is created and a
     * paragraph opened in a fresh cell. Otherwise the nesting is brought into line and a new
     * StyledBox is pushed; a null node always takes this second path.
     */
    private void prepareElement(Node2 node) {
        this.context.getTableState().syncDepth(this.context.getStateStack().getDepth());
        if (currentContainer().getNodeType() == 5)
            drainPending();
        if (shouldDeferElement(node)) {
            if (this.context.getTableState().hasPendingTable()) {
                closeParagraphs();
                closeUnfinished();
                ensureRunContainer();
                addAndPush(new StyledBox(this.context.getDocument()));
            }
            return;
        }
        // With no table level left, a bare row on top gets a cell, while a table on top is unwound
        // back to its own container.
        if (!this.context.getTableState().isInTable())
            if (currentContainer().getNodeType() == 6) {
                ensureRunContainer();
            } else if (currentContainer().getNodeType() == 5) {
                unwindContainers();
            }
        // Inside a table the paragraph goes into a cell. Outside one, resetState creates the
        // section and builder it needs.
        if (this.context.getTableState().isInTable()) {
            closeUnfinished();
            ensureRunContainer();
        } else {
            resetState();
        }
        addAndPush(new StyledBox(this.context.getDocument()));
    }

    /**
     * Reports whether the text needs an East Asian font. The props must set key 235 explicitly, to
     * a non-theme font that differs from the default. That font's info must also be missing or
     * have a numeric value outside charsetCodes.
     */
    private static boolean shouldApplyAsianFont(RunSource props, FontResolver fonts) {
        if (!props.containsKey(235))
            return false;
        FontRef fontRef = props.getFontEastAsia();
        if (fontRef.isThemeFont())
            return false;
        if (fontRef.equals(props.getDefaults().get(235)))
            return false;
        Profile profile = fonts.findFontInfo(props.getEastAsiaFontName());
        return (profile == null || !charsetCodes.contains(Integer.valueOf(profile.getNumericValue())));
    }

    /**
     * Opens a new table (type 5, DocumentContext3) one step into the pending nesting. Outside rows
     * and tables, a section and builder are set up first; inside, a cell is opened. A non-empty
     * current row format is kept in lastSavedProps before the state's row format is reset for the
     * new table.
     */
    private void startNewParagraph() {
        if (currentContainer().getNodeType() != 6 && currentContainer().getNodeType() != 5) {
            resetState();
        } else {
            ensureRunContainer();
        }
        addAndPush(new DocumentContext3(this.context.getDocument()));
        if (this.context.getTableState().getRowProperties().getCount() > 0)
            this.lastSavedProps = this.context.getTableState().getRowProperties();
        this.context.getTableState().resetRowProperties();
    }

    /**
     * Sets the Endnote Reference or Footnote Reference style on props unless its style index is
     * already 1. The named style is looked up in the document's collection and its id used
     * directly.
     */
    private void addNoteReferenceStyle(RunSource props, boolean isEndnote) {
        String styleName = isEndnote ? "Endnote Reference" : "Footnote Reference";
        if (props.getStyleIndex() != 1)
            props.setStyleIndex(this.context.getDocument().getStyleCollection().getByName(styleName).getStyleId());
    }

    /**
     * Closes the current block innermost first. A cell is popped, a row finished, then tables are
     * unwound or the paragraph closed, and finally a builder (type 3) is popped. Each step expects
     * the container the step before it left on top.
     */
    private void closeContainers() {
        if (currentContainer().getNodeType() == 7)
            unwrapFieldResult();
        if (currentContainer().getNodeType() == 6)
            processTableRows();
        if (this.context.getTableState().isInTable() || currentContainer().getNodeType() == 5) {
            unwindContainers();
        } else {
            closeParagraphs();
        }
        if (currentContainer().getNodeType() == 3)
            popContainer();
    }

    /**
     * Starts a story outside tables. It clears suppressFlush, opens a section from the document
     * (type 1), then opens a HeaderFooterBuilder from a section (type 2), so the paragraph pushed
     * next lands in a builder.
     */
    private void resetState() {
        this.suppressFlush = false;
        startListIfNeeded();
        if (currentContainer().getNodeType() == 2)
            addAndPush(new HeaderFooterBuilder(this.context.getDocument()));
    }

    static void doNothing() {}

    /**
     * A paragraph alignment (1610) that a row takes as its table alignment (4010): centered (1) or
     * right (2); left, justified and distributed leave the row as it is.
     */
    private static boolean isRowAlignment(int paragraphAlignment) {
        return paragraphAlignment == 1 || paragraphAlignment == 2;
    }

    /**
     * The nodes of a field the reader makes itself: start, code, separator, an empty result run
     * (the field's value comes when it is updated) and end, each with its own copy of props.
     */
    private static Node2[] buildField(Document document, RunSource props, int type, String code) {
        // The code is padded with one space on each side, so a code of PAGE is stored as " PAGE ".
        return new Node2[] {
                new GroupNode2(document, (RunSource) props.copyResolved(), type),
                new TextRun2(document, " " + code + " ", (RunSource) props.copyResolved()),
                new ElementNode2(document, (RunSource) props.copyResolved(), type),
                new TextRun2(document, "", (RunSource) props.copyResolved()),
                new FlaggedShape(document, (RunSource) props.copyResolved(), type, true)
        };
    }

    /**
     * The character a SYMBOL field shows: the Unicode character the symbol font's code stands for
     * (SymbolFontMap, which knows the codes also in their 0xF000 private-use form), else the code
     * itself.
     */
    private static char symbolChar(char code, String fontName) {
        int mapped = SymbolFontMap.mapSymbolCode(code, fontName);
        // A code below 0x100 that maps to nothing is tried again in the private-use range, e.g.
        // 0x41 is looked up as 0xF041. A 0 from the map means no match.
        if (mapped == 0 && code < 0x100) {
            mapped = SymbolFontMap.mapSymbolCode(0xF000 | code, fontName);
        }
        return mapped != 0 ? (char) mapped : code;
    }

    /**
     * Moves first and the siblings after it, up to end (not included; null for all), into target
     * after the node after, keeping their order.
     */
    private static void moveSiblings(ContentNode4 target, Node2 first, Node2 end, Node2 after) {
        // Each node is detached before insertion and becomes the next anchor. For siblings A B C D
        // with first B, end D and after X, the target reads X B C.
        Node2 ref = after;
        Node2 node = first;
        while (node != null && node != end) {
            Node2 next = node.getNextSibling();
            node.remove();
            target.insertAfter(node, ref);
            ref = node;
            node = next;
        }
    }

    /**
     * When the current table has more than one row and ends with a one-cell row that is not the
     * cell in use, that row is undone. Its cell content moves to just after the table, and the row
     * is removed. Nested tables and tables still to be closed are left alone.
     */
    private void mergeTableRow() {
        if (this.context.getTableState().isInNestedTable() || this.context.getTableState().hasTableToClose())
            return;
        DocumentContext3 table = Casts.tryCast(this.containerStack.peek(), DocumentContext3.class);
        if (table != null && table.getRows().getCount() > 1 && table.getLastRow().getChildNodes().getCount() == 1 && this.context.getTableState().getCurrentCell() != table
                .getLastRow().getLastCell()) {
            moveSiblings(table.getParentNode(), table.getLastRow().getLastCell().getFirstChild(), null, table);
            table.getLastRow().remove();
        }
    }

    private void popContainer() {
        // Deferred nodes go into the container being left before it is popped.
        flushDeferred();
        this.containerStack.pop();
    }

    /**
     * Gives a row cell formats when its row format has no cell list. The previous row's formats
     * are copied when that row has exactly as many cells; otherwise each cell gets an empty
     * ShapeProps.
     */
    private static void copyRowCells(LayoutNode row) {
        RecordCollection cells = row.getStyles();
        LayoutNode previousRow = (LayoutNode)row.getPreviousItem();
        if (previousRow != null && previousRow.getChildNodes().getCount() == cells.getCount()) {
            previousRow.copyCellFormatsTo(cells);
            return;
        }
        for (PropertyElement cell : row.getChildNodes())
            cell.setProperties(new ShapeProps());
    }

    private boolean isTopFrameOfType(int nodeType) {
        // Returns false on an empty frame stack, so callers may ask before any frame is pushed.
        if (this.frameStack.size() == 0)
            return false;
        return this.frameStack.peek().getElement().getNodeType() == nodeType;
    }

    /**
     * Removes cells beyond the row format's cell list, working from the end. Five cells with three
     * formats lose indexes 4 and then 3, and each cell is emptied before it is removed.
     */
    private void trimExtraCells(LayoutNode row) {
        if (row.getChildNodes().getCount() > this.context.getTableState().getRowProperties().getCellList().getCount()) {
            int lastIndex = this.context.getTableState().getRowProperties().getCellList().getCount() - 1;
            for (int j = row.getChildNodes().getCount() - 1; j > lastIndex; j--) {
                PropertyElement cell = row.getChildNodes().get(j);
                cell.clearContent();
                cell.remove();
            }
        }
    }

    /**
     * Finishes a row's formats in this order: row format, cell formats (from the list or the
     * previous row), text direction, revision marks, then normalize. applyRowProperties needs the
     * cells' formats to be set already.
     */
    private void finishCell(LayoutNode row) {
        ParseContext rowFormat = createCellProps(row);
        if (rowFormat.getCellList() != null) {
            applyRowCells(row);
        } else {
            copyRowCells(row);
        }
        copyTextDirection(row.getData());
        applyRowProperties(row);
        row.getData().normalize();
    }

    /**
     * Takes the row format for the smaller of the state depth and the table's max level. An empty
     * format is replaced by a clone of lastSavedProps. A non-empty one is saved as the new
     * lastSavedProps, so later rows without formatting repeat the last formatted row.
     */
    private ParseContext createCellProps(LayoutNode row) {
        ParseContext rowFormat = this.context.getTableState().getPropertiesAt(Math.min(this.context.getStateStack().getDepth(), this.context.getTableState().getMaxLevel()));
        if (rowFormat.getCount() == 0 && this.lastSavedProps != null) {
            rowFormat = (ParseContext)this.lastSavedProps.deepClone();
        } else {
            this.lastSavedProps = (ParseContext)rowFormat.deepClone();
        }
        LegacyCompatibilityUpgrader.upgrade(rowFormat);
        row.setData(rowFormat);
        return rowFormat;
    }

    /**
     * Gives an auto-fit cell that has no width, no fit-text and no percent width a minimal width.
     * That width is both paddings in twips, plus 20, plus the left and right border widths.
     * Paddings of 108 twips and two borders of 10 give 108 + 20 + 20 = 148.
     */
    private static void computeCellWidth(PropertyElement cell) {
        if (!cell.getParentLayoutNode().getParentTable().getAllowAutoFit())
            return;
        ShapeProps cellFormat = cell.getProperties();
        if (cellFormat == null || cellFormat.getWidth() > 0 || cellFormat.isFitText())
            return;
        PreferredWidth preferredWidth = (PreferredWidth)cellFormat.get(3020);
        if (preferredWidth != null && preferredWidth.hasKnownType() && preferredWidth.isPercent())
            return;
        int width = CoordinateCodec.toTwips(cellFormat.getLeftPadding() + cellFormat.getRightPadding());
        LineFormat leftBorder = cellFormat.getLeftBorder();
        int borders = 0;
        if (leftBorder != null)
            borders += CoordinateCodec.toTwips(cellFormat.getLeftBorder().getLineWidth());
        if (cellFormat.getRightBorder() != null)
            borders += CoordinateCodec.toTwips(cellFormat.getRightBorder().getLineWidth());
        width += 20;
        cellFormat.setWidth(width + borders);
    }

    /**
     * True while the current state's encoding index is 91. addText then queues text instead of
     * placing it.
     */
    private boolean isSpecialMode() {
        return (this.context.getStateStack().current().getEncoding().getIndex() == 91);
    }

    /**
     * True when any cell has a vertical merge value of 2. mergeNestedTable uses this to join a
     * first row to the table before it.
     */
    private static boolean hasMergeFlag(LayoutNode row) {
        for (PropertyElement cell : row.getChildNodes()) {
            ShapeProps cellFormat = cell.getProperties();
            if (cellFormat != null && cellFormat.getVerticalMerge() == 2)
                return true;
        }
        return false;
    }

    /**
     * Picks the first font name by default and the second when the ASCII or high-ANSI font is one
     * of serifFontNames.
     */
    private static void applyEastAsianFont(RunSource props) {
        String fontName = "MS Gothic";
        if (isKnownFontName(props.getAsciiFontName()) || isKnownFontName(props.getHAnsiFontName()))
            fontName = "MS Mincho";
        props.setEastAsiaFontName(fontName);
    }

    /**
     * Makes row indents relative to the smallest one: stored values 300 and 500 become 0 and 200.
     * A row whose relative value differs from its indent takes that value, and its width shrinks
     * by the change, so an indent going from 100 to 200 cuts the width by 100. Every row must
     * carry an Integer under key 5102, and that key is removed from each row.
     */
    static void normalizeRowIndents(DocumentContext3 table) {
        int minIndent = Integer.MAX_VALUE;
        for (LayoutNode row : table.getRows()) {
            int indent = ((Integer)row.getData().get(5102)).intValue();
            if (indent < minIndent)
                minIndent = indent;
        }
        for (LayoutNode row : table.getRows()) {
            ParseContext rowFormat = row.getData();
            int indent = ((Integer)row.getData().get(5102)).intValue() - minIndent;
            if (indent != 0 && indent != rowFormat.getIndent()) {
                int delta = indent - rowFormat.getIndent();
                rowFormat.setIndent(indent);
                rowFormat.setWidth(rowFormat.getWidth() - delta);
            }
            rowFormat.delete(5102);
        }
    }

    /**
     * True for a paragraph (type 8) or a type 27 or 35 container, the same set that
     * isTerminalContainer accepts.
     */
    private boolean isInTableOrList() {
        return (currentContainer().getNodeType() == 8 || currentContainer()
                .getNodeType() == 27 || currentContainer().getNodeType() == 35);
    }

    /**
     * A key 880 pair whose second value is -1 takes both values from the text run just before it
     * in the current container, if that run has its own 880 pair. Otherwise props is left as it
     * is.
     */
    private void inheritStyleAttr(RunSource props) {
        if (!props.containsKey(880))
            return;
        IntPair4 pair = (IntPair4)props.get(880);
        if (pair.getSecond() != -1)
            return;
        if (currentContainer().getLastChild() == null || currentContainer().getLastChild().getNodeType() != 21)
            return;
        TextRun2 lastRun = (TextRun2)currentContainer().getLastChild();
        if (!lastRun.getRunPr().containsKey(880))
            return;
        IntPair4 lastPair = (IntPair4)lastRun.getRunPr().get(880);
        pair.setFirst(lastPair.getFirst());
        pair.setSecond(lastPair.getSecond());
    }

    /**
     * Leaves the current cell. A cell flagged as pending is recorded as the state's current cell,
     * the flag is cleared and the cell popped. A row now on top then gets its format refreshed
     * through createCellProps.
     */
    private void unwrapFieldResult() {
        if (currentContainer().getNodeType() == 7) {
            if (this.context.getTableState().isCellPending())
                this.context.getTableState().setCurrentCell((PropertyElement)currentContainer());
            this.context.getTableState().setCellPending(false);
            popContainer();
            if (currentContainer().getNodeType() == 6)
                createCellProps((LayoutNode)currentContainer());
        }
    }

    private static boolean isKnownFontName(String fontName) {
        // indexOf returns values other than 0 to 3 for names outside the map, so only the four
        // listed names match.
        int index = serifFontNames.indexOf(fontName);
        return (index == 0 || index == 1 || index == 2 || index == 3);
    }

    /**
     * The text is turned back into bytes with the document's code page. If those bytes look like
     * UTF-8, they are reinterpreted as UTF-8 and brought back through the code page; otherwise the
     * text is returned unchanged.
     */
    private String transcodeText(String text) {
        TextEncoding sourceEncoding = TextEncoding.forCodePage(this.context.getCodePage());
        byte[] bytes = sourceEncoding.getBytes(text);
        TextEncoding detectedEncoding = CharsetDetector.detect(new Buffer2(bytes));
        return detectedEncoding.equals(TextEncoding.utf8()) ?
                sourceEncoding.getString(TextEncoding.transcode(detectedEncoding, sourceEncoding, bytes)) : text;
    }

    private void flushPendingText() {
        // Held-back runs go in only when the current container is paragraph-like; otherwise they
        // stay queued for the next push.
        if (this.pendingText.size() == 0 || !isInTableOrList())
            return;
        for (TextRun2 run : this.pendingText)
            currentContainer().appendChild(run);
        this.pendingText.clear();
    }

    /**
     * Spreads a row revision to its cells. Each cell gets a RevisionAuthor built from the matching
     * cell format of the revision and the row revision's name and value. A revision without a cell
     * list is dropped, and a cell count that differs from the list throws IllegalStateException
     * after the loop.
     */
    private static void applyRowProperties(LayoutNode row) {
        if (!row.getData().hasRevision())
            return;
        RevisionAuthor revision = row.getData().getRevision();
        NodeList4 cellFormats = ((ParseContext)revision.getRevisionProperties()).getCellList();
        if (cellFormats == null) {
            row.getData().setRevision(null);
            return;
        }
        int i = 0;
        PropertyElement cell = row.getFirstCell();
        for (; cell != null; cell = (PropertyElement)cell.getNextSibling()) {
            ShapeProps cellFormat = cellFormats.getNode(i);
            RevisionAuthor cellRevision = new RevisionAuthor(cellFormat, revision.getName(), revision.getValue());
            cell.getProperties().setRevision(cellRevision);
            i++;
        }
        if (i != cellFormats.getCount())
            throw new IllegalStateException("Number of cells does not match the number of cells properties.");
    }

    /**
     * Deferred nodes go into the current paragraph, or into the current container's last child
     * when that is a paragraph. With neither, they stay queued.
     */
    private void flushDeferred() {
        if (this.deferredElements.size() == 0)
            return;
        StyledBox paragraph;
        if (currentContainer().getNodeType() == 8) {
            paragraph = (StyledBox)currentContainer();
        } else {
            paragraph = Casts.tryCast(currentContainer().getLastChild(), StyledBox.class);
        }
        if (paragraph != null) {
            for (Node2 node : this.deferredElements)
                paragraph.appendChild(node);
            this.deferredElements.clear();
        }
    }

    /**
     * Styles the reference mark at the start of a note's first paragraph. A leading text run is
     * split after the mark length, and a leading Shape holding the STX control character also gets
     * the reference style. Nothing happens when reference styling is suppressed or the paragraph
     * is missing or empty.
     */
    private void handleFieldEnd(Footnote footnote) {
        boolean isEndnote = footnote.getFootnoteType() == 1;
        // Also styles the note's own mark and the runs after it as a side effect.
        int markLength = countTextLength(footnote, isEndnote);
        StyledBox paragraph = (StyledBox)footnote.getChild(8, 0, true);
        if (!this.context.isReferenceStyleSuppressed() && paragraph != null && paragraph.hasChildNodes()) {
            Node2 firstChild = paragraph.getFirstChild();
            if (firstChild.getNodeType() == 21)
                addNoteReference((TextRun2)firstChild, isEndnote, markLength);
            if (firstChild.getNodeType() == 26) {
                Shape shape = (Shape)firstChild;
                if (StringUtils2.equalsNullSafe(shape.getText(), ControlChars.charStx))
                    addNoteReferenceStyle(shape.getRunPr(), isEndnote);
            }
        }
    }

    /**
     * Opens a cell (PropertyElement) unless one is already current, opening a row first when
     * needed.
     */
    private void ensureRunContainer() {
        if (currentContainer().getNodeType() != 7) {
            ensureTableContainer();
            addAndPush(new PropertyElement(this.context.getDocument(), null));
        }
    }

    /**
     * Pairs cells with the row's cell formats by position, filling defaults and auto widths. Any
     * cells left over are removed from the first unmatched one onward.
     */
    private static void applyRowCells(LayoutNode row) {
        NodeList4 cellFormats = row.getData().getCellList();
        PropertyElement cell = row.getFirstCell();
        int i = 0;
        for (; cell != null && i < cellFormats.getCount(); cell = (PropertyElement)cell.getNextSibling(), i++) {
            applyDefaultCellProps(row.getData(), cellFormats.getNode(i));
            cell.setProperties(cellFormats.getNode(i));
            computeCellWidth(cell);
        }
        if (cell != null)
            TableRangeRemover.removeBetween(cell, null);
    }

    /**
     * When a cell list exists and a cell is current, surplus cells are trimmed from its row and
     * containers are popped back to the row, so processTableRows finds the row on top.
     */
    private void closeTableIfAtRow() {
        if (currentContainer().getNodeType() == 5)
            return;
        if (this.context.getTableState().getRowProperties().getCellList() == null)
            return;
        PropertyElement cell = Casts.tryCast(currentContainer(), PropertyElement.class);
        if (cell != null) {
            trimExtraCells(cell.getParentLayoutNode());
            while (currentContainer().getNodeType() != 6)
                popContainer();
        }
    }

    /**
     * Opens a row unless one is current. Outside a table, pending tables are created first so the
     * row lands in the innermost one.
     */
    private void ensureTableContainer() {
        if (currentContainer().getNodeType() != 6) {
            if (currentContainer().getNodeType() != 5)
                closeUnfinished();
            addAndPush(new LayoutNode(this.context.getDocument(), null));
        }
    }

    /**
     * Closes everything up to and including each enclosing table, choosing the step by the
     * container on top. It runs until no table remains at or above the current container. Any
     * other container type in the way throws IllegalStateException.
     */
    private void unwindContainers() {
        while (currentContainer().getAncestorOfType(5) != null || currentContainer().getNodeType() == 5) {
            switch (currentContainer().getNodeType()) {
                case 5:
                    closeOneLevel();
                    break;
                case 6:
                    processTableRows();
                    break;
                case 7:
                    flushClose();
                    break;
                case 8:
                    closeParagraphs();
                    break;
                default:
                    throw new IllegalStateException(StringUtils2.format("Unexpected container type: {0}", Integer.valueOf(currentContainer().getNodeType())));
            }
        }
    }

    /**
     * Copies the state's key 12 value into the row format as a new CloneableNode with first value
     * 1, keeping its name and value. Nothing is set when the state has no such value.
     */
    private void copyTextDirection(ParseContext rowFormat) {
        CloneableNode direction = (CloneableNode)currentState().getPrimary().get(12);
        if (direction != null)
            rowFormat.setValue2(12, new CloneableNode(1, direction.getName(), direction.getValue()));
    }

    private FlaggedShape orDefault(FlaggedShape fieldEnd) {
        // A null field end is replaced by a new default end that is not yet in the tree.
        return (fieldEnd == null) ? newDefaultObject() : fieldEnd;
    }

    /**
     * True when a row is current, the state does not mark it complete, and it already has as many
     * cells as the row format's cell list. Text then waits in pendingText.
     */
    private boolean isInTableRow() {
        if (currentContainer().getNodeType() != 6)
            return false;
        if (this.context.getTableState().isRowComplete())
            return false;
        LayoutNode row = (LayoutNode)currentContainer();
        return (this.context.getTableState().getRowProperties().getCellList() != null &&
                row.getChildNodes().getCount() == this.context.getTableState().getRowProperties().getCellList().getCount());
    }

    /**
     * Pushing also drains queued nodes and text into the new top, so they land in the first
     * container able to take them.
     */
    private void pushContainer(ContentNode4 container) {
        this.containerStack.push(container);
        flushDeferred();
        flushPendingText();
    }

    /**
     * Only acts from the document (type 1), opening a section that carries a deep clone of the
     * state's run props.
     */
    private void startListIfNeeded() {
        if (currentContainer().getNodeType() == 1)
            addAndPush(new FieldResult(this.context.getDocument(), (ColumnInfo)currentState().getRunProps().deepClone()));
    }

    private static boolean isTerminalContainer(ContentNode4 container) {
        int nodeType = container.getNodeType();
        return (nodeType == 8 || nodeType == 35 || nodeType == 27);
    }

    /**
     * Expects a builder on top. It reopens the builder's last table if the builder ends with one,
     * otherwise it makes a one-level table, and puts a fresh paragraph in a cell.
     */
    private void finishRowWith() {
        HeaderFooterBuilder builder = (HeaderFooterBuilder)currentContainer();
        finishBlock((builder.getLastChild() != null && builder.getLastChild().getNodeType() == 5) ? (DocumentContext3)builder.getLastChild() : null,
                new StyledBox(this.context.getDocument()));
    }

    /**
     * Each piece becomes a run with the same props, with a paragraph closed between pieces, so
     * "a\nb" gives run a, a paragraph end, then run b.
     */
    private void addSplitText(String text, RunSource props) {
        String[] lines = StringUtils2.splitByCharsAll(text, lineBreakChars);
        for (int i = 0; i < lines.length; i++) {
            addElement(new TextRun2(this.context.getDocument(), lines[i], props));
            if (i < lines.length - 1)
                closeParagraphs();
        }
    }

    /**
     * The ChartPart right after the separator, or null when there is no separator or the next
     * sibling is of another class.
     */
    private static ChartPart getHyperlinkOf(ElementNode2 separator) {
        return (separator == null) ? null : Casts.tryCast(separator.getNextSibling(), ChartPart.class);
    }

    /**
     * A paragraph directly inside a cell is moved into a table by finishSectionNode. Any other
     * container is left in place.
     */
    private void handleCloseInStack() {
        if (currentContainer().getNodeType() == 8) {
            if (currentContainer().getParentNode().getNodeType() == 7) {
                finishSectionNode();
                return;
            }
        } else if (currentContainer().getNodeType() == 5) {
            this.context.getTableState().setLevel(this.context.getTableState().getLevel());
        }
    }

    /**
     * For a symbol field, the first text run after the start gets the character for the parsed
     * code. When the parsed font name is present, it becomes that run's symbol font with the
     * default hint. The range is then collapsed; without a run, nothing changes.
     */
    private static void applyCharacterSymbol(ElementRange range) {
        TextRun2 run = Casts.tryCast(range.getStartElement().findNextSiblingOfType(21), TextRun2.class);
        if (run != null) {
            range.getStartElement().findNextSiblingOfType(21);
            range.getEndElement().findPreviousSiblingOfType(21);
            ParsedAttribute attribute = ParsedAttribute.parse(range);
            if (StringUtils3.hasText(attribute.getText())) {
                run.getRunPr().setFontHint(RunSource.defaultHint());
                run.getRunPr().setSymbolFont(attribute.getText());
            }
            run.setText(Character.toString(symbolChar(attribute.getChar(), attribute.getText())));
            range.collapse();
        }
    }

    /**
     * A first row with a vertically merged cell joins the table just before its own. Nodes between
     * the two tables move into the earlier table, and the row and its table are removed and
     * popped. The earlier table is then pushed, with the row appended and current again.
     */
    private void mergeNestedTable() {
        if (currentContainer().getNodeType() == 6) {
            LayoutNode row = (LayoutNode)currentContainer();
            DocumentContext3 table = row.getParentTable();
            if (hasMergeFlag(row) && table.getFirstRow() == row) {
                Node2 previous = table.getPreviousSibling();
                if (previous != null && previous.getNodeType() == 5) {
                    DocumentContext3 previousTable = (DocumentContext3)previous;
                    moveSiblings(previousTable, previousTable.getNextSibling(), table, previousTable.getLastChild());
                    row.remove();
                    popContainer();
                    table.remove();
                    popContainer();
                    pushContainer(previousTable);
                    addAndPush(row);
                }
            }
        }
    }

    /**
     * A lone space outside a paragraph-like container is held in pendingText until one is pushed;
     * any other text becomes a run now.
     */
    private void addTextOrSpace(String text, RunSource props) {
        if (" ".equals(text) && !isInTableOrList()) {
            Lists.addAndGetIndex(this.pendingText, new TextRun2(this.context.getDocument(), text, props));
        } else {
            addElement(new TextRun2(this.context.getDocument(), text, props));
        }
    }

    /**
     * Gives the state's row format a cell list that covers every cell. Without one, the format one
     * depth up is used when its list holds exactly the cell count. A list shorter than the count
     * is padded with clones of its first format, so 4 cells and 2 formats add 2 clones.
     */
    private void syncCellCount() {
        NodeList4 cellFormats = this.context.getTableState().getRowProperties().getCellList();
        int cellCount = this.context.getTableState().getCellCount();
        int depth = this.context.getStateStack().getDepth();
        if (cellFormats == null && cellCount > 0 && depth > 0) {
            TableState tableState = this.context.getTableState();
            depth--;
            ParseContext rowFormat = tableState.getPropertiesAt(depth);
            if (rowFormat.getCellList() != null && rowFormat.getCellList().getCount() == cellCount)
                cellFormats = rowFormat.getCellList();
        }
        if (cellFormats == null || cellFormats.getCount() == 0)
            return;
        this.context.getTableState().getRowProperties().setValue2(5100, cellFormats);
        // pad the cell formats with copies of the first one until they cover every cell
        while (this.context.getTableState().getCellCount() > cellFormats.getCount()) {
            cellFormats.add(cellFormats.getNode(0).deepClone());
        }
    }

    private void addAndPush(ContentNode4 container) {
        // The container is appended to the tree before it becomes current.
        currentContainer().appendChild(container);
        pushContainer(container);
    }

    private ConversionState currentState() {
        return this.context.getStateStack().current();
    }

    // Applies the reference style to the mark and returns how many characters it spans.
    private int countTextLength(Footnote footnote, boolean isEndnote) {
        Node2 node = footnote;
        // A numbered note's mark counts as one character, and a custom mark ending in white space
        // counts 0.
        boolean isAuto = footnote.isNumbered();
        int length = 1;
        if (isAuto)
            return 1;
        String mark = footnote.getText();
        if (mark != null && mark.length() > 0 && Character.isWhitespace(mark.charAt(mark.length() - 1)))
            return 0;
        // Following runs count as mark text only while their property set equals the note's own.
        // Whole runs without white space are added in full, and the first run with white space is
        // split at that space. For mark "a", a run "bc" and a run "d e" with the same props, the
        // result is 1 + 2 + 1 = 4.
        RunSource markProps = MergeUtil.createProperties(footnote, 0);
        addNoteReferenceStyle(footnote.getRunPr(), isEndnote);
        do {
            TextRun2 run = (TextRun2)node.findNextSiblingOfType(21);
            node = run;
            if (node != null) {
                if (markProps.equalsSet(MergeUtil.createProperties(run, 0))) {
                    String text = run.getText();
                    if (!OoxmlValues.containsWhitespace(text)) {
                        addNoteReferenceStyle(run.getRunPr(), isEndnote);
                        length += text.length();
                        continue;
                    }
                    int index = StringUtils3.indexOfWhitespace(text);
                    addNoteReference(run, isEndnote, index);
                    length += index;
                }
                // A run with other props, or one containing white space, ends the walk.
                footnote = null;
                node = null;
            }
        } while (node != null);
        return length;
    }

    final void addNumberedItem(NamedEntry entry) {
        // Offsets count up from 0 in call order.
        entry.setOffset(this.sequence);
        this.sequence++;
        addOrDefer(entry);
    }

    final void addShape(ViewSettings2 settings) {
        addElement(new FormTextField(this.context
                .getDocument(), settings, (RunSource) currentState().getPrimary().copyResolved()));
    }

    final void addRaw(Node2 node) {
        addElement(node);
    }

    /**
     * Moves the comment to newId and keeps idMap consistent. A different node already at newId
     * moves to oldId, both its offset and its map entry; otherwise oldId is freed. Afterwards the
     * map has no entry at newId, and the comment itself is not re-added.
     */
    final void moveBookmark(Comment comment, int newId) {
        int oldId = comment.getId();
        Dimensional existing = this.idMap.get(newId);
        if (existing != null && newId != oldId) {
            existing.setOffset(oldId);
            this.idMap.put(oldId, existing);
        } else {
            this.idMap.remove(oldId);
        }
        comment.setId(newId);
        this.idMap.remove(newId);
    }

    /**
     * Pushes a separator frame for the field opened by beginTable. A call made while a separator
     * frame is already on top does nothing.
     */
    final void beginShapeGroup(OleObjectWriter writer) {
        if (this.frameStack.size() > 0 &&
                this.frameStack.peek().getElement().getNodeType() == 23)
            return;
        ElementNode2 element = new ElementNode2(this.context.getDocument(), defaultProps, 0,
                writer);
        addElement(element);
        this.frameStack.push(new ContainerFrame(element));
    }

    final void addElement(Node2 node) {
        // A paragraph is opened when needed; a composite node then also becomes the current
        // container.
        prepareElement(node);
        if (node.isComposite()) {
            addAndPush((ContentNode4)node);
        } else {
            currentContainer().appendChild(node);
        }
    }

    final void addOrQueueElement(Node2 node) {
        // With a row full of cells open, the node goes into the last paragraph of the last cell
        // instead of through prepareElement.
        if (isInTableRow()) {
            ((StyledBox)((LayoutNode)currentContainer()).getLastCell().getLastStyledBox()).appendChild(node);
        } else {
            addElement(node);
        }
    }

    final void endSectionBreak() {
        // Closes the open paragraph, pops the container beneath it and leaves one table level.
        closeParagraphs();
        currentContainer().getNodeType();
        popContainer();
        this.context.getTableState().leaveLevel();
    }

    final void addEmbedded(BoundedNode node) {
        addOrDefer(node);
    }

    final void endFootnoteGroup() {
        // Closes a paragraph if one is open, then pops two containers.
        if (currentContainer().getNodeType() == 8)
            closeParagraphs();
        currentContainer();
        popContainer();
        currentContainer().getNodeType();
        popContainer();
    }

    final void addField(DocumentStyle field) {
        addOrDefer(field);
    }

    /**
     * Closes all open tables, with suppressFlush stopping closeParagraphs from opening empty
     * paragraphs. A ContentBlock left current with no paragraph gets one with alignment 0. The
     * block is then unlinked from the previous one and popped together with its table level.
     */
    final void finishDocument() {
        this.suppressFlush = true;
        while (closeOneLevel());
        if (currentContainer().getNodeType() == 4) {
            ContentBlock block = (ContentBlock)currentContainer();
            if (block.getFirstParagraph() == null) {
                this.suppressFlush = false;
                currentState().getSecondary().setValue2(1610, 0);
                closeParagraphs();
            }
            block.setLinkedToPrevious(false);
            this.context.getTableState().leaveLevel();
            popContainer();
        }
        this.suppressFlush = false;
    }

    final void addBorder(TextSpan2 span) {
        addOrDefer(span);
    }

    final void addCharacter(char character) {
        addElement(new Shape(this.context.getDocument(), character, (RunSource) currentState()
                .getPrimary().copyResolved()));
    }

    final FieldNode2 currentObject() {
        this.frameStack.size();
        if (this.frameStack.size() > 0)
            return this.frameStack.peek().getElement();
        return null;
    }

    final void addAnchor(ShapeBase shape) {
        // A shape already in the tree is ignored. Inside a type 17 container it is appended and
        // pushed; elsewhere it goes through addElement.
        if (shape.getParentNode() != null)
            return;
        if (currentContainer().getNodeType() != 17) {
            addElement(shape);
        } else {
            addAndPush(shape);
        }
        shape.setMarkerFormatting((RunSource) currentState().getPrimary().copyResolved());
        shape.setAnchored(false);
    }

    /**
     * Closes the innermost open table and returns true, or returns false when, after closing
     * paragraph, cell and row, no table is on top. The row format saved before leaving the level
     * receives the outer level's format unless tables are being closed. A pending cell switches
     * which format receives it.
     */
    final boolean closeOneLevel() {
        if (currentContainer().getNodeType() == 8)
            closeParagraphs();
        if (currentContainer().getNodeType() == 7)
            popContainer();
        processTableRows();
        if (currentContainer().getNodeType() == 5) {
            mergeTableRow();
            PropertySet4 savedProps = this.context.getTableState().getRowProperties();
            popContainer();
            this.context.getTableState().leaveLevel();
            if (this.context.getTableState().isCellPending())
                savedProps = this.context.getTableState().getRowProperties();
            if (savedProps != null && !this.context.getTableState().isClosingTables())
                savedProps.copyFrom(this.context.getTableState().getRowProperties());
            return true;
        }
        return false;
    }

    final void drainPending() {
        // Closes the tables the state marks for closing, stopping when none remain or a level
        // fails to close.
        if (this.context.getTableState().isClosingTables()) {
            boolean closed = true;
            while (this.context.getTableState().hasTableToClose() && closed)
                closed = closeOneLevel();
        }
    }

    final void addNumberedList(int type, String code) {
        PropertySet4 props = currentState().getPrimary();
        // All five field nodes go, in order, into the container that prepareElement readies for
        // the start node.
        Node2[] fieldNodes = buildField(this.context.getDocument(), (RunSource)props.copyResolved(), type, code);
        prepareElement(fieldNodes[0]);
        for (byte b = 0; b < 5; b++)
            currentContainer().appendChild(fieldNodes[b]);
    }

    final void closeWithSuppression() {
        // Closes a story without opening fresh paragraphs and leaves one table level;
        // suppressFlush is reset afterwards.
        this.suppressFlush = true;
        if (this.context.getTableState().isInTable() || currentContainer().getNodeType() == 5) {
            unwindContainers();
        } else {
            closeParagraphs();
        }
        this.context.getTableState().leaveLevel();
        this.suppressFlush = false;
    }

    final void resetCounters() {
        this.context.getTableState().resetCounters();
    }

    final void endTextBlock() {
        currentContainer();
        popContainer();
        // After the pop, held-back runs go into the container now on top if it is paragraph-like.
        flushPendingText();
    }

    final FlaggedShape newDefaultObject() {
        return new FlaggedShape(this.context
                .getDocument(), defaultProps, 0, false);
    }

    final FlaggedShape defaultPrimary() {
        // Ends the field on top of the frame stack with a new default end node.
        return resolveObject(null);
    }

    final GroupNode2 beginTable() {
        // Adds a field start and pushes its frame. resolveObject later pops that frame, so each
        // beginTable must be matched by a resolveObject.
        GroupNode2 group = new GroupNode2(this.context
                .getDocument(), defaultProps, 0);
        addElement(group);
        this.frameStack.push(new ContainerFrame(group));
        return group;
    }

    /**
     * Closes the current paragraph. Wrapper containers (type 27) are left first. When no paragraph
     * is open, prepareElement(null) makes one unless suppressFlush is set. The paragraph takes the
     * state's paragraph format, told whether it sits in a row, and a copy of the run props as its
     * break format.
     */
    final void closeParagraphs() {
        while (currentContainer().getNodeType() == 27)
            popIfNeeded();
        if (currentContainer().getNodeType() != 8 && !this.suppressFlush)
            prepareElement(null);
        if (currentContainer().getNodeType() == 8) {
            StyledBox paragraph = (StyledBox)currentContainer();
            LayoutNode row = Casts.tryCast(paragraph.getAncestorOfType(6), LayoutNode.class);
            paragraph.setParagraphFormat(currentState().getParagraphFormat((row != null)));
            paragraph.setParagraphBreakFormat((RunSource) currentState().getPrimary().copyResolved());
            popContainer();
        }
    }

    final void finishFields() {
        // Ends the last chunk with suppression, then styles each note's reference mark; every type
        // 20 node is handled as a Footnote.
        if (currentContainer().getNodeType() == 8)
            this.context.getDocument().setEndsWithParagraph(true);
        handleChunkEnd(true);
        Iterator iterator = this.context.getDocument().getChildNodes(20, true).iterator();
        while (iterator.hasNext())
            handleFieldEnd((Footnote)(Node2)iterator.next());
    }

    final void beginSection(int index) {
        // The document goes back on top first, so the holder is pushed directly above it and
        // registered under index.
        pushContainer(this.context.getDocument());
        SingleNodeHolder holder = new SingleNodeHolder(this.context.getDocument(), index);
        this.context.getDocument().getSubDocuments().put(index, holder);
        pushContainer(holder);
    }

    final ContentNode4 currentContainer() {
        return this.containerStack.peek();
    }

    /**
     * Starts a header/footer block of the given level in the current section, opening a section
     * from the document first if needed. The block is made current, counters are reset, and an
     * earlier block with the same id is removed before the new one is appended. Because the empty
     * block is pushed before it is appended, nodes queued at that moment stay queued.
     */
    final void beginLevelItem(int level) {
        this.suppressFlush = false;
        if (currentContainer().getNodeType() == 1)
            startListIfNeeded();
        FieldResult section = (FieldResult)((currentContainer().getNodeType() == 2) ? currentContainer() : currentContainer().getAncestorOfType(2));
        ContentBlock block = new ContentBlock(this.context.getDocument(), level);
        pushContainer(block);
        this.context.getTableState().resetCounters();
        ContentBlock existing = section
                .getHeadersFooters().findById(level);
        if (existing != null)
            section.removeChild(existing);
        section.appendChild(block);
    }

    final ContainerFrame currentFrame() {
        this.frameStack.size();
        if (this.frameStack.size() > 0)
            return this.frameStack.peek();
        return null;
    }

    final TableState getState() {
        return this.context.getTableState();
    }

    final void addText(String text) {
        // A form feed while a table is current first closes that table. Escapes are then undone,
        // either fully or just \: to :, quotes are escaped when the model asks, and the text is
        // optionally transcoded.
        if (StringUtils2.equalsNullSafe(text, ControlChars.charFf) && currentContainer().getNodeType() == 5)
            closeOneLevel();
        String str = this.context.useFullUnescape ? EscapeUtil.unescapeChars(text) :
                text.replace("\\:", ":");
        if (this.context.escapeQuotes)
            str = str.replace("\"", "\\\"");
        if (this.context.getOptions().isTranscodingEnabled())
            str = transcodeText(str);
        // Each run gets its own copy; the state's set keeps changing with later control words.
        RunSource props = (RunSource) currentState().getPrimary().copyResolved();
        TextScanner scanner = new TextScanner(str);
        // The East Asian font is set only when the text has a character of hint class 1.
        if (scanner.hasControlChar &&
                shouldApplyAsianFont(props, this.context.getDocument()
                        .getSettings()))
            applyEastAsianFont(props);
        inheritStyleAttr(props);
        // In a row full of cells, or in special mode, the run waits in pendingText.
        if (isInTableRow() || isSpecialMode()) {
            Lists.addAndGetIndex(this.pendingText, new TextRun2(this.context
                    .getDocument(), str, props));
            return;
        }
        // Arriving text clears suppressFlush, so later closings may open paragraphs again.
        this.suppressFlush = false;
        if (scanner.hasLineBreak) {
            addSplitText(str, props);
            return;
        }
        addTextOrSpace(str, props);
    }

    final void endField(Footnote footnote) {
        // Footnote positions are applied only for position 0 or 3. The note's paragraph and tables
        // are then closed, and the note container is popped with one table level.
        if (this.context.getDocument().getRangeSet().footnoteOptions.getPosition() == 0 || this.context.getDocument().getRangeSet().footnoteOptions.getPosition() == 3)
            footnote.applyPosition();
        closeParagraphs();
        while (closeOneLevel());
        currentContainer().getNodeType();
        popContainer();
        this.context.getTableState().leaveLevel();
    }

    final void addFieldPart(Footnote footnote) {
        this.context.getTableState().resetCounters();
        addElement(footnote);
    }

    final void closeUnfinished() {
        // Opens tables until the state has none pending; each startNewParagraph call opens one.
        while (this.context.getTableState().hasPendingTable())
            startNewParagraph();
    }

    /**
     * Ends the field on the frame stack. The separator frame, if on top, and the start frame are
     * popped, so a start frame must be there. The end node is added when new, moved into the
     * current container when a separator frame is open, or otherwise left where it is. Start,
     * separator and end then take the first text run's props, a separator is added or removed to
     * match the field kind, and the kind is processed.
     */
    final FlaggedShape resolveObject(FlaggedShape fieldEnd) {
        // A row takes no field end here: an unattached default end is returned and no frame is
        // popped.
        if (currentContainer().getNodeType() == 6)
            return newDefaultObject();
        FlaggedShape end = orDefault(fieldEnd);
        ContentNode4 parent = currentContainer();
        if (fieldEnd == null) {
            addElement(end);
        } else if (isTopFrameOfType(23)) {
            fieldEnd.remove();
            addElement(fieldEnd);
        } else {
            parent = fieldEnd.getParentNode();
        }
        ElementNode2 separator = isTopFrameOfType(23) ? (ElementNode2)this.frameStack.pop().getElement() : null;
        isTopFrameOfType(22);
        boolean closed = this.frameStack.peek().isClosed();
        GroupNode2 start = (GroupNode2)this.frameStack.pop().getElement();
        ElementRange range = new ElementRange(start, separator, end);
        TextRun2 firstRun = (TextRun2)Casts.tryCast(range.getStartElement().findNextSiblingOfType(21), TextRun2.class);
        if (firstRun != null) {
            range.getStartElement().setRunPr((RunSource)firstRun.getRunPr().copyResolved());
            range.getEndElement().setRunPr((RunSource)firstRun.getRunPr().copyResolved());
            if (range.getMiddleElement() != null)
                range.getMiddleElement().setRunPr((RunSource)firstRun.getRunPr().copyResolved());
        }
        range.setLevel(range.parseType());
        // A kind with separators gets one before the end if it has none. A kind without separators
        // loses its separator and everything between it and the end.
        boolean needsSeparator = (Flags.getSeparatorCount(range.getKind()) != 0);
        if (needsSeparator && range.getMiddleElement() == null) {
            range.setMiddleElement(new ElementNode2(this.context.getDocument(), defaultProps, range.getKind()));
            parent.insertBefore(range.getMiddleElement(), range.getEndElement());
        } else if (!needsSeparator && range.getMiddleElement() != null) {
            TableRangeRemover.removeBetween(range.getMiddleElement(), range.getEndElement());
            range.setMiddleElement(null);
        }
        range.getEndElement().setFlagged((range.getMiddleElement() != null));
        if (range.getKind() == 57) {
            applyCharacterSymbol(range);
        } else {
            range.parseCode();
            DrawingRecordHandler.dispatchRecord(range, getHyperlinkOf(range.getMiddleElement()), this
                    .context.getOptions());
        }
        // An unclosed kind 88 field whose result is empty, with the end right after the separator
        // or the start, has its field invalidated.
        if (range.getKind() == 88 && !closed && (range
                .getEndElement().getPreviousSibling() == range.getMiddleElement() || range.getEndElement().getPreviousSibling() == range.getStartElement()))
            range.getEndElement().getField().invalidate();
        return end;
    }

    final void popLevel() {
        popContainer();
    }

    final void addBookmark(Comment comment) {
        // Opens a comment as a container. When a table is current, it goes into the last cell of
        // the last row without a new paragraph. Either way it is recorded in idMap under its id.
        this.context.getTableState().resetCounters();
        if (currentContainer().getNodeType() != 5) {
            prepareElement(comment);
            addAndPush(comment);
        } else {
            ((DocumentContext3)currentContainer()).getLastRow().getLastCell().appendChild(comment);
            pushContainer(comment);
        }
        this.idMap.put(comment.getId(), comment);
    }

    final void popIfNeeded() {
        // Pops only containers that NodeUtils2 reports as wrappers.
        if (NodeUtils2.isWrapper(currentContainer()))
            popContainer();
    }

    final void finishFootnote() {
        // Takes the current paragraph out of the tree and, after pending tables are created,
        // reopens it in a cell of a one-level table.
        StyledBox paragraph = (StyledBox)currentContainer();
        paragraph.remove();
        popContainer();
        closeUnfinished();
        finishBlock(null, paragraph);
    }

    final void endContainer(boolean closeInStack) {
        if (closeInStack)
            handleCloseInStack();
        flushClose();
    }

    final void finishSectionNode() {
        // Moves the current paragraph into a table cell. If the paragraph follows a table, that
        // table is reopened and the paragraph goes into a new cell in it; otherwise a one-level
        // table is made. Nodes that followed the table, up to the paragraph's old next sibling,
        // are then moved in after the paragraph.
        StyledBox paragraph = (StyledBox)currentContainer();
        Node2 previous = paragraph.getPreviousSibling();
        DocumentContext3 table = (previous != null && previous
                .getNodeType() == 5) ? (DocumentContext3)previous : null;
        Node2 next = paragraph.getNextSibling();
        paragraph.remove();
        popContainer();
        finishBlock(table, paragraph);
        if (table != null)
            moveSiblings(paragraph.getParentNode(), previous.getNextSibling(), next, paragraph);
    }

    final void handleChunkEnd(boolean suppress) {
        // Ends a chunk. Without suppression inside a ContentBlock, this only adds a form feed.
        // Otherwise all blocks are closed, and a current section gets a copy of the run props. A
        // section with start 0 takes the column count from the collected properties. An empty
        // section under suppression with a section before it gives its headers and footers to that
        // section, replacing those of the same type, and is removed.
        if (currentContainer().getNodeType() == 4 && !suppress) {
            addText(ControlChars.charFf);
            return;
        }
        this.suppressFlush = suppress;
        closeContainers();
        if (currentContainer().getNodeType() == 2) {
            FieldResult section = (FieldResult)currentContainer();
            section.setSettings((ColumnInfo)currentState().getRunProps().deepClone());
            if (section.getPageSetup().getSectionStart() == 0) {
                ColumnInfo columns = new ColumnInfo();
                this.context.collectSectionProperties(columns);
                if (columns.containsKey(2200))
                    section.getPageSetup().setColumnCount(columns.getColumnCount());
            } else if (suppress && section.getBody() == null && section.findPreviousSiblingOfType(2) != null) {
                // Only a trailing empty section after another one is folded into it; a lone section
                // (a document of headers only) stays.
                FieldResult previousSection = (FieldResult)section.findPreviousSiblingOfType(2);
                for (int i = section.getHeadersFooters().getCount() - 1; i >= 0; i--) {
                    int type = section.getHeadersFooters().get(i).getStyleValue();
                    if (previousSection.getHeadersFooters().findById(type) != null)
                        previousSection.getHeadersFooters().findById(type).remove();
                    previousSection.appendChild(section.getHeadersFooters().findById(type));
                }
                section.remove();
            }
            popContainer();
        }
    }

    final void flushClose() {
        // Closes the current cell content. Pending table closings run first, and a paragraph or
        // builder outside a table is moved into a one-level table cell. Then the paragraph is
        // closed and the cell popped.
        if (currentContainer().getNodeType() == 5)
            drainPending();
        if (currentContainer().getNodeType() == 8 && !this.context.getTableState().isInTable())
            finishSectionNode();
        if (currentContainer().getNodeType() == 3 && !this.context.getTableState().isInTable())
            finishRowWith();
        closeParagraphs();
        unwrapFieldResult();
    }

    final void processTableRows() {
        // Finishes the current row. Surplus cells are trimmed and the cell count synced first. If
        // a row is then on top, its formats are set, it may join the previous table, its table
        // style's properties merge under key 4005, and bidi is applied. A centered or right
        // alignment of the outer state becomes its table alignment. Finally the row is popped and
        // held-back text discarded.
        closeTableIfAtRow();
        syncCellCount();
        if (currentContainer().getNodeType() != 6)
            return;
        LayoutNode row = (LayoutNode)currentContainer();
        finishCell(row);
        mergeNestedTable();
        int styleId = row.getData().getStyleIndex();
        TableStyleNode tableStyle = Casts.tryCast(this.context.getDocument()
                .getStyleCollection().findStyleByStyleId(styleId, true), TableStyleNode.class);
        if (tableStyle != null)
            row.getData().mergeFrom(tableStyle.getTableProperties(), 4005);
        if (row.getData().isBidi())
            row.applyBidi();
        ConversionState previousState = this.context.getStateStack().previous();
        if (previousState != null && previousState.getSecondary() != null && isRowAlignment((Integer) previousState.getSecondary().getOrDefault(1610)))
            row.getData().setTableAlignment((Integer) previousState.getSecondary().getOrDefault(1610));
        popContainer();
        this.pendingText.clear();
    }

    final void addLine(NamedOption2 line) {
        addOrDefer(line);
    }

    /**
     * A field the reader makes itself (\chpgn, \chdate, \chtime ...): start, code, separator,
     * result and end in one go.
     */
    final void insertField(int type, String code) {
        addNumberedList(type, code);
    }

    /**
     * A node of the text: a container (a smart tag) becomes the current container until
     * closeNode; a range marker (comment range start) goes in like the other markers.
     */
    final void insertNode(Node2 node) {
        if (node.isComposite()) {
            addElement(node);
        } else {
            addOrDefer(node);
        }
    }

    /**
     * The end marker of a range (comment range end).
     */
    final void insertNodeEnd(Node2 node) {
        addOrDefer(node);
    }

    /**
     * \xmlclose: the smart tag opened by insertNode ends.
     */
    final void closeNode() {
        // Only a type 27 container is popped; any other container stays current.
        if (currentContainer().getNodeType() == 27) {
            popContainer();
        }
    }

    /**
     * The last node of the current container, or null when it is empty.
     */
    final Node2 getLastNode() {
        return currentContainer().getLastChild();
    }

    final Document getDocument() {
        return this.context.getDocument();
    }

    /**
     * The text of a shape (\shptxt) starts: it is a story of its own, with no table open in it.
     */
    final void startShape() {
        resetCounters();
    }

    /**
     * The shape's text ends: its paragraphs and tables are closed without opening new ones, and
     * the outer nesting comes back.
     */
    final void endShape() {
        closeWithSuppression();
    }

    /**
     * The shape group (\shp) ends: the shape stops being the container its text went into.
     */
    final void endRun() {
        // Only a shape on top is popped, so a call with some other container current changes
        // nothing.
        if (currentContainer() instanceof ShapeBase) {
            popContainer();
        }
    }

    /**
     * A character the text is split at: a control character (a note or comment reference mark,
     * 0x02 or 0x05) becomes a special character node; any other character (the white space the
     * split takes out) goes back into the text.
     */
    final void insertChar(char character) {
        // Breaks (page 0x0C, column 0x0E, line 0x0B) and the hyphens (non-breaking 0x1E, optional
        // 0x1F) are run text like tab; only the reference and separator marks are nodes.
        if (character < 0x20 && character != '\t' && character != '\r' && character != '\n'
                && character != 0x0C && character != 0x0B && character != 0x0E && character != 0x1E && character != 0x1F) {
            addCharacter(character);
        } else {
            addText(String.valueOf(character));
        }
    }

    /**
     * An absolute position tab goes into the text as a TabContext node.
     */
    final void add(DefaultCharacter tab) {
        addElement(tab.toNode());
    }

    final void addDrawing(BookmarkField drawing) {
        addOrDefer(drawing);
    }

    /**
     * A frame on frameStack. Its closed flag is set only through markClosed and read by
     * resolveObject for kind 88 fields.
     */
    static final class ContainerFrame {
        private FieldNode2 element;
        private boolean closed;

        ContainerFrame(FieldNode2 element) {
            this.element = element;
        }

        final void markClosed() {
            this.closed = true;
        }

        final boolean isClosed() {
            return this.closed;
        }

        final FieldNode2 getElement() {
            return this.element;
        }
    }

    /**
     * One pass over the text sets both flags: a character of hint class 1, and a \r or \n.
     */
    private static final class TextScanner {
        boolean hasControlChar;

        boolean hasLineBreak;

        TextScanner(String text) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                this.hasControlChar |= (Writer2.hintClassOf(c) == 1);
                this.hasLineBreak |= (ArrayUtils.indexOfChar(DocumentStateMachine.lineBreakChars, c, 0, DocumentStateMachine.lineBreakChars.length) >= 0);
            }
        }
    }
}
