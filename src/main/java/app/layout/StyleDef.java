package app.layout;

/**
 * A named graphic style as DerSequenceWriter registers it (putStyle) and turns into a cell
 * border line (buildStyle): for now only its line properties count.
 */
class StyleDef {

    /** The line (stroke) properties of the style; null when the style draws no line. */
    StrokeSpec stroke;
}
