/*
 * Deep-copies a node tree from a source document into a destination document, then repairs every
 * part of the copy that still points at source-side ids. It re-imports style ids, syncs list ids,
 * remaps section keys and data-binding parts, makes bookmark names unique and moves shape ids past
 * the destination's. A copy starts at copyNodeImpl or copyContainerInto, which set the context
 * layer and the restyle flag. copyNode then walks the tree, shallow-copying each node and its
 * children before running dispatchCopy on the parent. The per-node handlers fill the bookmarks,
 * numberedNodes, nodeGroups and link lists, which finalizeCopy and flushPendingLinks consume and
 * clear once the whole tree is done.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteReader;
import app.core.Casts;
import app.core.IntIntHashMap;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;
import app.core.Preconditions;
import app.core.SparseArray;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.UniqueSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/**
 * Deep-copies content nodes from one document to another, preserving formatting,
 * style, and cross-references.
 */
public class DocumentCopier {
    /**
     * Copied ChartPart shapes keyed by their source shape id; only the first shape seen for an id
     * is kept. shiftBookmarkIds moves these ids and their cross-references past the destination's
     * next id.
     */
    private IntKeyDictionary<ShapeBase> bookmarks;
    /**
     * Applies borders to copied paragraphs and tables, but only when restyle is set for the
     * current copy.
     */
    private TableBorderApplier nodeUpdater;
    /**
     * Copied shapes with a positive height level, keyed by that level; each may lead the
     * nodeGroups entry under the same key.
     */
    private IntKeyDictionary<ShapeBase> numberedNodes;
    /**
     * Source bookmark name to the unique name given to its copied start, kept until the matching
     * end is copied and renamed.
     */
    private HashMap<String, String> renames;
    /**
     * True when the copy goes in at depth 1, formatting is not kept and isCompatible found the
     * styles differ. This turns on the border copying in copyField and copyTable.
     */
    private boolean restyle;
    /**
     * Shapes grouped by temp depth value and indexed by temp index value; renumberGroup chains
     * them, and resetGroup clears any group left without a numbered leader.
     */
    private IntKeyDictionary<SparseArray<ShapeBase>> nodeGroups;
    /**
     * Integer.MIN_VALUE means not computed yet; getMaxId fills it once per copier and never
     * refreshes it, even after later copies.
     */
    private int maxNodeId;
    /**
     * Built lazily from the destination's bookmark names by getUsedNames, then grows with every
     * name a copied bookmark start takes.
     */
    private UniqueSet<String> usedNames;
    private CopyContext context;
    /**
     * Copied bookmark ends renamed from "_GoBack"; flushPendingLinks removes them in pairs with
     * sourceLinks.
     */
    private ArrayList<NamedOption2> targetLinks;
    /**
     * Copied bookmark starts named "_GoBack" that had to be renamed, paired by position with
     * targetLinks.
     */
    private ArrayList<BookmarkField> sourceLinks;

    /**
     * Builds a fresh CopyContext from both documents and the int, with no text style flags.
     */
    public DocumentCopier(DocumentNode2 documentNode2, DocumentNode2 documentNode22, int i) {
        this(documentNode2, documentNode22, new CopyContext(documentNode2, documentNode22, i));
    }

    public DocumentCopier(DocumentNode2 documentNode2, DocumentNode2 documentNode22, int i, TextStyleFlags textStyleFlags) {
        this(documentNode2, documentNode22, new CopyContext(documentNode2, documentNode22, i, textStyleFlags));
    }

    /**
     * Runs its setup before any copy, so the first copy already sees the source property store and
     * source fonts in the destination.
     */
    DocumentCopier(DocumentNode2 documentNode2, DocumentNode2 documentNode22, CopyContext diffContext) {
        this.bookmarks = new IntKeyDictionary<>();
        this.numberedNodes = new IntKeyDictionary<>();
        this.nodeGroups = new IntKeyDictionary<>();
        this.renames = new HashMap<>();
        this.sourceLinks = new ArrayList<>();
        this.targetLinks = new ArrayList<>();
        // Sentinel that makes getMaxId scan the destination on first use.
        this.maxNodeId = Integer.MIN_VALUE;
        Objects.requireNonNull(documentNode2, "srcDoc");
        Objects.requireNonNull(documentNode22, "dstDoc");
        this.context = diffContext;
        // Copies the property store only when both sides are Document instances and the
        // destination has none yet.
        copyDocumentSettings();
        documentNode22.getStyles().addAllFonts(documentNode2.getStyles());
        // Created last, so it receives the context set a few lines above.
        this.nodeUpdater = new TableBorderApplier(this.context);
    }

    /**
     * Imports the style named by data key 4005 (getStyleOrDefault falls back to 11 when the key is
     * absent) and writes the destination style id back under the same key.
     */
    private void copyFieldCode(Node2 node2) {
        LayoutNode layoutNode = (LayoutNode) node2;
        int styleIndex = resolveFieldCode(layoutNode).getStyleId();
        layoutNode.getData().setValue2(4005, styleIndex);
        // At depth 1 the copy loses its document styles; at any other depth its body colors are
        // resolved instead.
        if (this.context.getDepth() == 1) {
            StyleClearer.clearDocStyles(layoutNode);
        } else {
            ColorSchemeResolver.resolveBody(layoutNode);
        }
    }

    /**
     * Same depth split as copyFieldCode, but on section-level styles and with no style import.
     */
    private void copyReference(Node2 node2) {
        int depth = this.context.getDepth();
        PropertyElement propertyElement = (PropertyElement) node2;
        if (depth == 1) {
            StyleClearer.clearSectionStyles(propertyElement);
        } else {
            ColorSchemeResolver.resolveStyles(propertyElement);
        }
    }

    /**
     * Keeps, in bag order, every attachment where the binding's XPath selects at least one node;
     * the result is empty when nothing matches.
     */
    private static ArrayList<Attachment> collectMatches(ItemList2 itemList2, DataBindingProperty dataBindingProperty) {
        ArrayList<Attachment> arrayList = new ArrayList<>();
        for (Attachment attachment : itemList2) {
            if (XmlPartHelper.selectXmlNodes(attachment.getData(), dataBindingProperty.getXPath(), dataBindingProperty.getPrefixMappings(), null, null).size() > 0) {
                Lists.addAndGetIndex(arrayList, attachment);
            }
        }
        return arrayList;
    }

