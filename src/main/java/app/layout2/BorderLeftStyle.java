/*
 * Declares the style property named "border-left-style".
 */
package app.layout2;

final class BorderLeftStyle
    extends StyleBase
{
    BorderLeftStyle()
    {
        super("border-left-style");
    }
}
