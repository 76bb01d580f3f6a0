/*
 * Holds a named value with a fixed name and code, text that can be changed, and an owning
 * FontMetrics that can be reassigned. The shorter constructors default the code to 2 and the text
 * to null. accept does nothing.
 */
package app.core;

public final class NamedProperty
{
    protected final String name;
    protected String text;
    protected final int code;
    protected FontMetrics owner;

    public NamedProperty(FontMetrics owner, String name)
    {
        this(owner, name, 2);
    }

    public NamedProperty(FontMetrics owner, String name, int code)
    {
        this(owner, name, code, null);
    }

    public NamedProperty(FontMetrics owner, String name, int code, String text)
    {
        this.owner = owner;
        this.name = name;
        this.code = code;
        this.text = text;
    }

    public final String getName()
    {
        return this.name;
    }

    public final String getText() { return text; }

    public final void setText(String newText) { this.text = newText; }

    public final int getCode()
    {
        return this.code;
    }

    public final void accept(KeyValueStore visitor)
    {
    }

    public final void setOwner(FontMetrics value)
    {
        this.owner = value;
    }

    public final FontMetrics getOwner()
    {
        return this.owner;
    }
}
