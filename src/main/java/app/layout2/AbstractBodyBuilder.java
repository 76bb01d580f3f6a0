/*
 * Reads a DOCX package into a document tree by keeping a stack of part contexts: the current
 * SourceNode is the part being read, the push methods save it before opening another part, and
 * popContext brings it back. processDocument fixes the order of work: settings, theme, fonts,
 * styles, images, notes, comments and people are read first, then the subclass handlers run, and
 * then the post-passes run. The post-passes assign ids, splice in the queued alt chunks, relink
 * list nodes and recompute table grids. Binary parts are served through readBytes, which caches
 * the loaded bytes by part name. Ids given by the readers are resolved against the relationships
 * of whichever part is current at the time of the call.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.ArrayAccessor;
import app.core.BlockContainer;
import app.core.ByteSink2;
import app.core.Casts;
import app.core.FileFormats;
import app.core.FloatPacker;
import app.core.ImageFormats;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;
import app.core.OpcPackage;
import app.core.OpcPart;
import app.core.PageBox;
import app.core.PayloadHeaderCodec;
import app.core.Relationship;
import app.core.ReverseStack;
import app.core.StreamUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

/**
 * find, contains, readBytes, provideValue, remove and resolveName answer for the ValueSupplier and
 * RtfResources interfaces, and each one works against the current part context.
 */
abstract class AbstractBodyBuilder extends ScoreLayoutBase implements ValueSupplier, RtfResources {

    /**
     * remove reads a child only when indexOf returns 0 for its name, which is the single entry
     * txbxContent; it skips every other child.
     */
    private static final StringIndexMap2 TEXTBOX_TAG = new StringIndexMap2("txbxContent");

    /**
     * Every part lookup goes through this package, either directly or through a relationship of
     * some part.
     */
    private OpcPackage resourceStore;
    /**
     * createContext resolves its targets relative to this main part, whichever part is current.
     */
    private OpcPart documentPart;
    // part context
    private SourceNode currentContext;
    /**
     * Holds the contexts that pushes replaced. popContext restores the top one, or null when the
     * stack is empty, so every push needs a matching pop.
     */
    private ReverseStack<SourceNode> contextStack = new ReverseStack<SourceNode>();
    // word-processing groups (wgp, object type 9) being read, innermost on top
    private ReverseStack<GroupShape> shapeStack = new ReverseStack<GroupShape>();

    /**
     * Comments keyed by id. registerElement keeps the first comment for a duplicate id, and
     * createSlotNode looks comments up here.
     */
    private IntKeyDictionary<Comment> elementMap = new IntKeyDictionary<Comment>();
    /**
     * Alt chunks queued while the stories are read. replaceAltChunks splices them all in after
     * reading has finished and then clears the list.
     */
    private ArrayList<StyleEntry2> pendingChunks = new ArrayList<StyleEntry2>();
    private ArrayList<Integer> pendingIds = new ArrayList<Integer>();
    private StylesPartReader elementListener;
    private FieldRunFactory imageListener;
    /**
     * Keyed by resolved part name. Every id that resolves to no part shares the key "", and so
     * shares one cached placeholder.
     */
    private HashMap<String, byte[]> partBytesCache = new HashMap<String, byte[]>();
    private FieldHelper fieldHelper;
    /**
     * Stays null until processDocument creates it, so createFontMetrics works only after that
     * point.
     */
    private DocxNotesReader tableHelper;
    private ShapeIdAllocator chunkState;

    protected AbstractBodyBuilder(OpcPackage resources, OpcPart mainDocument,
                                  DocumentNode2 doc, LoadOptions loadOptions, NumberingState numbering,
                                  StylesPartReader elementListener, ElementDispatcher2 elementDispatcher, FieldRunFactory imageLoader,
                                  SectionPropertyHandler sprmHelper) {
        // The value 9 passed here is the same one every SourceNode of this builder is created
        // with.
        super(doc, loadOptions, 9, numbering, elementDispatcher, sprmHelper);

        this.resourceStore = resources;
        this.documentPart = mainDocument;

        this.elementListener = elementListener;
        this.imageListener = imageLoader;

        // Reading starts on the main document part, taking its source from the load options.
        this.currentContext = new SourceNode(documentPart, loadOptions.getSource(),
                9, numbering);
        this.chunkState = new ShapeIdAllocator();
    }

