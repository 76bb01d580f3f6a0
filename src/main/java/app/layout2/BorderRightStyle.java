package app.layout2;

/**
 * All behaviour comes from BorderStyleProperty. Only the property name differs.
 */
final class BorderRightStyle extends BorderStyleProperty
{
    BorderRightStyle()
    {
        super("-aw-border-right-style");
    }
}
