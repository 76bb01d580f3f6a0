/*
 * Writes a document's revisions as OpenDocument tracked changes. writeTrackedChanges emits a
 * text:tracked-changes block with one text:changed-region per group of consecutive revisions that
 * skipRevisionRun folds together, each holding a text:insertion or a text:deletion with
 * office:change-info; deletions also render the deleted content in revision mode.
 * writeChangeStart, writeChangeEnd and writeFormatChange write the markers inside the body text,
 * taking ids from the context's revision counter, and start ids wait on the context's change-id
 * stack until writeChangeEnd pops them. writeTrackedNodes visits the selected deleted content as
 * well.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.CalendarDate;
import app.core.Casts;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.XmlWriter2;

final class RevisionWriter2 {

    private DocumentContext5 context;
    private IdFactory idGenerator;

    RevisionWriter2(DocumentContext5 context, IdFactory idGenerator) {
        this.context = context;
        this.idGenerator = idGenerator;
    }

    /**
     * No content is written inside text:insertion, only author and date. Returns the index of the
     * last revision folded into this region.
     */
    private int writeInsertion(Revision revision, int startPos, Story filter) {
        context.getXmlWriter().writeStartElement("text:insertion");
        writeAuthorInfo(revision);
        context.getXmlWriter().writeEndElement();

        return skipRevisionRun(revision, startPos, filter);
    }

    private int writeDeletion(Revision revision, ContentNode4 styleSource, int startPos,
            Story styleFilter) {
        OdfXmlWriter xmlWriter = this.context.getXmlWriter();
        xmlWriter.writeStartElement("text:deletion");
        writeAuthorInfo(revision);

        // The output mode is switched only for the deleted content (1 in deletion mode, else 4)
        // and restored afterwards, so output after the region uses the caller's mode.
        int savedConfig = this.context.getOutputMode();
        this.context.setOutputMode(this.context.isDeletionMode() ? 1 : 4);
        int skipped = writeChangeContent(revision, styleSource, startPos, styleFilter, xmlWriter);
        this.context.setOutputMode(savedConfig);

        xmlWriter.writeEndElement();
        return skipped;
    }

    /**
     * Wraps the revision in a paragraph: a StyledBox source opens a styled paragraph, anything else
     * gets a bare text:p. Revision mode is on only while the node itself is visited.
     */
    private int writeChangeContent(Revision revision, ContentNode4 styleSource, int startPos, Story styleFilter, OdfXmlWriter xmlWriter) {
        this.context.setRevisionMode(true);
        StyledBox run = (StyledBox) Casts.tryCast(styleSource, StyledBox.class);
        if (run != null) {
            // Restarts the second number of revision table names, so the first in this paragraph
            // is "TR{n}_1", n being the revision paragraph count.
            this.idGenerator.resetTableRowRevisionCounter();
            String styleName = this.context.getParagraphStyleName(run);
            this.context.startParagraph(run, styleName);
        } else {
            xmlWriter.writeStartElement("text:p");
        }

        // For a deletion on a marker node the node itself is not visited; only the paragraph and
        // any revisions folded in below are written.
        if (!isSingleNodeRevision(revision)) {
            revision.getNode().accept(this.context);
        }
        this.context.setRevisionMode(false);

        // Folded revisions are visited before the paragraph element is closed, so their content
        // lands inside it.
        int skipped = skipRevisionRun(revision, startPos, styleFilter);
        xmlWriter.writeEndElement();
        return skipped;
    }

    /**
     * Both id attributes get the same value, e.g. export index 2 with counter 4 gives "R_2_5".
     * Type 1 writes a deletion and type 0 an insertion; any other type leaves the region with only
     * its id and returns startPos unchanged.
     */
    private int writeChangedRegion(Story filter, Revision revision, int startPos, ContentNode4 styleSource) {
        OdfXmlWriter xmlWriter = this.context.getXmlWriter();
        String id = nextRevisionId();
        xmlWriter.writeStartElement("text:changed-region");
        xmlWriter.writeAttribute("xml:id", id);
        xmlWriter.writeAttribute("text:id", id);
        if (revision.getType() == 1) {
            startPos = writeDeletion(revision, styleSource, startPos, filter);
        } else if (revision.getType() == 0) {
            startPos = writeInsertion(revision, startPos, filter);
        }
        xmlWriter.writeEndElement();
        return startPos;
    }

    /**
     * True when the revision belongs to this pass: its tracking story is the filter or the filter
     * is no ContentBlock, and a non-null source's move-from mark agrees with the context's
     * deletion mode. isSkippable skips on false.
     */
    private boolean isExcluded(ContentNode4 styleSource, Story movesFilter) {
        boolean moveFrom = DocumentContext5.isMoveFrom(styleSource);
        return (DocumentContext5.getTrackingFor(styleSource) == movesFilter
                || !(movesFilter instanceof ContentBlock)) && (styleSource == null || !mismatchesFlag(moveFrom));
    }

    private static boolean isSingleRangeNode(Node2 node, CloneableNode cloneable) {
        return cloneable.getType() == 1 && isMarkerNode(node);
    }

    private static boolean isSingleNodeRevision(Revision revision) {
        return revision.getType() == 1 && isMarkerNode(revision.getNode());
    }

    /**
     * Revisions of types 2, 3 and 4 never count as changed. Otherwise a new style source or type
     * always counts, while a new author or date counts only when both nodes carry insert-only
     * revisions or both carry format revisions. Example: two insert-only runs of one paragraph by
     * different authors give true; same author and date give false.
     */
    private static boolean hasRevisionChanged(Revision oldRevision, ContentNode4 oldStyle, Revision newRevision, ContentNode4 newStyle) {
        boolean fieldChanged = false;
        boolean movesChanged = false;

        if (isSpecialRevision(newRevision)) {
            return false;
        }

        if (hasPropertyKind(oldRevision.getNode(), 0) && hasPropertyKind(newRevision.getNode(), 0)) {
            fieldChanged = true;
        }
        if (hasPropertyKind(oldRevision.getNode(), 1) && hasPropertyKind(newRevision.getNode(), 1)) {
            movesChanged = true;
        }

        boolean metadataDiffers = !StringUtils2.equalsNullSafe(newRevision.getAuthor(), oldRevision.getAuthor())
                || !CalendarDate.areEqual(newRevision.getDate(), oldRevision.getDate());
        return oldStyle != newStyle
                || newRevision.getType() != oldRevision.getType()
                || (metadataDiffers && (fieldChanged || movesChanged));
    }

    /**
     * Any one reason ends the region: the region's first revision would be skipped, the previous
     * revision follows a GroupNode2 in a format change, the new node and its next sibling (a form
     * field or a FlaggedShape) share format changes, the node after it has no insert or format
     * revision, or hasRevisionChanged reports true.
     */
    private boolean needsNewRegion(Revision oldRevision, ContentNode4 oldStyle, Revision newRevision, ContentNode4 newStyle, Revision checkRevision, Story styleFilter) {
        return isSkippable(oldRevision, oldStyle, styleFilter)
                || precedesSpecialMark(checkRevision.getNode())
                || isLinkedRevision(newRevision.getNode())
                || followsSectionMark(newRevision.getNode())
                || !hasFormatting(newRevision.getNode().getNextSibling())
                || hasRevisionChanged(oldRevision, oldStyle, newRevision, newStyle);
    }

    /**
     * Filter rejection alone skips. A FlaggedShape is skipped unless it shares one insertion with
     * a neighbour on either side; special types, one-character placeholders, marker deletions,
     * ChartPart nodes and invisible revisions are skipped too.
     */
    private boolean isSkippable(Revision revision, ContentNode4 styleSource, Story styleFilter) {
        Node2 node = revision.getNode();

        boolean excluded = isExcluded(styleSource, styleFilter);
        if (!excluded) {
            return true;
        }

        if (node instanceof FlaggedShape) {
            if (!isRedundantInsert(node, node.getNextSibling()) && !isRedundantInsert(node, node.getPreviousSibling())) {
                return true;
            }
        }

        return isSpecialRevision(revision)
                || isPlaceholder(node)
                || isSingleNodeRevision(revision)
                || (node instanceof ChartPart)
                || !revision.isVisible();
    }

    /**
     * Revisions next to each other on one node fold together: with 3 and 4 on the same node, index
     * 3 returns true and callers step to 4, so only the later is processed. The last index and
     * special types never fold.
     */
    private static boolean isMergeableWithNext(RevisionList revisions, int startPos) {
        if (startPos >= revisions.getCount() - 1) {
            return false;
        }

        return revisions.get(startPos + 1).getNode() == revisions.get(startPos).getNode()
                && !isSpecialRevision(revisions.get(startPos + 1))
                && !isSpecialRevision(revisions.get(startPos));
    }

    private static boolean isSameRange(CloneableNode oldRange, CloneableNode newRange) {
        return StringUtils2.equalsNullSafe(oldRange.getAuthor(), newRange.getAuthor())
                && CalendarDate.areEqual(oldRange.getDate(), newRange.getDate())
                && oldRange.getType() == newRange.getType();
    }

    private static boolean bothAreParagraphs(Node2 paragraph1, Node2 paragraph2) {
        return paragraph1 instanceof StyledBox && paragraph2 instanceof StyledBox;
    }

    private static boolean neitherIsTable(Node2 selector1, Node2 selector2) {
        return !(selector1 instanceof ChartPart) && !(selector2 instanceof ChartPart);
    }

    private static boolean eitherIsEmpty(Node2 node1, Node2 node2) {
        return isPlaceholder(node1) || isPlaceholder(node2);
    }

    /**
     * Checks whether nodeA continues nodeB's format change: both need run properties with format
     * revisions of equal author, date and type, the same marker status, no placeholder, and format
     * merging must not be disabled.
     */
    private boolean isRedundantChange(Node2 nodeA, Node2 nodeB) {
        if (!hasPropertyKind(nodeA, 1)) {
            return false;
        }

        TableNode cursorA = (TableNode) Casts.tryCast(nodeA, TableNode.class);
        if (cursorA == null) {
            return false;
        }
        TableNode cursorB = (TableNode) Casts.tryCast(nodeB, TableNode.class);
        if (cursorB == null) {
            return false;
        }
        RunSource backendA = cursorA.getRunPr();
        if (backendA == null) {
            return false;
        }
        RunSource backendB = cursorB.getRunPr();
        if (backendB == null) {
            return false;
        }
        CloneableNode cursorA2 = backendA.getFormatRevision();
        if (cursorA2 == null) {
            return false;
        }
        CloneableNode cursorB2 = backendB.getFormatRevision();
        if (cursorB2 == null) {
            return false;
        }

        return isSameRange(cursorA2, cursorB2)
                && isSingleRangeNode(nodeA, cursorA2) == isSingleRangeNode(nodeB, cursorB2)
                && !eitherIsEmpty(nodeA, nodeB)
                && !this.context.isFormatMergeDisabled();
    }

    /**
     * True when both nodes carry matching insert revisions, neither is a ChartPart, and
     * nodeA has no format revision. Adjacent runs of one insertion then share one
     * change-start/change-end pair.
     */
    private static boolean isRedundantInsert(Node2 nodeA, Node2 nodeB) {
        if (!hasPropertyKind(nodeB, 0)) {
            return false;
        }
        TableNode cursorA = (TableNode) Casts.tryCast(nodeA, TableNode.class);
        if (cursorA == null) {
            return false;
        }
        TableNode cursorB = (TableNode) Casts.tryCast(nodeB, TableNode.class);
        if (cursorB == null) {
            return false;
        }
        RunSource backendA = cursorA.getRunPr();
        if (backendA == null) {
            return false;
        }
        RunSource backendB = cursorB.getRunPr();
        if (backendB == null) {
            return false;
        }
        CloneableNode cursorA2 = backendA.getInsertRevision();
        if (cursorA2 == null) {
            return false;
        }
        CloneableNode cursorB2 = backendB.getInsertRevision();
        if (cursorB2 == null) {
            return false;
        }

        return isSameRange(cursorA2, cursorB2)
                && neitherIsTable(nodeA, nodeB)
                && backendA.getFormatRevision() == null;
    }

    private static boolean isNotFirstChild(Node2 child, boolean allowChild) {
        if (!child.isFirstChild()) {
            child.refresh();
            return true;
        }
        return false;
    }

    private static boolean isSpecialStyle(TextRunBase2 runDecorator) {
        return StringUtils2.equalsNullSafe(runDecorator.getText(), ControlChars.charFf)
                || StringUtils2.equalsNullSafe(runDecorator.getText(), ControlChars.charSo);
    }

    /**
     * Kind 1 means a format revision is present; kind 0 means an insertion without a format
     * revision, so a run with both counts only as kind 1. Any other kind, a node that is no
     * TableNode, or missing run properties gives false.
     */
    private static boolean hasPropertyKind(Node2 node, int propertyKind) {
        TableNode cursor = (TableNode) Casts.tryCast(node, TableNode.class);
        if (cursor != null) {
            RunSource cellFormat = cursor.getRunPr();
            if (cellFormat == null) {
                return false;
            }

            if (propertyKind == 1) {
                return cellFormat.getFormatRevision() != null;
            }
            if (propertyKind == 0
                    && cellFormat.getInsertRevision() != null
                    && cellFormat.getFormatRevision() == null) {
                return true;
            }
        }

        return false;
    }

    private boolean mismatchesFlag(boolean moveFrom) {
        return moveFrom ^ this.context.isDeletionMode();
    }

    /**
     * validateRevisions warns about these types, and the writing passes skip them.
     */
    private static boolean isSpecialRevision(Revision revision) {
        return revision.getType() == 2
                || revision.getType() == 4
                || revision.getType() == 3;
    }

    /**
     * Stops at the first revision that is neither skipped nor folded into the next one; an empty
     * list gives false.
     */
    private boolean hasVisibleChanges(Story filter) {
        RevisionList revisions = this.context.getDocument().getRevisions();
        for (int i = 0; i < revisions.getCount(); i++) {
            Revision cursor = (Revision) revisions.get(i);

            ContentNode4 styleSource = getStyleOf(cursor);
            if (!isSkippable(cursor, styleSource, filter)
                    && !isMergeableWithNext(revisions, i)) {
                return true;
            }
        }
        return false;
    }

    private void writeAuthorInfo(Revision revision) {
        OdfXmlWriter generator = this.context.getXmlWriter();
        generator.writeStartElement("office:change-info");
        generator.writeStringElement("dc:creator", revision.getAuthor());
        generator.writeStringElement("dc:date", IntFormat.formatIsoDate(revision.getDate()));
        generator.writeEndElement();
    }

    /**
     * The result equals trackRevisions || hasChanges, since the isActive branch returns true only
     * when hasChanges already is. With tracking on, the block is written even when no change
     * passes the filter.
     */
    private boolean shouldWriteTracking(Story styleFilter) {
        DocumentNode2 doc = this.context.getDocument();
        boolean hasChanges = hasVisibleChanges(styleFilter);

        return doc.getRangeSet().trackRevisions ? true
                : doc.getRangeSet().isActive() && hasChanges ? true : hasChanges;
    }

    /** Whether the node carries an insertion or a formatting change (the run is part of a revision). */
    static boolean isRevisionRun(Node2 node) {
        return hasFormatting(node);
    }

    /**
     * True only when the node has a format revision and isMarkerNode holds for it.
     */
    static boolean hasPendingFormat(Node2 nodeB) {
        TableNode cursorB = (TableNode) Casts.tryCast(nodeB, TableNode.class);
        if (cursorB == null) {
            return false;
        }
        RunSource backendB = cursorB.getRunPr();
        if (backendB == null) {
            return false;
        }
        CloneableNode cursorB2 = backendB.getFormatRevision();
        if (cursorB2 == null) {
            return false;
        }

        return isSingleRangeNode(nodeB, cursorB2);
    }

    /**
     * The adjacent node comes from findAdjacentNode, so a node ending its paragraph may be judged
     * by the first run of the next paragraph.
     */
    private static boolean isMarkerNode(Node2 node) {
        int nodeType = node.getNodeType();
        Node2 nextNode = findAdjacentNode(node);
        if ((nextNode instanceof ElementNode2) && Flags.isFormField(((ElementNode2) Casts.tryCast(nextNode, ElementNode2.class)).getKind())) {
            return true;
        }

        return (node instanceof FieldNode2)
                || nodeType == 25
                || (nextNode != null && nextNode.getNodeType() == 22);
    }

    /**
     * Markers are written only for insert-only revisions; in revision content, a run that is the
     * only child of its parent gets none either.
     */
    private boolean isIgnorable(Node2 node) {
        if (!hasPropertyKind(node, 0)) {
            return true;
        }
        if (this.context.isInRevisionContent()) {
            TextRunBase2 textNode = (TextRunBase2) node;
            if (textNode.isFirstChild() && textNode.isLastChild()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLinkedRevision(Node2 source) {
        Node2 target = source.getNextSibling();
        FieldNode2 tocStyle = (ElementNode2) Casts.tryCast(target, ElementNode2.class);
        return tocStyle != null
                && Flags.isFormField(tocStyle.getKind())
                && hasPropertyKind(source, 1)
                && hasPropertyKind(target, 1);
    }

    private static boolean followsSectionMark(Node2 node) {
        return (node.getNextSibling() instanceof FlaggedShape)
                && hasPropertyKind(node, 1)
                && hasPropertyKind(node.getNextSibling(), 1);
    }

    private static boolean precedesSpecialMark(Node2 node) {
        return (node.getPreviousSibling() instanceof GroupNode2)
                && hasPropertyKind(node, 1)
                && hasPropertyKind(node.getPreviousSibling(), 1);
    }

    private static boolean hasFormatting(Node2 nodeB) {
        TableNode cursorB = (TableNode) Casts.tryCast(nodeB, TableNode.class);

        return cursorB != null && (cursorB.getRunPr().getInsertRevision() != null
                || cursorB.getRunPr().getFormatRevision() != null);
    }

    /**
     * Only a TableNode opening the next paragraph counts, and only when the current paragraph is
     * not its parent's first child and both are StyledBox nodes; otherwise the result stays null.
     */
    private static Node2 findAdjacentNode(Node2 node) {
        Node2 result = node.getAdjacentSibling(false);
        if (result == null) {
            // Without a sibling, look at the first node of the following paragraph.
            Node2 paragraph = node.getParentNode();
            ContentNode4 nextParagraph = (ContentNode4) Casts.tryCast(paragraph.getAdjacentSibling(false), ContentNode4.class);
            if (isNotFirstChild(paragraph, false) && bothAreParagraphs(paragraph, nextParagraph)) {
                Node2 nextRevisionNode = nextParagraph.getFirstChild();
                if (nextRevisionNode instanceof TableNode) {
                    result = nextRevisionNode;
                }
            }
        }

        return result;
    }

    /**
     * A one-character run whose text is one of the two control characters tested by
     * isSpecialStyle.
     */
    private static boolean isPlaceholder(Node2 node) {
        TextRunBase2 prevNode = (TextRunBase2) Casts.tryCast(node, TextRunBase2.class);
        return prevNode != null
                && prevNode.getTextLength() == 1
                && isSpecialStyle(prevNode);
    }

    /**
     * Folds the revisions after startPos into the current region until needsNewRegion says stop,
     * and returns the index of the last one folded. Author, date and type are compared with the
     * region's first revision, but the style source with the one just before. Example: a region
     * from 0 where 1 and 2 fold and 3 does not returns 2.
     */
    private int skipRevisionRun(Revision revision, int startPos, Story styleFilter) {
        RevisionList revisions = this.context.getDocument().getRevisions();
        ContentNode4 styleSource = getStyleOf(revision);

        Revision prevRevision = revision;
        int i = startPos;
        while (i < revisions.getCount() - 1) {
            if (isMergeableWithNext(revisions, i + 1)) {
                i++;
            }

            int next = i + 1;
            Revision cursor = (Revision) revisions.get(next);

            ContentNode4 prevStyleSource = styleSource;
            styleSource = getStyleOf(cursor);
            if (needsNewRegion(revision, prevStyleSource, cursor, styleSource, prevRevision, styleFilter)) {
                return i;
            }

            // Folded format changes are visited in revision mode so their content is written into
            // the open region; marker deletions are not visited.
            if (hasPropertyKind(cursor.getNode(), 1) && !isSingleNodeRevision(cursor)) {
                this.context.setRevisionMode(true);
                cursor.getNode().accept(this.context);
                this.context.setRevisionMode(false);
            }

            i = next;
            prevRevision = cursor;
        }

        return i;
    }

    /**
     * Uses the node itself when it is a ContentNode4, else its parent.
     */
    private static ContentNode4 getStyleOf(Revision cursor) {
        ContentNode4 styleSource = (ContentNode4) Casts.tryCast(cursor.getNode(), ContentNode4.class);
        if (styleSource == null) {
            styleSource = (ContentNode4) cursor.getNode().getParentNode();
        }
        return styleSource;
    }

    /**
     * Advances the counter first, so ids start at 1 after a reset to 0.
     */
    private String nextRevisionId() {
        this.context.setRevisionCounter(this.context.getRevisionCounter() + 1);
        return formatRevisionId();
    }

    /**
     * Warnings only: the export goes on and these revisions are passed over later.
     */
    private void validateRevisions() {
        for (Revision rev : this.context.getDocument().getRevisions()) {
            if (isSpecialRevision(rev)) {
                this.context.reportWarning(1,
                        StringUtils2.format("RevisionType.{0} export is not supported for ODT format by DocuForge.",
                                StyleValueMapper.changeTypeName(rev.getType())),
                        true);
            }
        }
    }

    private String formatRevisionId() {
        return StringUtils2.format("R_{0}_{1}", this.context.getExportIndex(), this.context.getRevisionCounter());
    }

    /**
     * Pops the id pushed by writeChangeStart, so ends must come in reverse order of their starts.
     * Nothing is written when this node shares one insertion with its previous sibling, or for a
     * FlaggedShape whose next sibling does not share its insertion.
     */
    final void writeChangeEnd(Node2 style) {
        if (isIgnorable(style)) {
            return;
        }

        if (isRedundantInsert(style, style.getPreviousSibling())) {
            return;
        }

        if ((style instanceof FlaggedShape)
                && !isRedundantInsert(style.getNextSibling(), style)) {
            return;
        }

        this.context.getXmlWriter().writeStartTag("text:change-end");
        this.context.getXmlWriter().writeEmptyAttribute("text:change-id", (String) this.context.getChangeIdStack().pop());
    }

    /**
     * Nothing is written when the next sibling shares this node's insertion, or for a FlaggedShape
     * that does not share the previous sibling's insertion; otherwise a new id is pushed for
     * writeChangeEnd.
     */
    final void writeChangeStart(Node2 style) {
        if (isIgnorable(style)) {
            return;
        }

        if (isRedundantInsert(style.getNextSibling(), style)) {
            return;
        }

        if ((style instanceof FlaggedShape)
                && !isRedundantInsert(style, style.getPreviousSibling())) {
            return;
        }

        String id = nextRevisionId();
        this.context.getChangeIdStack().push(id);
        this.context.getXmlWriter().writeStartTag("text:change-start");
        this.context.getXmlWriter().writeEmptyAttribute("text:change-id", id);
    }

    /**
     * Returns false without a format revision, inside revision content, or for a placeholder. When
     * the next sibling continues the same format change it returns true without writing, so only
     * the last run of such a chain gets a text:change.
     */
    final boolean writeFormatChange(Node2 node) {
        if (!hasPropertyKind(node, 1) || this.context.isInRevisionContent() || isPlaceholder(node)) {
            return false;
        }

        if (isRedundantChange(node.getNextSibling(), node)) {
            return true;
        }

        this.context.getXmlWriter().writeStartTag("text:change");
        this.context.getXmlWriter().writeEmptyAttribute("text:change-id", nextRevisionId());
        return true;
    }

    /**
     * The counter is zeroed before and after the block, so region ids start at 1 and body markers
     * written afterwards count from 1 again.
     */
    final void writeTrackedChanges(Story filter) {
        validateRevisions();

        if (!shouldWriteTracking(filter)) {
            return;
        }

        this.context.setRevisionCounter(0);
        OdfXmlWriter xmlWriter = this.context.getXmlWriter();
        xmlWriter.writeStartElement("text:tracked-changes");
        xmlWriter.writeAttribute("text:track-changes", this.context.getDocument().getRangeSet().trackRevisions ? "true" : "false");

        RevisionList revisions = this.context.getDocument().getRevisions();
        for (int i = 0; i < revisions.getCount(); i++) {
            // Steps to the later of two revisions on one node.
            if (isMergeableWithNext(revisions, i)) {
                i++;
            }

            Revision cursor = (Revision) revisions.get(i);
            if (isSpecialRevision(cursor)) {
                continue;
            }

            ContentNode4 styleSource = getStyleOf(cursor);
            if (!isSkippable(cursor, styleSource, filter)) {
                // Continues after the last revision folded into the region, since the loop adds
                // one.
                i = writeChangedRegion(filter, cursor, i, styleSource);
            }
        }

        xmlWriter.writeEndElement();
        this.context.setRevisionCounter(0);
    }

    /**
     * Renders the content of each selected deletion (type 1) in revision mode, setting the section
     * to the source's ancestor of type 2 and starting the visit at the style source, then jumps
     * past the revisions folded into it. The filter is the source's own tracking story, so only
     * the move-from check in isExcluded can reject it.
     */
    final void writeTrackedNodes() {
        RevisionList revisions = this.context.getDocument().getRevisions();
        int i = 0;
        while (i < revisions.getCount()) {
            if (isMergeableWithNext(revisions, i)) {
                i++;
            }

            Revision cursor = (Revision) revisions.get(i);
            ContentNode4 styleSource = getStyleOf(cursor);
            Story styleFilter = DocumentContext5.getTrackingFor(styleSource);

            if (!isSkippable(cursor, styleSource, styleFilter)
                    && cursor.getType() == 1) {
                this.context.setCurrentSection((FieldResult) styleSource.getAncestorOfType(2));
                this.idGenerator.resetTableRowRevisionCounter();
                this.context.setRevisionMode(true);
                styleSource.visitStart(this.context);
                cursor.getNode().accept(this.context);
                this.context.setRevisionMode(false);

                i = skipRevisionRun(cursor, i, styleFilter) + 1;
                continue;
            }
            i++;
        }
    }
}
