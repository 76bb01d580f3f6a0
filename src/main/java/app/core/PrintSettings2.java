package app.core;

/**
 * The id and class name are stored in headerText and footerText. setId and the header text are the
 * same value, and so are setClassName and the footer text.
 */
public final class PrintSettings2
    extends CalendarHolder
    implements TextElement2
{
    /**
     * Defaults to 95. The setter accepts 0 to 100 inclusive and throws outside that range.
     */
    private int zoomPercent = 95;
    private String title;
    private RenderSettings document;
    private Visitor printer;
    private String headerText;
    private String footerText;
    private String resourceFolder;

    /**
     * The document starts as new render settings over parent. setDocument can replace it, including
     * with null.
     */
    public PrintSettings2(final FontSource parent)
    {
        document = new RenderSettings(parent);
    }

    @Override
    public final void setId(final String id) {
        headerText = id;
    }

    @Override
    public final void setClassName(final String cls) {
        footerText = cls;
    }

    @Override
    public final String getId() {
        return headerText;
    }

    @Override
    public final String getClassName() {
        return footerText;
    }

    public final int getZoomPercent() {
        return zoomPercent;
    }

    public final void setZoomPercent(final int value) {
        if (value < 0 || value > 100) {
            throw new IllegalArgumentException("value");
        }
        this.zoomPercent = value;
    }

    public final String getTitle() {
        return title;
    }

    public final void setDocument(final RenderSettings value) {
        document = value;
    }

    public final void setPrinter(final Visitor value) {
        printer = value;
    }

    public final void setTitle(final String value) {
        this.title = value;
    }

    /**
     * Falls back to NoOpListener.INSTANCE when unset and stores it, so later reads return the same
     * object until setPrinter changes it.
     */
    public final Visitor getPrinter() {
        if (printer == null)
        {
            printer = NoOpListener.INSTANCE;
        }
        return printer;
    }

    public final RenderSettings getDocument() {
        return document;
    }

    /**
     * The folder font and image resources are written to when the resource-saving callback gives
     * them no stream of their own; null when not set.
     */
    public final String getResourceFolder() {
        return resourceFolder;
    }

    public final void setResourceFolder(final String value) {
        resourceFolder = value;
    }
}
