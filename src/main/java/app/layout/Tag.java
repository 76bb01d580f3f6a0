package app.layout;

/**
 * Simple holder for a number, a label and an owning node.
 */
class Tag {
    /**
     * Priority starts at 0, and label and owner stay null until set.
     */
    private int priority;
    private String label;
    private LinkNode owner;

    int getPriority() { return priority; }

    void setPriority(int priority) { this.priority = priority; }

    void setOwner(LinkNode owner) { this.owner = owner; }

    void setLabel(String label) { this.label = label; }

    String getLabel() { return label; }

    LinkNode getOwner() { return owner; }
}
