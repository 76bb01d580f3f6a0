package app.layout2;

import app.core.ByteReader;

/**
 * A building block of the glossary document (node type 32): a named piece of content, such as an
 * AutoText entry or the placeholder text of a content control, kept in sections of its own. Its
 * types and behaviors are flag sets; addType and addBehavior add one flag each.
 */
public final class HeaderFooter extends ContentNode4<FieldResult> {
    private String name = "";
    private String category = "";
    private String description = "";
    private String style = "";
    private int gallery;
    private int type;
    private int behavior;
    private int options;
    private int nameHash;
    private boolean decorated;
    private ByteReader guid;

    public HeaderFooter(DocumentNode2 document) {
        super(document);
    }

    @Override
    public int getNodeType() {
        return 32;
    }

    /**
     * Only sections go into a building block.
     */
    @Override
    final boolean canInsertChild(Node2 node) {
        return node.getNodeType() == 2;
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptChildren(visitor);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitHeaderFooterBefore(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitHeaderFooterAfter(this);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value == null ? "" : value;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String value) {
        this.category = value == null ? "" : value;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String value) {
        this.description = value == null ? "" : value;
    }

    /**
     * The name of the style the building block is inserted with.
     */
    /**
     * The building block's GUID (w:guid), or null when it has none.
     */
    public ByteReader getGuid() {
        return this.guid;
    }

    public void setGuid(ByteReader value) {
        this.guid = value;
    }

    public String getStyle() {
        return this.style;
    }

    public void setStyle(String value) {
        this.style = value == null ? "" : value;
    }

    public int getGallery() {
        return this.gallery;
    }

    public void setGallery(int value) {
        this.gallery = value;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int value) {
        this.type = value;
    }

    final void addType(int value) {
        this.type |= value;
    }

    public int getBehavior() {
        return this.behavior;
    }

    public void setBehavior(int value) {
        this.behavior = value;
    }

    final void addBehavior(int value) {
        this.behavior |= value;
    }

    final int getOptions() {
        return this.options;
    }

    final void setOptions(int value) {
        this.options = value;
    }

    /**
     * The hash of the name that the binary glossary stores with the entry.
     */
    final int getNameHash() {
        return this.nameHash;
    }

    final void setNameHash(int value) {
        this.nameHash = value;
    }

    final boolean isDecorated() {
        return this.decorated;
    }

    final void setDecorated(boolean value) {
        this.decorated = value;
    }
}
