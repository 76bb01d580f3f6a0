package app.layout2;

final class StyleProperties2 extends PropertyDefaults
{
    /**
     * Bold and italic pass the value as the third argument. Alignment passes false only for 2, and
     * the indents pass false only for 0.
     */
    final void setBold(boolean v)
    {
        setProperty(15250, v, v);
    }

    final void setItalic(boolean v)
    {
        setProperty(15240, v, v);
    }

    final void setAlignment(int value)
    {
        setProperty(15230, value, value != 2);
    }

    final int getLeftIndent()
    {
        return (Integer)getProperty(15260);
    }

    final int getRightIndent()
    {
        return (Integer)getProperty(15270);
    }

    final void setLeftIndent(int value)
    {
        setProperty(15260, value, value != 0);
    }

    final void setRightIndent(int value)
    {
        setProperty(15270, value, value != 0);
    }

    @Override
    final int getKind()
    {
        return 9;
    }
}
