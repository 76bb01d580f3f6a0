package app.layout;

/**
 * An SVG polygon: a closed point-list shape, with the defaults of a polyline.
 */
class SvgPolygon extends SpreadsheetParserBase {
}
