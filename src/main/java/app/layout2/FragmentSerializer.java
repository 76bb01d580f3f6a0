/*
 * Turns a single node into a standalone serialized document string. format makes a childless copy
 * of the node's owning document and copies the node's content into it. It then clears the template
 * name, the variables and what the code's comment calls the custom document properties. Finally it
 * writes the result with the held save options into an in-memory buffer and reads the text back.
 * Content controls (type 28) are placed by their level, while range starts (type 29) bring along
 * each section from the start's section through the end's. One DocumentCopier per call does all
 * copying; its context's right side is the target document.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.TextReader;
import app.core.Casts;
import app.core.ObjectUtils;
import java.util.Iterator;

final class FragmentSerializer implements Formatter2 {
    /**
     * Static flag shared by all instances; when it is set, each new serializer resets the passed
     * options to their defaults.
     */
    private static boolean trackingEnabled;
    /**
     * Save options used when the result is written in serializeDocument; despite the field name it
     * holds options, not a document.
     */
    private SaveOptions2 document;

    FragmentSerializer(SaveOptions2 document) {
        this.document = document;
        if (trackingEnabled) {
            document.resetDefaults();
        }
    }

    /**
     * Level-3 placement: shallow-copies the source's ancestor of type 5 as a new container, moves
     * every child of the copied control into it, and appends that container at the builder's
     * current container.
     */
    private static void copyInlineContent(DocumentBuilder document, DocumentCopier copier, Section2 source, Section2 section) {
        DocumentContext3 block = (DocumentContext3) copier.copy((DocumentContext3) source.getAncestorOfType(5), false);
        while (true) {
            // appendChild moves the child out of section, so getFirstChild yields the next child
            // each time; the loop ends once the copied control is empty.
            Node2 child = section.getFirstChild();
            if (child == null) {
                break;
            } else {
                block.appendChild(child);
            }
        }
        document.getCurrentContainer().appendChild(block);
    }

    /**
     * Level-2 placement: the copied control goes straight into the current container, and the
     * paragraph at the builder's cursor is removed, leaving the control in its place.
     */
    private void handleLevelTwo(DocumentBuilder document, Section2 section) {
        document.getCurrentContainer().appendChild(section);
        document.getCursorParagraph().remove();
        // The copy stops showing its placeholder when bound content is updated and its binding
        // selects data.
        section.setShowingPlaceholder(section.isShowingPlaceholder() && !(this.document.isUpdateBoundContentControls() && section.getXmlPart().matches(new StyleRegistry())));
    }

    /**
     * Level-4 placement. When the first type-7 descendant of the copy is its parent's first child,
     * only that descendant's children move into the current container and the cursor paragraph is
     * dropped. Otherwise the source's parent and that parent's root are shallow-copied, nested
     * root over parent, filled with the control's children and appended.
     */
    private static void handleLevelFour(DocumentBuilder document, DocumentCopier copier, Section2 source, Section2 section) {
        PropertyElement node = (PropertyElement) section.getChild(7, 0, true);
        if (ObjectUtils.isSameObject(node, node.getParentNode().getFirstChild())) {
            while (true) {
                Node2 child = node.getFirstChild();
                if (child == null) {
                    break;
                } else {
                    document.getCurrentContainer().appendChild(child);
                }
            }
            document.getCursorParagraph().remove();
            return;
        }
        LayoutNode fieldNode = (LayoutNode) source.getParentNode();
        LayoutNode fieldNodeCopy = (LayoutNode) copier.copy(source.getParentNode(), false);
        DocumentContext3 docShdCopy = (DocumentContext3) copier.copy(fieldNode.getRootNode(), false);
        docShdCopy.appendChild(fieldNodeCopy);
        // Drains section's children into the parent copy; the nested copy is appended only once
        // section is empty.
        while (true) {
            Node2 child2 = section.getFirstChild();
            if (child2 == null) {
                document.getCurrentContainer().appendChild(docShdCopy);
                return;
            }
            fieldNodeCopy.appendChild(child2);
        }
    }

    /**
     * Level-1 placement: the copy is inserted at the builder's cursor instead of being appended to
     * the container.
     */
    private void handleLevelOne(DocumentBuilder document, Section2 section) {
        document.insertNode(section);
        // The placeholder stays shown only if it was shown and not both updating and matching;
        // e.g. shown true, update true, match false keeps it true, while match true hides it.
        section.setShowingPlaceholder(section.isShowingPlaceholder() && !(this.document.isUpdateBoundContentControls() && section.getXmlPart().matches(new StyleRegistry())));
    }

    /**
     * Dispatches on node type (28 content control, 29 range start; other types copy no content
     * here) and then always tries linked items, all through one copier from the node's document to
     * the target.
     */
    private void serializeNode(Node2 node, Document document) {
        Document sourceDoc = (Document) Casts.safeCast(node.getDocument(), Document.class);
        DocumentCopier copier = new DocumentCopier(sourceDoc, document, 0);
        switch (node.getNodeType()) {
            case 28:
                handleSdt((Section2) node, copier);
                break;
            case 29:
                handleTagRange((ListVisitor) node, copier);
                break;
        }
        copyLinkedItems(node, document, copier);
    }

    /**
     * Copies linked items referenced inside a composite node of render type 3 or 6 into the
     * target's first type-8 descendant, skipping any the target already has. Returns at once for
     * other nodes, and copies nothing when the target has no such container.
     */
    private static void copyLinkedItems(Node2 node, Document document, DocumentCopier copier) {
        TrackingListener l1 = null;
        TrackingListener l2 = null;
        try {
            if (!node.isComposite()) {
                return;
            }
            if (node.getRenderType() != 3 && node.getRenderType() != 6) {
                return;
            }
            // l1 tracks the target and l2 the source; both are created only after the early exits,
            // so every path that creates them also stops them, on normal and on exceptional exit.
            l1 = new TrackingListener(document);
            l2 = new TrackingListener((Document) node.getDocument());
            ContentNode4 targetNotesRoot = (StyledBox) document.getChild(8, 0, true);
            if (targetNotesRoot != null) {
                ContentNode4 sourceContent = (ContentNode4) node;
                Iterator i = sourceContent.getChildNodes(10, true).iterator();
                while (i.hasNext()) {
                    NamedOption2 required = (NamedOption2) i.next();
                    // A type-10 descendant whose name has no range in the source is skipped.
                    BookmarkRange rangeTracker = l2.getEntry(required.getName());
                    if (rangeTracker != null) {
                        // Copied only when the target has no range under that bookmark name, so an
                        // item referenced twice is added once.
                        if (l1.getEntry(rangeTracker.getBookmarkName()) == null) {
                            BookmarkField separatorCopy = (BookmarkField) copier.copy(rangeTracker.getStart(), false);
                            targetNotesRoot.appendChild(separatorCopy);
                            // Looked up in l1 right after the append, so the target listener must
                            // already have registered the appended copy.
                            BookmarkRange notesInterval = l1.getEntry(separatorCopy.getName());
                            notesInterval.getEnd().setSpacing(2);
                            notesInterval.getStart().setSpacing(2);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            if (l1 != null) {
                l1.stop();
            }
            if (l2 != null) {
                l2.stop();
            }
            throw th;
        }
        l1.stop();
        l2.stop();
    }

    /**
     * Walks forwards through next siblings, copying each one until end is reached (end itself
     * is not copied) or the siblings run out.
     */
    private static void copyRange(Node2 start, Node2 end, DocumentCopier copier, FieldResult target) {
        for (; start != null && start != end; start = start.getNextSibling()) {
            Node2 copy = copier.copy(start, true);
            target.getBody().appendChild(copy);
        }
    }

    /**
     * Copies one section's share of a tag range. A start-only section gets a shallow copy appended
     * after the target's last section, and a middle section a deep copy. The section holding the
     * end reuses the target's last section. For start or end sections the type-4 children, an
     * empty body copy and the in-range paragraphs are then appended.
     */
    private static void copyTagSegment(FieldResult node, DocumentCopier copier, ListVisitor start) {
        Document document = (Document) copier.getContext().getRight();
        boolean isStartRange = ObjectUtils.isSameObject(((HeaderFooterBuilder) start.getParentNode()).getRootNode(), node);
        Node2 end = start.getRangeEnd();
        boolean isEndRange = ObjectUtils.isSameObject(((HeaderFooterBuilder) end.getParentNode()).getRootNode(), node);
        // Example: a range that starts and ends in one section has isEndRange true, so its content
        // goes into the last section, which handleTagRange has just added with its body removed.
        FieldResult target = isEndRange ? document.getLastSection() : (FieldResult) copier.copy(node, !isStartRange);
        if (!isEndRange) {
            document.insertAfter(target, document.getLastSection());
        }
        if (isEndRange || isStartRange) {
            Iterator i = node.getChildNodes(4, false).iterator();
            while (i.hasNext()) {
                ContentBlock child = (ContentBlock) i.next();
                target.appendChild((ContentBlock) copier.copy(child, true));
            }
            target.appendChild(copier.copy(node.getBody(), false));
            // Starts at the start's next sibling in the start section, or at the body's first
            // paragraph otherwise. It ends at the range end; in a start-only section, where the
            // end lies elsewhere, the walk runs until the siblings run out.
            copyRange(isStartRange ? start.getNextSibling() : node.getBody().getFirstParagraph(), start.getRangeEnd(), copier, target);
        }
    }

    /**
     * Deep-copies a content control, plus a shallow copy of its type-2 ancestor section when there
     * is one, then places the copy by its level 1 to 4. An empty control copies nothing, and any
     * other level throws.
     */
    private void handleSdt(Section2 node, DocumentCopier copier) {
        if (!node.hasChildNodes()) {
            return;
        }
        Document document = (Document) Casts.safeCast(copier.getContext().getRight(), Document.class);
        Section2 sdtCopy = (Section2) copier.copy(node, true);
        FieldResult sdtHeader = (FieldResult) node.getAncestorOfType(2);
        if (sdtHeader != null) {
            document.getSections().add((FieldResult) copier.copy(sdtHeader, false));
        }
        DocumentBuilder sdtDoc = new DocumentBuilder(document);
        // The builder is moved to the last section so placement follows the section just added.
        sdtDoc.moveToLastSection();
        switch (sdtCopy.getLevel()) {
            case 1:
                handleLevelOne(sdtDoc, sdtCopy);
                break;
            case 2:
                handleLevelTwo(sdtDoc, sdtCopy);
                break;
            case 3:
                copyInlineContent(sdtDoc, copier, node, sdtCopy);
                break;
            case 4:
                handleLevelFour(sdtDoc, copier, node, sdtCopy);
                break;
            default:
                throw new IllegalStateException("Unexpected SDT level.");
        }
    }

    /**
     * Copies each section from the one holding the range start through the one holding the range
     * end, inclusive, via copyTagSegment. Throws when the start is detached or its end is not
     * found.
     */
    private void handleTagRange(ListVisitor start, DocumentCopier copier) {
        if (start.getParentNode() == null) {
            throw new IllegalStateException("Structured document tag range start is not descendant of a document.");
        }
        Node2 end = start.getRangeEnd();
        if (end == null) {
            throw new IllegalStateException("Structured document tag range end was not found in the document.");
        }
        Document document = (Document) Casts.safeCast(copier.getContext().getRight(), Document.class);
        Node2 lastTagSection = end.getParentNode() != null ? ((HeaderFooterBuilder) end.getParentNode()).getRootNode() : null;
        FieldResult firstTagSection = start.getParentNode() != null ? ((HeaderFooterBuilder) start.getParentNode()).getRootNode() : null;
        FieldResult current = firstTagSection;
        // Stops after lastTagSection, or returns early if the sibling chain ends first.
        while (current != lastTagSection.getNextSibling()) {
            if (current == null) {
                return;
            }
            // Before the first section, a fresh default section with its body removed is added;
            // copyTagSegment fills it when that same section also holds the end.
            if (ObjectUtils.isSameObject(current, firstTagSection)) {
                document.addDefaultSection();
                document.getFirstSection().getBody().remove();
            }
            copyTagSegment(current, copier, start);
            current = (FieldResult) current.getNextSibling();
        }
    }

    /**
     * Writes doc with the save options into an in-memory buffer and rewinds it to 0 so the reader
     * starts at the beginning, then returns all the text. The reader and buffer are closed in
     * reverse order even when a step throws.
     */
    private String serializeDocument(Document doc) {
        Buffer2 buffer = new Buffer2();
        try {
            TextReader writer = new TextReader(buffer);
            try {
                doc.loadWithStream(buffer, this.document);
                buffer.setPosition(0L);
                return writer.readToEnd();
            } finally {
                writer.close();
            }
        } finally {
            buffer.close();
        }
    }

    @Override
    public final String format(Node2 node) {
        // A node outside a Document gives a new empty document and no content copying, so only the
        // cleared empty document is serialized.
        Document sourceDoc = (Document) Casts.safeCast(node.getDocument(), Document.class);
        boolean hasDocument = sourceDoc != null;
        Document result;
        if (hasDocument) {
            sourceDoc.getDocument();
            // The result starts as a copy without children; serializeNode adds content to it
            // afterwards.
            result = (Document) sourceDoc.copy(false);
        } else {
            result = new Document();
        }

        if (hasDocument) {
            serializeNode(node, result);
        }

        // No attached template.
        result.getRangeSet().templateName = null;
        result.getVariables().clear();
        // The custom document properties.
        result.getWriterHelper().clear();

        return serializeDocument(result);
    }
}
