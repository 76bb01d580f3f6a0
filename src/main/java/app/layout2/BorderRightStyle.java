package app.layout2;

/**
 * All behaviour comes from StyleBase. Only the property name differs.
 */
final class BorderRightStyle extends StyleBase
{
    BorderRightStyle()
    {
        super("-aw-border-right-style");
    }
}
