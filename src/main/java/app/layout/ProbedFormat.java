package app.layout;

/**
 * What probing a file or package found out about it: its format code (the same codes as
 * FormatDetector.nameOf and DocumentOpener's reader switch, e.g. 14 for an OpenDocument or
 * OOXML package, 56 / 62 for the Numbers formats, 255 unknown) and whether it is encrypted.
 * DocumentOpener fills one while looking into a package, ManifestReader keeps one for the
 * encryption it finds in an OpenDocument manifest.
 */
class ProbedFormat {

    /** The detected format code; 255 until a format is found. */
    int kind = 255;

    /** Whether the file or package is encrypted. */
    boolean encrypted;

    ProbedFormat() {
    }

    int getKind() {
        return this.kind;
    }

    void setKind(int kind) {
        this.kind = kind;
    }

    /** The detected format code (the same value as getKind). */
    int getType() {
        return this.kind;
    }

    boolean isEncrypted() {
        return this.encrypted;
    }

    void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
