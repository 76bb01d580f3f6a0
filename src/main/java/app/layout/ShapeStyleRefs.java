package app.layout;

/**
 * The style references of a drawing object (DrawingML xdr:style): the theme fill it takes when its
 * own fill is automatic -- the index into the theme's fill styles (0: none) and the colour to use.
 */
class ShapeStyleRefs {

    /** One reference: the theme style index and its colour. */
    static final class Ref {
        int type;
        final DrawingColor color = new DrawingColor();
    }

    /** The fill reference; null when the object has none. */
    Ref fill;
}
