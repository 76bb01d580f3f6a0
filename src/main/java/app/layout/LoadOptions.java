package app.layout;

/**
 * The options a workbook is opened with (DocumentOpener, the workbook loaders and readers): the
 * load settings of RecordSource (limits, sheets to load, macros, formats) and besides them the
 * format to read the file as (mode: 0 detects it from the content, 254 from the content with text
 * as the fallback, else a format code), the password of an encrypted file, the handler that is
 * told about problems in the file (null: a damaged file stops the load with an exception), the
 * load flags the workbook settings keep, and whether readers ask listeners for localized names of
 * built-in defined names. A new instance detects the format and has none of the others.
 */
class LoadOptions extends RecordSource {

    private int mode;

    private String password;

    private ErrorHandler sink;

    private int flags;

    private boolean enabled;

    /**
     * Whether the opened package stays attached to the workbook after loading (the context's
     * documentSource), so that parts the loader does not read can be written back; off by default.
     */
    boolean keepSource;

    LoadOptions() {
    }

    /** Options that read the file as format mode. */
    LoadOptions(int mode) {
        this.mode = mode;
    }

    /**
     * Takes over the settings of other: those of RecordSource and, when other is a LoadOptions,
     * its password, handler, flags and switches; the format (mode) stays this one's.
     */
    void load(RecordSource other) {
        this.assign(other);
        if (other instanceof LoadOptions) {
            LoadOptions options = (LoadOptions) other;
            this.password = options.password;
            this.sink = options.sink;
            this.flags = options.flags;
            this.enabled = options.enabled;
            this.keepSource = options.keepSource;
        }
    }

    /** The format the file is read as; 0 to detect it. */
    int getMode() {
        return this.mode;
    }

    /** The password an encrypted file is opened with; null for none. */
    String getPassword() {
        return this.password;
    }

    /** The handler told about problems in the file; null when problems stop the load. */
    ErrorHandler getSink() {
        return this.sink;
    }

    /** The load flags (SectionInfo keeps them with the workbook settings). */
    int getFlags() {
        return this.flags;
    }

    /** Whether readers post an event asking for a localized name of each built-in defined name. */
    boolean isEnabled() {
        return this.enabled;
    }
}
