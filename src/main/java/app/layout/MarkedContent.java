/*
 * Adds a visible flag and a start and end index to a record source. wrap returns the source itself
 * when it already is a MarkedContent; otherwise it makes a new one that copies the source through
 * assign.
 */
package app.layout;


public class MarkedContent extends RecordSource
{
    boolean visible;
    int startIndex;
    int endIndex;
    private boolean enabled;
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    static MarkedContent wrap(final RecordSource recordSource) {
        final MarkedContent markedContent = ObjectLookup.castOrNull(recordSource, MarkedContent.class);
        if (markedContent != null) {
            return markedContent;
        }
        final MarkedContent markedContent2 = new MarkedContent();
        markedContent2.assign(recordSource);
        return markedContent2;
    }
    
    /**
     * enabled starts false, and no method in this class changes it.
     */
    MarkedContent() {
        this.enabled = false;
    }
}
