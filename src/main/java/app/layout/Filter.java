package app.layout;

/**
 * One source range of a multiple-consolidation-ranges pivot cache (ExternalBookBlock): the range
 * itself (a worksheet range source, read from its consolidation reference) and the item it maps to
 * in each page field (positions; -1 stands for the field's last item).
 */
class Filter {
    /** The block the range belongs to. */
    final ExternalBookBlock owner;
    /** The source range. */
    final CommentNode source;
    /** The item index in each page field. */
    int[] positions;

    /** A range of owner with pageCount page-field positions (all 0 until they are read). */
    Filter(ExternalBookBlock owner, int pageCount) {
        this.owner = owner;
        this.source = new CommentNode(owner.owner);
        this.positions = new int[Math.max(0, pageCount)];
    }
}
