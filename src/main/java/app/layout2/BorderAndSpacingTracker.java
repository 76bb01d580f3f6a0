/*
 * Keeps a stack of StyleState entries for block-level elements while a DocumentBuilder walks
 * styled content, so paragraphs and table rows can be tagged with the id of the block they sit in.
 * beginSection must run first: it sets the builder and cursor, records the ids already in the
 * event hub, and (unless trackOnly) pushes a root entry. enterElement and exitElement push and pop
 * entries for elements that CssConverter treats as block display, copying border and margin values
 * from the computed style into each entry's text properties. leaveElement and applyPendingStyle
 * stamp the top entry's id onto paragraphs (property 1585) and table rows (key 5015). An entry is
 * handed to the event hub through releaseEntry only when something refers to it.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.IntKeyDictionary;
import app.core.IntStack;
import app.core.MathUtil;
import java.util.UUID;
import app.core.ReverseStack;
import app.core.StringIndexMap2;
import app.core.UniqueSet;

final class BorderAndSpacingTracker {
    /**
     * Ascending steps in eighths, since roundWidth divides the chosen step by 8; roundWidth
     * compares values against the midpoint of each neighbouring pair, so the order must stay
     * ascending.
     */
    private static int[] lineWidthSteps = {2, 4, 6, 8, 12, 18, 24, 36, 48};
    /**
     * Side codes in the order applyBorders visits them; the switches below read them as 3 top, 2
     * right, 0 bottom and 1 left.
     */
    private static int[] borderSides = {3, 2, 0, 1};
    /**
     * classifyTag maps index 0 ("body") to offset 2 and index 1 ("blockquote") to offset 1; any
     * other name gives 0.
     */
    private static final StringIndexMap2 blockElementNames = new StringIndexMap2("body", "blockquote");
    /**
     * Paragraph that was current when beginSection ran; leaveElement skips it, and it is cleared
     * in trackOnly mode or when enterElement stamps that same paragraph.
     */
    private StyledBox currentSection;
    private DocumentBuilder document;
    private TableStyler cursor;
    /**
     * Root entry made by beginSection; leaveElement releases it, and enterElement drops it when a
     * body element takes its place.
     */
    private StyleState pendingEntry;
    /**
     * entryStack and parentStack are pushed and popped together by pushEntry and popEntry, so each
     * entry's background style sits at the same depth.
     */
    private ReverseStack<StyleState> entryStack = new ReverseStack<>();
    private ReverseStack<BackgroundStyle> parentStack = new ReverseStack<>();
    /**
     * Ids seen in the event hub plus every id handed out, so allocateId does not repeat one.
     */
    private IntKeyDictionary<Object> usedIds = new IntKeyDictionary<>();
    /**
     * Paragraphs registered through trackParagraph; exitElement releases an entry whose paragraph
     * is in this set even if the paragraph looks empty.
     */
    private UniqueSet<StyledBox> pendingParagraphs = new UniqueSet<>();
    /**
     * When set, matchesRule returns false and most public methods return early, so no entries are
     * pushed.
     */
    private boolean suppressed;
    private boolean trackOnly;

    BorderAndSpacingTracker(boolean suppressed, boolean trackOnly) {
        this.suppressed = suppressed;
        this.trackOnly = trackOnly;
    }

    private boolean hasEntries() {
        return this.entryStack.size() > 0;
    }

    /**
     * Only called when entries exist, so the peek finds the background style pushed with the top
     * entry.
     */
    private void updateParentStyle(StyledBox box) {
        this.parentStack.size();
        this.parentStack.peek().apply(box.getMetrics().getTabs());
    }

    /**
     * Starts at the table's division id and follows each entry's colorIndex as the next id,
     * pushing ids as long as findEntry resolves them; the last id pushed is the outermost one
     * reached. The stack is empty when the table has no division id or the id is unknown.
     */
    private IntStack collectChainIds(DocumentContext3 node) {
        IntStack stack = new IntStack();
        int id = divIdOf(node);
        StyleState state;
        while ((state = this.findEntry(id)) != null) {
            stack.push(id);
            id = state.getColorIndex();
        }
        return stack;
    }

    /**
     * Looks in the event hub first, then among entries still on the stack that have not been
     * released; id 0 means no entry.
     */
    private StyleState findEntry(int id) {
        if (id == 0) {
            return null;
        }
        StyleState found = this.lookupEntry(id);
        if (found != null) {
            return found;
        }
        for (StyleState entry : this.entryStack) {
            if (entry.getIndex() != id) {
                continue;
            }
            return entry;
        }
        return null;
    }

    private StyleState lookupEntry(int id) {
        return this.document.getDocument().getEventHub().find(id);
    }

    /**
     * The HTML division a table sits in: the w:divId (key 5015) of its first row, as
     * BlockStateTracker reads it; 0 for none.
     */
    private static int divIdOf(DocumentContext3 table) {
        Object id = table.getFirstRow() != null ? table.getFirstRow().getData().get(5015) : null;
        return id instanceof Integer ? (Integer) id : 0;
    }

    /** True when the paragraph is the only child of a parent node of the given type. */
    private static boolean isOnlyChildOf(StyledBox box, int parentType) {
        Node2 parent = box.getParentNode();
        return parent != null && parent.getNodeType() == parentType && ((ContentNode4) parent).getCount() == 1;
    }

    /**
     * Example: "body" has index 0 and returns 2, "blockquote" returns 1, and "div" (not in the
     * map) returns 0.
     */
    private static int classifyTag(String name) {
        switch (blockElementNames.indexOf(name)) {
            case 0: {
                return 2;
            }
            case 1: {
                return 1;
            }
        }
        return 0;
    }

    /**
     * After this, lookupEntry can resolve the entry by its index.
     */
    private void releaseEntry(StyleState state) {
        this.document.getDocument().getEventHub().add(state);
    }

    /**
     * Does nothing for an entry with no colorIndex; otherwise walks the stack in iteration order,
     * releasing each entry the hub does not yet hold, and stops after the first entry whose
     * colorIndex is 0, so the chain of ids a released entry points to can be resolved.
     */
    private void releaseOrphans(StyleState state) {
        if (state.getColorIndex() == 0) {
            return;
        }
        for (StyleState entry : this.entryStack) {
            if (this.lookupEntry(entry.getIndex()) == null) {
                this.releaseEntry(entry);
            }
            if (entry.getColorIndex() == 0) {
                break;
            }
        }
    }

    private boolean matchesRule(String name, ComputedStyle style) {
        if (this.suppressed) {
            return false;
        }
        return CssConverter.isBlockDisplay(name, style, this.trackOnly);
    }

    // Snaps the width to the nearest supported line width step.
    private static double roundWidth(double width) {
        int value = CoordinateCodec.toIntCoord(width);
        int result = value > BorderAndSpacingTracker.lineWidthSteps[0] ? BorderAndSpacingTracker.lineWidthSteps[BorderAndSpacingTracker.lineWidthSteps.length - 1] : BorderAndSpacingTracker.lineWidthSteps[0];
        int i = 0;
        while (i < BorderAndSpacingTracker.lineWidthSteps.length - 1) {
            if (value < (BorderAndSpacingTracker.lineWidthSteps[i] + BorderAndSpacingTracker.lineWidthSteps[i + 1]) / 2) {
                result = BorderAndSpacingTracker.lineWidthSteps[i];
                break;
            }
            ++i;
        }
        return result / 8.0;
    }

    private static void applyMargins(ComputedStyle style, DocumentProperties spacing) {
        BorderAndSpacingTracker.applyMarginSide(style, "margin-left", 1592, spacing);
        BorderAndSpacingTracker.applyMarginSide(style, "margin-right", 1593, spacing);
        BorderAndSpacingTracker.applyMarginSide(style, "margin-top", 1594, spacing);
        BorderAndSpacingTracker.applyMarginSide(style, "margin-bottom", 1595, spacing);
    }

    /**
     * True when neither table resolves to any division chain, when the second table's chain is
     * longer, or when both chains have the same length and end in the same outermost id. Example:
     * chains [A] and [B, A] give true; [A] and [B] give false.
     */
    private boolean shouldReplace(DocumentContext3 first, DocumentContext3 second) {
        IntStack chain1 = this.collectChainIds(first);
        IntStack chain2 = this.collectChainIds(second);
        if (chain1.size() == 0 && chain2.size() == 0) {
            return true;
        }
        boolean samePeek = chain1.size() > 0 && chain2.size() > 0 && chain1.peek() == chain2.peek();
        return chain2.size() > chain1.size() || chain2.size() == chain1.size() && samePeek;
    }

    /**
     * Stamps the entry id into property 1585. With flag set it also clears the four border
     * properties that setBorderElement writes (1350, 1360, 1370, 1380) and 1150 and 1160; it
     * clears 1200 and 1220 only when the box has no defined value.
     */
    private static void applyStyleToContainer(StyledBox box, StyleState state, boolean flag) {
        box.getProps().setProperty(1585, state.getIndex());
        if (flag) {
            box.getProps().clearProperty(1360);
            box.getProps().clearProperty(1380);
            box.getProps().clearProperty(1350);
            box.getProps().clearProperty(1370);
            box.getProps().clearProperty(1160);
            box.getProps().clearProperty(1150);
            if (!box.hasDefinedValue()) {
                box.getProps().clearProperty(1200);
                box.getProps().clearProperty(1220);
            }

        }
    }

    private static void applyBorders(ComputedStyle style, DocumentProperties spacing) {
        for (int side : BorderAndSpacingTracker.borderSides) {
            BorderAndSpacingTracker.applyBorderSide(style, spacing, side);
        }
    }

    /**
     * A side whose resolved border has a style and a non-default color gets a full line format
     * through applyPaddingSide. Otherwise only an explicit border-*-color whose first value has
     * type 2 is used, and it yields a line format that carries just that color.
     */
    private static void applyBorderSide(ComputedStyle style, DocumentProperties spacing, int side) {
        BorderDescriptor2 border = BorderDescriptor2.forSideWithDefaults(style, side);
        if (border.getStyleIndex() != 0 && !Color2.isSameColor(border.getColor(), Color2.DEFAULT)) {
            BorderAndSpacingTracker.applyPaddingSide(style, spacing, border, side);
            return;
        }
        String name = switch (side) {
            case 2 -> "border-right-color";
            case 3 -> "border-top-color";
            case 1 -> "border-left-color";
            case 0 -> "border-bottom-color";
            default -> null;
        };
        // borderSides holds only 0 to 3, so this guard only matters if other side codes are passed
        // in.
        if (name == null) {
            return;
        }
        Declaration declaration = style.getProperty(name);
        if (declaration == null) {
            return;
        }
        ValueList values = declaration.getValue();
        if (values.first().getType() != 2) {
            return;
        }
        Color2 color = ((ColorValue)values.first()).getColor();
        LineFormat format = new LineFormat();
        format.setTheme(color);
        BorderAndSpacingTracker.setBorderElement(spacing, format, side);
    }

    /**
     * The per-side LineFormat comes from a different getter on DocumentProperties for each side.
     */
    private static void applyPaddingSide(ComputedStyle style, DocumentProperties spacing, BorderDescriptor2 border, int side) {
        LineFormat format;
        Declaration declaration;
        String name;
        LineFormat lineFormat;
        int n = side;
        switch (n) {
            case 2: {
                lineFormat = spacing.getPaddingData();
                name = "padding-right";
                break;
            }
            case 3: {
                lineFormat = spacing.getFontTable();
                name = "padding-top";
                break;
            }
            case 1: {
                lineFormat = spacing.getSpacingMap();
                name = "padding-left";
                break;
            }
            case 0: {
                lineFormat = spacing.getFontEntry();
                name = "padding-bottom";
                break;
            }
            default: {
                return;
            }
        }
        format = lineFormat;
        // A side still holding the shared default is given its own new LineFormat, so the shared
        // default instance is not changed by the setters below.
        if (LineFormat.defaultInstance.equalsIgnoreParent(format)) {
            format = new LineFormat();
            BorderAndSpacingTracker.setBorderElement(spacing, format, n);
        }
        format.setStyle(border.getStyleIndex());
        format.setTheme(border.getColor());
        format.setWeightLenient(BorderAndSpacingTracker.roundWidth(border.getWidth()));
        // Padding is written only for a styled line and only when the first value of the padding
        // declaration has type 4 (a length); it is rounded to whole points, so 4.6 pt becomes 5.
        if (format.getStyle() != 0 && (declaration = style.getProperty(name)) != null) {
            ValueList values = declaration.getValue();
            if (values.first().getType() != 4) {
                return;
            }
            format.setDistanceChecked((int)Math.round(((LengthValue)values.first()).toPoints()));
        }
    }

    /**
     * "auto" counts as 0. Otherwise the CSS length is converted with CoordinateCodec.fromRaw, and
     * a NaN length falls back to getDoubleValue capped at 500; a NaN result writes nothing.
     */
    private static void applyMarginSide(ComputedStyle style, String name, int code, DocumentProperties spacing) {
        double width;
        if ("auto".equals(style.getRawFontFamily(name))) {
            width = 0.0;
        } else {
            double length = style.getLength(name);
            width = MathUtil.isNaN(length) ? Math.min(500.0, style.getDoubleValue(name)) : CoordinateCodec.fromRaw(length);
        }
        if (MathUtil.isNaN(width)) {
            return;
        }
        // Left and right margins are written at any value, but top and bottom margins are written
        // only when they are about zero.
        boolean notVertical = !"margin-top".equals(name) && !"margin-bottom".equals(name);
        if (!MathUtil.approxEquals(width, 0.0) && !notVertical) {
            return;
        }
        // Example: a left margin of 30000 is stored as 21600, and a zero top margin is stored as
        // 0.
        int cap = "margin-left".equals(name) || "margin-right".equals(name) ? 21600 : 18928;
        spacing.setProperty(code, Math.min(cap, MathUtil.toInt(width)));
    }

    /**
     * Maps a side code to its property code; any other side is ignored.
     */
    private static void setBorderElement(DocumentProperties spacing, LineFormat format, int side) {
        switch (side) {
            case 2: {
                spacing.setProperty(1380, format);
                break;
            }
            case 3: {
                spacing.setProperty(1350, format);
                break;
            }
            case 1: {
                spacing.setProperty(1360, format);
                break;
            }
            case 0: {
                spacing.setProperty(1370, format);
            }
        }
    }

    private void pushEntry(StyleState state, BackgroundStyle style) {
        this.entryStack.push(state);
        this.parentStack.push(style);
    }

    private StyleState popEntry() {
        StyleState state = this.entryStack.pop();
        this.parentStack.pop();
        return state;
    }

    /**
     * Follows colorIndex links from the id stamped on currentSection through entries in the event
     * hub and returns true on the first entry with offset 2.
     */
    private boolean hasParentBlock() {
        if (this.currentSection == null || this.currentSection.getProps().getSpacingFirst() == 0) {
            return false;
        }
        int id = this.currentSection.getProps().getSpacingFirst();
        StyleState state;
        while ((state = this.lookupEntry(id)) != null) {
            if (state.getOffset() == 2) {
                return true;
            }
            id = state.getColorIndex();
        }
        return false;
    }

    // Picks a non-zero id that is not yet in use.
    private int allocateId() {
        int id;
        do {
            id = Math.abs(UUID.randomUUID().hashCode());
        } while (id == 0 || this.usedIds.containsKey(id));
        this.usedIds.add(id, null);
        return id;
    }

    private StyleState newEntry() {
        return new StyleState(this.allocateId());
    }

    /**
     * True when the cursor paragraph holds only leaf types and is the only child of a node of type
     * 3.
     */
    private boolean isSpecialLayout() {
        return this.document.getCursorParagraph().hasOnlyLeafTypes() && isOnlyChildOf(this.document.getCursorParagraph(), 3);
    }

    /**
     * Returns false, pushing nothing, for elements that are not block display.
     */
    final boolean enterElement() {
        if (!this.matchesRule(this.cursor.getViewState().getName(), this.cursor.getBoxStyle())) {
            return false;
        }
        StyleState state = this.newEntry();
        state.setOffset(BorderAndSpacingTracker.classifyTag(this.cursor.getViewState().getName()));
        if (this.hasEntries()) {
            StyleState top = this.entryStack.peek();
            state.setColorIndex(top.getIndex());
            // A body element takes the top entry's place: it inherits that entry's colorIndex,
            // pops it, and clears pendingEntry so leaveElement does not release it. It is demoted
            // to offset 0 when currentSection already leads to an offset-2 entry in the hub.
            if (state.getOffset() == 2) {
                state.setColorIndex(top.getColorIndex());
                this.popEntry();
                this.pendingEntry = null;
                if (this.hasParentBlock()) {
                    state.setOffset(0);
                }
            }
        }
        this.pushEntry(state, new BackgroundStyle(this.cursor.getBoxStyle()));
        // Borders and margins are written into the new entry's own text properties, not onto the
        // paragraph.
        BorderAndSpacingTracker.applyBorders(this.cursor.getBoxStyle(), state.getTextProperties());
        BorderAndSpacingTracker.applyMargins(this.cursor.getBoxStyle(), state.getTextProperties());
        // For display type 1 the cursor paragraph takes the entry id, and if that paragraph is
        // currentSection it stops being skipped by leaveElement.
        if (this.cursor.getDisplayType() == 1) {
            this.document.getCursorParagraph().getProps().setSpacingFirst(state.getIndex());
            if (this.currentSection == this.document.getCursorParagraph()) {
                this.currentSection = null;
            }
        }
        return true;
    }

    final void trackParagraph(StyledBox box) {
        if (this.suppressed) {
            return;
        }
        this.pendingParagraphs.add(box);
    }

    /**
     * Acts only when the node's previous sibling is also a DocumentContext3 and shouldReplace
     * approves. It then inserts a new paragraph with style value 130 set to true between the two,
     * carrying the second node's division id if it has one. The sibling's parent is cast to
     * ContentNode4.
     */
    final void insertPlaceholder(DocumentContext3 node) {
        DocumentContext3 owner;
        if (node == null) {
            return;
        }
        if ((owner = Casts.cast(node.getPreviousSibling(), DocumentContext3.class)) == null) {
            return;
        }
        if (!this.shouldReplace(owner, node)) {
            return;
        }
        StyledBox box = new StyledBox(this.document.getDocument());
        box.getStyleProps().setValue2(130, BoolExpr.TRUE);
        ((ContentNode4) owner.getParentNode()).insertAfter(box, owner);
        int id = divIdOf(node);
        if (id != 0) {
            box.getProps().setSpacingFirst(id);
        }
    }

    /**
     * Does nothing without entries or without a first row. Every row gets the top entry's id under
     * key 5015, and an owning StyledBox gets it as property 1585 without clearing borders.
     */
    final void applyPendingStyle(DocumentContext3 node) {
        if (this.suppressed) {
            return;
        }
        if (!this.hasEntries() || node.getFirstRow() == null) {
            return;
        }
        StyleState top = this.entryStack.peek();
        for (LayoutNode child : node.getRows()) {
            child.getData().setProperty(5015, top.getIndex());
        }
        StyledBox box = Casts.cast(node.getOwnerNode(), StyledBox.class);
        if (box == null) {
            return;
        }
        BorderAndSpacingTracker.applyStyleToContainer(box, top, false);
    }

    final void leaveElement(boolean flag) {
        // The root entry is released here, before the paragraph is stamped, so an id that points
        // to it can be resolved through the hub.
        if (this.pendingEntry != null && !this.trackOnly) {
            this.releaseEntry(this.pendingEntry);
            this.pendingEntry = null;
        }
        StyledBox box = this.document.getCursorParagraph();
        if (box.hasRootParent()) {
            return;
        }
        if (box == this.currentSection) {
            return;
        }
        // In suppressed mode no entries exist, so the paragraph only copies the id already stamped
        // on the section's paragraph.
        if (this.suppressed && this.currentSection != null && this.currentSection.getProps().getSpacingFirst() != 0) {
            box.getProps().setSpacingFirst(this.currentSection.getProps().getSpacingFirst());
        }
        if (this.suppressed) {
            return;
        }
        // With no open entry the paragraph loses any earlier 1585 stamp.
        if (this.hasEntries()) {
            BorderAndSpacingTracker.applyStyleToContainer(box, this.entryStack.peek(), flag);
            this.updateParentStyle(box);
        } else {
            box.getProps().clearProperty(1585);
        }
    }

    /**
     * Must be called before the other methods, since it sets document and cursor.
     */
    final void beginSection(DocumentBuilder doc, TableStyler table) {
        this.document = doc;
        this.cursor = table;
        doc.getCursorParagraph();
        StyledBox sectionBox = this.document.getCursorParagraph();
        boolean special = this.isSpecialLayout();
        // A special layout in the first section's header is left untracked outside trackOnly mode;
        // currentSection is not set.
        if (special && sectionBox.getHeader() == this.document.getDocument().getFirstSection() && !this.trackOnly) {
            return;
        }
        this.currentSection = sectionBox;
        if (this.suppressed) {
            return;
        }
        // Existing hub ids are recorded so allocateId cannot hand out one of them.
        for (int i = 0; i < this.document.getDocument().getEventHub().size(); ++i) {
            StyleState item = this.document.getDocument().getEventHub().getAt(i);
            this.usedIds.add(item.getIndex(), null);
        }
        if (!this.trackOnly) {
            this.pendingEntry = this.newEntry();
            // The root entry gets offset 2 for a root-parented paragraph, a special layout, or an
            // empty paragraph that is the only child of a node of type 4. Otherwise its colorIndex
            // is the id already stamped on the section paragraph.
            boolean flagged = this.currentSection.getCount() == 0 && isOnlyChildOf(this.currentSection, 4);
            if (this.currentSection.hasRootParent() || special || flagged) {
                this.pendingEntry.setOffset(2);
            } else {
                this.pendingEntry.setColorIndex(this.currentSection.getProps().getSpacingFirst());
            }
            if (this.document.isAtBlockStart()) {
                this.currentSection.getProps().setSpacingFirst(this.pendingEntry.getIndex());
            }
        }
        // In trackOnly mode there is no root entry and nothing is pushed; currentSection is
        // cleared.
        if (this.trackOnly) {
            this.currentSection = null;
            return;
        }
        this.pushEntry(this.pendingEntry, new BackgroundStyle((Declaration)null));
    }

    /**
     * Pops the entry for a matching block element, then walks from the cursor paragraph up through
     * parents of node type 8 while each paragraph still carries the popped id.
     */
    final void exitElement(BidiRunBuffer buffer) {
        if (!this.matchesRule(this.cursor.getViewState().getName(), this.cursor.getBoxStyle())) {
            return;
        }
        if (!this.hasEntries()) return;
        StyleState state = this.popEntry();
        StyledBox box = this.document.getCursorParagraph();
        boolean release = false;
        do {
            if (box.getProps().getSpacingFirst() != state.getIndex()) break;
            // The entry is kept (released) if any such paragraph has non-leaf content, has a
            // parent of node type 5, or was tracked, or if the buffer still holds text; an empty,
            // untracked paragraph just loses its 1585 stamp.
            if (!box.hasOnlyLeafTypes() || !buffer.isEmpty() || box.getParentNode() != null && box.getParentNode().getNodeType()
 == 5 || this.pendingParagraphs.contains(box)) {
                release = true;
            } else {
                box.getProps().clearProperty(1585);
            }
            if (box.getParentNode() == null || box.getParentNode().getNodeType()
 != 8) break;
            box = (StyledBox)box.getParentNode();
        } while (true);
        if (release) {
            this.releaseEntry(state);
            // A released entry with a colorIndex also releases the entries it points to, so the
            // whole chain resolves.
            if (state.getColorIndex() != 0) {
                this.releaseOrphans(state);
            }
        }
    }
}
