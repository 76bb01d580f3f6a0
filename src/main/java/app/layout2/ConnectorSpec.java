package app.layout2;

/**
 * What a property's value is resolved against while styles are computed: the style of the element
 * being computed (start point) and the computed style of its parent (end point), which relative
 * values such as em lengths and match-parent refer to.
 */
final class ConnectorSpec {
    private final ComputedStyle startPoint;
    private final ComputedStyle endPoint;

    ConnectorSpec(ComputedStyle startPoint, ComputedStyle endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /** The style of the element being computed. */
    ComputedStyle getStartPoint() {
        return this.startPoint;
    }

    /** The computed style of the parent element. */
    ComputedStyle getEndPoint() {
        return this.endPoint;
    }

    /**
     * Whether the style is computed for a ::before or ::after box. The importer computes styles
     * for document elements only and generates no pseudo-element boxes, so this is false.
     */
    boolean isPseudoElement() {
        return false;
    }
}
