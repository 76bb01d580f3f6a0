/*
 * Holds a title, subtitle, caption and action on top of ListHolder's items. duplicate makes a
 * field-by-field clone and then replaces the clone's items with the result of copyOfItems.
 * getTargetFrame reads the same field that setSubtitle writes.
 */
package app.layout2;

final class StyleSettings extends ListHolder
        implements Cloneable {

    private String title;
    private String subtitle;
    private String caption;
    private String action;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getCaption() {
        return caption;
    }

    /**
     * The cast is valid because clone of this object returns a StyleSettings.
     */
    public final StyleSettings duplicate() {
        StyleSettings styleSettings = (StyleSettings)cloneInstance();
        styleSettings.setItems(styleSettings.copyOfItems());
        return styleSettings;
    }

    /**
     * The checked CloneNotSupportedException is wrapped in an IllegalStateException, so callers of
     * duplicate need no throws clause.
     */
    private Object cloneInstance() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The target frame of the link (tgtFrame; stored as the subtitle).
     */
    public final String getTargetFrame() {
        return subtitle;
    }

    /**
     * The action of the link (for example a jump to a slide), or null.
     */
    public final String getAction() {
        return action;
    }

    public final void setAction(String action) {
        this.action = action;
    }

}
