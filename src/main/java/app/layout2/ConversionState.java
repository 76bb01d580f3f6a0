/*
 * Keeps the parser state for one RTF group, with each nested group getting its own instance linked
 * to its parent. A child copies its parent's offsets and builds its font scope from the parent's.
 * It either opens a new destination through the parent story's selectChild or keeps the parent's
 * encoding and story. Page, table and run property sets start out null and are filled on first
 * access from copyResolved of the nearest ancestor that has one. buildSection and buildTableProps
 * combine these sets with entries from the document's style collection to produce the properties
 * handed on for a section or paragraph.
 */
package app.layout2;

import app.core.Casts;

final class ConversionState implements PropertyPair2 {
    /**
     * Null until getPrimary runs, so findPageProps can skip this group and reach an ancestor's
     * set; the same holds for tableProps and runProps.
     */
    private RunSource pageProps;
    private DocumentProperties tableProps;
    private ColumnInfo runProps;
    /**
     * Set only by markFinished and never cleared in this class.
     */
    private boolean finished;
    /**
     * Each group gets a fresh tracker rather than the parent's; buildSection checks only whether
     * this group's tracker has started.
     */
    private StateTracker tabStops;
    private int startOffset;
    private int endOffset;
    private DocumentModel document;
    private IndexedName2 encoding;
    private DestinationState story;
    /**
     * Null only for the root state built by the single-argument constructor.
     */
    private ConversionState parent;
    private RtfFontScope fontScope;
    /**
     * This group is a \\upr group: of its nested groups only \\ud is read.
     */
    private boolean unicodePair;

    /**
     * Root state: encoding is the keyword looked up for "\\rtf" and the story is a new
     * RtfControlHandler2 over the document.
     */
    ConversionState(DocumentModel document) {
        this.tabStops = new StateTracker();
        this.startOffset = -1;
        this.endOffset = -1;
        this.document = document;
        this.encoding = RtfKeywords.lookup("\\rtf");
        this.story = new RtfControlHandler2(document);
        this.fontScope = new RtfFontScope();
    }

    /**
     * The encoding argument may be null, in which case the group keeps its parent's encoding and
     * story.
     */
    ConversionState(DocumentModel document, ConversionState parent, IndexedName2 encoding) {
        this.tabStops = new StateTracker();
        this.startOffset = -1;
        this.endOffset = -1;
        this.document = document;
        this.parent = parent;
        this.startOffset = parent.startOffset;
        this.endOffset = parent.endOffset;
        this.fontScope = new RtfFontScope(parent.fontScope);
        if (isFieldType(encoding)) {
            this.encoding = encoding;
            // Under a group without a story (one selectChild declined) nested groups have none either.
            this.story = this.parent.story != null ? this.parent.story.selectChild(encoding) : null;
        }
        else {
            this.encoding = this.parent.encoding;
            this.story = this.parent.story;
        }
        this.unicodePair = encoding != null && encoding.getIndex() == 110;
        // In {\\upr{ansi text}{\\*\\ud{unicode text}}} the ANSI alternative is skipped.
        if (this.parent.unicodePair && (encoding == null || encoding.getIndex() != 111)) {
            this.story = new SkippedDestination(document);
        }
    }

    private static boolean isFieldType(IndexedName2 name) {
        if (name == null) {
            return false;
        }
        int code = name.getIndex();
        return code != 110 && code != 111;
    }

    /**
     * Starts at this group itself, so a set already filled here wins over any ancestor's; returns
     * null only when no group up to the root has one.
     */
    private ColumnInfo findRunProps() {
        ConversionState state = this;
        do {
            ColumnInfo props = state.runProps;
            if (props != null) {
                return props;
            }
            state = state.parent;
        } while (state != null);
        return null;
    }

    private DocumentProperties findTableProps() {
        ConversionState state = this;
        do {
            DocumentProperties props = state.tableProps;
            if (props != null) {
                return props;
            }
            state = state.parent;
        } while (state != null);
        return null;
    }

    private RunSource findPageProps() {
        ConversionState state = this;
        do {
            RunSource props = state.pageProps;
            if (props != null) {
                return props;
            }
            state = state.parent;
        } while (state != null);
        return null;
    }

    /**
     * The style index the document resolves for (0, 0); used when no explicit cell offset (key
     * 1000) is set.
     */
    private int getDefaultIndex() {
        return this.document.resolveStyleIndex(0, 0);
    }

    @Override
    public final RunSource getPrimary() {
        if (this.pageProps == null) {
            PropertySet4 inherited = this.findPageProps();
            if (inherited != null) {
                this.pageProps = (RunSource)inherited.copyResolved();
                this.pageProps.delete(265);
            }
            else {
                this.pageProps = new RunSource();
                this.pageProps.setValue2(190, 24);
                this.pageProps.setValue2(350, 24);
            }
        }
        return this.pageProps;
    }

    @Override
    public final DocumentProperties getSecondary() {
        if (this.tableProps == null) {
            PropertySet4 inherited = this.findTableProps();
            if (inherited != null) {
                this.tableProps = (DocumentProperties)inherited.copyResolved();
            }
            else {
                RtfControlWords.resetFlags(this.tableProps = new DocumentProperties());
            }
        }
        return this.tableProps;
    }

