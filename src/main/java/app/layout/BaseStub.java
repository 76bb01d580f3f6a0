package app.layout;

/**
 * The base of the raw text node of an SVG document: character data takes no attributes.
 */
class BaseStub extends PresentationAttributes {
}
