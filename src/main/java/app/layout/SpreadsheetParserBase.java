package app.layout;

/**
 * The base of the SVG point-list shapes (polyline, polygon): the marker properties of a path
 * (MarkerAttributes). The points list has no default; a shape without one is not drawn.
 */
class SpreadsheetParserBase extends MarkerAttributes {
}
