package app.layout2;

/**
 * Typed view over a document's sections (node type 2), its direct children only.
 */
public class ParagraphList extends NodeCollection<FieldResult> {

    ParagraphList(ContentNode4 document) {
        super(document, 2, false);
    }

    @Override
    public FieldResult nodeAt(int index) {
        return (FieldResult) super.nodeAt(index);
    }
}
