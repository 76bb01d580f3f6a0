package app.layout2;

import app.core.Casts;
import app.core.IntList;
import app.core.MathUtil;
import app.core.ObjectUtils;
import app.core.ReverseStack;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import java.util.ArrayList;
import java.util.Iterator;

final class ConversionVisitor extends NodeVisitor9 {

    private MarkupCleaner delegate;
    private LoadOptions docContext;
    private ElementCounter currentRun;
    private ReverseStack<FieldNode2> pendingOps = new ReverseStack();
    private ReverseStack<DocumentContext3> pendingGroups = new ReverseStack();
    private ParagraphGroupMerger groupMerger = new ParagraphGroupMerger();
    private TextSizer innerVisitor = new TextSizer();
    private StyleRegistry auxVisitor = new StyleRegistry();

    private EventHandler currentLog() {
        return this.docContext != null ? this.docContext.getSource() : null;
    }

    private void logMessage(int level, String postfix) {
        if (this.currentLog() != null) {
            this.currentLog().handle(new FormatMapper(65536, level, postfix));
        }

    }

    private static boolean isInvalidNumberRevision(StyledBox text) {
        Registry2 font = text.getProps().getPictureObject();
        if (font != null) {
            boolean wrongFontStyle = !font.isBold() && !font.isItalic();
            if (wrongFontStyle) {
                return true;
            }

            wrongFontStyle = !font.isBold() && font.isItalic() && text.hasDefinedValue();
            if (wrongFontStyle) {
                return true;
            }

            wrongFontStyle = font.isBold() && !font.isItalic() && !text.hasDefinedValue();
            if (wrongFontStyle) {
                return true;
            }
        }

        return false;
    }

    private void finishShape(ShapeBase base) {
        if (base.getParentGroup() != null) {
            base.getParentGroup().refreshStateHash();
            base.refreshStateHash();
        }

    }

    private void flushPending(Document document) {
        if (this.pendingOps.size() != 0) {
            while (this.pendingOps.size() > 0) {
                FieldNode2 next = this.pendingOps.pop();
                boolean anchorBelow = this.pendingOps.size() > 0 && this.pendingOps.peek().getNodeType() == 22;
                if (anchorBelow && next.getNodeType() == 23) {
                    this.wrapObjectAnchor(document, (ElementNode2) next);
                } else {
                    next.remove();
                }
            }

            DiagnosticLog.logMessage(this.currentLog(), 16777216, 17, "Field start or separator without a field end was removed.");
        }
    }

    private void applyImageDefaults(ChartPart part) {
        if (part.isImage()) {
            if (MathUtil.isZero(part.getHeight()) && MathUtil.isZero(part.getWidth())) {
                this.logWarning("Image has zero dimensions, used defaults.");
                part.setWidth(ShapeBase.defaultSize);
                part.setHeight(ShapeBase.defaultSize);
            }

            if (!part.getPropertyTable().containsKey(4131)) {
                part.setWidth(50.25);
            }

            if (!part.getPropertyTable().containsKey(4132)) {
                part.setHeight(50.25);
            }
        }

    }

    private void checkOleObject(ChartPart part) {
        if (part.isSpecialCode() && part.getImageData().getPictureBytes() == null) {
            switch (part.getOleType()) {
                case 1:
                case 3:
                    this.logWarning("Embedded OLE object without data found, converted to image.");
                    part.setShapeType(75);
                case 2:
                    break;
                default:
                    throw new IllegalStateException(TextEncoding.utf8().decodeSwapped(new byte[]{}));
            }
        }

    }

    private static void resolveBlipName(ChartPart part) {
        if (part.isSpecialCode()) {
            PropertySet4 props = part.getPropertyTable();
            String blipName = (String) props.get(4113);
            OleObjectWriter writer = Casts.cast(props.get(4112), OleObjectWriter.class);
            if (!StringUtils3.isNotEmpty(blipName) && writer != null) {
                CompObjStream coStream = CompObjStream.read(writer.getStorage());
                if (coStream != null) {
                    part.setProperty(4113, coStream.getDisplayName());
                }
            }
        }

    }

    private void initSection(DocumentNode2 retVal) {
        applyRelationIds(retVal.getLists());
        this.initChildren(retVal.getStyleCollection());
        normalizeTabs(retVal.getEventHub());
        this.delegate = new MarkupCleaner(retVal, null, this.currentLog());
    }

