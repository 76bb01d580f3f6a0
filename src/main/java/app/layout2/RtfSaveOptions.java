package app.layout2;

/**
 * Options of an RTF save (save format 30). The RTF writers read them through
 * ConversionContext.getStyleSheet(); all flags start false.
 */
public class RtfSaveOptions extends ConfigSource {
    private boolean embeddingEnabled;
    private boolean compact;
    private boolean extended;
    private boolean exportingImages;
    private boolean showingAlt;
    private boolean layoutOnly;

    public RtfSaveOptions() {
    }

    @Override
    public int getSaveFormat() {
        return 30;
    }

    /**
     * Whether the fonts the document embeds are written into the font table.
     */
    final boolean isEmbeddingEnabled() {
        return this.embeddingEnabled;
    }

    /**
     * Compact output: run properties are written without the complex-script state, and sections
     * and table rows without their right-to-left or left-to-right direction.
     */
    final boolean isCompact() {
        return this.compact;
    }

    /**
     * Whether table rows are written without their \rtlrow or \ltrrow direction; true for compact
     * output.
     */
    final boolean isRowDirectionSuppressed() {
        return isCompact();
    }

    /**
     * Whether the page defaults of the first section are written as document controls and merged
     * into each section before it is written.
     */
    final boolean isExtended() {
        return this.extended;
    }

    /**
     * Whether pictures are compressed (written from a copy of the shape with its data replaced)
     * before they are written.
     */
    final boolean isExportingImages() {
        return this.exportingImages;
    }

    /**
     * Whether the fallbacks for old readers are written: \nonshppict for pictures and \shprslt
     * for shapes.
     */
    final boolean isShowingAlt() {
        return this.showingAlt;
    }

    /**
     * Whether the outer table rows keep their buffered controls instead of flushing them at the
     * end of a row.
     */
    final boolean isLayoutOnly() {
        return this.layoutOnly;
    }
}
