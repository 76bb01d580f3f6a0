package app.layout2;

/**
 * List settings whose control type is given by the kind of the subclass.
 */
abstract class KindNodeBase extends ListProperty {

    /**
     * The control type of the list (4 for a drop-down list).
     */
    abstract int getKind();

    @Override
    final int getSize() {
        return this.getKind();
    }
}
