package app.layout2;

/**
 * A structured document tag (content control, node type 28). Its level tells where it stands and
 * what it may hold: 1 inline content inside a paragraph, 2 block content (paragraphs and
 * tables), 3 table rows, 4 table cells; 0 while unknown. The control type tells what kind of
 * control it is (plain text, rich text, picture, date, drop-down list and so on).
 */
public class Section2 extends ContentNode4<Node2> implements Sized {
    private int level;
    private int controlType;
    private String tag = "";
    private boolean contentsLocked;
    private boolean sdtLocked;
    private CopyableBase control;
    private int key;
    private String title = "";
    private boolean showingPlaceholder;
    private boolean contentApplied;
    private int webExtensionState;
    private int appearance;
    private RunSource runProperties = new RunSource();
    private RunSource primaryFormat = new RunSource();
    private RunSource secondaryFormat = new RunSource();
    private Document contentDocument;
    private DataBindingProperty dataBinding = new DataBindingProperty();
    private String placeholder;
    private app.core.Color2 color;
    private String themeColor;
    private String themeShade;
    private String themeTint;
    private CloneableNode primaryValue;
    private CloneableNode secondaryValue;
    private IndexedStyle primaryStyle;
    private IndexedStyle secondaryStyle;
    private int label;
    private int tabIndex;
    private boolean temporary;

    Section2(DocumentNode2 document, int level) {
        super(document);
        this.level = level;
    }

    @Override
    public int getNodeType() {
        return 28;
    }

