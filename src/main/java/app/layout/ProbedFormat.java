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

    /**
     * Whether a package part's media type is the document media type of this format: for 14 (an
     * OpenDocument package) the spreadsheet and spreadsheet-template types. ManifestReader asks it
     * for each file-entry of the manifest until one matches.
     */
    boolean matchesMediaType(String mediaType) {
        if (mediaType == null) {
            return false;
        }
        switch (this.kind) {
            case 14:
                return "application/vnd.oasis.opendocument.spreadsheet".equals(mediaType)
                        || "application/vnd.oasis.opendocument.spreadsheet-template".equals(mediaType);
            default:
                return false;
        }
    }
}