    /**
     * Acts only when the start with this name was renamed, so an end whose start was never copied
     * keeps its source name. Removing the entry afterwards lets a later start with the same source
     * name get a fresh mapping.
     */
    private void copyBookmarkEnd(NamedOption2 namedOption2, NamedOption2 namedOption22) {
        String mapGetOrNull = MapUtils.mapGetOrNull(this.renames, namedOption2.getName());
        if (mapGetOrNull != null) {
            if ("_GoBack".equals(namedOption2.getName())) {
                Lists.addAndGetIndex(this.targetLinks, namedOption22);
            }
            namedOption22.setLabel(mapGetOrNull);
            MapUtil.remove(this.renames, namedOption2.getName());
        }
    }

    /**
     * When the name is already used in the destination, the copy takes the next free "name_N" and
     * the rename is recorded for the matching end; otherwise the name is claimed unchanged. A
     * second copy of "Intro" becomes "Intro_0" and a third becomes "Intro_1".
     */
    private void copyBookmarkStart(BookmarkField bookmarkField, BookmarkField bookmarkField2) {
        String name = bookmarkField.getName();
        if (getUsedNames().contains(name)) {
            if ("_GoBack".equals(bookmarkField.getName())) {
                Lists.addAndGetIndex(this.sourceLinks, bookmarkField2);
            }
            String uniqueName = uniqueName(name);
            getUsedNames().add(uniqueName);
            this.renames.put(name, uniqueName);
            bookmarkField2.setName(uniqueName);
            return;
        }
        getUsedNames().add(name);
    }

    private void copyChildren(ContentNode4 contentNode4, ContentNode4 contentNode42, PairVisitor pairVisitor) {
        Objects.requireNonNull(contentNode4, "srcContainer");
        // Both checks use reference identity against the context's left and right documents, so a
        // node from any third document is rejected before anything is appended.
        if (contentNode4.getDocument() != this.context.getLeft()) {
            throw new IllegalArgumentException("srcContainer should belong to the source document.");
        }
        Objects.requireNonNull(contentNode42, "dstContainer");
        if (contentNode42.getDocument() != this.context.getRight()) {
            throw new IllegalArgumentException("dstContainer should belong to the destination document.");
        }
        // Children are appended in source order, and each child is deep-copied with the same pair
        // visitor.
        for (Node2 child = contentNode4.getFirstChild(); child != null; child = child.getNextSibling()) {
            contentNode42.appendChild(copyNode(child, true, pairVisitor));
        }
    }

    /**
     * Visits children before the node itself and collects the style ids used anywhere in the
     * subtree. For table nodes it takes run property key 50; for type-8 nodes it takes props key
     * 1000.
     */
    private static void collectIds(Node2 node2, UniqueSet<Integer> uniqueSet) {
        if (node2.isComposite()) {
            Iterator it = ((ContentNode4) node2).iterator();
            while (it.hasNext()) {
                collectIds((Node2) it.next(), uniqueSet);
            }
        }
        TableNode table = Casts.tryCast(node2, TableNode.class);
        if (table != null) {
            addIds(uniqueSet, table.getRunPr(), 50);
        } else if (node2.getNodeType() == 8) {
            addIds(uniqueSet, ((StyledBox) node2).getProps(), 1000);
        }
    }

    /**
     * Links the shapes of one group into a chain with fresh destination ids: each member's
     * property 4124 gets the id the previous link's property 138 received. A member whose temp
     * index is larger than its 1-based position breaks the chain. Example: with indices 1 and 3 in
     * a two-member group, the second member has 3 > 2, so its index is cleared, the leader's 138
     * is zeroed and the height level drops to 0.
     */
    private void renumberGroup(ShapeBase shapeBase, SparseArray<ShapeBase> sparseArray) {
        int size = sparseArray.size();
        int heightLevel = shapeBase.getHeightLevel();
        int nextId = this.context.getRight().bumpNextId();
        shapeBase.setProperty(138, nextId);
        int i = 0;
        while (i < size) {
            ShapeBase valueAt = sparseArray.valueAt(i);
            int tempIndexValue = valueAt.getTempIndexValue();
            i++;
            // i was already incremented, so it is the member's 1-based position here.
            if (tempIndexValue > i) {
                valueAt.setTempIndexValue(0);
                shapeBase.setProperty(138, 0);
                heightLevel = 0;
            }
            valueAt.setTempDepthValue(heightLevel);
            valueAt.setProperty(4124, nextId);
            // The last member gets no new 138 id; once the level has dropped to 0, every later
            // link id is 0 instead of a new id.
            if (i < size) {
                nextId = heightLevel > 0 ? this.context.getRight().bumpNextId() : 0;
                valueAt.setProperty(138, nextId);
            }
        }
    }

    /**
     * Keeps the source key when copying across documents and records the source to copy key pair
     * only the first time. Later LevelNode copies look their level up in that map.
     */
    private void copySection(Section2 chart, Section2 chart2) {
        if (chart.getDocument() != chart2.getDocument()) {
            chart2.setKey(chart.getKey());
        }
        if (!this.context.getChangedKeys().containsKey(chart.getKey())) {
            this.context.getChangedKeys().put(chart.getKey(), chart2.getKey());
        }
        // A format with no entries is skipped, so copyAttributeValue never runs on an empty
        // property set.
        if (chart.getPrimaryFormat().getCount() != 0) {
            copyAttributeValue(chart.getPrimaryFormat(), chart2.getPrimaryFormat(), 50);
        }
        if (chart.getSecondaryFormat().getCount() != 0) {
            copyAttributeValue(chart.getSecondaryFormat(), chart2.getSecondaryFormat(), 50);
        }
        // The placeholder part is looked up on the source tag, but the import happens into the
        // copy's document.
        copyTemplateLink(chart2, findPlaceholderPart(chart));
        mapSectionStyle(chart2);
    }

    /**
     * Reads two values under the same key (indexes 0 and 1) and adds both as style ids; duplicates
     * collapse in the set.
     */
    private static void addIds(UniqueSet<Integer> uniqueSet, CellProperties cellProperties, int i) {
        uniqueSet.add((Integer) cellProperties.getAt(i, 0));
        uniqueSet.add((Integer) cellProperties.getAt(i, 1));
    }

