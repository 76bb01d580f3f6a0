/*
 * Two-key rule set up with the -aw-border-right property and its width and style keys.
 */
package app.layout2;

final class RightBorderStyle extends TwoKeyRule
{
    RightBorderStyle()
    {
        super("-aw-border-right", "-aw-border-right-width", "-aw-border-right-style");
    }
}
