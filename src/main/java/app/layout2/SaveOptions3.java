/*
 * Save options that accept only the save formats 10 and 11, defaulting to 10, with case, format
 * and layout flags that start true and are exposed through getters.
 */
package app.layout2;

public class SaveOptions3 extends ConfigSource
{

    private String password;
    private int saveFormat;
    private boolean preserveCase = true;
    private boolean useFormat = true;
    private boolean keepLayout = true;
    private boolean embedFontsFlag;

    public SaveOptions3()
    {
        this(10);
    }

    public SaveOptions3(int saveFormat)
    {
        setSaveFormat(saveFormat);
    }

    private void setSaveFormat(int sf)
    {
        // Any other value throws before the field is set, so a constructed instance always holds
        // 10 or 11.
        if (sf != 10 && sf != 11)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        saveFormat = sf;
    }

    public boolean isKeepLayout()
    {
        return keepLayout;
    }

    public String getPassword()
    {
        return password;
    }

    public boolean isUseFormat()
    {
        return useFormat;
    }

    /**
     * Whether the fonts the document embeds are written with it, as for RTF; false by default.
     */
    final boolean isEmbedFontsFlag()
    {
        return embedFontsFlag;
    }

    public boolean isPreserveCase()
    {
        return preserveCase;
    }

    @Override
    public int getSaveFormat()
    {
        return saveFormat;
    }
}
