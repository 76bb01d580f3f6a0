/*
 * Typed access to a style's numeric property keys. Each setter passes the condition for keeping
 * the value (true for bold and italic, not 2 for alignment, non-zero for indents), so default
 * values are removed rather than stored. getKind reports 9.
 */
package app.layout2;

final class StyleProperties2 extends PropertyDefaults
{
    final void setBold(boolean v)
    {
        setOrRemove(15250, v, v);
    }

    final void setItalic(boolean v)
    {
        setOrRemove(15240, v, v);
    }

    final void setAlignment(int value)
    {
        setOrRemove(15230, value, value != 2);
    }

    final int getLeftIndent()
    {
        return (Integer)getOrDefault(15260);
    }

    final int getRightIndent()
    {
        return (Integer)getOrDefault(15270);
    }

    final void setLeftIndent(int value)
    {
        setOrRemove(15260, value, value != 0);
    }

    final void setRightIndent(int value)
    {
        setOrRemove(15270, value, value != 0);
    }

    @Override
    final int getKind()
    {
        return 9;
    }
}
