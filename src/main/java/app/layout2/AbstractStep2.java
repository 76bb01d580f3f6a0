package app.layout2;

/**
 * A render context step that runs through execute.
 */
abstract class AbstractStep2 extends RenderContext6 {
    abstract void execute();

    /**
     * The size in bytes of the block execute wrote (an index's TAGX section): the index entries
     * follow it, after the record header.
     */
    final int getOffset() {
        return getPageCount();
    }
}
