/*
 * Walks every section body of a document as a NodeVisitor8 and collects LevelledElement results
 * into one list. Paragraph blocks arrive through visitBlock, which tries the options-driven
 * lookups and fallbacks in order. Nodes of kinds 9, 11 and 12 arrive through dispatch and become
 * level nodes, embedded-document results or sequence-field matches. Matching is limited by the
 * shared active flag, which can latch on when the options' range start is met, and by a depth
 * counter kept by the range and group callbacks, which turns matches inside nested content into
 * pending heading entries. Embedded documents are processed by a recursive collectWith whose
 * entries are wrapped for the outer list.
 */
package app.layout2;

import app.core.Casts;
import app.core.LazyValue;
import app.core.Pattern2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class StyleMatcher extends NodeVisitor8 {

    /**
     * Nesting level raised by onOpenNode and lowered on range exit, and never below zero.
     */
    private int depth;
    private OrientationResolver metrics;
    /**
     * True from the start when options are not valid. Otherwise it latches on once the range start
     * is visited.
     */
    private boolean active;
    /**
     * The most recent block passed to applyResult, so repeated matches on one block produce only
     * one result.
     */
    private StyledBox lastBlock;
    private BookmarkRange range;
    private LayoutInfo/*!*/ options;
    private Document/*!*/ document;
    private String elementName;
    private String className;
    private ArrayList<LevelledElement>/*!*/ results;
    private static Pattern2/*!*/ whitespaceSplitter;
    private static String/*!*/ WHITESPACE_REGEX;

    /**
     * Valid options narrow matching to the shading range, and otherwise matching is active
     * everywhere.
     */
    private StyleMatcher(Document/*!*/ document, LayoutInfo options) {
        this.document = document;
        this.options = options;
        if (options.isValid())
            this.range = this.options.getShading();
        else
            this.active = true;
        this.metrics = new OrientationResolver(this.options);
        this.results = new ArrayList<>();
    }
    /**
     * Blocks with a type-5 ancestor are skipped when the options are visible. Inside nested
     * content only the width is recorded as a pending entry, and otherwise emit builds ranges.
     */
    private void applyResult(StyledBox block, BorderSpec2 spec) {
        if (options.isVisible() && block.getAncestorOfType(5) != null)
            return;
        if (this.lastBlock == block)
            return;
        this.lastBlock = block;
        if (isInsideNested())
            addPending(block, spec.getWidth());
        else
            emit(block, spec);
    }
    // The field must lie inside the block, and on every level up to the block the first
    // following LayoutNode9 sibling must be a form-feed run.
    private static boolean isNotNested(StyledBox block, BookmarkField field) {
        // A level with no following LayoutNode9 sibling passes. A field outside the block fails at
        // once.
        Node2 node = (Node2)field;
        if (!(field.isDescendantOf(block)))
            return false;

        for (; node != block; node = node.getParentNode()) {
            while (node.getNextSibling() != null) {
                node = node.getNextSibling();
                if (!(node instanceof LayoutNode9))
                    continue;

                TextRun2 run = Casts.tryCast((Node2)node, TextRun2.class);
                if (run == null || !StringUtils2.equalsNullSafe(run.getText(), ControlChars.charFf))
                    return false;
                break;
            }
        }
        return true;
    }
    /**
     * Group kind 13 starts suppression and the shape kind 13 ends it, and suppressed nodes are
     * ignored. A bookmark equal to the range start that passes isNotNested switches run matching
     * on. A type-10 node equal to the range end stops the walk.
     */
    private boolean matchAncestors(StyledBox block, PageRange/*!*/ pages) {
        CharSearch search = new CharSearch(this, pages);
        boolean suppress = false;
        boolean applied = false;
        boolean include = this.active;
        for (Node2 node : new NodeRange(block, block)) {

            int nodeType = node.getNodeType();
            if (nodeType == 22) {
                if (((GroupNode2)node).getKind() == 13)
                    suppress = true;
            }
            else if (nodeType == 24) {
                if (((FlaggedShape)node).getKind() == 13)
                    suppress = false;
            }
            if (suppress)
                continue;
            if (nodeType == 21) {
                if (include && tryApply(search, (TextRun2)node, block))
                    applied = true;
            }
            else if (nodeType == 9) {
                // Evaluated as include || (isEnd && isNotNested), so once include is true it stays
                // true.
                include = include || isEnd(node) && isNotNested(block, (BookmarkField)node);
            }
            else if (nodeType == 10) {
                if (isStart(node))
                    break;
            }
        }
        return applied;
    }
    /**
     * On a valid page offset it extends the run over matching neighbours and applies the result to
     * the run's character style.
     */
    private boolean tryApply(CharSearch/*!*/ search, TextRun2/*!*/ selection, StyledBox block) {
        int offset = search.find(selection, block);
        if (PageRange.isValidPage(offset)) {
            Node2/*!*/ end = this.findLast(selection, offset, block);
            BorderSpec2 pair = new BorderSpec2(offset, selection, end);
            applyResult(selection.getCharStyle(), pair);
            return true;
        }
        return false;
    }
    /**
     * Walks the previous siblings of the field's paragraph, skipping inline types and empty text
     * runs, and returns null when it reaches the start.
     */
    private static Node2 nextSignificant(FieldBase/*!*/ field) {
        Node2 node = field.getParagraph();
        for (;;) {
            node = node.getPreviousSibling();
            if (node == null)
                return null;

            if (!(NodeUtils2.isInlineType(node.getNodeType()))) {
                if (node.getNodeType() != 21)
                    return node;

                if (((TextRun2)node).getText().length() != 0)
                    return node;
            }
        }
    }
    /**
     * charAt(0) cannot fail here because nextSignificant never returns an empty run. A leading
     * punctuation run with no next sibling yields its previous sibling instead.
     */
    private static Node2 firstAnchor(FieldBase/*!*/ field) {
        Node2 node = nextSignificant(field);
        TextRun2 run = Casts.tryCast(node, TextRun2.class);
        if (run == null)
            return node;

        if (!(StringUtils3.isPunctuation(run.getText().charAt(0))))
            return run;

        if (run.getNextSibling() != null)
            return run;

        return run.getPreviousSibling();
    }
    private boolean isInsideNested() {
        return this.depth > 0;
    }
    /**
     * Computed once and cached. An empty result is also cached, because it is not null.
     */
    private String/*!*/ getClassName() {
        if (this.className != null)
            return this.className;

        return this.className = StyleMatcher.toIdentifier(options.getUnlabeledSequenceName());
    }
    private String/*!*/ getElementName() {
        if (this.elementName != null)
            return this.elementName;

        return this.elementName = StyleMatcher.toIdentifier(options.getTitle());
    }
    /**
     * The whitespace pattern matches one whitespace or Unicode separator character, which is
     * replaced with an underscore.
     */
    private static String/*!*/ toIdentifier(String str) {
        if (StringUtils2.isEmpty(str))
            return "";
        return StyleMatcher.whitespaceSplitter.replaceFirst(str, "_");
    }
    /**
     * The loop runs at most once and acts as a breakable block. It yields a spec only for a valid
     * index, and when inactive it also needs the range start to lie in the block.
     */
    private boolean applyIndex(StyledBox block, int index) {
        boolean valid = PageRange.isValidPage(index);
        BorderSpec2 result;
        for (;;) {
            result = null;
            if (!valid)
                break;

            if (this.active) {
                result = new BorderSpec2(index);
                break;
            }
            else {
                boolean covers = (this.range != null) && isNotNested(block, this.range.getStart());
                if (!covers)
                    break;
                result = new BorderSpec2(index, this.range.getStart(), null);
                break;
            }
        }
        boolean hit = result != null;
        if (hit)
            applyResult(block, result);
        return hit;
    }
    private void addPending(StyledBox block, int width) {
        this.results.add(new HeadingEntry(block, width));
    }
    /**
     * Fields with the hidden or count flag never match. Otherwise the sequence must start with the
     * element name or the class name.
     */
    private boolean matchesName(SequenceField/*!*/ field) {
        if (field.hasHidden() || field.hasCount())
            return false;

        if (StringUtils3.startsWith(field.getSequence(), getElementName()))
            return true;

        if (StringUtils3.startsWith(field.getSequence(), getClassName()))
            return true;

        return false;
    }
    /**
     * With no unlabeled sequence name, the whole paragraph is the span. Otherwise it starts at the
     * anchor before the field, and a missing anchor yields BorderSpec2.DEFAULT.
     */
    private void handleRule(SequenceField/*!*/ field) {
        if (!(options.isEnabled()))
            return;
        if (!matchesName(field))
            return;

        StyledBox block = field.getStartNode().getParentParagraph();
        Node2 first;
        if (StringUtils2.isEmpty(options.getUnlabeledSequenceName()))
            first = block.getFirstChild();
        else
            first = firstAnchor(field);
        Node2 last = block.getLastChild();
        BorderSpec2 result = (first != null) ? new BorderSpec2(1, first, last) : BorderSpec2.DEFAULT;
        applyResult(block, result);
    }
    /**
     * Fields are updated before the walk, and selected is the inverse of anySource.
     */
    static ArrayList<LevelledElement> gather(Document/*!*/ document, boolean anySource) {
        EmptyPart options = new EmptyPart();
        options.setSelected(!anySource);
        StyleMatcher matcher = new StyleMatcher(document, options);
        document.updateFields();
        matcher.runHandlers();
        return matcher.results;
    }
    /**
     * True only when the node is the range's end node.
     */
    private boolean isStart(Node2/*!*/ node) {
        return this.range != null && node == this.range.getEnd();
    }
    /**
     * True only when the node is the range's start node.
     */
    private boolean isEnd(Node2/*!*/ node) {
        return this.range != null && node == this.range.getStart();
    }
    // Extends the run forward over following runs that resolve to the same index.
    private Node2 findLast(TextRun2 run, int index, StyledBox/*!*/ block) {
        // Scanning stops at the first text run with a different index or at a type-34 node, and
        // other node types are passed over.
        if (run == null)
            return null;

        Node2 last = run;
        for (Node2 node : new NodeRange(run, false, block, true)) {

            int nodeType = node.getNodeType();
            if (nodeType == 21) {
                TextRun2 text = (TextRun2)node;
                if (index == this.metrics.resolveForSheet(text, block))
                    last = text;
                else
                    break;
            }
            else if (nodeType == 34) {
                break;
            }
        }
        return last;
    }
    /**
     * Unlike gather, this does not update fields first.
     */
    static ArrayList<LevelledElement>/*!*/ collectWith(Document/*!*/ document, LayoutInfo/*!*/ options) {
        StyleMatcher matcher = new StyleMatcher(document, options);
        matcher.runHandlers();
        return matcher.results;
    }
    /**
     * Requires the options to be dirty or locked and the level to be in the border set. A
     * non-negative depth option must also equal the character index in the format text.
     */
    private void addIfVisible(LevelNode2 node) {
        if (!(options.isDirty() || options.isLocked()))
            return;

        if (!(options.getBorders().contains(node.getLevel())))
            return;

        if (options.getDepth() >= 0 && options.getDepth() != ShapeTextHelper.indexOfChar(node.getFormatText()))
            return;

        this.results.add(node);
    }
    private void addLeaf(StyledBox/*!*/ block, BorderSpec2/*!*/ spec) {
        this.results.add(new TextFieldRange(block, spec));
    }
    /**
     * With empty options, the block needs a resolvable first index, meaning not -1.
     */
    private boolean isAllowed(StyledBox block) {
        if (!options.isEmpty())
            return true;

        return OrientationResolver.resolveFirst(block) != -1;
    }
    // Splits the range at the options' start node and paragraph when they fall inside it.
    private void emit(StyledBox/*!*/ block, BorderSpec2/*!*/ spec) {
        // A null edge on a non-defaulted spec widens to the block's first or last child.
        Node2 first = (spec.getLeft() == null && !(spec.isDefaulted())) ? block.getFirstChild() : spec.getLeft();
        Node2 last = (spec.getRight() == null && !(spec.isDefaulted())) ? block.getLastChild() : spec.getRight();
        boolean handled = false;
        if (first != null && last != null) {
            boolean found = false;
            boolean marked = false;

            for (Node2 node : new NodeRange(first, last)) {
                if (node == first)
                    found = true;
                if (node == this.options.getParagraph())
                    marked = true;

                // Can add a range ending at the start node's next sibling and another beginning
                // before the paragraph. If neither fires, the whole spec becomes one leaf.
                if (node == this.options.getStartNode() && node != first && found) {
                    addRange(block, spec.getWidth(), first, this.options.getStartNode().getNextSibling());
                }
                else if (node == last && node != this.options.getParagraph() && marked) {
                    addRange(block, spec.getWidth(), this.options.getParagraph().getPreviousSibling(), last);
                }
                else
                    continue;
                handled = true;
            }
        }
        if (!handled)
            addLeaf(block, spec);
    }
    /**
     * The empty branches stop enabled or hidden options that are not read-only. Ancestor matching
     * runs only when the allowed default-index lookup fails.
     */
    private void processBlock(StyledBox block) {
        if (options.isEnabled() && !(options.isReadOnly())) {
        }
        else if (options.isHidden() && !(options.isReadOnly())) {
        }
        else if (isAllowed(block) && applyIndex(block, metrics.resolveDefault(block))) {
        }
        else {
            matchAncestors(block, options.getBorderStyle());
        }
    }
    private boolean tryFallback(StyledBox block) {
        // Applies the block's first index only when the border-style page set contains it.
        if (options.isEmpty() && (!(options.isHidden()) || options.isReadOnly())) {
            int offset = OrientationResolver.resolveFirst(block);
            if (options.getBorderStyle().contains(offset)) {
                return applyIndex(block, offset);
            }
        }
        return false;
    }
    private boolean tryLastFallback(StyledBox block) {
        // Only hidden options use this path. It resolves an index from the block's style and falls
        // back to ancestor matching with the default page range.
        if (!(options.isHidden()))
            return false;
        ElementNode props = block.getOrCreateStyle(1);
        int index = this.options.resolve(block, props);
        if (applyIndex(block, index))
            return true;

        return matchAncestors(block, PageRange.DEFAULT);
    }
    private void exitLevel() {
        if (this.depth > 0)
            this.depth--;
    }
    private void enterLevel() {
        this.depth++;
    }
    /**
     * Stops at the first section whose body walk returns false.
     */
    private void runHandlers() {
        for (FieldResult section : this.document.getSections()) {
            if (!(section.getBody().accept(this)))
                break;
        }
    }
    /**
     * Order matters: the hidden fallback, then the first-index fallback, then the general block
     * processing, and the first success ends the work.
     */
    private void processNode(StyledBox block) {
        if (isEmpty(block))
            return;
        if (isInsideNested() && !(block.getListLabel().hasAltText()))
            return;
        if (options.isDirty() && !(options.isReadOnly()) && !(options.isHidden()))
            return;

        boolean handled = tryLastFallback(block);
        if (handled)
            return;

        if (tryFallback(block))
            return;

        processBlock(block);
    }
    private static boolean isEmpty(StyledBox/*!*/ block) {
        // Only a root-level page block with no runs counts as empty.
        if (block.isRootLevelPage() && block.getRuns().getCount() == 0)
            return true;
        return false;
    }

    static {
        // Compiled once and shared by every instance through toIdentifier.
        WHITESPACE_REGEX = "[\\s\\p{Z}]";
        whitespaceSplitter = new Pattern2(StyleMatcher.WHITESPACE_REGEX, 0);
    }

    /**
     * Supplies a view of an embedded document, built in create with a tracking listener on that
     * same document.
     */
    private static final class DocumentSupplier extends LazyValue {

        private Document document;

        DocumentSupplier(Document document) {
            this.document = document;
        }

        private DocumentView createSource() {
            Document document = this.document;
            return new DocumentView(document, new TrackingListener(document));
        }

        @Override
        protected final Object create() {
            return this.createSource();
        }
    }

    private void addRange(StyledBox block, int width, Node2 first, Node2 last) {
        addLeaf(block, new BorderSpec2(width, first, last));
    }

    @Override
    public final int matchPseudo(NamedOption2 option) {
        // Reports 2 for the range's end node and 0 for anything else.
        return isStart(option) ? 2 : 0;
    }

    @Override
    public final int markActive(BookmarkField field) {
        // Latches the flag on at the range start; it is never reset.
        this.active = this.active || isEnd(field);
        return 0;
    }

    @Override
    protected final void dispatch() {
        // Does nothing until activation when valid options limit the range. Kinds 9, 11 and 12 are
        // handled and all others are ignored.
        if (options.isValid() && !this.active)
            return;

        int kind = getCurrentKind();
        if (kind != 9) {
            if (kind != 11) {
                if (kind == 12) {
                    handleRule((SequenceField)getCurrentNode());
                    return;
                }
            }
            else {
                handleEmbedded((PageBreakText)getCurrentNode());
                return;
            }
            return;
        }
        addIfVisible((LevelNode2)getCurrentNode());
    }

    private void handleEmbedded(PageBreakText/*!*/ note) {
        // Results come from a recursive walk with delegating options. Fields are updated only when
        // something was found, and each entry is wrapped with one shared supplier.
        if (!(this.options.isSet()))
            return;

        Document embedded = ShapeTextHelper.openDocument(note);
        if (embedded == null)
            return;
        ArrayList<LevelledElement> found = collectWith(embedded,
            new DelegatingStyle(this.options));
        if (found.size() == 0)
            return;

        embedded.updateFields();
        DocumentSupplier supplier = new DocumentSupplier(embedded);
        for (LevelledElement entry : found) {
            ScopedPageContext item = new ScopedPageContext(entry, embedded, supplier);
            this.results.add(item);
        }
    }

    @Override
    public final int onEnterRange(FlaggedShape/*!*/ node) {
        // Class 0 always leaves a level, class 1 leaves only under a non-block parent, class 2
        // stays, and any other class throws.
        int rangeType = node.getKind();
        boolean leave = true;
        int part = Flags.classify(rangeType);
        if (part == 0);
        else if (part == 1)
            leave = !NodeUtils2.isBlockLevel(node.getParentNode());
        else if (part == 2)
            leave = false;
        else
            throw new IllegalArgumentException();
        if (leave)
            exitLevel();

        return super.onEnterRange(node);
    }

    @Override
    public final int onExitRange(ElementNode2 node) {
        // Paired with enterLevel in onOpenNode, and clamped at zero.
        exitLevel();
        return super.onExitRange(node);
    }

    @Override
    public final int onOpenNode(GroupNode2 group) {
        enterLevel();
        return super.onOpenNode(group);
    }

    @Override
    public final int visitBlock(StyledBox block) {
        // Always returns 0 after processing, whatever the block's outcome.
        processNode(block);
        return 0;
    }

    final OrientationResolver getMetrics() {
        return metrics;
    }
}
