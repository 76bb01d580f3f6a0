/*
 * Provides one shared AttributeMap3 that the private constructor preloads with fixed values for
 * keys 0 to 10, 12 to 14 and 20 (20 explicitly null), leaving 11 and 15 to 19 unset; getInstance
 * returns that same instance.
 */
package app.layout2;

final class DefaultSettings extends AttributeMap3
{
    private static DefaultSettings INSTANCE = new DefaultSettings();

    private DefaultSettings()
    {
        set(0, 0);
        set(1, 0);
        set(2, 914400);
        set(3, Boolean.TRUE);
        set(4, 3);
        set(5, Boolean.FALSE);
        set(6, 0);
        set(7, Boolean.FALSE);
        set(8, 0);
        set(9, 0);
        set(10, Boolean.FALSE);
        set(12, new NumberValue());
        set(13, new StateHolder());
        set(14, new StateHolder());
        set(20, null);
    }

    static DefaultSettings getInstance()
    {
        return INSTANCE;
    }
}
