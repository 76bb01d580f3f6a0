package app.layout2;

final class GroupCollector extends StringDecoder
{

    /**
     * The DOCX table reader: adds nothing to StringDecoder and only passes the body dispatcher, the
     * paragraph properties reader and the cell properties reader through (StyleResolver3 is the
     * WordML one).
     */
    GroupCollector(final ElementDispatcher2 shapeHandler, final StyleStore styletoChar, final TrackedChangeHandler formtoCharsProvider)
    {
        super(shapeHandler, styletoChar, formtoCharsProvider);
    }
}