    /**
     * Runs once, after every story is read: durable ids are applied first and plain ids second.
     */
    private void resetChunkState() {
        chunkState.applyDurableIds();
        chunkState.applyIds();
    }

    /**
     * Replaces each queued alt chunk with the content of the document it holds. Headers and
     * footers are copied when the chunk is the first child of a header/footer node (type 3) or
     * when the chunk document has more than one section. An insert-before chunk is merged by
     * mergeChunkSections; any other chunk has its body range inserted by transformChunk. For
     * example, a two-section chunk in the plain body runs copyChildren and then transformChunk,
     * and skips copyChunkContent because it is not in a header or footer.
     */
    private void replaceAltChunks() {
        if (pendingChunks.size() > 0) {
            // The attachments are reset once, before the first chunk and only when there is at
            // least one chunk.
            getStyles().getAttachments().reset();

            for (int i = 0; i < pendingChunks.size(); i++) {
                StyleEntry2 chunk = pendingChunks.get(i);

                Document altDoc = chunk.getMetadata();
                ContentNode4 altTag = chunk.getStyle();
                Node2 paraNode = chunk.getSource();
                int index = chunk.getLevel();
                boolean insertBefore = chunk.isEnabled();

                boolean insertToHeaderFooter = false;

                Node2 parent = altTag.getParentNode();
                if (parent != null && parent.getNodeType() == 3) {
                    insertToHeaderFooter = ObjectUtils.isSameObject(((HeaderFooterBuilder) parent).getFirstChild(), altTag);
                }

                if (insertToHeaderFooter || altDoc.getSections().getCount() > 1) {
                    copyChildren(altDoc, altTag, index);
                }

                if (insertBefore) {
                    mergeChunkSections(altDoc, altTag, paraNode);
                } else {
                    transformChunk(altDoc, altTag, index);
                }

                if (insertToHeaderFooter && altDoc.getSections().getCount() > 1) {
                    copyChunkContent(altDoc, altTag, index);
                }

                // The chunk's events are added to the target's event hub before the alt chunk tag
                // is removed and the replacement is reported.
                getStyles().getEventHub().addAll(altDoc.getEventHub());
                altTag.remove();
                postLayoutEvent(1, 9, "The altChunk is replaced with its content.");
            }
            pendingChunks.clear();
        }
    }

    private void fixAllNodes() {
        // processDocument calls this between beginUpdate and endUpdate on the same node map.
        for (Element n : getStyles().getNodeMap()) {
            fixNodeReference(n);
        }
    }

    private OpcPart getResource(String id) {
        // The id goes through the current part's relationships. An empty result returns null
        // without any package lookup.
        id = resolveName(id);
        return StringUtils3.isNotEmpty(id) ? resourceStore.findPart(id) : null;
    }

    /**
     * XML wins by content type or by extension, and an octet-stream type counts as binary. Any
     * other part counts as binary only when its data stream, reached through getRelationships, is
     * non-empty. A null part is never binary.
     */
    private static boolean isBinaryResource(OpcPart part) {
        if (part == null) {
            return false;
        }
        if ("application/xml".equals(part.getContentType())
                || "xml".equals(part.getExtension())) {
            return false;
        } else if ("application/octet-stream".equals(part.getContentType())) {
            return true;
        } else {
            return part.getRelationships().getLength() != 0;
        }
    }

    /**
     * Copies the headers and footers of the chunk's last section into the section (ancestor type
     * 2) that holds the alt chunk tag, replacing blocks of the same type.
     */
    private static void copyChunkContent(Document doc, ContentNode4 altTag, int mode) {
        FieldResult body = (FieldResult) altTag.getAncestorOfType(2);
        DocumentCopier cloner = new DocumentCopier(doc, altTag.getDocument(), mode);
        moveElements(doc.getLastSection().getHeadersFooters(), body,
                cloner, true);
    }

    private static void mergeProperties(StyledBox dst, StyledBox src) {
        // copyKeys is called on src with dst's properties. The tableIds keys follow only when dst
        // then holds any copyIds key.
        src.getProps().copyKeys(dst.getProps(), DocumentProperties.copyIds);

        if (dst.getProps().containsAny(DocumentProperties.copyIds)) {
            src.getProps().copyKeys(dst.getProps(), DocumentProperties.tableIds);
        }
    }

