package app.layout;

/**
 * One entry of a package's [Content_Types].xml: a Default entry gives the content type of every
 * part with a file extension, an Override entry the content type of one part by its name.
 */
class ContentTypeEntry {
    /** True for a Default entry (by extension), false for an Override entry (by part name). */
    final boolean isDefault;
    /** The part name of an Override entry ("/word/document.xml"); null for a Default entry. */
    final String partName;
    final String contentType;
    /** The file extension of a Default entry ("png"); null for an Override entry. */
    final String extension;

    ContentTypeEntry(boolean isDefault, String partName, String contentType, String extension) {
        this.isDefault = isDefault;
        this.partName = partName;
        this.contentType = contentType;
        this.extension = extension;
    }
}
