package app.layout2;

import app.core.Casts;
import app.core.ReverseStack;
import app.core.UniqueSet;
import app.core.Lists;
import app.core.StringUtils2;
import app.core.MapUtil;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.Color2;
import app.core.IntList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class PageExtractor implements PairVisitor {

    /// <summary>
    /// The document object model of the document.
    /// </summary>
    private Document document;

    /// <summary>
    /// A stack of parent nodes, which is needed as the clone is built.
    /// </summary>
    private ReverseStack<ContentNode4> nodeStack;

    /// <summary>
    /// Index of the starting page in the document.
    /// </summary>
    private int startPage;

    /// <summary>
    /// Index of the ending page in the document.
    /// </summary>
    private int endPage;

    private int offset;

    private UniqueSet<ParagraphFormat> processedRuns;

    private UniqueSet<Node2> pendingNodes;

    private UniqueSet<Node2> changedNodes;

    private ArrayList<Node2> beforeRangeNodes;

    private ArrayList<Node2> afterRangeNodes;
    private HashMap<Node2, Node2> replacements;
    private StyledBox firstRun;

    private AttributeNode attributes;

    private Node2 currentNode;

    private int knownPageCount;

    PageExtractor(Document document) {

        nodeStack = new ReverseStack<ContentNode4>();
        startPage = -1;
        endPage = -1;
        offset = 1;
        processedRuns = new UniqueSet<ParagraphFormat>();
        pendingNodes = new UniqueSet<Node2>();
        changedNodes = new UniqueSet<Node2>();
        beforeRangeNodes = new ArrayList<Node2>();
        afterRangeNodes = new ArrayList<Node2>();
        replacements = new HashMap<Node2, Node2>();

        this.document = document;
        attributes = new AttributeNode(document);
        attributes.getStartPage(document);
        knownPageCount = this.document.getRevision();

    }

    /// <summary>
    /// Inserts a copy of the paragraph at the start of the main document with its spacing and indents cleared.
    /// </summary>
    private static void resetNodeSpacing(StyledBox p, FieldResult endRow) {

        StyledBox fake = (StyledBox) p.copy(true);
        Document document = endRow.getDocument().requireMainDocument();
        fake.initParent(document);
        Node2 target = document.getFirstSection().getBody().getFirstChild();
        target.getParentNode().insertBefore(fake, target);

        fake.getStyleProps().setIndentLeft(0);
        fake.getStyleProps().setSpacingLine(0);
        fake.getProps().setSpacingFirst(0);
        fake.getProps().setSpacingLast(0);

        Iterator<TextRun2> nodeEnumerator = fake.getRuns().iterator();

        while (nodeEnumerator.hasNext()) {
            TextRunBase2 content = nodeEnumerator.next();
            content.getRunProps().setIndentLeft(0);
            content.getRunProps().setSpacingLine(0);
            content.getRunProps().setColorAt160(Color2.WHITE);
        }

    }

    private void processBlock(LayoutNode block, LayoutNode clone, int changeType) {

        DocumentContext3 table = block.getRootNode();
        DocumentContext3 clonedTable = (DocumentContext3) currentContainer();
        int relation = getRangeRelation(table);

        if (relation != 2) {
            return;
        }

        if (clone != null && clone.getHelper().isEnabled() && table.getPosition() < clonedTable.getPosition()) {
            clone.getHelper().setEnabled(false);
        }

        if (canSkipBlock(block, clonedTable)) {
            cloneInto(block, clonedTable, true);
        } else {

            if (!table.getFirstRow().getHelper().isEnabled() && clone != null && clone.isRootChild()) {
                replaceFloatPlaceholder(clonedTable);
            }

            if (changeType == 0) {
                mergeChildren(block, clone);
            }
        }

    }

    private void rebuildTextRun(TextRun2 lhs, TextRun2 rhs, int changeType) {

        if (changeType != 2) {
            return;
        }

        ArrayList<Integer> offsets = attributes.getOffsets(lhs);
        StringBuilder sb = new StringBuilder();

        if (offsets.size() == 0) {
            return;
        }

        int boxStart = attributes.getStartPage(lhs);
        int boxEnd = attributes.getEndPage(lhs);

        for (int page = startPage; page <= endPage; page++) {
            if (page >= boxStart && page <= boxEnd) {

                int startOffset;
                if (page == boxStart) {
                    startOffset = 0;
                } else {
                    startOffset = offsets.get(page - boxStart - 1);
                }

                int endOffset;
                if (page == boxEnd) {
                    endOffset = lhs.getText().length();
                } else {
                    endOffset = offsets.get(page - boxStart);
                }

                StringBuilders.appendIfNotNull(sb, lhs.getText().substring(startOffset, endOffset - startOffset + startOffset));
            }
        }

        if (sb.length() != 0 && StringUtils2.equalsMode(sb.substring(sb.length() - 1, sb.length() - 1 + 1), "\r", SequenceConstants.FIVE)) {
            sb.setLength(sb.length() - 1);
        }

        rhs.setText(sb.toString());

    }

    private void processRow(FieldResult lhs, FieldResult rhs, int changeType) {

        if (lhs.getSettings().isUnderlined() || lhs.getSettings().containsKey(2200)) {
            this.offset = lhs.getSettings().getRowSpan() - attributes.getStartPage(lhs);
        }

        if (changeType == 1) {
            return;
        }

        if (rhs.getSettings().isUnderlined()) {

            int newOffset = offset + startPage;
            rhs.getSettings().setUnderlined();
            rhs.getSettings().setRowSpan(newOffset);

            if ((rhs.getSettings().getPageColumns() == 3
                    || rhs.getSettings().getPageColumns() == 4)
                    && attributes.getStartPage(lhs) < startPage) {
                rhs.getSettings().setPageColumns(0);
            }

            if (rhs.getSettings().getColumnCount() > 0) {
                rhs.getSettings().setColumnStart(computeStartOffset());
            }

        }

        copyMarginFrames(lhs, rhs);

    }

    private void processWrapper(Section2 lhs, Section2 rhs, int changeType) {

        if (changeType == 1) {
            return;
        }

        // An inline content control (level 1) stands in a paragraph.
        if (lhs.getLevel() == 1 && lhs.getParentNode().getNodeType() == 8) {
            processRunStyle((StyledBox) lhs.getParentNode(), (StyledBox) rhs.getParentNode(), changeType);
        }

    }

    private void collectFloats(DocumentContext3 lhs, DocumentContext3 rhs, int changeType) {

        if (changeType == 2 && lhs.getTableStyle() instanceof TableStyleNode && ((TableStyleNode) lhs.getTableStyle()).hasOverrides()) {
            changedNodes.add(lhs);
        }

        if (changeType == 0) {
            mergeChildren(lhs, rhs);
        }

    }

    private boolean canSkipBlock(LayoutNode lhs, DocumentContext3 rhs) {

        if (lhs.getHelper().isEnabled() && attributes.getStartPage(lhs) < startPage) {

            if (rhs.getPosition() > 0 && (lhs.getNextBlock() == null || !((LayoutNode) lhs.getNextBlock()).isDescendantOfRoot())) {
                return false;
            }

            if (document.getViewSettings().getCompatMode() < 12) {
                return rhs.getPosition() < lhs.getRootNode().getPosition();
            } else {
                do {
                    lhs = (LayoutNode) lhs.getPreviousBlock();
                    if (lhs == null) {
                        return true;
                    }
                } while (!lhs.getHelper().isEnabled() || attributes.getStartPage(lhs) != startPage);

                return false;
            }
        }

        return false;

    }

    private static void replaceFloatPlaceholder(DocumentContext3 rhs) {

        TableStyleNode origStyle = (TableStyleNode) rhs.getTableStyle();

        if (origStyle != null && origStyle.hasOverrides()) {
            TableStyleNode newStyle = (TableStyleNode) rhs.getDocument().getAttachments().copyOf(origStyle);
            newStyle.clearOverrides();
            rhs.setTableStyle(newStyle);
        }

    }

    private static void appendEndMarker(Document document) {

        if (document.getStateMap().getElement(3) == null) {
            return;
        }

        // The separator story's paragraph gets the mark.
        ContentNode4 targetNode = (StyledBox) document.getStateMap().getElement(3).getFirstChild();
        targetNode.removeAllChildren();
        targetNode.appendChild(new Shape(document, '\u0004', new RunSource()));

    }

    private void applyLeadingPages(Document document) {

        if (beforeRangeNodes.size() == 0) {
            return;
        }

        boolean canStop = false;

        for (Node2 source : this.beforeRangeNodes) {

            Footnote marker = null;
            Footnote note = (Footnote) source;
            int relation = getRangeRelation(note);

            for (StyledBox p : (NodeCollection<StyledBox>) note.getChildNodes(8, false)) {

                int innerRelation = getRangeRelation(p);

                if (canStop == false && relation == 0) {
                    canStop = true;
                    document.getFontHelper().setOffset((document.getFontHelper().getOffset() + this.beforeRangeNodes.indexOf(note)));
                }

                if (relation == 1 && innerRelation == 2) {

                    if (marker == null) {

                        StyledBox target = document.getFirstSection().getBody().getFirstParagraph();
                        if (target == null) {
                            target = createContainer(document.getFirstSection().getBody());
                        }

                        marker = createMarkerNode(0, target);

                    }

                    nodeStack.push(marker);
                    layoutNode(p);
                    nodeStack.pop();

                }
            }

        }

    }

    private void applyTrailingPages(Document document) {

        if (afterRangeNodes.size() == 0) {
            return;
        }

        if (document.getLastSection() == null) {
            cloneInto(this.document.getLastSection(), document, false);
        }

        if (document.getLastSection().getBody() == null) {
            cloneInto(this.document.getLastSection().getBody(), document.getLastSection(), false);
        }

        int index = 1;
        Footnote marker = null;

        for (Node2 source : this.afterRangeNodes) {

            Footnote note = (Footnote) source;
            int relation = getRangeRelation(note);
            marker = null;

            for (StyledBox p : (NodeCollection<StyledBox>) note.getChildNodes(8, false)) {

                int innerRelation = getRangeRelation(p);

                if (relation == 1 && innerRelation != 1) {

                    if (marker == null) {

                        StyledBox target = document.getFirstSection().getBody().getFirstParagraph();
                        if (target == null) {
                            target = createContainer(document.getFirstSection().getBody());
                        }

                        marker = createMarkerNode(1, target);

                    }

                    nodeStack.push(marker);
                    layoutNode(p);
                    nodeStack.pop();

                } else {

                    if (marker == null) {
                        index++;
                    }

                }
            }

        }

        if (index > 1 && marker != null) {
            document.getLayoutHelper().setSize(index);
        }

        int count = attributes.getEndPage(this.document);

        if (this.afterRangeNodes.size() > 0 && this.startPage > count) {
            appendEndMarker(document);
        }

    }

    private static void trimTrailingBreak(Document document) {

        StyledBox mainPar = document.getLastSection().getBody().getLastParagraph();

        if (mainPar.isSingleLine() && !mainPar.isFirstChildBlock()) {
            mainPar = (StyledBox) Casts.cast(mainPar.getNextSibling(), StyledBox.class);
        }

        if (mainPar == null) {
            return;
        }

        TextRun2 marker = mainPar.findLastMarker(false);

        if (marker == null) {
            return;
        }

        if (mainPar.getFirstRun() == marker) {
            if (StringUtils2.endsWithMode(marker.getText(), ControlChars.charFf, SequenceConstants.FIVE) && marker.getText().length() == 1) {

                if (document.getLastSection().getBody().getLastChild() != mainPar) {
                    document.getLastSection().getBody().getLastChild().remove();
                }

                mainPar.remove();
                return;

            }

        }

        if (StringUtils2.endsWithMode(marker.getText(), ControlChars.charFf, SequenceConstants.FIVE) || StringUtils2.endsWithMode(marker.getText(), ControlChars.charVt, SequenceConstants.FIVE) || StringUtils2.endsWithMode(marker.getText(), ControlChars.charSo, SequenceConstants.FIVE)) {

            marker.setText(marker.getText().substring(0, marker.getText().length() - 1 + 0));

        }

    }

    private int computeStartOffset() {

        for (int page = startPage; page <= totalPageCount(); page++) {
            int value = document.getLayoutState().getPageIndex(page - 1);
            if (value != -1) {
                return value;
            }
        }

        return 1;
    }

    private int totalPageCount() {

        refreshMetrics();
        return document.getPageCount();
    }

    private static StyledBox createContainer(ContentNode4 parent) {

        parent.getDocument().requireMainDocument();
        StyledBox result = new StyledBox(parent.getDocument());
        result.getProps().setSpacingFirst(0);
        result.getProps().setSpacingLast(0);
        result.getStyleProps().setIndentLeft(0);
        result.getStyleProps().setSpacingLine(0);
        parent.appendChild(result);
        return result;
    }

    private void mergeRunStyles(StyledBox lhs, StyledBox rhs) {

        if (lhs.hasDefinedValue() == false || rhs.hasDefinedValue() == false) {
            return;
        }

        for (int level = 0; level <= lhs.getListFormat().getLevel(); level++) {

            ParagraphFormat levelProps = rhs.getListFormat().getElement().getItemValue(level);

            if (this.processedRuns.contains(levelProps) == false) {

                if (document.getRevision2() == 1 && lhs.getListSpacingOverrides().getPrimary() != null) {

                    int spacing = lhs.getListSpacingOverrides().getPrimary().getValue(level);

                    if (ParagraphFormat.isValidSpacing(spacing)) {
                        levelProps.setLineSpacing(spacing);
                    }

                }

                if (document.getRevision2() == 0 && lhs.getListSpacingOverrides().getSecondary() != null) {

                    int spacing = lhs.getListSpacingOverrides().getSecondary().getValue(level);

                    if (ParagraphFormat.isValidSpacing(spacing)) {
                        levelProps.setLineSpacing(spacing);
                    }

                }

                for (ListFormat2 format : rhs.getListFormat().getElement().getItemSet()) {
                    if (format.getListLevel().getNumberingLevel() == levelProps.getNumberingLevel()) {
                        format.startValue = levelProps.getLineSpacing();
                    }
                }

                this.processedRuns.add(levelProps);

            }

        }

    }

    private void mergeChildren(ContentNode4 lhs, ContentNode4 rhs) {

        NodeCollection firstChildren = lhs.getChildNodes(8, true);
        NodeCollection secondChildren = rhs.getChildNodes(8, true);

        if (firstChildren.getCount() == secondChildren.getCount()) {
            for (int current = 0; current < firstChildren.getCount(); current++) {
                mergeRunStyles((StyledBox) firstChildren.nodeAt(current), (StyledBox) secondChildren.nodeAt(current));
            }
        }

    }

    private void resolveNamedDestinations(ContentBlock frame) {

        for (FieldBase field : frame.createNodeIterator().getSecondaryService()) {
            if (field.getStartToken() == 10) {
                ElementNode anchor = frame.getDocument().getAttachments().findStyleInternal(((StyleTextNode) field).getStyleName(), false);
                if (anchor != null) {

                    int index = document.getSections().getCount() - 1;
                    while (index >= 0) {
                        if (findAnchorPage(document.getSections().nodeAt(index), frame.getRootNode(), anchor.getStyleId())) {
                            break;
                        }
                        index -= 1;
                    }

                }
            }
        }

    }

    private void copyMarginFrames(FieldResult lhs, FieldResult rhs) {

        for (int docPart : IndexSequence.indices()) {

            ContentBlock referenceFrame = findFrame(lhs, docPart);
            ContentBlock leftFrame = lhs.getHeadersFooters().findById(docPart);
            ContentBlock rightFrame = rhs.getHeadersFooters().findById(docPart);

            boolean needsCopy = (leftFrame != null) && !leftFrame.hasContent() && !lhs.getSettings().isUnderlined();

            if ((rhs.getSettings().isUnderlined() && referenceFrame != null || needsCopy) && rightFrame == null) {
                copyFrameTo(referenceFrame, rhs, docPart);
            }

        }

        // A section that began before the extracted pages does not start on them: no distinct first-page
        // header/footer (titlePg, key 2040) for the copy.
        if (attributes.getStartPage(lhs) < startPage) {
            rhs.getSettings().setBordered(false);
        }

    }

    private static ContentBlock findFrame(FieldResult row, int docPart) {
        while (row != null) {

            if (row.getHeadersFooters().findById(docPart) != null) {
                return row.getHeadersFooters().findById(docPart);
            }

            row = (FieldResult) row.getNextSibling();

        }

        return null;
    }

    private int getRangeRelation(Node2 node) {

        int startIndex = attributes.getStartPage(node);
        int endIndex = attributes.getEndPage(node);

        if (startIndex >= startPage && endIndex <= endPage)
        // The node is completely encapsulates within range
        {
            return 0;
        }

        if (startIndex < startPage && endIndex < startPage || startIndex > endPage && endIndex > endPage)
        // Outside the range
        {
            return 1;

        }

        // All other cases
        return 2;

    }

    private void layoutNode(Node2 node) {

        int relation = getRangeRelation(node);
        boolean isMarker = this.pendingNodes.contains(node);
        Node2 element = null;

        if (relation != 1) {

            boolean trailingNode = relation == 0 && (!isMarker);
            element = cloneInto(node, currentContainer(), trailingNode);
            this.currentNode = node;

        }

        dispatchNode(node, element, relation);

        if (node.isComposite() && (relation == 0 && isMarker || relation == 2)) {

            nodeStack.push((ContentNode4) element);

            for (Node2 child : (NodeCollection<Node2>) ((ContentNode4) node).getChildNodes()) {
                layoutNode(child);
            }

            nodeStack.pop();
        }

    }

    private Node2 cloneInto(Node2 node, ContentNode4 parent, boolean fullCopy) {

        Node2 copy = node.copyNode(fullCopy, this);
        copy.initParent(parent.getDocument());
        parent.appendChild(copy);

        return copy;
    }

    private boolean markOverlapping(ContentNode4 node, int start, int end) {

        boolean returnValue = false;

        for (Node2 child : (NodeCollection<Node2>) node.getChildNodes()) {
            if (child instanceof ContentNode4) {

                ContentNode4 container = (ContentNode4) child;

                int childStart = attributes.getStartPage(container);
                int childEnd = attributes.getEndPage(container);

                if (markOverlapping(container, childStart, childEnd)) {
                    pendingNodes.add(container);
                    returnValue = true;
                }

                if (node instanceof Footnote) {

                    Footnote note = (Footnote) node;
                    Lists.addAndGetIndex(note.getFootnoteType() == 1 ? afterRangeNodes : beforeRangeNodes, note);

                    return childStart > end || childEnd < start || childEnd > end || childStart < start;

                }
            }
        }

        return returnValue;
    }

    private boolean rewriteListMarker(Footnote targetNote, Footnote targetMarker) {

        if (targetNote.getFootnoteType() != 1) {
            return false;
        }

        int index = (this.afterRangeNodes.indexOf(targetNote) + document.getLayoutHelper().getOffset());
        int format = document.getLayoutHelper().getMode();

        if (format == 0 || format == 1 || format == 2 || format == 3 || format == 4) {

            TextRun2 numberRun = new TextRun2(targetMarker.getDocument());
            numberRun.setRunProps(targetMarker.getProperties());
            numberRun.setText(NumberFormatter2.formatNumber(index, document.getLayoutHelper().getMode(), false));
            targetMarker.getParentNode().appendChild(numberRun);
            targetMarker.remove();

            return true;
        }

        return false;
    }

    private boolean findAnchorPage(FieldResult fromSection, FieldResult endRow, int index) {

        if (attributes.getStartPage(fromSection) > startPage) {
            return false;
        }

        NodeCollection paragraphs = fromSection.getBody().getChildNodes(8, true);

        int startIndex = paragraphs.getCount() - 1;
        StyledBox p;

        while (startIndex >= 0) {

            p = (StyledBox) paragraphs.nodeAt(startIndex);
            if (p.getOrCreateStyle(0).getStyleId() == index) {

                int targetPage = attributes.getStartPage(p);

                if (targetPage <= startPage) {

                    if (targetPage < startPage) {
                        resetNodeSpacing(p, endRow);
                    }

                    return true;
                }

            }

            startIndex -= 1;
        }

        return false;
    }

    private ContentNode4 currentContainer() {
        return this.nodeStack.peek();
    }

    private void applyReplacements() {

        for (Node2 source : this.replacements.keySet()) {
            switch (source.getNodeType()) {
                case 7:
                    PropertyElement cell = (PropertyElement) source;
                    ShapeProps cellProps = ((PropertyElement) this.replacements.get(cell)).buildProperties(true);
                    cell.getProperties().applyFrom(cellProps);
                    cell.setProperties(cellProps);
                    break;

                case 8:
                    StyledBox mainPar = (StyledBox) source;
                    StyledBox newStyle = (StyledBox) this.replacements.get(mainPar);
                    DocumentProperties props = newStyle.createStyleWithFlags(4);
                    mainPar.getProps().applyFrom(props);
                    mainPar.setProps(props);
                    RunSource styleProps = newStyle.createStyleFor(64);
                    mainPar.getStyleProps().applyFrom(styleProps);
                    mainPar.setStyleProps(styleProps);
                    break;
                case 21:
                    TextRunBase2 run = (TextRun2) source;
                    RunSource runProps = MergeUtil.merge((TextRun2) this.replacements.get(run), 0);
                    run.getRunProps().applyFrom(runProps);
                    run.setRunProps(runProps);
                    break;

            }
        }

    }

    private void refreshMetrics() {

        if (document.getRevision() != knownPageCount) {
            document.clearLayoutState();
            this.attributes.reset();
            document.initLayout();
            this.knownPageCount = document.getRevision();
        }

    }

    private static Footnote createMarkerNode(int targetType, ContentNode4 parent) {

        Footnote targetNote = new Footnote(parent.getDocument(), targetType);
        targetNote.getProperties().setIndentLeft(0);
        targetNote.getProperties().setSpacingLine(0);
        parent.appendChild(targetNote);

        return targetNote;
    }

    private void processGroup(PropertyElement lhs, PropertyElement rhs, int changeType) {

        IntList widths = (IntList) lhs.getParentLayoutNode().getRootNode().getProperties().getValue(5103);

        if (rhs != null && widths != null) {

            int current = rhs.getChildIndex();
            int unitsWidth = 0;

            while (current < rhs.getProperties().getId()) {

                unitsWidth += widths.get(current);
                current += 1;

            }

            if (unitsWidth != 0) {
                rhs.getProperties().setFillValue(PreferredWidth.fromTwips(unitsWidth));
            }

        }

        if (changeType == 0) {
            mergeChildren(lhs, rhs);
        }

        if (changeType != 1) {
            return;
        }

        LayoutNode source = lhs.getParentLayoutNode();
        int startIndex = attributes.getStartPage(source);
        int endIndex = attributes.getEndPage(source);

        if (endIndex >= this.startPage && startIndex <= endPage) {

            PropertyElement newElement = (PropertyElement) cloneInto(lhs, currentContainer(), false);
            newElement.getProperties().setFillValue(PreferredWidth.fromTwips(newElement.getProperties().getStyleH()));

        }

    }

    private void processList(Footnote lhs, Footnote rhs, int changeType) {

        pendingNodes.remove(lhs);

        if (changeType == 0 && getRangeRelation(lhs.getOwnerNode()) == 1) {

            if (rewriteListMarker(lhs, rhs) == false) {
                createContainer(rhs);
            }

        }

        for (Node2 item : pendingNodes) {
            if (item instanceof Footnote) {
                return;
            }
        }

        pendingNodes.clear();

    }

    private void copyFrameTo(ContentBlock frame, FieldResult targetRow, int docPart) {

        ContentBlock result = new ContentBlock(targetRow.getDocument(), docPart);

        for (Node2 child : frame.getChildNodes()) {
            this.cloneInto(child, result, true);
        }

        targetRow.appendChild(result);
    }

    private void dispatchNode(Node2 current, Node2 newNode, int relation) {
        switch (current.getNodeType()) {
            case 2:
                processRow((FieldResult) current, (FieldResult) newNode, relation);
                break;

            case 21:
                rebuildTextRun((TextRun2) current, (TextRun2) newNode, relation);
                break;

            case 20:
                processList((Footnote) current, (Footnote) newNode, relation);
                break;

            case 6:
                processBlock((LayoutNode) current, (LayoutNode) newNode, relation);
                break;

            case 5:
                collectFloats((DocumentContext3) current, (DocumentContext3) newNode, relation);
                break;

            case 7:
                processGroup((PropertyElement) current, (PropertyElement) newNode, relation);
                break;

            case 28:
                processWrapper((Section2) current, (Section2) newNode, relation);
                break;

            case 8:
                processRunStyle((StyledBox) current, (StyledBox) newNode, relation);
                break;

        }
    }

    private void processRunStyle(StyledBox lhs, StyledBox rhs, int changeType) {

        if (changeType == 1) {
            return;
        }

        if (rhs == null) {
            return;
        }

        int paraStart = attributes.getStartPage(lhs);
        int paraEnd = attributes.getEndPage(lhs);

        if (paraStart < startPage) {

            if (rhs.hasDefinedValue() && rhs.getProps().containsKey(1120) == false) {

                DocumentProperties refStyle = rhs.createStyleWithFlags(0);

                refStyle.setCellOffset(0);
                refStyle.setFlag(1120);
                refStyle.setFlag(1110);

                rhs.setProps(refStyle);

            }

            rhs.getProps().setValue(1200, 0);
            rhs.getProps().setValue(1170, 0);
            rhs.getProps().setFlag(1120);
            rhs.getProps().setFlag(1110);

        }

        if (paraEnd > endPage) {
            rhs.getProps().setValue(1220, 0);
        }

        if (this.firstRun == null && paraStart != 1) {
            rhs.getProps().setValue(1200, 0);
            this.firstRun = rhs;
        }

        mergeRunStyles(lhs, rhs);
    }

    @Override
    public final void visitPair(Node2 lhs, Node2 rhs) {

        boolean containsClause;
        switch (lhs.getNodeType()) {
            case 6:
                containsClause = changedNodes.contains(((LayoutNode) lhs).getRootNode());
                break;

            case 21:
            case 8:
            case 7:
                containsClause = changedNodes.contains(lhs.getParentNode());
                break;

            default:
                containsClause = false;
                break;
        }

        if (containsClause) {

            if (lhs.getNodeType() != 6) {
                MapUtil.add(replacements, rhs, lhs);
            }

            if (lhs.getNodeType() != 21) {
                changedNodes.add(lhs);
            }

        }

    }

    final Document layoutPages(int startPage, int endPage) {

        refreshMetrics();

        processedRuns.clear();
        pendingNodes.clear();
        afterRangeNodes.clear();
        beforeRangeNodes.clear();
        changedNodes.clear();
        replacements.clear();

        if (startPage > endPage || startPage <= 0) {
            throw new IllegalArgumentException("Page index is out of range.\r\nParameter name: startIndex");
        }

        if (endPage > totalPageCount()) {
            throw new IllegalArgumentException("Page index is out of range.\r\nParameter name: endIndex");
        }

        Document result = (Document) this.document.copy(false);
        result.getWarningLog().add(23);

        this.startPage = startPage;
        this.endPage = endPage;
        this.firstRun = null;

        markOverlapping(this.document, 0, totalPageCount());
        nodeStack.push(result);

        for (Node2 child : this.document.getChildNodes()) {
            layoutNode(child);
        }

        // Remove empty sections
        while (result.getSections().getCount() > 1 && result.getLastSection().getBody().getChildNodes(8, true).getCount() == 0) {
            result.getLastSection().remove();
        }

        applyLeadingPages(result);
        applyTrailingPages(result);

        if (result.getLastSection() != null && result.getLastSection().getBody().getLastChild() != null && result.getLastSection().getBody().getLastChild().getNodeType() == 5) {
            createContainer(result.getLastSection().getBody());
        }

        result.addDefaultSection();

        StyledBox mainPar = result.getLastSection().getBody().getLastParagraph();

        if (mainPar.getIterator().isEmpty()) {
            mainPar.getIterator().setValue(0.0);
        }

        if (currentNode != null) {

            int boxStart = this.attributes.getStartPage(this.currentNode);
            int boxEnd = this.attributes.getEndPage(this.currentNode);

            if (boxStart == this.endPage || boxEnd > this.endPage) {
                trimTrailingBreak(result);
            }

        }

        applyReplacements();

        for (FieldResult section : result.getSections()) {
            for (ContentBlock frame : section.getHeadersFooters()) {

                if (section == result.getFirstSection()) {
                    resolveNamedDestinations(frame);
                }

                RangeFilters.apply(new NodeRange(frame, frame), new ElementFilter());

            }
        }

        return result;

    }

    private static final class ElementFilter implements ShapePredicate {

        @Override
        public final boolean accepts(FieldNode2 target) {
            return target.getKind() == 26;
        }

    }
}