    /**
     * Copies the chunk's first-section headers and footers into the target section, replacing
     * blocks of the same type. For a multi-section chunk placed after another section, each chunk
     * section that is neither linked to the previous one nor empty receives the previous target
     * section's headers and footers. A copier running in the reverse direction does this copy, and
     * the blocks are merged instead of replaced.
     */
    private static void copyChildren(Document doc, ContentNode4 altTag, int mode) {
        DocumentCopier cloner = new DocumentCopier(doc, altTag.getDocument(), mode);

        FieldResult body = (FieldResult) altTag.getAncestorOfType(2);

        if (doc.getFirstSection().getHeadersFooters().getCount() > 0) {
            moveElements(doc.getFirstSection().getHeadersFooters(), body,
                    cloner, true);
        }

        if (doc.getSections().getCount() > 1) {
            if (body.getPreviousSibling() != null) {
                DocumentCopier reverseCloner = new DocumentCopier(altTag.getDocument(), doc, mode);
                FieldResult previousSection = (FieldResult) body.getPreviousSibling();
                for (FieldResult section : doc.getSections()) {
                    if (!section.isLinkedToPrevious() && !section.isEmpty()) {
                        moveElements(previousSection.getHeadersFooters(), section,
                                reverseCloner, false);
                    }
                }
            }
        }
    }

    private void fixNodeReference(Element n) {
        // The style is looked up by the node's kind. The list id it points at is kept in the
        // paragraph spacing-before slot, which findRootNode also reads.
        ElementNode style = getStyles().getAttachments().findStyleByIdentifier(n.resolveState().getKind(), false);
        if (style == null) {
            return;
        }

        // Only list styles (kind 4) other than "No List" (istd 12) are relinked. If the target's
        // definition chain is broken, the link is pointed at this node's own position.
        if (style.getStyleType() == 4 && style.getStyleId() != 12) {
            int hashKey = style.getParagraphProps().getSpacingBefore();
            Element listNode = getStyles().getNodeMap().findListById(hashKey);

            Element root = findRootNode(listNode);
            if (root == null) {
                style.getParagraphProps().setSpacingA(n.getPosition());
            }

            // A node whose linked list node has kind 12 takes kind 12 itself.
            if (listNode != null && listNode.resolveState().getKind() == 12) {
                n.resolveState().setKind(12);
            }
        }
    }

    // Follows the definition links until a node without one or a self reference; null on a broken link.
    private Element findRootNode(Element node) {
        Element next;
        while (node != null) {
            if (node.getDefinition() == null) {
                return node;
            }

            next = getStyles().getNodeMap().findListById(node.getDefinition().getParagraphProps().getSpacingBefore());

            if (next == null) {
                return null;
            }
            // A node that points back at its own position counts as the root.
            if (next.getPosition() == node.getPosition()) {
                return node;
            }

            node = next;
        }
        return null;
    }

    /**
     * ensureParagraph guarantees that the last body has a last child to end the range. The range
     * runs from the first section's first body child to that last child, and it is laid into the
     * alt chunk's place by copying it across the two documents.
     */
    private static void transformChunk(Document doc, ContentNode4 altTag, int mode) {
        HeaderFooterBuilder body = doc.getLastSection().getBody();
        body.ensureParagraph();
        FieldResultBuilder.execute(new NodeRange(
                        doc.getFirstSection().getBody().getFirstChild(), body.getLastChild()), altTag,
                new ChainedLayouter(doc, altTag.getDocument(), mode), null, 0);
    }

