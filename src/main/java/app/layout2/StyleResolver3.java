/*
 * Adds nothing to StringDecoder; it only passes the three handlers to its constructor.
 */
package app.layout2;

final class StyleResolver3 extends StringDecoder
{

    StyleResolver3(final BodyElementDispatcher shapeHandler, final AnnotationHandler2 styletoChar, final AnnotationHandler formtoCharsProvider)
    {
        super(shapeHandler, styletoChar, formtoCharsProvider);
    }
}
