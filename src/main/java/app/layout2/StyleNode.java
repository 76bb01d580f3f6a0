package app.layout2;

/**
 * Layout node with type code 9 that reads its style index from its attributes.
 */
final class StyleNode extends BaseLayoutHelper {

    /**
     * Returns the style index stored under attribute key 23.
     *
     * @return the style index
     */
    final int getStyleIndex() {
        // Unboxing throws when key 23 is missing or holds no Integer.
        return (Integer) this.getSettings().get(23);
    }

    @Override
    final int getType() {
        return 9;
    }
}
