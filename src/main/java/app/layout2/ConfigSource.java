package app.layout2;

import java.io.File;
import java.util.Locale;

/**
 * Base of the options that drive a save. Each subclass stands for a family of save formats and
 * reports the format it writes through getSaveFormat. The flags here are plain options: they
 * start false, except that a save runs the model fix-ups (needsSaveVisitor) unless a subclass
 * turns them off.
 */
public abstract class ConfigSource {
    private boolean enabled;
    private boolean selfContained;
    private boolean updateCreatedDate;
    private boolean updateModifiedDate;
    private boolean updateAccessedDate;
    private boolean loadTheme;
    private boolean repair;
    private boolean attribution;
    private int flags;
    private String templatePath = "";
    private String tempFolder;

    protected ConfigSource() {
    }

    /**
     * The options for a file name, chosen by its extension (case ignored). The image formats are
     * known: .tif/.tiff 100, .png 101, .bmp 102, .emf 103, .jpg/.jpeg 104 and .gif 105. Any other
     * extension throws.
     */
    static ConfigSource fromPath(String fileName) {
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot).toLowerCase(Locale.ROOT) : "";
        int saveFormat;
        switch (extension) {
            case ".tif":
            case ".tiff":
                saveFormat = 100;
                break;
            case ".png":
                saveFormat = 101;
                break;
            case ".bmp":
                saveFormat = 102;
                break;
            case ".emf":
                saveFormat = 103;
                break;
            case ".jpg":
            case ".jpeg":
                saveFormat = 104;
                break;
            case ".gif":
                saveFormat = 105;
                break;
            default:
                throw new IllegalArgumentException("Cannot determine the save format from the file extension: " + fileName);
        }

