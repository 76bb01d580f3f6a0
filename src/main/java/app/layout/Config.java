package app.layout;

/**
 * The options of one save format (the base of the writers' option classes: Options, TextWriterConfig,
 * ImageWriterOptions ...): the code of the format the options are for. Each option class sets its
 * own code when it is made; a writer given options of another class builds its own from them
 * (copyFrom, fromFormat).
 */
public class Config {
    /** The save format code the options are for. */
    int format;

    int getFormatCode() {
        return this.format;
    }

    /**
     * Takes over the settings all formats share from source. The format code is not among them:
     * the options keep their own.
     */
    void copyFrom(Config source) {
        // Config holds no setting besides the format code, so there is nothing more to take over.
    }
}
