package app.layout2;

/**
 * Keeps a document's properties, character style and paragraph format together.
 */
final class StyleBundle
{
    StyleBundle(DocumentProperties d, CharacterStyle c, ParagraphFormat f)
    {
        layout = d;
        style = c;
        format = f;
    }

    DocumentProperties layout;
    CharacterStyle style;
    ParagraphFormat format;
}
