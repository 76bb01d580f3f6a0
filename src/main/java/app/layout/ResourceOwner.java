package app.layout;

/**
 * The part of a chart view that owns the view's resources (its root view element and data model
 * in WorkbookView) and releases them when the view is closed. FormatInfo.getResourceOwner hands it
 * out.
 */
interface ResourceOwner {

    /** Releases the resources; a second call does nothing. */
    void close();
}
