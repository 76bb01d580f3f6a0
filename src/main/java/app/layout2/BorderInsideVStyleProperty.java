package app.layout2;

/**
 Style property for the inside vertical borders.
*/
final class BorderInsideVStyleProperty extends BorderStyleProperty
{
    /**
     * Only sets the property name. All behavior comes from BorderStyleProperty.
     */
    BorderInsideVStyleProperty()
    {
        super("-aw-border-insidev-style");
    }
}
