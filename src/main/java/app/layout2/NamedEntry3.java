/*
 * Adds a name to the type value passed to the Mode base.
 */
package app.layout2;

class NamedEntry3 extends Mode
{
    private String name;

    NamedEntry3(int type, String name)
    {
        super(type);
        this.name = name;
    }

    final String getName()
    {
        return name;
    }
}
