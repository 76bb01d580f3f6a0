package app.layout2;

/**
 * The rendering switches of a style property set (StyleProperties.getSettings): whether sizes
 * measured for it are scaled (the chart label mover then widens its step by 2.4). A new set
 * renders unscaled.
 */
final class StyleFlagSet {
    private boolean scaled;

    /**
     * Whether sizes measured with the style are scaled; false for a new set.
     */
    final boolean isScaled() {
        return this.scaled;
    }
}
