/*
 * Holds three independently set, nullable slots: a style collection, a graphics state and a style
 * snapshot. copySnapshot builds a new holder from each component's own copy.
 */
package app.layout2;

final class ResourceSnapshot {

    private StyleCollection2 styles;

    private GraphicsState3 graphicsState;

    private StyleSnapshot styleSnapshot;

    final void setStyles(StyleCollection2 styles) {
        this.styles = styles;
    }

    final void setGraphicsState(GraphicsState3 graphicsState) {
        this.graphicsState = graphicsState;
    }

    final void setStyleSnapshot(StyleSnapshot styleSnapshot) {
        this.styleSnapshot = styleSnapshot;
    }

    final GraphicsState3 getGraphicsState() {
        return graphicsState;
    }

    final StyleSnapshot getStyleSnapshot() {
        return styleSnapshot;
    }

    final StyleCollection2 getStyles() {
        return styles;
    }

    /**
     * Each null slot stays null in the result.
     */
    final ResourceSnapshot copySnapshot() {
        ResourceSnapshot copy = new app.layout2.ResourceSnapshot();
        if (styleSnapshot != null) {
            // Each non-null slot receives its component's copy() result, not the original
            // reference.
            copy.styleSnapshot = styleSnapshot.copy();
        }
        if (graphicsState != null) {
            copy.graphicsState = graphicsState.copy();
        }
        if (styles != null) {
            copy.styles = styles.copy();
        }
        return copy;
    }
}
