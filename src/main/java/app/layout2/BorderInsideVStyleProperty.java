package app.layout2;

/**
 Style property for the inside vertical borders.
*/
final class BorderInsideVStyleProperty extends StyleBase
{
    /**
     * Only sets the property name. All behavior comes from StyleBase.
     */
    BorderInsideVStyleProperty()
    {
        super("-aw-border-insidev-style");
    }
}