        return getOptions(saveFormat);
    }

    /**
     * New options of the class that writes the given save format. An unknown format throws.
     */
    static ConfigSource getOptions(int saveFormat) {
        switch (saveFormat) {
            case 10:
            case 11:
                return new SaveOptions3(saveFormat);
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return new SaveOptions2(saveFormat);
            case 30:
                return new RtfSaveOptions();
            case 31:
                return new CodeProvider();
            case 40:
                return new PdfExportOptions();
            case 41:
            case 46:
                return new SaveOptions(saveFormat);
            case 42:
                return new TableNode2();
            case 45:
                return new DocumentSettings2();
            case 48:
                return new DefaultTextFormat();
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                return new HtmlSaveOptions(saveFormat);
            case 71:
            case 72:
                return new Context2(saveFormat);
            case 73:
                return new DocumentPart2();
            case 44:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                return new ImageSaveOptions(saveFormat);
            default:
                throw new IllegalArgumentException("Unsupported save format.");
        }
    }

    /**
     * The save format these options write.
     */
    public abstract int getSaveFormat();

    /**
     * Whether the document model gets its save fix-ups (DocumentSaveVisitor) before it is
     * written. Fixed-page formats, which write the laid-out pages, turn this off.
     */
    boolean needsSaveVisitor() {
        return true;
    }

    /**
     * Called by a saver before it reads these options. The base options need no preparation;
     * subclasses whose options must be settled first override it.
     */
    void prepare() {
    }

    /**
     * Puts the options back to their initial values.
     */
    void resetDefaults() {
        this.selfContained = false;
        this.updateCreatedDate = false;
        this.updateModifiedDate = false;
        this.updateAccessedDate = false;
        this.loadTheme = false;
        this.repair = false;
        this.attribution = false;
        this.flags = 0;
        this.templatePath = "";
        this.updateBoundContentControls = true;
        this.updateContentControls = true;
        this.keepRevisionAuthors = false;
        this.updateAmbiguousTextFont = false;
        this.dmlRenderingMode = 1;
        this.inkRenderingMode = 1;
        this.tempFolder = null;
        this.progressListener = null;
        this.progressMode = 0;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True when the save writes its output itself, so neither a stream nor a file name is needed.
     */
    final boolean isSelfContained() {
        return this.selfContained;
    }

    /**
     * Whether the save stamps the created date with the current time.
     */
    final boolean hasCreatedDate() {
        return this.updateCreatedDate;
    }

    /**
     * Whether the save stamps the last-saved date with the current time.
     */
    final boolean hasModifiedDate() {
        return this.updateModifiedDate;
    }

    /**
     * Whether the save stamps the last-printed date with the current time.
     */
    final boolean hasAccessedDate() {
        return this.updateAccessedDate;
    }

    /**
     * Whether the document theme is built before the save.
     */
    final boolean needsThemeLoad() {
        return this.loadTheme;
    }

    /**
     * Whether a save that skips the save fix-ups still runs the repair pass.
     */
    final boolean requiresRepair() {
        return this.repair;
    }

    /**
     * Whether the writer names the application as the document's creator.
     */
    final boolean isAttributionEnabled() {
        return this.attribution;
    }

    /**
     * Format feature flags handed to the document settings at save time.
     */
    final int getFlags() {
        return this.flags;
    }

    /**
     * The template attached when the document has none; empty for none.
     */
    final String getTemplatePath() {
        return this.templatePath;
    }

    /** Content controls bound to custom XML take their data before the save. */
    private boolean updateBoundContentControls = true;
    /** Content controls (dates, check boxes, building blocks) update their shown content before the save. */
    private boolean updateContentControls = true;
    /** The revision authors collected by an earlier save are kept; otherwise the save starts a new list. */
    private boolean keepRevisionAuthors;
    /** Fonts of characters whose script is ambiguous are chosen again from their character codes. */
    private boolean updateAmbiguousTextFont;
    /**
     * How DrawingML shapes are written to a format that holds them only through a fallback: 0
     * always as their fallback shape, 1 as their fallback only when they use what the format cannot
     * show, 2 never as their fallback.
     */
    private int dmlRenderingMode = 1;
    /** How ink (InkML content parts) is treated: 1 drawn as ink, 0 replaced with its fallback shape. */
    private int inkRenderingMode = 1;
    /** Whether the OCX name stream of ActiveX controls is written anew on save (see ShapeConverter2); off by default. */
    private boolean rewriteOcxNames;
    /** Whether DrawingML shapes keep their own rendering whatever getDmlRenderingMode says; off by default. */
    private boolean keepDmlRendering;

    /** True when the OCX name property of an ActiveX control's storage is rewritten on save. */
    final boolean isFlagSet() {
        return rewriteOcxNames;
    }

    /** True when the DML rendering mode is not applied, so no shape is replaced by its fallback. */
    final boolean isFlagged() {
        return keepDmlRendering;
    }

    final int getDmlRenderingMode() {
        return dmlRenderingMode;
    }

    final void setDmlRenderingMode(int value) {
        dmlRenderingMode = value;
    }

    final int getInkRenderingMode() {
        return inkRenderingMode;
    }

    final void setInkRenderingMode(int value) {
        inkRenderingMode = value;
    }

    /**
     * Whether XML output is indented, one element a line. Formats with such an option (HTML,
     * WordML, XAML) override this; the others write unindented.
     */
    public boolean isPrettyFormat() {
        return false;
    }

    /** Told of each step of the save (FrameStepper); null reports nothing. */
    private ResultListener progressListener;
    /** Which steps are reported; 0 (the default) reports none. */
    private int progressMode;

    final ResultListener getProgressListener() {
        return this.progressListener;
    }

    final void setProgressListener(ResultListener value) {
        this.progressListener = value;
    }

    final int getProgressMode() {
        return this.progressMode;
    }

    final void setProgressMode(int value) {
        this.progressMode = value;
    }

    final boolean isUpdateBoundContentControls() {
        return this.updateBoundContentControls;
    }

    final void setUpdateBoundContentControls(boolean value) {
        this.updateBoundContentControls = value;
    }

    final boolean isUpdateContentControls() {
        return this.updateContentControls;
    }

    final void setUpdateContentControls(boolean value) {
        this.updateContentControls = value;
    }

    final boolean isKeepRevisionAuthors() {
        return this.keepRevisionAuthors;
    }

    final void setKeepRevisionAuthors(boolean value) {
        this.keepRevisionAuthors = value;
    }

    final boolean isUpdateAmbiguousTextFont() {
        return this.updateAmbiguousTextFont;
    }

    final void setUpdateAmbiguousTextFont(boolean value) {
        this.updateAmbiguousTextFont = value;
    }

    /**
     * The folder where a save keeps its temporary files; null (the default) keeps everything in
     * memory.
     */
    public final String getTempFolder() {
        return this.tempFolder;
    }

    public final void setTempFolder(String value) {
        this.tempFolder = value;
    }
}
