package app.layout2;

/**
 * The value of a run font property (ascii, hAnsi, east Asian, complex script): either a font
 * named directly or a font of the document theme given by its theme index. Instances are
 * immutable.
 */
final class FontRef implements Navigable
{
    private final String fontName;
    private final int themeIndex;
    private final boolean themeFont;

    private FontRef(String fontName, int themeIndex, boolean themeFont)
    {
        this.fontName = fontName;
        this.themeIndex = themeIndex;
        this.themeFont = themeFont;
    }

    static FontRef ofFontName(String fontName)
    {
        return new FontRef(fontName, 0, false);
    }

    static FontRef ofThemeIndex(int themeIndex)
    {
        return new FontRef(null, themeIndex, true);
    }

    /**
     * Returns the font name the reference stands for: the name itself, or for a theme font the
     * name the theme gives that index. Null when font is null, or a theme font has no theme.
     */
    static String resolveFont(FontRef font, Theme theme)
    {
        if (font == null)
        {
            return null;
        }

        if (!font.isThemeFont())
        {
            return font.getFontName();
        }

        return theme != null ? theme.getName(font.getThemeIndex()) : null;
    }

    /**
     * Whether the font the reference stands for (a theme font resolved through the theme) is one
     * of the fonts FontMapper lists as symbol fonts.
     */
    static boolean isSymbolFont(Theme theme, FontRef font)
    {
        String name = resolveFont(font, theme);
        return name != null && app.core.FontMapper.isSymbolFont(name);
    }

    final boolean isThemeFont()
    {
        return this.themeFont;
    }

    final int getThemeIndex()
    {
        return this.themeIndex;
    }

    final String getFontName()
    {
        return this.fontName;
    }

    /**
     * A font reference is never a default marker; it is stored as it is.
     */
    @Override
    public final boolean hasNext()
    {
        return false;
    }

    @Override
    public final Navigable next()
    {
        return this;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof FontRef))
        {
            return false;
        }

        FontRef other = (FontRef) obj;
        return this.themeFont == other.themeFont && this.themeIndex == other.themeIndex
            && (this.fontName == null ? other.fontName == null : this.fontName.equals(other.fontName));
    }

    @Override
    public final int hashCode()
    {
        return (this.themeFont ? this.themeIndex * 31 + 1 : 0) ^ (this.fontName == null ? 0 : this.fontName.hashCode());
    }

    @Override
    public final String toString()
    {
        return this.themeFont ? "theme font " + this.themeIndex : this.fontName;
    }
}