    final DocumentProperties buildTableProps(boolean inherit) {
        // The upgrade runs on the live set before the copy, so both the result and the later key
        // 1000 checks see the upgraded values.
        LegacyCompatibilityUpgrader.upgradeOne(this.getSecondary());
        DocumentProperties result = (DocumentProperties)this.getSecondary().copyResolved();
        int defaultIndex = this.getDefaultIndex();
        int cellOffset;
        if (this.getSecondary().containsKey(1000)) {
            cellOffset = this.getSecondary().getCellOffset();
        }
        else {
            cellOffset = defaultIndex;
        }
        ElementNode cellNode = this.document.getDocument().getStyleCollection().getStyleOrDefault(cellOffset, 0);
        // A style that is not of type 1 is replaced by style 0.
        if (cellNode.getStyleType() != 1) {
            cellNode = this.document.getDocument().getStyleCollection().getStyleOrDefault(0, 0);
        }
        // Example: with no key 1000 and a default index of 3, cellOffset is 3 and is written into
        // the result; with a default index of 0 nothing is written.
        if (!this.getSecondary().containsKey(1000) && defaultIndex != 0) {
            result.setCellOffset(cellOffset);
        }
        DocumentProperties styleProps = new DocumentProperties();
        if (inherit) {
            int styleIndex = this.document.getTableState().getRowProperties().getStyleIndex();
            // safeCast yields null when the found style is not a TableStyleNode, and the
            // table-style step is then skipped.
            ElementNode tableStyle = (TableStyleNode)Casts.safeCast(this.document.getDocument().getStyleCollection().findStyleByStyleId(styleIndex, false), TableStyleNode.class);
            if (tableStyle != null) {
                styleProps = (DocumentProperties)cellNode.getParagraphProps().copyResolved();
                ElementNode baseNode = cellNode.getBaseStyle();
                PropertySet4 tableStyleProps = tableStyle.getParagraphProps();
                // With a base style, the table style's paragraph props are merged in; otherwise
                // all of them are copied in.
                if (baseNode != null) {
                    styleProps.mergeFrom(tableStyleProps);
                }
                else {
                    tableStyleProps.copyAllInto(styleProps);
                }
            }
        }
        // Runs whether or not inherit is set, after any table-style step.
        cellNode.getParagraphProps().copyAllInto(styleProps);
        RtfControlWords.copyRowState(styleProps, result);
        this.document.applyTableStyle(result, styleProps);
        // The style-derived set is attached to the result under key 1000.
        result.putNested(styleProps, 1000);
        return result;
    }

    /**
     * The paragraph formatting of a paragraph that ends now; in a table row it takes in the
     * table's style.
     */
    final DocumentProperties getParagraphFormat(boolean inTable) {
        return buildTableProps(inTable);
    }

    final ColumnInfo getRunProps() {
        if (this.runProps == null) {
            PropertySet4 inherited = this.findRunProps();
            this.runProps = (inherited != null) ? ((ColumnInfo)inherited.copyResolved()) : new ColumnInfo();
        }
        return this.runProps;
    }

    final IndexedName2 getEncoding() {
        return this.encoding;
    }

    final void markFinished() {
        this.finished = true;
    }

    final boolean isFinished() {
        return this.finished;
    }

    final ConversionState getParent() {
        return this.parent;
    }

    final int getEndOffset() {
        return this.endOffset;
    }

    final int getStartOffset() {
        return this.startOffset;
    }

    final StateTracker getTabStops() {
        return this.tabStops;
    }

    /**
     * True for the root, or when this group's encoding or story differs by reference from its
     * parent's, as after selectChild or a SkippedDestination.
     */
    final boolean isNewContext() {
        return this.parent == null || this.encoding != this.parent.encoding || this.story != this.parent.story;
    }

    final DestinationState getStory() {
        return this.story;
    }

    /**
     * The associated-character state of this group (\loch, \hich, \dbch, \ltrch, \rtlch).
     */
    final RtfFontScope getFontScope() {
        return this.fontScope;
    }

    /**
     * Whether \ltrch or \rtlch has marked a direction in this group; kept by the font scope.
     */
    final RtfFontScope getDirectionFlag() {
        return this.fontScope;
    }

    final RunSource buildSection() {
        // Starts from the document's defaults, then copies this group's page props over them.
        RunSource props = (RunSource)this.document.defaultProperties.copyResolved();
        this.getPrimary().copyAllInto(props);
        // Key 340 is filled from settings only when this group's tab-stop tracker has started and
        // no value is present.
        if (this.tabStops.isStarted() && !props.containsKey(340)) {
            props.setValue2(340, this.document.getSettings().getValue());
        }
        RunSource innerProps = new RunSource();
        int index;
        if (this.getSecondary().containsKey(1000)) {
            index = this.getSecondary().getCellOffset();
        }
        else {
            index = this.getDefaultIndex();
        }
        this.document.getDocument().getStyleCollection().getStyleOrDefault(index, 0).getRunProps().copyAllInto(innerProps);
        // Looks up the style named by the page props' style index, with 10 as the fallback
        // argument.
        ElementNode cellNode = this.document.getDocument().getStyleCollection().getStyleOrDefault(this.getPrimary().getStyleIndex(), 10);
        // A type-2 style adds its run props unless its identifier is 10; any other type instead
        // removes key 50 from props before the nested set is attached below.
        if (cellNode.getStyleType() == 2) {
            if (cellNode.getStyleIdentifier() != 10) {
                cellNode.getRunProps().copyAllInto(innerProps);
            }
        }
        else {
            props.delete(50);
        }
        props.putNested(innerProps, 50);
        return props;
    }

    final void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    final void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }
}
