package app.layout;

/**
 * The web extensions of a workbook (the xl/webextensions/webextensionN.xml parts), in the order
 * they were read. Task panes and the loader's part map refer to an extension by its index here;
 * ExternalLinkReader adds and fills them, WebExtensionWriter writes them back.
 */
class ExtensionList extends AbstractItemList {

    /** Adds an empty extension and returns its index. */
    int add() {
        ListUtil.add(this.items, new DocumentContext(null));
        return this.items.size() - 1;
    }

    @Override
    public DocumentContext get(int index) {
        return (DocumentContext) this.items.get(index);
    }
}
