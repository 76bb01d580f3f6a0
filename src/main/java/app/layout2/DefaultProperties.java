/*
 * A single shared map filled once with defaults for slots 0 to 9: Integer 2 in slots 3 and 6,
 * Double 0.0 in slots 0 and 1, Integer 0 in slot 2, false in slot 4, and fresh objects in slots 5,
 * 7, 8 and 9.
 */
package app.layout2;

final class DefaultProperties extends AttributeMap3
{
    private static DefaultProperties INSTANCE = new DefaultProperties();

    private DefaultProperties()
    {
        Integer two = 2;
        setAt(3, two);
        setAt(6, two);
        Double zero = 0.0;
        setAt(0, zero);
        setAt(2, 0);
        setAt(4, Boolean.FALSE);
        setAt(5, new ColorProperty());
        setAt(1, zero);
        setAt(9, new NullPlaceholder());
        setAt(7, new TextContentNode());
        setAt(8, new ShadingStyle());
    }

    static DefaultProperties getInstance()
    {
        return INSTANCE;
    }
}
