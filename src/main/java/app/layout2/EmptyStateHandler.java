package app.layout2;

/**
 * A style handler that writes nothing.
 */
final class EmptyStateHandler extends ElementStyleBase {

    /**
     * Empty override; nothing to write.
     */
    @Override
    protected final void applyElementStyle(ViewState visitor, PropertyMap2 masterStyles) {
        // Not implemented.
    }
}
