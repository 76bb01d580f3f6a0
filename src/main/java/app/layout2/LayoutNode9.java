package app.layout2;

/**
 * A node that carries run properties of its own, such as a comment or note anchored in a
 * paragraph, or a structured document tag seen through NodeDelegate. The reads and writes go to
 * those run properties; getChildAt and getRaw resolve through the styles as well.
 */
interface LayoutNode9 {

    /**
     * Replaces the run properties, where the node allows it.
     */
    void addChild(RunSource properties);

    /**
     * Removes all run properties.
     */
    void clear();

    /**
     * The run properties.
     */
    RunSource getChild();

    /**
     * The run properties resolved for the given key through the styles.
     */
    RunSource getChildAt(int key);

    DocumentNode2 getLayout();

    /**
     * The paragraph the node sits in.
     */
    StyledBox getOwner();

    /**
     * The value of a run property resolved through the styles.
     */
    Object getRaw(int key);

    Object getValueAt(int key, int mode);

    void removeAt(int key);

    /**
     * The value set directly on the node.
     */
    Object get(int key);

    void setItem(int key, Object value);
}