    // Clears the per-row margins when every row matches the reference margins.
    private static void unifyRowBorders(DocumentContext3 document) {
        if (document != null && document.getParentNode() != null) {
            ParseContext parent = document.getProperties();
            if (parent == null) {
                return;
            }

            int leftMargin = parent.getLeftMargin();
            int rightMargin = parent.getRightMargin();
            int topMargin = parent.getTopMargin();
            if (leftMargin == 0 && rightMargin == 0 && topMargin == 0) {
                return;
            }

            Iterator<LayoutNode> rows = document.getRows().iterator();
            boolean equalMargins = false;
            boolean sameAsParent = true;
            boolean unsetOrAuto = false;
            while (true) {
                if (rows.hasNext()) {
                    ParseContext props = rows.next().getData();
                    if (props == null) {
                        TextEncoding.utf8().decodeSwapped(new byte[]{});
                        break;
                    }

                    unsetOrAuto = props.hasInsertion() || props.hasDeletion();
                    if (!unsetOrAuto) {
                        sameAsParent = leftMargin == props.getLeftMargin() && rightMargin == props.getRightMargin()
                                && topMargin == props.getTopMargin();
                        if (sameAsParent) {
                            continue;
                        }
                    }
                }

                equalMargins = sameAsParent;
                break;
            }

            if (!unsetOrAuto && equalMargins) {
                Iterator<LayoutNode> resetRows = document.getRows().iterator();

                while (resetRows.hasNext()) {
                    PropertySet4 props = resetRows.next().getData();
                    props.delete(5104);
                    props.delete(4250);
                    props.delete(4251);
                }

                clipCellSizes(document.getProperties(), leftMargin);
            }
        }
    }

    private void resolveFieldValue(Section2 field) {
        if (field.getControlType() == 4 || field.getControlType() == 5) {
            if (field.getItems().getPrimaryItem() == null) {
                String name = StringUtils2.stripChars(field.getText(), '\u0007', '\r', '\f');

                for (int i = 0; i < field.getItems().getCount(); ++i) {
                    if (StringUtils2.equalsNullSafe(field.getItems().get(i).getName(), name)) {
                        field.getItems().setLastValue(field.getItems().get(i).getValue());
                        return;
                    }
                }

                this.logMessage(13, "The text of a drop-down list or combo box matches none of its list items.");
            }
        }

    }

    private static void applyRelationIds(ListCollection firstList) {
        int count = firstList.getFormatCount();

        for (int i = 0; i < count; ++i) {
            StyleNode3 node2 = firstList.getFormatAt(i);
            if (!node2.isTrailingEdge()) {
                node2.getChildren().resize(node2.getDepth(), firstList.getDocument());
            }
        }

    }

    private void logWarning(String message, Object... args) {
        DiagnosticLog.logError(this.currentLog(), 0, message, args);
    }

    private void wrapObjectAnchor(Document document, ElementNode2 node2) {
        ContentNode4 container = node2.getParentParagraph();
        if (container == null) {
            return;
        }

        Node2 anchor = node2.findPreviousSiblingOfType(22);
        boolean noPrevAnchor = anchor == null;
        Node2 insertPoint;
        if (noPrevAnchor) {
            insertPoint = container.getFirstChild();
        } else {
            insertPoint = anchor.getNextSibling();
        }

        RunSource props = node2.getRunProps() == null ? new RunSource() : (RunSource) node2.getRunProps().copyResolved();
        FieldNode2 retVal = new FlaggedShape(document, props, node2.getKind(), true);
        if (!ObjectUtils.isSameObject(insertPoint, node2) && !noPrevAnchor) {
            container.insertAfter(retVal, insertPoint);
        } else {
            container.insertBefore(retVal, insertPoint);
        }

        FieldNode2 record = (GroupNode2) this.pendingOps.pop();
        retVal.setKind(record.getKind());
        node2.setKind(record.getKind());
    }

    private static void applyStyleFlag(StyledBox text, ElementNode record) {
        record.isListItem();
        DocumentProperties props = text.getProps();
        if (props.containsKey(1280)) {
            if (text.hasRootParent()) {
                props.setFontSize(record.getParagraphProps().getFontSize());
            } else {
                props.delete(1280);
            }

        }
    }

    private static void removeDuplicateField(XmlElement upper) {
        Node2 previous = upper.getPreviousSibling();
        if (previous instanceof XmlElement) {
            XmlElement element = (XmlElement) previous;
            boolean nameMatches = TextEncoding.utf8().decodeSwapped(new byte[]{}).equals(element.getElementName()) || TextEncoding.utf8().decodeSwapped(new byte[]{}).equals(element.getElementName()) || TextEncoding.utf8().decodeSwapped(new byte[]{}).equals(element.getElementName());
            if (nameMatches) {
                upper.swapContents(element);
            }
        }

    }