    /**
     * After the chunk body is inserted, it is joined to the content around the insertion point.
     * When the tag's parent is a StyledBox, the StyledBox right after it gives up its properties
     * and children, which are moved in front of paraNode, and is then removed. When the parent is
     * a Section2, the box after the Section2's parent is folded in the same way, and its first row
     * is kept when that row has kind 1.
     */
    private static void mergeChunkSections(Document chunkDoc, ContentNode4 container, Node2 paraNode) {
        StyledBox tContainer = Casts.tryCast(container.getParentNode(), StyledBox.class);
        Section2 sdtContainer = Casts.tryCast(container.getParentNode(), Section2.class);

        transformChunk(chunkDoc, container, 0);

        if (tContainer != null) {
            StyledBox flowCntner = Casts.tryCast(tContainer.getNextSibling(), StyledBox.class);
            if (flowCntner != null) {
                mergeProperties(tContainer, flowCntner);
            }

            // Rows are cleared before the following box's properties are copied in.
            tContainer.getRows().clear();
            if (flowCntner != null) {
                tContainer.setProps((DocumentProperties) flowCntner.getProps().copyResolved());
                tContainer.setStyleProps((RunSource) flowCntner.getStyleProps().copyResolved());
                // Children are moved first-first before paraNode, which keeps their relative order.
                while (flowCntner.hasChildNodes()) {
                    Node2 child = flowCntner.getFirstChild();
                    tContainer.insertBefore(child, paraNode);
                }
                tContainer.mergeContent(tContainer.getPreviousSibling(), flowCntner,
                        paraNode);
                flowCntner.remove();
            }
        }

        if (sdtContainer != null) {
            StyledBox tBox = Casts.tryCast(sdtContainer.getParentNode().getNextSibling(), StyledBox.class);
            if (tBox != null) {
                while (tBox.hasChildNodes()) {
                    Node2 child = tBox.getFirstChild();

                    sdtContainer.insertBefore(child, paraNode);
                }
                sdtContainer.mergeContent(sdtContainer.getParentNode().getPreviousSibling(), tBox,
                        paraNode);

                StyledBox parentBox = Casts.tryCast(sdtContainer.getParentNode(), StyledBox.class);
                if (parentBox != null && tBox.getRow(0).getKind() == 1) {
                    parentBox.getRows().add(tBox.getRow(0));
                }
                tBox.remove();
            }

        }
    }

    // Each block is copied; a block of the same type already in the target is replaced or receives the copy's children.
    private static void moveElements(ItemList11 blocks,
                                     FieldResult section, DocumentCopier cloner, boolean replace) {
        for (ContentBlock block : blocks) {
            ContentBlock copy = (ContentBlock) cloner.importNode(block, true);

            ContentBlock existing = section.getHeadersFooters().findById(block.getStyleValue());
            if (existing != null) {
                if (replace) {
                    // The existing block is emptied and takes the copy's content instead.
                    existing.setOpen(true);
                    while (copy.hasChildNodes()) {
                        existing.appendChild(copy.getFirstChild());
                    }
                } else {
                    // Without replace, a new StyledBox is prepended first, and then the copy's
                    // children are prepended from last to first. With children a and b the block
                    // becomes a, b, the new box, then the old content. The loop ends only when
                    // prependChild takes each child out of copy.
                    Node2 paraNode = new StyledBox(existing.getDocument());
                    do {
                        existing.prependChild(paraNode);
                        if (copy.hasChildNodes()) {
                            paraNode = copy.getLastChild();
                        } else {
                            break;
                        }
                    } while (true);
                }
            } else {
                section.getHeadersFooters().add(copy);
            }
        }
    }

