package app.layout2;

/**
 * The colour scheme of a theme (a:clrScheme): the twelve scheme colours dk1, lt1, dk2, lt2,
 * accent1 to accent6, hlink and folHlink under the indexes of ThemeColors. The aliases tx1, bg1,
 * tx2 and bg2 (12 to 15) read dk1, lt1, dk2 and lt2.
 */
final class ColorScheme implements Cloneable
{
    /** The last identity handed out; each new or changed scheme takes the next one. */
    private static int lastIdentity;

    private Theme theme;
    private String name = "";
    private Color3[] colors = new Color3[12];
    private boolean dirty;
    private int identity;

    ColorScheme(Theme theme)
    {
        this.theme = theme;
        this.identity = nextIdentity();
    }

    private static synchronized int nextIdentity()
    {
        return ++lastIdentity;
    }

    /** The slot of a colour index: the aliases 12 to 15 map to dk1, lt1, dk2 and lt2. */
    private static int slotOf(int index)
    {
        switch (index)
        {
            case 12:
                return 0;
            case 13:
                return 2;
            case 14:
                return 1;
            case 15:
                return 3;
            default:
                if (index < 0 || index > 11)
                {
                    throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
                }
                return index;
        }
    }

    final void setTheme(Theme theme)
    {
        this.theme = theme;
    }

    final String getName()
    {
        return name;
    }

    final void setName(String name)
    {
        this.name = name;
    }

    /** The colour under the given index; null when the scheme does not define it. */
    final Color3 getColor(int index)
    {
        return colors[slotOf(index)];
    }

    /** Sets a colour; the scheme is then dirty and no longer matches the schemes it was copied from. */
    final void setColor(Color3 color, int index)
    {
        colors[slotOf(index)] = color;
        dirty = true;
        identity = nextIdentity();
    }

    /** True once a colour was set. */
    final boolean isDirty()
    {
        return dirty;
    }

    /** Two schemes with the same identity hold the same colours: one is an unchanged copy of the other. */
    final int getIdentity()
    {
        return identity;
    }

    /** A copy with its own colours; it keeps the identity and the theme, which the caller resets. */
    final ColorScheme copy()
    {
        ColorScheme copy;
        try
        {
            copy = (ColorScheme) clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
        copy.colors = new Color3[colors.length];
        for (int i = 0; i < colors.length; i++)
        {
            if (colors[i] != null)
            {
                copy.colors[i] = colors[i].copyColor();
            }
        }
        return copy;
    }
}
