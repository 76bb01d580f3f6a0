package app.layout2;

/**
 * Read access to a start node, separator and paragraph, plus hidden and deleted flags.
 */
interface RenderContext4 {
    ElementNode2 getSeparator();

    GroupNode2 getStartNode();

    FlaggedShape getParagraph();

    boolean isHidden();

    boolean isDeleted();

    /**
     * The alternative text an image made from this field takes; null (none) unless the field
     * carries one.
     */
    default String getAltText() {
        return null;
    }
}
