/*
 * TextMatcher2 that ranks a font name 2 when it equals the default or the custom name under
 * equalsNonBlank, and 0 otherwise. It duplicates itself with Object.clone, which gives a shallow
 * copy sharing both name strings.
 */
package app.layout2;

final class NamedStyle extends TextMatcher2
    implements Cloneable
{
private String defaultName;
private String customName;

private Object copyInstance()
{
    try
    {
        // The class implements Cloneable, so the catch only wraps a checked exception the compiler
        // requires into an IllegalStateException.
        return this.clone();
    }
    catch (CloneNotSupportedException e)
    {
        throw new IllegalStateException(e);
    }
}

/**
 * @inheritdoc 
 */
@Override
public final int rank(String fontName)
{
    if (TextMatcher2.equalsNonBlank(fontName, this.defaultName))
    {
        return 2;
    }

    if (TextMatcher2.equalsNonBlank(fontName, this.customName))
    {
        return 2;
    }

    return 0;
}

/**
 * @inheritdoc 
 */
@Override
final TextMatcher2 duplicate()
{
    return (TextMatcher2) this.copyInstance();
}

public final void setCustomName(String v)
{
    this.customName = v;
}

public final void setDefaultName(String v)
{
    this.defaultName = v;
}
}
