package app.layout2;

/**
 * Options for saving a document as XAML flow (save formats 71 and 72, the latter a package that
 * also holds the images). The no-argument constructor picks 71. Images that are not packed go to
 * the images folder, or to the image saving callback, which is kept on the image options as the
 * HTML options keep theirs.
 */
public class Context2 extends ConfigSource
{
    private int saveFormat;
    private String imagesFolder = "";
    private String imagesFolderAlias = "";
    private boolean prettyFormat;
    private final CharFormat layoutOptions = new CharFormat();

    public Context2()
    {
        this(71);
    }

    /**
     * Validation goes through setSaveFormat, so an invalid value throws IllegalArgumentException
     * here.
     */
    public Context2(int saveFormat)
    {
        setSaveFormat(saveFormat);
    }

    @Override
    public int getSaveFormat()
    {
        return saveFormat;
    }

    public void setSaveFormat(int sf)
    {
        if (sf != 71 && sf != 72)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        saveFormat = sf;
    }

    /** The folder images are written to; "" for none. */
    public String getImagesFolder()
    {
        return imagesFolder;
    }

    public void setImagesFolder(String value)
    {
        imagesFolder = value == null ? "" : value;
    }

    /** The folder name written into image references in place of the images folder; "" for none. */
    public String getImagesFolderAlias()
    {
        return imagesFolderAlias;
    }

    public void setImagesFolderAlias(String value)
    {
        imagesFolderAlias = value == null ? "" : value;
    }

    /** Called for each image saved, so the caller can supply the stream; null for none. */
    public ChangeListener3 getImageSavingCallback()
    {
        return layoutOptions.shading;
    }

    public void setImageSavingCallback(ChangeListener3 value)
    {
        layoutOptions.shading = value;
    }

    /** Whether the XAML is written indented. */
    public boolean isPrettyFormat()
    {
        return prettyFormat;
    }

    public void setPrettyFormat(boolean value)
    {
        prettyFormat = value;
    }

    /** The image rendering options (the saving callback is kept on them). */
    final CharFormat getLayoutOptions()
    {
        return layoutOptions;
    }
}
