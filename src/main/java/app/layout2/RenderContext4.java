package app.layout2;

/**
 * Read access to a start node, separator, paragraph and label, plus hidden and deleted flags.
 */
interface RenderContext4 {
    ElementNode2 getSeparator();

    String getLabel();

    GroupNode2 getStartNode();

    FlaggedShape getParagraph();

    boolean isHidden();

    boolean isDeleted();
}
