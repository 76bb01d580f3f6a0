package app.layout2;

/**
 * Read access to a start node, separator, paragraph and label, plus hidden and deleted flags.
 */
interface RenderContext4 {
    FieldNodeBase getSeparator();

    String getLabel();

    FieldCode2 getStartNode();

    FlaggedShape getParagraph();

    boolean isHidden();

    boolean isDeleted();
}
