/*
 * A single shared NameEncoding whose encode returns the same pure-#PCDATA message for any name;
 * its name is null and its parent is itself.
 */
package app.core;

public final class EmptyContentModel extends NameEncoding
{
    final  String                    message;
    static final EmptyContentModel EMPTY =
            new EmptyContentModel("No elements allowed in pure #PCDATA content model");

    private EmptyContentModel(final String message)
    {
        this.message = message;
    }
    /**
     * This is the only instance, because the constructor is private and used just for EMPTY.
     */
    public static EmptyContentModel empty() {
        return EMPTY;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final NameEncoding getParent() {
        return this;
    }

    @Override
    public final String encode(final QualifiedName name) {
        return message;
    }
}
