/*
 * A plain holder for a DocumentProperties, a ParagraphState and a ParseContext in mutable package
 * fields.
 */
package app.layout2;

final class StyleBundle
{
    StyleBundle(DocumentProperties d, ParagraphState c, ParseContext f)
    {
        layout = d;
        style = c;
        format = f;
    }

    DocumentProperties layout;
    ParagraphState style;
    ParseContext format;
}
