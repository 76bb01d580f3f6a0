/*
 * Declares the inside-horizontal border shorthand with its width, style and colour sub-properties.
 */
package app.layout2;

final class InsideHorizontalBorderProperty extends TripleValueProperty
{
    InsideHorizontalBorderProperty() {
        super("-aw-border-insideh", "-aw-border-insideh-width", "-aw-border-insideh-style", "-aw-border-insideh-color");
    }
}