    private static void handleSpecialStyle(ElementNode record, StyledBox text) {
        if (record.getStyleType() == 2) {
            text.getProps().delete(1000);
        } else if (record.isListItem()) {
            applyStyleFlag(text, record);
        }

    }

    private void initChildren(StyleCollection collection) {
        collection.refreshStyleProps();
        for (ElementNode child : collection) {
            this.dropMissingStyleLinks(child);
        }

    }

    /**
     * Clears a base, next or linked style reference that names no style of the collection.
     */
    private void dropMissingStyleLinks(ElementNode style) {
        if (style.getBaseStyleId() != 12287 && style.getBaseStyle() == null) {
            this.logWarning("Style \"{0}\" is based on a missing style, reference removed.", style.getName());
            style.setBaseStyleId(12287);
        }

        if (style.getNextStyleId() != 12287 && style.getNextStyle() == null) {
            style.setNextStyleId(12287);
        }

        if (style.getLinkedStyleId() != 12287 && style.getLinkedStyle() == null) {
            style.setLinkedStyleId(12287);
        }
    }

    static void pushAndDrain(DocumentContext3 table, ReverseStack<DocumentContext3> stack, boolean flag) {
        stack.push(table);
        if (!table.isNested()) {
            while (stack.size() != 0) {
                LineBuilder.refreshLayout(stack.pop(), flag);
            }
        }

    }

    private static void clipVector(IntList first, int count) {
        if (first != null) {
            int min = Math.min(first.size(), count);
            if (min > 0) {
                first.removeRange(0, min);
            }

        }
    }

    private static void clipCellSizes(ParseContext object, int count) {
        clipVector((IntList) object.getValue(5103), count);
        DeltaList type = (DeltaList) object.getValue(5107);
        if (type != null) {
            clipVector(type.deltas, count);
        }

    }

    private static void normalizeTabs(ShapeContainer3 management) {
        for (int i = 0; i < management.size(); ++i) {
            StyleState state = management.getAt(i);
            if (state.getColorIndex() == state.getIndex()) {
                state.setColorIndex(0);
            }
        }

    }

    private boolean hasDocument() {
        return this.docContext != null && !this.docContext.hasDepth();
    }

    @Override
    public final int visitStructuredDocumentTag(Section2 document) {
        document.flush();
        this.resolveFieldValue(document);
        if (this.docContext.isVisible() && !document.getXmlPart().isEmpty() && document.getAncestorOfType(18) == null) {
            ArrayList<org.w3c.dom.Node> nodes = document.getXmlPart().selectNodes(this.auxVisitor);
            if (nodes.size() > 0) {
                document.setShowingPlaceholder(false);
                SdtHelper.insertNodeAt(document, new TextRun2(document.getDocument(), XmlPartHelper.joinNodeText(nodes)), true);
            }
        }

        return 0;
    }

    @Override
    public final int visitDocumentContextAfter(DocumentContext3 table) {
        if (this.hasDocument() && table.getDocument() instanceof Document) {
            NumberingWriter.writeNumbering(table);
            DocumentContext3 parent = this.groupMerger.collapseAndFlush(table);
            boolean isComplete = parent == null;
            if (!isComplete) {
                boolean changed = table != parent;
                if (!changed) {
                    unifyRowBorders(parent);
                }

                pushAndDrain(parent, this.pendingGroups, true);
            }
        }

        return 0;
    }

    @Override
    public final int visitDocumentContextBefore(DocumentContext3 container) {
        for (LayoutNode row : container.getRows().<LayoutNode>toList()) {
            if (row.getStyles().getCount() == 0) {
                this.logMessage(17, "Empty table row was removed.");
                row.remove();
            }
        }

        // A table whose rows were all empty, and so removed above, is removed as well.
        if (this.hasDocument() && container.getLastRow() == null) {
            LayoutNode lastRow = container.getLastRow();
            if (lastRow != null) {
                lastRow.detachChildren();
                lastRow.getRootNode().accept(this);
            }

            container.remove();
        }

        return 0;
    }

    @Override
    public final int visitPropertyElementBefore(PropertyElement type) {
        if (this.hasDocument()) {
            if (type.getProperties() == null) {
                type.setProperties(new ShapeProps());
            }

            type.getProperties().applyDefaultWidth();
        }

        return 0;
    }

    /** A Section node ends a comment's range (the matching start is a TextGroup). */
    @Override
    public final int visitSection(Section section) {
        return this.delegate.startComment(section);
    }

    /** A TextGroup node starts a comment's range. */
    @Override
    public final int visitTextGroup(TextGroup rangeStart) {
        return this.delegate.endComment(rangeStart);
    }