    /**
     * Repairs the list link of a paragraph's properties after copying. When the source has no
     * value, it may write an explicit list id and level taken from the destination's linked style.
     * Otherwise it syncs the source list into the destination and may copy the paragraph item's
     * spacing across.
     */
    static void fixLinkedTarget(DocumentProperties documentProperties, DocumentProperties documentProperties2, CopyContext diffContext) {
        int i = documentProperties.getSpacingBefore();
        // A zero source value means the list comes only through the linked style, so the copy is
        // resolved against the destination's styles.
        if (i == 0) {
            ElementNode linkedStyle = diffContext.getRightRun().findStyleByStyleId(documentProperties2.getCellOffset(), false);
            if (linkedStyle != null) {
                int spacingBefore = linkedStyle.getParagraphProps().getSpacingBefore();
                Element element = diffContext.getRightParagraph().findListById(spacingBefore);
                if (element == null) {
                    return;
                }
                // The level comes from getDateCode, and its level style is compared with the
                // linked style by style id.
                int listLevel = linkedStyle.getParagraphProps().getDateCode();
                ElementNode levelStyle = element.getItemValue(listLevel).getStyle();
                if (levelStyle == null) {
                    return;
                }
                // The list id and level are written explicitly only when that level points at a
                // different style, so the copy keeps the list the style alone would no longer give
                // it.
                if (levelStyle.getStyleId() != linkedStyle.getStyleId()) {
                    documentProperties2.setValue2(1120, spacingBefore);
                    documentProperties2.setValue2(1110, listLevel);
                }
            }
            return;
        }
        boolean sameDocument = true;
        int targetId = i;
        // Within one document the id is kept as is; across documents syncList returns the id the
        // list has in the destination.
        if (diffContext.getRight() != diffContext.getLeft()) {
            targetId = diffContext.getRightParagraph().syncList(diffContext, i);
            sameDocument = false;
        }
        documentProperties2.setValue2(1120, targetId);
        Element sourceElement = diffContext.getLeftParagraph().findListById(i);
        if (sourceElement == null) {
            return;
        }
        // Copies the spacing only across documents, and only when the source list's rank is not
        // already in the right-hand keys. It clones the source spacing, overwrites the target's
        // with it, then copies the clone into the copy's properties through a PropertySetter built
        // from both spacings.
        if (!sameDocument && !diffContext.getRightKeys().containsKey(sourceElement.getRank())) {
            ParagraphFormat targetFormat = diffContext.getRightParagraph().findParagraphItem(documentProperties2, 0);
            ParagraphFormat sourceFormat = diffContext.getLeftParagraph().findParagraphItem(documentProperties, 0);
            PropertySetter propertySetter = new PropertySetter(sourceFormat.getSpacing(), targetFormat.getSpacing());
            PropertySet4 copiedProps = (DocumentProperties) sourceFormat.getSpacing().deepClone();
            copiedProps.copyAllTo(targetFormat.getSpacing());
            copiedProps.copyTo(documentProperties2, propertySetter);
        }
    }

    /**
     * removedKeys maps a source size value to one destination node id, allocated on first sight,
     * so every copy referring to the same source value shares one new id.
     */
    private void copyListId(Dimensional dimensional, Dimensional dimensional2) {
        IntIntHashMap removedKeys = this.context.getRemovedKeys();
        int i = removedKeys.get(dimensional.getSize());
        if (IntIntHashMap.isMissing(i)) {
            i = this.context.getRight().nextNodeId();
            removedKeys.put(dimensional.getSize(), i);
        }
        dimensional2.setOffset(i);
        // An offset of -1 is left alone; any other offset is replaced by whatever removedKeys
        // holds for it.
        if (dimensional.getOffset() != -1) {
            dimensional2.setSize(removedKeys.get(dimensional.getOffset()));
        }
    }

    /**
     * Rewrites the style id stored under key i to the id of the matching style in the destination.
     * The key is deleted when the source style is missing, is a list style, or imports as a style
     * with identifier 0.
     */
    private void copyAttributeValue(PropertySet4 propertySet4, PropertySet4 propertySet42, int i) {
        int intValue = ((Integer) propertySet4.getOrDefault(i)).intValue();
        ElementNode sourceStyle = this.context.getLeftRun().findStyleByStyleId(intValue, false);
        if (sourceStyle == null || FieldCodeMapper.isListType(sourceStyle)) {
            propertySet42.delete(i);
            return;
        }
        int depth = this.context.getDepth();
        // Without kept formatting, depth 1 is lowered to 0 for the import only, and the saved
        // depth is put back after the id is written.
        if (this.context.getDepth() == 1 && !this.context.getContext().isFormattingKept()) {
            this.context.setDepth(0);
        }
        ElementNode targetStyle = this.context.getRightRun().importBaseStyle(this.context, sourceStyle);
        if (targetStyle.getStyleIdentifier() == 0) {
            propertySet42.delete(i);
        } else {
            propertySet42.setValue2(i, targetStyle.getStyleId());
        }
        this.context.setDepth(depth);
    }

    /**
     * Returns true only when the XPath's joined text contains "<pkg:package" and parses to a block
     * type other than 255 or 62; any other text returns false.
     */
    private static boolean isPackageFragment(Attachment attachment, DataBindingProperty dataBindingProperty) {
        ArrayList<org.w3c.dom.Node> selectXmlNodes = XmlPartHelper.selectXmlNodes(attachment.getData(), dataBindingProperty.getXPath(), dataBindingProperty.getPrefixMappings(), null, null);
        if (selectXmlNodes.size() > 0) {
            String joinNodeText = XmlPartHelper.joinNodeText(selectXmlNodes);
            if (StringUtils3.isNotEmpty(joinNodeText) && joinNodeText.contains("<pkg:package")) {
                Buffer2 buffer2 = new Buffer2(TextEncoding.utf8().encode(joinNodeText));
                try {
                    int formatCode = CodeTables.parse(buffer2).getBlockType();
                    return (formatCode == 255 || formatCode == 62) ? false : true;
                } finally {
                    // The buffer is closed even when parsing throws.
                    buffer2.close();
                }
            }
        }
        return false;
    }

