/*
 * A two-key rule for the left-border shorthand and its width and style properties.
 */
package app.layout2;

final class LeftBorderSpec extends TwoKeyRule
{
    LeftBorderSpec()
    {
        super("-aw-border-left", "-aw-border-left-width", "-aw-border-left-style");
    }
}