    @Override
    public final int visitCommentBefore(Comment comment) {
        return this.delegate.addComment(comment);
    }

    @Override
    public final int visitDocumentAfter(Document document) {
        this.delegate.cleanUp();
        StructureRules.ensureSections(document);
        this.flushPending(document);
        if (this.currentRun != null) {
            this.currentRun.setActive(true);
        }

        return 0;
    }

    @Override
    public final int visitDocumentBefore(Document document) {
        this.innerVisitor = new TextSizer();
        this.innerVisitor.visitDocumentBefore(document);
        this.initSection(document);
        return 0;
    }

    @Override
    public final int visitDocumentStyle(DocumentStyle record) {
        return this.delegate.startEditableRange(record);
    }

    @Override
    public final int visitTextSpan(TextSpan2 retVal) {
        return this.delegate.endEditableRange(retVal);
    }

    @Override
    public final int visitFlaggedShapeBefore(FlaggedShape retVal) {
        if (this.pendingOps.size() > 0 && this.pendingOps.peek().getNodeType() == 23) {
            this.pendingOps.pop();
        }

        if (this.pendingOps.size() > 0 && this.pendingOps.peek().getNodeType() == 22) {
            this.pendingOps.pop();
        }

        return 0;
    }

    final void attachContext(Document document, LoadOptions ctx) {
        this.docContext = ctx;
        if (ctx != null) {
            ctx.getCache().attach(document);
        }

        this.currentRun = new ElementCounter(document, ctx);
        document.accept(this);
        this.currentRun = null;
        if (document.getExporter() != null) {
            document.getExporter().accept(this);
        }

        document.getStyleCollection().addDefaultStyles();
        if (document.getLayoutEngine() == null && document.getStyleCollection().hasCustomProps()) {
            document.setPropertyStore(Theme.getBuiltIn().copy());
        }

    }

    @Override
    public final int visitElementNode(ElementNode2 placeholder) {
        this.pendingOps.push(placeholder);
        return 0;
    }

    @Override
    public final int visitGroupNode(GroupNode2 group) {
        this.pendingOps.push(group);
        return 0;
    }

    @Override
    public final int visitNodeListAfter(NodeList2 list) {
        this.delegate.cleanUp();
        return 0;
    }

    @Override
    public final int visitNodeListBefore(NodeList2 builder) {
        this.initSection(builder);
        return 0;
    }

    @Override
    public final int visitGroupShapeBefore(GroupShape shape) {
        shape.refreshStateHash();
        if (shape.getShapeType() == 0) {
            this.finishShape(shape);
        }

        return 0;
    }

    @Override
    public final int visitStyledBoxAfter(StyledBox retVal) {
        DocumentProperties props = retVal.getProps();
        if (isInvalidNumberRevision(retVal)) {
            this.logWarning("Invalid number revision found, removed.");
            props.delete(1125);
        }

        ElementNode record = retVal.getDocument().getStyleCollection().findStyleByStyleId(props.getCellOffset(), false);
        if (record != null) {
            handleSpecialStyle(record, retVal);
        }

        this.innerVisitor.visitStyledBoxAfter(retVal);
        if (retVal.getProps().getDateCode() > 9) {
            retVal.getProps().setValue2(1120, 0);
            retVal.getProps().setValue2(1110, 12);
            if (this.docContext.getMask() <= 5) {
                retVal.prependChild(new TextRun2(retVal.getDocument(), ControlChars.charTab));
            }
        }

        if (this.currentRun != null) {
            this.currentRun.setActive(false);
        }

        return 0;
    }

    @Override
    public final int visitLayoutNodeBefore(LayoutNode node) {
        node.checkFlag();
        TableWidthCorrector.cleanRowAttrs(node);
        return 0;
    }

    @Override
    public final int visitFieldResultAfter(FieldResult result) {
        result.getSettings().normalizeColumns(this.currentLog());
        this.innerVisitor.visitFieldResultAfter(result);
        return 0;
    }

    @Override
    public final int visitChartPartBefore(ChartPart record) {
        record.refreshStateHash();
        if (record.getShapeType() == 0) {
            this.finishShape(record);
            return 0;
        } else {
            this.checkOleObject(record);
            resolveBlipName(record);
            this.applyImageDefaults(record);
            if (this.docContext != null && this.docContext.isReady()) {
                MetafilePictures.process(record, this.currentLog());
            }

            return 0;
        }
    }

    @Override
    public final int visitXmlElementBefore(XmlElement retVal) {
        removeDuplicateField(retVal);
        return 0;
    }
}
