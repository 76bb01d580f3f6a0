/*
 * Declares a block element type that adds nothing to StyleHolder.
 */
package app.layout2;

class PlainBlockElement extends StyleHolder {
}