    /**
     * contentType starts as "" and ends as "image/png" for rendered vector images, or as the
     * part's own type for raw bytes. A part that is not binary yields the no-image bytes.
     */
    private byte[] loadResourceBytes(OpcPart part, ArrayAccessor<String> contentType) {
        byte[] b = null;
        contentType.set("");

        if (isBinaryResource(part)) {
            if (getHost().convertsVectorImages() &&
                    ImageFormats.needsRendering(
                        FileFormats.getTypeIdForExtension(part.getExtension()))) {
                // The vector header info supplies the X and Y resolutions, which are packed into
                // one long that is passed as the size of the PNG conversion.
                PageBox epsInfo = ImageFormats.readEpsInfo(PayloadHeaderCodec.skipHeader(part.getRelationships()));
                long size = FloatPacker.pack(
                        (float) epsInfo.getXResolution(),
                        (float) epsInfo.getYResolution());

                contentType.set("image/png");
                // The stream is rewound because readEpsInfo has already consumed it, and the
                // converter needs it from the start again.
                part.getRelationships().seek(0L);
                ByteSink2 is = PayloadHeaderCodec
                        .skipHeader(part.getRelationships());
                try {
                    b = PngConverter.convert(is, size, null);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } else {
                contentType.set(part.getContentType());

                // The length is narrowed to int. The stream is rewound so that the bytes are read
                // from the start whatever position earlier calls left it at.
                int length = (int) part.getRelationships().getLength();
                b = new byte[length];
                part.getRelationships().seek(0L);
                part.getRelationships().read(b, 0, length);

                if ("image/x-pcz".equals(contentType.get())) {
                    // The bytes of this content type are passed through stripHeader512 before use.
                    b = ValueFormatter.stripHeader512(b);
                }

                if (ImageFormats.isIconBytes(b)) {
                    // Icon bytes are rewritten as a TIFF built from their own parsed info.
                    b = ImageFormats.writeTiffWithInfo(b, ImageFormats.parseBytesInfo(b));
                }
            }
        } else {
            b = ImageFormats.getNoImageBytes();
        }

        return internBytes(b);
    }

    /**
     * The tables read without a grid (tblGrid) got one from their first row; now that all their
     * rows are read, the grid is computed from every row.
     */
    private void finishAllChunks() {
        for (DocumentContext3 table : notes) {
            table.updateGrid();
        }
    }

    final SourceNode popContext() {
        // Returns null and leaves no context when nothing was pushed.
        currentContext = contextStack.size() > 0 ? contextStack.pop() : null;
        return currentContext;
    }

    @Override
    final boolean hasPendingTitle() {
        return true;
    }

    final FieldHelper getFieldHelper() {
        // This is built lazily on first use, strict when the package is strict OOXML (mode 2).
        if (fieldHelper == null) {
            fieldHelper = new FieldHelper(
                    getUnitMetrics().getMode() == 2);
        }
        return fieldHelper;
    }

    @Override
    final boolean isSplitSystem() {
        // A DOCX package wraps custom XML in w:customXml, which the readers handle by name, so no
        // element read here is foreign markup to strip (unlike WordML, see WordDocumentParser).
        return false;
    }

    protected abstract void initHandlers();

    @Override
    final boolean hasStaffBreak() {
        throw new IllegalStateException(
                "Not expected to call this.");
    }

    protected final void flushPendingRun() {
        // Only an open header/footer node (type 3) is closed. The enclosing FieldResult then gets
        // fontA when that has entries, otherwise the secondary fonts, and is closed as type 2.
        // This is the pair that beginBody opens.
        if (getCurrentNode().getNodeType() == 3) {
            closeNode(3);
            ((FieldResult) getCurrentNode())
                    .setSettings(fontA.getCount() > 0 ? fontA
                            : getSecondaryFonts());
            closeNode(2);
        }
    }

    @Override
    final Footnote createFontMetrics(int i, int id) {
        // Depends on tableHelper, which processDocument creates.
        return tableHelper.create(i, id);
    }

    final OffsetCell getNumberingLevel(int id) {
        return chunkState.findById(id);
    }

    final void beginDocument(DocumentNode2 styles) {
        // Opens a new StyledBox, initialises it from an empty RunSource and closes node type 8.
        replaceCurrentNode(new StyledBox(styles));
        StyleInitializer.apply(this, new RunSource());
        closeNode(8);
    }

    /**
     * Opens new nodes of both kinds unless the current node is already of type 3.
     */
    protected final void beginBody(DocumentNode2 doc) {
        // beginBody does nothing inside an open header/footer, so flushPendingRun can later close
        // both nodes as one pair.
        if (getCurrentNode().getNodeType() != 3) {
            replaceCurrentNode(new FieldResult(doc));
            replaceCurrentNode(new HeaderFooterBuilder(doc));
        }
    }

    protected final void processDocumentBody(DocumentNode2 doc) {
        ShapeEventDispatcher container = new ShapeEventDispatcher(doc, getHost());

        beginBody(doc);

        // Walks the children of the element that the current context stands on. Each child's
        // stream first goes to the shape event dispatcher.
        String name = currentContext.getLocalName();
        while (currentContext.moveToNextChild(name)) {
            container.fireEvent(currentContext.getStream(), false);
            if ("sectPr".equals(currentContext.getLocalName())) {
                // A sectPr ends the current section layout instead of being handled as content.
                finishLayout(true);
            } else {
                ElementHandlers.getInstance().handle(this);
            }
        }

        // Text left on the context after the children opens one more StyledBox.
        if (currentContext.getText().length() > 0) {
            beginDocument(getStyles());
        }
    }

    /**
     * Reads the w:txbxContent the context stands on into the shape: the shape is the current node
     * while its block-level children go through the element handlers, as the document body does.
     */
    private void processTextbox(ShapeBase shape) {
        ContentNode4 current = getCurrentNode();
        setCurrentNode(shape);
        String name = currentContext.getLocalName();
        while (currentContext.moveToNextChild(name)) {
            ElementHandlers.getInstance().handle(this);
        }
        // The caller's current node is restored, so reading the text box does not move the
        // caller's position in the tree.
        setCurrentNode(current);
    }

    final boolean hasBinaryResource(String id) {
        OpcPart resource = getResource(id);
        return isBinaryResource(resource);
    }

    SourceNode createContext(String tagName) {
        // Always resolves against the main document part, and pushes the new context when that
        // part is found.
        return createContextFor(documentPart, tagName);
    }

    final SourceNode pushResourceContext(String id) {
        // Uses getPart, unlike the findPart lookups, after resolving the id through the current
        // part. The previous context is pushed, so the caller must pop.
        OpcPart part = getSourceResource(resolveName(id));
        contextStack.push(currentContext);
        return currentContext = new SourceNode(part, getHost().getSource(),
                9, getUnitMetrics());
    }

    /**
     * Opens the part that source points to by a relationship of the given type (or id) as the
     * current context, which the caller pops; null, with nothing pushed, when there is no such
     * part.
     */
    final SourceNode findElement(OpcPart source, String relationshipType) {
        OpcPart part = resourceStore.findPart(source, relationshipType);
        if (part == null) {
            return null;
        }

        contextStack.push(currentContext);
        return currentContext = new SourceNode(part, getHost().getSource(),
                9, getUnitMetrics());
    }

    final boolean isStyleDisabled(String id) {
        // True when the current part's relationship with this id points outside the package.
        return currentContext.getSource().getLinks().find(id).isExternal();
    }

    final byte[] getResourceBytes(String id) {
        OpcPart resource = getResource(id);
        // Reads the whole stream on every call, without the cache or the conversions that
        // readBytes applies.
        return resource == null ? null : StreamUtil.readAll(resource.getRelationships());
    }

    final void setNumbering(int id, int lt, boolean isBulletList) {
        chunkState.addAnchor(id, lt, isBulletList);
    }

    /**
     * The reader of the part being read now.
     */
    public final ElementReader getReader() {
        return currentContext;
    }

    final void registerElement(Comment element) {
        // A second element with the same id is ignored, and the first one stays.
        if (!elementMap.containsKey(element.getId())) {
            elementMap.add(element.getId(), element);
        }
    }

    @Override
    public final ShapeBase provideValue() {
        // Reads a drawing anchor from the current context.
        return new DrawingAnchorReader().read(this);
    }

    final SourceNode createContextWithAttrs(String tagName, Map<String, String> attrs) {
        // Builds a context on the current source with the given tag and attributes, and pushes it;
        // the caller pops it.
        SourceNode context = new SourceNode(currentContext.getSource(),
                getUnitMetrics(), tagName, attrs);
        pushContext(context);
        return context;
    }

    @Override
    public final NamedEntity find(String id) {
        OpcPart part = getResource(id);
        if (part == null) {
            return null;
        } else {
            // The stream is rewound before the compound check. A compound stream is wrapped from
            // its root storage; any other stream becomes an embedded part with its content type
            // and name.
            part.getRelationships().seek(0L);
            return BlockContainer.isCompound(part.getRelationships())
                    ? new OleObjectWriter(
                    new BlockContainer(part.getRelationships()).getRoot())
                    : new EmbeddedPart2(part.getRelationships(), part.getContentType(),
                    part.getPartName());
        }
    }

    @Override
    public final boolean contains(String id) {
        Relationship relationship = currentContext.getSource().getLinks().find(id);
        // True both when no relationship has this id and when the relationship is external, so it
        // is false only for parts inside the package.
        return relationship == null || relationship.isExternal();
    }

    final void setIndent(int id, int wid) {
        chunkState.register(id, wid);
    }

    final SourceNode createContextFor(OpcPart part, String src) {
        // Returns null, without pushing anything, when no relationship target is found.
        part = resolveRelative(part, src);
        if (part == null) {
            return null;
        }
        SourceNode context = new SourceNode(part, getHost().getSource(),
                9, getUnitMetrics());
        pushContext(context);
        return context;
    }

    @Override
    public final boolean remove(ShapeBase shape) {
        // Only txbxContent children are read into the shape. Layout info is saved before and
        // restored after each one, and every other child is skipped. The method reports false.
        while (currentContext.moveToNextChild("textbox")) {
            if (TEXTBOX_TAG.indexOf(currentContext.getLocalName()) != 0) {
                currentContext.skip();
            } else {
                layoutInfo.save();
                ElementHandlers.getInstance();
                processTextbox(shape);
                layoutInfo.restore();
            }
        }
        return false;
    }

    final OpcPart getSourceResource(String id) {
        return resourceStore.getPart(id);
    }

    final OpcPart getExistingResource(String id) {
        return resourceStore.findPart(id);
    }

    @Override
    public byte[] readBytes(String id) {
        OpcPart resource = getResource(id);
        // For example, two ids that point at one image part share a single cache entry under its
        // part name. An id that resolves to no part uses the key "" and gets the no-image bytes.
        id = resource == null ? "" : resource.getPartName();
        byte[] b = MapUtils.mapGetOrNull(partBytesCache, id);
        if (b == null) {
            ArrayAccessor<String> contentType = new ArrayAccessor<String>(null);
            b = loadResourceBytes(resource, contentType);
            contentType.get();
            MapUtil.add(partBytesCache, id, b);
        }
        return b;
    }

    final OpcPart resolveRelative(OpcPart source, String id) {
        return resourceStore.findRelationshipTarget(source, id);
    }

    final void processDocument() {
        SettingsReader2.readSettings(this);
        ThemeReader.loadThemePart(this);
        FontTableReader.read(this);
        elementListener.readStylesPart(this);
        imageListener.read(this);
        // The notes reader needs the styles and images read above. Its parts are read in a fixed
        // order: extended comments, footnotes, endnotes, comments, then comment ids.
        tableHelper = new DocxNotesReader(this);
        tableHelper.readCommentsExtended();
        tableHelper.readFootnotes();
        tableHelper.readEndnotes();
        tableHelper.readComments();
        tableHelper.readCommentIds();
        PeopleReader.read(this);

        // initHandlers, supplied by the subclass, runs only after every auxiliary part above has
        // been read.
        initHandlers();
        // Every story is read: the content-control ranges recorded while reading are applied now.
        resetEventSink();
        for (ElementNode e : getStyles().getAttachments()) {
            ChartFormatUtil.applyDefaultScale(e);
        }

        // Ids are applied before the alt chunks are spliced in, which happens after the voice and
        // slot passes.
        resetChunkState();

        reindexVoices();
        fixVoiceReferences();
        layoutGroupedSlots();
        applyInstrumentIds();

        replaceAltChunks();

        // Node map changes made by the relinking, the bar creation, the grid updates and the voice
        // links are grouped between beginUpdate and endUpdate.
        getStyles().getNodeMap().beginUpdate();
        fixAllNodes();
        createInitialBars();
        finishAllChunks();
        applyVoiceLinks();

        getStyles().getNodeMap().endUpdate();

        clearFlagsOnAllNodes();
    }

    /**
     * The word-processing groups (wgp) whose content is being read: GroupShapeReader pushes a
     * group when it starts reading it and pops it when the group is done.
     */
    final ReverseStack<GroupShape> getShapeStack() {
        return shapeStack;
    }

    final SourceNode pushContext(SourceNode context) {
        // The replaced context is saved so that popContext can return to it.
        contextStack.push(currentContext);
        currentContext = context;
        return currentContext;
    }

    final void applyNumbering(int id, StyledBox paragraph) {
        // A paragraph with an ancestor of node type 19 gets a unique id from the allocator and is
        // registered under that id. Any other paragraph keeps the id it was given.
        boolean shapePid = paragraph.getAncestorOfType(19) != null;

        if (shapePid) {
            id = chunkState.uniqueParaId(id);
        }

        paragraph.setParaId(id);
        if (shapePid) {
            chunkState.registerShape(id, paragraph);
        }
    }

    @Override
    public final void clear() {
    }

    @Override
    public String resolveName(String id) {
        // Resolves the id through the relationships of the part being read now, so the same id can
        // mean different parts in different contexts.
        return currentContext.getSource().resolveTarget(id);
    }

    final void addPendingChunk(StyleEntry2 chunk) {
        // The chunk is appended. It is handled only when replaceAltChunks runs at the end of
        // processDocument.
        Lists.addAndGetIndex(pendingChunks, chunk);
    }

    @Override
    final Comment createSlotNode(int id) {
        return elementMap.get(id);
    }

    final ArrayList<StyleEntry2> getPendingChunks() {
        return pendingChunks;
    }

    final ArrayList<Integer> getPendingIds() {
        return pendingIds;
    }

    final OpcPart getDocumentPart() {
        return documentPart;
    }

    protected final OpcPackage getResourceStore() {
        return resourceStore;
    }

}