    /**
     * Exact name match, null-safe, scanning the bag in order.
     */
    private static boolean containsMatch(ItemList2 itemList2, String str) {
        for (Attachment attachment : itemList2) {
            if (StringUtils2.equalsNullSafe(attachment.getName(), str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a placeholder part must be imported into the target glossary. A part already
     * owned by that glossary never is; any behavior other than 2 always is. With behavior 2, the
     * part is skipped when a part with the same GUID exists there or when its name is a default
     * key.
     */
    private static boolean needsHeaderCopy(NodeList2 block, HeaderFooter headerFooter) {
        if (headerFooter.getDocument() == block) {
            return false;
        }
        if (headerFooter.getBehavior() != 2) {
            return true;
        }
        Iterator<HeaderFooter> it = block.getCollection().iterator();
        while (it.hasNext()) {
            if (ByteReader.areEqual(headerFooter.getGuid(), it.next().getGuid())) {
                return false;
            }
        }
        return !PlaceholderManager.isDefaultKey(headerFooter.getName());
    }

    /**
     * Creates the group for this temp depth on first use, then stores the shape under its temp
     * index.
     */
    private void registerGroupNode(ShapeBase shapeBase) {
        int tempDepthValue = shapeBase.getTempDepthValue();
        if (!this.nodeGroups.containsKey(tempDepthValue)) {
            this.nodeGroups.set(tempDepthValue, new SparseArray<>());
        }
        this.nodeGroups.get(tempDepthValue).put(shapeBase.getTempIndexValue(), shapeBase);
    }

    /**
     * One shape can join both a group and the numbered set when both of its values are positive.
     */
    private void registerNode(ShapeBase shapeBase) {
        if (shapeBase.getTempDepthValue() > 0) {
            registerGroupNode(shapeBase);
        }
        if (shapeBase.getHeightLevel() > 0) {
            this.numberedNodes.add(shapeBase.getHeightLevel(), shapeBase);
        }
    }

    /**
     * Returns true when shape text is ignored, or when the parent is not a ChartPart of type 202.
     */
    private boolean isVisibleAnnotation(StyledBox styledBox) {
        if (this.context.getContext().isShapeTextIgnored()) {
            return true;
        }
        ChartPart chartPart = (ChartPart) Casts.tryCast(styledBox.getParentNode(), ChartPart.class);
        return chartPart == null || !chartPart.isType202();
    }

    /**
     * Decides whether border copying applies to this paragraph. It returns false for null, for
     * glossary documents, outside a Story, for non-primary stories when headers and footers are
     * skipped on a type 1 or 2 layer, and for a null parent. Paragraphs outside the copied layer
     * get true; inside it, parents of type 20 or 19 and some ChartPart parents get false.
     */
    private boolean shouldUpdateField(StyledBox styledBox) {
        if (styledBox == null) {
            return false;
        }
        DocumentNode2 document = styledBox.getDocument();
        if (document instanceof NodeList2) {
            return false;
        }
        Story parentBox = (Story) styledBox.getAncestorOfClass(Story.class);
        if (parentBox == null) {
            return false;
        }
        boolean layerTypeMatches = this.context.getLayer().getNodeType() == 1 || this.context.getLayer().getNodeType() == 2;
        boolean notPrimaryBox = parentBox.getStoryType() != 1;
        if (layerTypeMatches && notPrimaryBox && this.context.getContext().isHeaderFooterSkipped()) {
            return false;
        }
        Node2 parentNode = styledBox.getParentNode();
        if (parentNode == null) {
            return false;
        }
        if (!NodeUtils2.isSameOrContains(parentNode, this.context.getLayer())) {
            return true;
        }
        if (parentNode.getNodeType() == 20) {
            return false;
        }
        if (parentNode.getNodeType() == 19) {
            return false;
        }
        // Any parent other than a ChartPart returns true here; a ChartPart parent returns false
        // exactly when isVisibleAnnotation is true.
        return !(styledBox.getParentNode() instanceof ChartPart && isVisibleAnnotation(styledBox));
    }

    /**
     * A paragraph counts as trivial when its children are only inline nodes and empty type-21 text
     * runs; an empty paragraph is trivial too.
     */
    private static boolean isTrivialContent(StyledBox styledBox) {
        Iterator it = styledBox.getChildNodes().iterator();
        while (it.hasNext()) {
            Node2 node = (Node2) it.next();
            if (!NodeUtils2.isInlineType(node.getNodeType()) && node.getNodeType() != 21) {
                return false;
            }
            if (node.getNodeType() == 21 && StringUtils3.isNotEmpty(((TextRun2) node).getText())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Despite the name, this walks following siblings, not ancestors, and returns the first type-8
     * sibling with non-trivial content, or null at the end.
     */
    private static StyledBox findNonTrivialParent(StyledBox styledBox) {
        Node2 nextSibling = styledBox;
        do {
            nextSibling = nextSibling.getNextSibling();
            if (nextSibling == null) {
                return null;
            }
        } while (nextSibling.getNodeType() != 8 || isTrivialContent((StyledBox) nextSibling));
        return (StyledBox) nextSibling;
    }

    /**
     * Returns the list element's rank as a limit only when the next non-trivial paragraph has a
     * smaller total offset. For example, offsets 360 and 720 give a limit, while equal offsets or
     * a missing sibling give Long.MAX_VALUE.
     */
    private long computeChangeLimit(StyledBox styledBox) {
        if (this.context.getContext().isLimitDisabled()) {
            return Long.MAX_VALUE;
        }
        StyledBox findNonTrivialParent = findNonTrivialParent(styledBox);
        if (findNonTrivialParent != null && totalOffset(findNonTrivialParent.getProps()) < totalOffset(styledBox.getProps())) {
            return styledBox.getListFormat().getElement().getRank();
        }
        return Long.MAX_VALUE;
    }

    /**
     * Both style slots, 0 and 1, are created if absent and then made sure to exist in the
     * destination.
     */
    private void ensureFieldParts(StyledBox styledBox) {
        ensureStyleExists(styledBox.getOrCreateStyle(0));
        ensureStyleExists(styledBox.getOrCreateStyle(1));
    }

    /**
     * Public entry point; it runs the full copy with no pair visitor.
     */
    public Node2 copy(Node2 node2, boolean deep) {
        return copyNodeImpl(node2, deep, null);
    }

    /**
     * A type-29 node gets a shallow copy of its chart, the new chart key is recorded in
     * changedKeys, and the chart's data binding is remapped. Any other node here is a LevelNode.
     */
    private void copyLeafNode(Node2 node2, Node2 node22) {
        if (node2.getNodeType() == 29) {
            ListVisitor listVisitor = (ListVisitor) node2;
            ListVisitor listVisitor2 = (ListVisitor) node22;
            listVisitor2.setChart((Section2) listVisitor.getChart().copy(false));
            listVisitor2.setChartKey(listVisitor2.getChart().getKey());
            this.context.getChangedKeys().put(listVisitor.getChartKey(), listVisitor2.getChartKey());
            mapSectionStyle(listVisitor2.getChart());
            return;
        }
        // The level is remapped only when an earlier copy recorded its key; otherwise the source
        // value stays.
        LevelNode levelNode = (LevelNode) node2;
        ((LevelNode) node22).setLevel(this.context.getChangedKeys().containsKey(levelNode.getLevel()) ? this.context.getChangedKeys().get(levelNode.getLevel()) : levelNode.getLevel());
    }

    /**
     * Falls back to default style 11 when the source style id is not found, then imports that
     * style into the destination.
     */
    private ElementNode resolveFieldCode(LayoutNode layoutNode) {
        return this.context.getRightRun().importBaseStyle(this.context, this.context.getLeftRun().getStyleOrDefault(((Integer) layoutNode.getData().getOrDefault(4005)).intValue(), 11));
    }

    /**
     * The first matching type wins, so a ShapeBase that is also another listed type gets only the
     * ShapeBase handling. The Dimensional fix-up runs in addition to any of them.
     */
    private void dispatchCopy(Node2 node2, Node2 node22) {
        if (node2 instanceof ShapeBase) {
            copyRunNode((ShapeBase) node2, (ShapeBase) node22);
        } else if (node2 instanceof TableNode) {
            copyTable((TableNode) node2, (TableNode) node22);
        } else if (node2 instanceof StyledBox) {
            copyField((StyledBox) node2, (StyledBox) node22);
        } else if (node2 instanceof LayoutNode) {
            copyFieldCode(node22);
        } else if (node2 instanceof PropertyElement) {
            copyReference(node22);
        } else if (node2 instanceof Section2) {
            copySection((Section2) node2, (Section2) node22);
        } else if ((node2 instanceof ListVisitor) || (node2 instanceof LevelNode)) {
            copyLeafNode(node2, node22);
        } else if (node2 instanceof BookmarkField) {
            copyBookmarkStart((BookmarkField) node2, (BookmarkField) node22);
        } else if (node2 instanceof NamedOption2) {
            copyBookmarkEnd((NamedOption2) node2, (NamedOption2) node22);
        }
        if (node2 instanceof Dimensional) {
            copyListId((Dimensional) node2, (Dimensional) node22);
        }
    }

    /**
     * Tries suffixes 0, 1, 2 … and returns the first free one; it only checks the name, so the
     * caller must add it to used names.
     */
    private String uniqueName(String str) {
        int i = 0;
        while (true) {
            String candidate = StringUtils2.format("{0}_{1}", str, Integer.valueOf(i));
            if (!getUsedNames().contains(candidate)) {
                return candidate;
            }
            i++;
        }
    }

    /**
     * A type-31 node is itself the glossary; a Document uses its exporter, which is created here
     * when absent.
     */
    private static NodeList2 getOrCreateSection(DocumentNode2 documentNode2) {
        NodeList2 block = documentNode2.getNodeType() == 31 ? (NodeList2) documentNode2 : ((Document) documentNode2).getExporter();
        if (block == null) {
            Document document = (Document) documentNode2;
            document.setExporter(new NodeList2());
            block = document.getExporter();
        }
        return block;
    }

    /**
     * Only built-in styles are handled. When the destination has no matching style, it copies the
     * template's style with the same identifier.
     */
    private void ensureStyleExists(ElementNode elementNode) {
        if (!elementNode.isBuiltIn()) {
            return;
        }
        StyleCollection styles = this.context.getRightRun();
        if (styles.findMatchingStyle(elementNode) != null) {
            return;
        }
        styles.copyOf(styles.getTemplateCollection().findStyleByIdentifier(elementNode.getStyleIdentifier(), false));
    }

    /**
     * Detaches every member from its group and gives each its own fresh 4124 id.
     */
    private void resetGroup(SparseArray<ShapeBase> sparseArray) {
        for (int i = 0; i < sparseArray.size(); i++) {
            ShapeBase valueAt = sparseArray.valueAt(i);
            valueAt.setTempDepthValue(0);
            valueAt.setTempIndexValue(0);
            valueAt.setProperty(138, 0);
            valueAt.setProperty(4124, this.context.getRight().bumpNextId());
        }
    }

    /**
     * Repoints a copied section's data binding at a destination part: an existing part with the
     * same id is kept. Otherwise a single non-package destination part whose XPath matches is
     * used; failing that, the source part named by the id is copied in when it is among the XPath
     * matches.
     */
    private void mapSectionStyle(Section2 chart) {
        if (!chart.getDataBinding().isEmpty() && StringUtils3.isNotEmpty(chart.getDataBinding().getPartId())) {
            ItemList2 propertyBag = this.context.getRight().getMainDocument().getPropertyBag();
            if (containsMatch(propertyBag, chart.getDataBinding().getPartId())) {
                return;
            }
            ArrayList<Attachment> collectMatches = collectMatches(propertyBag, chart.getDataBinding());
            // Two or more matches, or a single package-fragment match, fall through to the
            // source-side search.
            if (collectMatches.size() == 1 && !isPackageFragment(collectMatches.get(0), chart.getDataBinding())) {
                chart.getDataBinding().setPartId(collectMatches.get(0).getName());
                return;
            }
            ItemList2 propertyBag2 = this.context.getLeft().getMainDocument().getPropertyBag();
            Iterator<Attachment> it = collectMatches(propertyBag2, chart.getDataBinding()).iterator();
            while (it.hasNext()) {
                Attachment next = it.next();
                // Copies only the source part that is the very object named by the binding id, and
                // copies at most one.
                if (ObjectUtils.isSameObject(next, propertyBag2.findByName(chart.getDataBinding().getPartId()))) {
                    propertyBag.addItem(next.copy());
                    return;
                }
            }
        }
    }

    private boolean shouldUpdateShape(TableNode tableNode) {
        return shouldUpdateField(tableNode.getParagraph());
    }

    /**
     * Sums keys 1160 and 1170; computeChangeLimit compares paragraphs by this sum.
     */
    private static int totalOffset(IndexedStore5 indexedStore5) {
        return ((Integer) indexedStore5.getKey(1160)).intValue() + ((Integer) indexedStore5.getKey(1170)).intValue();
    }

    /**
     * Order matters here: the first list item sets the copy deadline before any style is touched.
     * Revision styles are created before their ids are remapped, and the paragraph then the run
     * style ids are imported before borders are copied.
     */
    private void copyField(StyledBox styledBox, StyledBox styledBox2) {
        if (styledBox.isListItem() && !this.context.hasDeadline()) {
            this.context.setDeadline(computeChangeLimit(styledBox));
        }
        if (styledBox.getProps().hasRevision() && styledBox.getProps().getCellOffset() != 0) {
            ensureFieldParts(styledBox);
        }
        DocumentProperties props = styledBox.getProps();
        DocumentProperties props2 = styledBox2.getProps();
        copyAttributeValue(props, props2, 1000);
        fixLinkedAttributes(props, props2);
        if (props.hasRevision()) {
            CellProperties oldProps = props.getRevision().getRevisionProperties();
            CellProperties oldProps2 = props2.getRevision().getRevisionProperties();
            copyAttributeValue(oldProps, oldProps2, 1000);
            fixLinkedAttributes((DocumentProperties) oldProps, (DocumentProperties) oldProps2);
        }
        CellProperties styleProps = styledBox.getStyleProps();
        RunSource styleProps2 = styledBox2.getStyleProps();
        copyAttributeValue(styleProps, styleProps2, 50);
        if (styleProps.hasRevision()) {
            copyAttributeValue(styleProps.getRevision().getRevisionProperties(), styleProps2.getRevision().getRevisionProperties(), 50);
        }
        // At depth 0 the copy also takes the formatting of the source's slot-0 style as direct run
        // formatting.
        if (this.context.getDepth() == 0) {
            styleProps2.applyFormatting(styledBox.getOrCreateStyle(0).getFormatting());
        }
        // When a layout property is present but key 1320 is not, the resolved value is stored
        // explicitly, so the copy keeps it in its new context.
        if (props2.hasLayoutProperty() && !props2.containsKey(1320)) {
            props2.setItem2(1320, styledBox.resolveProperty(1320, 0));
        }
        if (this.restyle && shouldUpdateField(styledBox)) {
            this.nodeUpdater.copyBorders(styledBox, styledBox2);
        }
    }

    /**
     * Handles shapes of kind 0 by their snapshot object type: for types 8 and 9 with a link
     * target, the copied fill data is dropped. Type 8 also registers the shape for renumbering,
     * and types 6 and 13 at depth 1 get a copy of the source theme when they have no page setup.
     */
    private void copyEndMarker(ShapeBase shapeBase, ShapeBase shapeBase2) {
        int sourceType = shapeBase.getCanvasSnapshot().getObjectType();
        if ((sourceType == 9 || sourceType == 8) && shapeBase2.getLinkTarget() != null) {
            shapeBase2.getFillSource().setData(null);
        }
        int targetType = shapeBase2.getCanvasSnapshot().getObjectType();
        if (targetType == 8) {
            registerNode(shapeBase2);
        } else if (targetType == 6 || targetType == 13) {
            ContainerNode5 containerNode5 = (ContainerNode5) shapeBase2.getCanvasSnapshot();
            if (this.context.getDepth() == 1 && containerNode5.getPageSetup() == null) {
                if (shapeBase.getDocument().getLayoutEngine() != null) {
                    containerNode5.setPageSetup(shapeBase.getDocument().getLayoutEngine().copy());
                }
            }
        }
        // With restyle on, the effect format's theme is set to the source document's theme.
        if (this.restyle) {
            if (shapeBase2.getEffects() != null) {
                shapeBase2.getEffects().getFormat().setTheme(shapeBase.getDocument().getLayoutEngine());
            }
        }
    }

    /**
     * Kind 0 shapes go through copyEndMarker, and ChartParts are recorded for shiftBookmarkIds.
     * Any shape with attribute 4154 has that value shifted by the destination's largest z-order;
     * for example, 3 with a maximum of 10 becomes 13.
     */
    private void copyRunNode(ShapeBase shapeBase, ShapeBase shapeBase2) {
        if (shapeBase.getShapeKind() == 0) {
            copyEndMarker(shapeBase, shapeBase2);
        } else if (shapeBase instanceof ChartPart) {
            int shapeId = ((ChartPart) shapeBase2).getShapeId();
            if (this.bookmarks.get(shapeId) == null) {
                this.bookmarks.add(shapeId, shapeBase2);
            }
        }
        Object value = shapeBase2.getAttributes().getAttribute(4154);
        if (value != null) {
            shapeBase2.setSizeCode4154(getMaxId() + ((Integer) value).intValue());
        }
    }

    private void copyTemplateLink(Section2 chart, HeaderFooter headerFooter) {
        if (headerFooter != null) {
            NodeList2 orCreateSection = getOrCreateSection(chart.getDocument());
            if (needsHeaderCopy(orCreateSection, headerFooter)) {
                orCreateSection.appendChild((HeaderFooter) orCreateSection.importNode(headerFooter, true));
            }
            // The imported placeholder is in use, so a placeholder refresh keeps it.
            chart.getDocument().getRenderer().markFieldName(chart);
        }
    }

    /**
     * The building block (glossary part) a tag of the source shows as its placeholder; null when
     * the tag names none or the source has no glossary.
     */
    private static HeaderFooter findPlaceholderPart(Section2 tag) {
        PlaceholderManager placeholders = tag.getDocument().getRenderer();
        return tag.getPlaceholder() == null || placeholders.isDetached() ? null : placeholders.findPlaceholder(tag, false);
    }

    /**
     * Imports the run style ids under key 50, including the revision copy, and copies table
     * borders only when restyling and the table's paragraph qualifies.
     */
    private void copyTable(TableNode tableNode, TableNode tableNode2) {
        CellProperties child = tableNode.getRunPr();
        CellProperties child2 = tableNode2.getRunPr();
        copyAttributeValue(child, child2, 50);
        if (tableNode.getRunPr().hasRevision()) {
            copyAttributeValue(child.getRevision().getRevisionProperties(), child2.getRevision().getRevisionProperties(), 50);
        }
        if (this.restyle && shouldUpdateShape(tableNode)) {
            this.nodeUpdater.copyTableBorders(tableNode, tableNode2);
        }
    }

    private void fixLinkedAttributes(DocumentProperties documentProperties, DocumentProperties documentProperties2) {
        fixLinkedTarget(documentProperties, documentProperties2, this.context);
    }

    /**
     * Builds a shallow copy attached to the destination, copies children first when deep, then
     * runs the type-specific fix-ups. The parent's handlers therefore run after all its
     * descendants.
     */
    private Node2 copyNode(Node2 node2, boolean deep, PairVisitor pairVisitor) {
        Objects.requireNonNull(node2, "srcNode");
        Node2 copyNode = node2.copyNode(false, pairVisitor);
        copyNode.initParent(this.context.getRight());
        if (deep && node2.isComposite()) {
            copyChildren((ContentNode4) node2, (ContentNode4) copyNode, pairVisitor);
        }
        dispatchCopy(node2, copyNode);
        copyNode.getDocument();
        copyNode.getParentNode();
        return copyNode;
    }

    /**
     * Returns true when the two lists count as matching: both null, or the positions agree (or are
     * ignored) and either the position's format is unchanged in the context or the elements match.
     * Exactly one null, or a position mismatch that is not ignored, returns false.
     */
    private boolean isStyleChanged(Element element, Element element2) {
        if (Preconditions.exactlyOneNull(element, element2)) {
            return false;
        }
        if (Preconditions.bothNull(element, element2)) {
            return true;
        }
        if (element.getPosition() != element2.getPosition() && !this.context.getContext().isPositionIgnored()) {
            return false;
        }
        StyleNode3 listStyle = this.context.getRightParagraph().findFormat(element.resolveState().getPosition());
        // The list the copy limit was taken from (setDeadline) counts as unchanged.
        return (listStyle != null && !this.context.isChanged(listStyle.getPosition())) || element.matches(element2);
    }

    /**
     * Scans destination nodes of types 18 and 17 for the largest z-order on first use; with none
     * found it stays 0.
     */
    private int getMaxId() {
        if (this.maxNodeId == Integer.MIN_VALUE) {
            this.maxNodeId = 0;
            Iterator it = this.context.getRight().findMatching(new int[]{18, 17}).iterator();
            while (it.hasNext()) {
                int zOrder = ((ShapeBase) ((Node2) it.next())).getZOrder();
                if (zOrder > this.maxNodeId) {
                    this.maxNodeId = zOrder;
                }
            }
        }
        return this.maxNodeId;
    }

    /**
     * Seeded with every type-9 bookmark name already in the destination.
     */
    private UniqueSet<String> getUsedNames() {
        if (this.usedNames == null) {
            this.usedNames = new UniqueSet<>();
            for (BookmarkField bookmarkField : (NodeCollection<BookmarkField>) this.context.getRight().getChildNodes(9, true)) {
                this.usedNames.add(bookmarkField.getName());
            }
        }
        return this.usedNames;
    }

    /**
     * Copies the source property store only when the destination has none, so an existing one is
     * never replaced.
     */
    private void copyDocumentSettings() {
        Document document = (Document) Casts.tryCast(this.context.getLeft(), Document.class);
        if (document == null) {
            return;
        }
        Document document2 = (Document) Casts.tryCast(this.context.getRight(), Document.class);
        if (document2 == null) {
            return;
        }
        if (document.getPropertyStore() != null && document2.getPropertyStore() == null) {
            document2.setPropertyStore(document.getPropertyStore().copy());
        }
    }

    /**
     * Bookmark ids are shifted before group ids are renumbered, and all three collections are
     * cleared so the next copy starts empty.
     */
    private void finalizeCopy() {
        shiftBookmarkIds();
        updateGroupIds();
        this.bookmarks.clear();
        this.numberedNodes.clear();
        this.nodeGroups.clear();
    }

    /**
     * Removes each renamed "_GoBack" start together with its end, paired by position. When the
     * counts differ, nothing is removed and the lists are still cleared.
     */
    private void flushPendingLinks() {
        if (this.sourceLinks.size() == this.targetLinks.size()) {
            for (int i = 0; i < this.sourceLinks.size(); i++) {
                Node2 node2 = this.sourceLinks.get(i);
                Node2 node22 = this.targetLinks.get(i);
                node2.remove();
                node22.remove();
            }
        }
        this.sourceLinks.clear();
        this.targetLinks.clear();
    }

    /**
     * Gives each numbered shape a fresh 4124 id and, when a group shares its height level,
     * reserves room for that group, gives the shape a new shape id and chains the group. A shape
     * with no group loses its 138 link. Groups no numbered shape claimed are reset afterwards.
     */
    private void updateGroupIds() {
        for (ShapeBase shapeBase : this.numberedNodes.getValues()) {
            DocumentNode2 right = this.context.getRight();
            int nextId = right.getNextId();
            SparseArray<ShapeBase> sparseArray = this.nodeGroups.get(shapeBase.getHeightLevel());
            if (sparseArray != null) {
                nextId = right.ensureCapacity(nextId, sparseArray.size());
            }
            shapeBase.setProperty(4124, nextId);
            // Read before setDepthValue runs, so the group is removed under the key it was looked
            // up with.
            int heightLevel = shapeBase.getHeightLevel();
            if (sparseArray == null && shapeBase.getPropertyObject(138) != null) {
                shapeBase.setDepthValue(0);
                shapeBase.setProperty(138, 0);
            }
            if (shapeBase.getHeightLevel() > 0 && sparseArray != null) {
                shapeBase.setDepthValue(right.nextShapeId());
            }
            if (sparseArray != null) {
                renumberGroup(shapeBase, sparseArray);
                if (heightLevel > 0) {
                    this.nodeGroups.remove3(heightLevel);
                }
            }
        }
        Iterator<SparseArray<ShapeBase>> it = this.nodeGroups.getValues().iterator();
        while (it.hasNext()) {
            resetGroup(it.next());
        }
    }

    /**
     * Moves every recorded shape id by the same aligned base so copies cannot collide with
     * destination ids. For example, with base 2048, id 5 becomes 2053. A raw width code pointing
     * to another recorded shape is shifted the same way; one pointing elsewhere is cleared. The
     * next id is then set one past the largest id assigned.
     */
    private void shiftBookmarkIds() {
        if (this.bookmarks.getCount() == 0) {
            return;
        }
        int alignToBlock = DocumentNode2.alignToBlock(this.context.getRight().bumpNextId());
        Iterator<ShapeBase> it = this.bookmarks.getValues().iterator();
        int i = alignToBlock;
        while (it.hasNext()) {
            ShapeBase next = it.next();
            next.setShapeId(next.getShapeId() + alignToBlock);
            i = Math.max(i, next.getShapeId());
            if (next.getRawWidthCode() != 0) {
                // The lookup uses the unshifted key, because the dictionary is still keyed by
                // source shape ids.
                if (this.bookmarks.get(next.getRawWidthCode()) != null) {
                    next.setRawWidthCode(alignToBlock + next.getRawWidthCode());
                    i = Math.max(i, next.getRawWidthCode());
                } else {
                    next.setRawWidthCode(0);
                }
            }
        }
        this.context.getRight().setNextId(i + 1);
    }

    /**
     * A table root also contributes id 0.
     */
    private static UniqueSet<Integer> collectNodeIds(Node2 node2) {
        UniqueSet<Integer> uniqueSet = new UniqueSet<>();
        collectIds(node2, uniqueSet);
        if (node2 instanceof TableNode) {
            uniqueSet.add(0);
        }
        return uniqueSet;
    }

    /**
     * Decides whether the subtree can keep its styles as they are. Defaults must match after theme
     * filtering, and every style the subtree uses must have a match in the destination with equal
     * run properties and, except for type-2 styles, equal line spacing and a matching list. A
     * built-in style with no match fails the check unless its identifier is 12287.
     */
    private boolean isCompatible(Node2 node2) {
        boolean defaultsDiffer;
        StyleCollection sourceStyles = this.context.getLeftRun();
        StyleCollection targetStyles = this.context.getRightRun();
        Theme sourceTheme = this.context.getLeft().getLayoutEngine();
        Theme targetTheme = this.context.getRight().getLayoutEngine();
        RunSource styleProperties4 = (RunSource) sourceStyles.getRunProps().copyResolved();
        RunSource styleProperties42 = (RunSource) targetStyles.getRunProps().copyResolved();
        Theme.filterThemeProperties(sourceTheme, styleProperties4);
        Theme.filterThemeProperties(targetTheme, styleProperties42);
        // The run defaults and the paragraph defaults must both match.
        if (styleProperties4.equalsExcept(styleProperties42, null) && sourceStyles.getParagraphProps().equalsExcept(targetStyles.getParagraphProps(), null)) {
            defaultsDiffer = false;
        } else {
            defaultsDiffer = true;
        }
        Iterator<Integer> it = collectNodeIds(node2).iterator();
        while (it.hasNext()) {
            ElementNode sourceStyle = sourceStyles.findStyleByStyleId(it.next(), false);
            if (sourceStyle != null) {
                ElementNode findMatchingStyle = targetStyles.findMatchingStyle(sourceStyle);
                if (findMatchingStyle == null) {
                    if (sourceStyle.isBuiltIn() && sourceStyle.getStyleIdentifier() != 12287) {
                        return false;
                    }
                } else {
                    int paragraphFlags = 64;
                    int runFlags = 32;
                    // When the defaults differ, type-1 styles are compared with the extra flag
                    // bit, 33 and 65 instead of 32 and 64.
                    if (defaultsDiffer && sourceStyle.getStyleType() == 1) {
                        runFlags = 33;
                        paragraphFlags = 65;
                    }
                    RunSource sourceProps = sourceStyle.getOrCreateProperties(runFlags);
                    RunSource targetProps = findMatchingStyle.getOrCreateProperties(runFlags);
                    Theme.filterThemeProperties(sourceTheme, sourceProps);
                    Theme.filterThemeProperties(targetTheme, targetProps);
                    if (!sourceProps.equalsExcept(targetProps, ElementNode.IGNORED_KEYS)) {
                        return false;
                    }
                    if (sourceStyle.getStyleType() != 2) {
                        if (!sourceStyle.getOrCreateLineSpacing(paragraphFlags).equalsExcept(findMatchingStyle.getOrCreateLineSpacing(paragraphFlags), ElementNode.IGNORED_KEYS) || !isStyleChanged(sourceStyle.getTarget(), findMatchingStyle.getTarget())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Copies node into the target document with this copier's context.
     */
    final Node2 importNode(Node2 node, boolean deep) {
        return copyNodeImpl(node, deep, null);
    }

    final Node2 copyNodeImpl(Node2 node2, boolean deep, PairVisitor pairVisitor) {
        try {
            this.context.setLayer(node2);
            // Restyling is worked out per copy, from the node being copied, before any node is
            // created.
            this.restyle = this.context.getDepth() == 1 && !this.context.getContext().isFormattingKept() && !isCompatible(node2);
            LifecycleHook lifecycleHook = new LifecycleHook(this.context.getRight());
            try {
                Node2 copyNode = copyNode(node2, deep, pairVisitor);
                finalizeCopy();
                flushPendingLinks();
                return copyNode;
            } finally {
                // The hook is finished even when the copy throws.
                lifecycleHook.finish();
            }
        } catch (Exception e) {
            // Every exception, including runtime ones, is wrapped in a new RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies only the children into an existing container, with the same clean-up as copyNodeImpl
     * but without a LifecycleHook and without wrapping exceptions.
     */
    final void copyContainerInto(ContentNode4 contentNode4, ContentNode4 contentNode42) {
        this.context.setLayer(contentNode4);
        this.restyle = (this.context.getDepth() == 1) && !this.context.getContext().isFormattingKept() && !isCompatible(contentNode4);
        copyChildren(contentNode4, contentNode42, null);
        finalizeCopy();
        flushPendingLinks();
    }

    final CopyContext getContext() {
        return this.context;
    }
}