    /**
     * Inline tags take inline content, block tags paragraphs, tables and block tags, row tags
     * rows and cell tags cells; a tag of unknown level takes anything but whole sections.
     */
    @Override
    final boolean canInsertChild(Node2 node) {
        switch (this.level) {
            case 1:
                return NodeUtils2.isInlineContent(node);
            case 2:
                return node.getNodeType() == 8 || node.getNodeType() == 5 || node.getNodeType() == 28
                        || node.getNodeType() == 33 || node.getNodeType() == 34 || node.getNodeType() == 9
                        || node.getNodeType() == 10;
            case 3:
                return node.getNodeType() == 6 || node.getNodeType() == 28;
            case 4:
                return node.getNodeType() == 7;
            default:
                return node.getNodeType() != 2 && node.getNodeType() != 1;
        }
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptChildren(visitor);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitStructuredDocumentTag(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitStructuredDocumentTagEnd(this);
    }

    /**
     * The markup level: 0 unknown, 1 inline, 2 block, 3 row, 4 cell.
     */
    public int getSectionType() {
        return this.level;
    }

    public int getControlType() {
        return this.controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag == null ? "" : tag;
    }

    /**
     * Whether the contents of the control cannot be edited.
     */
    public boolean isContentsLocked() {
        return this.contentsLocked;
    }

    public void setContentsLocked(boolean contentsLocked) {
        this.contentsLocked = contentsLocked;
    }

    /**
     * Whether the control itself cannot be deleted.
     */
    public boolean isSdtLocked() {
        return this.sdtLocked;
    }

    public void setSdtLocked(boolean sdtLocked) {
        this.sdtLocked = sdtLocked;
    }

    /**
     * The settings of the control kind (list items, date format, check box symbols and so on);
     * null when none were read.
     */
    CopyableBase getControl() {
        return this.control;
    }

    void setControl(CopyableBase control) {
        this.control = control;
        this.controlType = control != null ? control.getSize() : 0;
    }

    /**
     * The items of a drop-down list or combo box control; null for other controls.
     */
    final StyleCollection3 getItems() {
        return this.control instanceof ListProperty ? ((ListProperty) this.control).getItems() : null;
    }

    /**
     * The items of a list control (as getItems).
     */
    final StyleCollection3 getStyleCollection() {
        return this.getItems();
    }

    /**
     * The markup level (as getSectionType).
     */
    public int getLevel() {
        return this.level;
    }

    /**
     * Sets the markup level, as the markup range code does once it knows where the tag stands
     * (1 when the tag goes into a paragraph).
     */
    final void setLevel(int level) {
        this.level = level;
    }

    /**
     * Gives the tag an id from its document when it has none yet, so the range start and the
     * range end made from it (which match by that id) find each other.
     */
    final void prepare() {
        if (this.key == 0) {
            this.key = this.getDocument().nextNodeId();
        }
    }

    /**
     * Whether the tag is a check box control that is checked; false for any other control.
     */
    final boolean isChecked() {
        return this.control instanceof CellBorderState && ((CellBorderState) this.control).isVisible();
    }

    /**
     * The markup level (as getLevel), which the markup range code reads through Sized.
     */
    @Override
    public int size() {
        return this.level;
    }

    /**
     * The control type (as getControlType): 10 picture, 12 plain text, 13 check box, 14
     * repeating section, 15 repeating section item and so on.
     */
    public int getSdtType() {
        return this.controlType;
    }

    public boolean isRepeatingSection() {
        return this.controlType == 14;
    }

    public boolean isRepeatingItem() {
        return this.controlType == 15;
    }

    /**
     * The settings of the control kind (as getControl).
     */
    CopyableBase getProperties() {
        return this.control;
    }

    /**
     * The id of the tag, unique in its document.
     */
    public int getKey() {
        return this.key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    /**
     * Whether the tag shows its placeholder text instead of content.
     */
    public boolean isShowingPlaceholder() {
        return this.showingPlaceholder;
    }

    public void setShowingPlaceholder(boolean value) {
        this.showingPlaceholder = value;
    }

    /**
     * Whether the content document has been put into the tag.
     */
    final boolean isContentApplied() {
        return this.contentApplied;
    }

    final void setContentApplied(boolean value) {
        this.contentApplied = value;
    }

    /**
     * The document the tag's content comes from (a rich text or building block), or null.
     */
    final Document getContentDocument() {
        return this.contentDocument;
    }

    final void setContentDocument(Document value) {
        this.contentDocument = value;
    }

    /**
     * The state of a web extension bound to the tag: 0 none, 1 bound, 2 bound and loaded.
     */
    final int getWebExtensionState() {
        return this.webExtensionState;
    }

    final void setWebExtensionState(int value) {
        this.webExtensionState = value;
    }

    /**
     * How the control shows in the document (w15:appearance, as AttributeValues.parseAppearance
     * numbers it; 0 is the bounding box).
     */
    final void setAppearance(int value) {
        this.appearance = value;
    }

    final int getAppearance() {
        return this.appearance;
    }

    /**
     * Whether a markup range can be wrapped around first..last with a range start before first
     * and a range end after last: both must stand in one parent node.
     */
    static boolean canWrap(Node2 first, Node2 last) {
        return first != null && last != null && first.getParentNode() != null
                && first.getParentNode() == last.getParentNode();
    }

    /**
     * Whether the tag uses markup that only the Word 2013 schema (w15) knows: a repeating section
     * or section item, a colour, an appearance other than the bounding box, or a web extension.
     */
    final boolean hasExtendedMarkup() {
        return this.isRepeatingSection() || this.isRepeatingItem() || this.color != null
                || this.themeColor != null || this.appearance != 0 || this.webExtensionState != 0;
    }

    /**
     * The run properties of the tag's content.
     */
    public RunSource getRunProperties() {
        return this.runProperties;
    }

    final RunSource getContentFormat() {
        return this.runProperties;
    }

    final void setRunProperties(RunSource value) {
        this.runProperties = value;
    }

    /**
     * The run properties of the tag's start mark.
     */
    final RunSource getPrimaryFormat() {
        return this.primaryFormat;
    }

    /**
     * The run properties of the tag's end mark.
     */
    final RunSource getSecondaryFormat() {
        return this.secondaryFormat;
    }

    /**
     * The name of the building block that holds the placeholder text (w:placeholder/w:docPart), or
     * null.
     */
    final String getPlaceholder() {
        return this.placeholder;
    }

    final void setPlaceholder(String value) {
        this.placeholder = value;
    }

    /**
     * The color of the tag's frame (w15:color val).
     */
    final void setColor(app.core.Color2 value) {
        this.color = value;
    }

    final void setThemeColor(String value) {
        this.themeColor = value;
    }

    final void setThemeShade(String value) {
        this.themeShade = value;
    }

    final void setThemeTint(String value) {
        this.themeTint = value;
    }

    /**
     * The values of the tag's two states (index 0 the primary, 1 the secondary one).
     */
    final void setPrimaryValue(CloneableNode value) {
        this.primaryValue = value;
    }

    final void setSecondaryValue(CloneableNode value) {
        this.secondaryValue = value;
    }

    final void setPrimaryStyle(IndexedStyle value) {
        this.primaryStyle = value;
    }

    final void setSecondaryStyle(IndexedStyle value) {
        this.secondaryStyle = value;
    }

    /**
     * The friendly name of the tag (w:alias); the same as the title.
     */
    final void setAlias(String value) {
        this.setTitle(value);
    }

    /**
     * The id of the tag (w:id); the same as the key.
     */
    final void setId(int value) {
        this.setKey(value);
    }

    final void setLabel(int value) {
        this.label = value;
    }

    final void setTabIndex(int value) {
        this.tabIndex = value;
    }

    /**
     * Whether the tag is removed once its content is edited (w:temporary).
     */
    final void setTemporary(boolean value) {
        this.temporary = value;
    }

    /**
     * Whether an ancestor of the tag is a repeating section item.
     */
    final boolean isInRepeatingSection() {
        for (Node2 node = this.getParentNode(); node != null; node = node.getParentNode()) {
            if (node instanceof Section2 && ((Section2) node).isRepeatingItem())
                return true;
        }
        return false;
    }

    /**
     * The run properties of the tag's end mark (w:sdtEndPr); the same as getSecondaryFormat.
     */
    final RunSource getEndRunProperties() {
        return this.secondaryFormat;
    }

    public DocumentNode2 getOwnerDocument() {
        return this.getDocument();
    }

    /**
     * The copy gets its own copies of the run properties.
     */
    @Override
    Node2 copyNode(boolean deep, PairVisitor visitor) {
        Section2 copy = (Section2) super.copyNode(deep, visitor);
        copy.runProperties = (RunSource) this.runProperties.copyResolved();
        copy.primaryFormat = (RunSource) this.primaryFormat.copyResolved();
        copy.secondaryFormat = (RunSource) this.secondaryFormat.copyResolved();
        copy.dataBinding = new DataBindingProperty();
        copy.dataBinding.setMapping(this.dataBinding.getPartId(), this.dataBinding.getXPath(),
                this.dataBinding.getPrefixMappings());
        return copy;
    }

    /**
     * The XML mapping of the tag: the custom XML part and the XPath its content is bound to.
     */
    final DataBindingProperty getDataBinding() {
        return this.dataBinding;
    }

    final DataBindingProperty getBinding() {
        return this.dataBinding;
    }

    /**
     * The custom XML the tag is bound to, resolved against its document's custom XML parts.
     */
    final SdtXmlBinding getXmlPart() {
        return new SdtXmlBinding(this);
    }

    /**
     * Whether the tag holds a building block (a document part object, control type 8).
     */
    final boolean isSectionVisible() {
        return this.controlType == 8;
    }

    /**
     * The settings of the building block the tag holds (as getControl), or null.
     */
    final CopyableBase getBody() {
        return this.control;
    }

    /**
     * The tag whose pending content is put in place by flush.
     */
    final Section2 getLayout() {
        return this;
    }

    /**
     * Puts the content document of an inline tag into the tag, once.
     */
    final void flush() {
        SdtHelper.insertAllChildren(this);
    }

    /**
     * The settings of the control kind (as getControl); for a date control its
     * ChangeTrackingState.
     */
    final CopyableBase getStateHolder() {
        return this.control;
    }

    /**
     * The full date of a date control (w:fullDate); CalendarDate.EMPTY for other controls.
     */
    final app.core.CalendarDate getDateValue() {
        return this.control instanceof ChangeTrackingState
                ? ((ChangeTrackingState) this.control).getValueObject()
                : app.core.CalendarDate.EMPTY;
    }

    /**
     * The display format of a date control (w:dateFormat); "" for other controls.
     */
    final String getFormat() {
        return this.control instanceof ChangeTrackingState
                ? ((ChangeTrackingState) this.control).getValue()
                : "";
    }

    /**
     * The language id of a date control (w:lid); 0 for other controls.
     */
    final int getContent() {
        return this.control instanceof ChangeTrackingState
                ? ((ChangeTrackingState) this.control).getIndex()
                : 0;
    }

    /**
     * Puts the pending content of every tag of the document in place (run at the start of a save).
     */
    static void flushAll(Document document) {
        for (Object node : document.getChildNodes(28, true)) {
            ((Section2) node).flush();
        }
    }
}
