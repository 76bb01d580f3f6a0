/*
 * Maps an SVG element name to a new ItemProvider for that element, and reports the name it used
 * through a one-element out array. Lookup goes through a fixed AttributeIndex, whose order decides
 * the switch cases.
 */
package app.layout;


class SvgElementFactory {
    /**
     * Positions in this list are the case labels in createElement, so inserting or reordering
     * names here shifts every mapping after that point.
     */
    private static final AttributeIndex elementNames = new AttributeIndex(
            "circle",
            "ellipse",
            "rect",
            "line",
            "polyline",
            "polygon",
            "path",
            "text",
            "tspan",
            "tref",
            "textPath",
            "altGlyph",
            "rawText",
            "use"
    );

    public static ItemProvider createElement(String svgElementName, String[] elementName) {
        if (svgElementName == null) {
            throw new IllegalArgumentException("svgElementName");
        }

        // The caller's name is written before lookup, so it is reported for every known element,
        // and the default branch overwrites it. elementName must have at least one slot.
        elementName[0] = svgElementName;

        switch (elementNames.indexOf(svgElementName)) {
            case 0:
                return new SvgCircle(); // circle
            case 1:
                return new SvgEllipse(); // ellipse
            case 2:
                return new PlaceholderTag(); // rect
            case 3:
                return new SvgLine(); // line
            case 4:
                return new SpreadsheetParserVariant(); // polyline
            case 5:
                return new SvgPolygon(); // polygon
            case 6:
                return new MarkerAttributes(); // path
            case 7:
                return new SvgText(); // text
            case 8:
                return new SvgTextSpan(); // tspan
            case 9:
                return new DefaultPolynomial(); // tref
            case 10:
                return new SvgTextPath(); // textPath
            case 11:
                return new SvgAltGlyph(); // altGlyph

            case 12:
                return new TableStub(); // rawText

            case 13:
                return new ShapeBase4(); // use
            default:
                elementName[0] = "default-element";
                return new FontDefaults(); // default element - matches any element name if another is not available
        }
    }
}
