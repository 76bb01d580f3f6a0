/*
 * Declares the style property named "-aw-border-insidev-color", adding nothing to StyleProperty.
 */
package app.layout2;

final class BorderInsideVColorProperty extends StyleProperty
{
    BorderInsideVColorProperty()
    {
        super("-aw-border-insidev-color");
    }
}
