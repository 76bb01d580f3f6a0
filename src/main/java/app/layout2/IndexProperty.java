package app.layout2;

/**
 * List settings whose control type is given by the default index of the subclass.
 */
abstract class IndexProperty extends ListProperty {

    /**
     * The control type of the list (5 for a combo box).
     */
    abstract int getDefaultIndex();

    @Override
    final int getSize() {
        return this.getDefaultIndex();
    }
}
