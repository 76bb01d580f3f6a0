package app.layout;

/** The paragraphs of a text body (Document5.getParagraphs), in order. */
class ParagraphList extends AbstractItemList {

    @Override
    public ParagraphInfo get(int index) {
        return (ParagraphInfo) this.items.get(index);
    }

    void add(ParagraphInfo paragraph) {
        this.items.add(paragraph);
    }

    int count() {
        return this.items.size();
    }
}
