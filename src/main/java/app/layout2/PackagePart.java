package app.layout2;

import app.core.Buffer2;
import app.core.PathUtils;
import app.core.Preconditions;
import app.core.StringIndexMap2;

final class PackagePart {
    private static final StringIndexMap2 extensionTypes = new StringIndexMap2(".xml", ".rdf", ".png");

    private String name;
    private Buffer2 contentInfo;

    PackagePart(final String path) {
        this(path, new Buffer2());
    }

    PackagePart(final String path, final Buffer2 content) {
        // The path must be non-empty before it is stored as the name.
        Preconditions.requireNonEmpty(path, "PackagePart.Name");
        name = path;
        contentInfo = content;
    }

    final String getName() {
        return name;
    }

    final void setContentInfo(final Buffer2 value) {
        contentInfo = value;
    }

    final Buffer2 getContentInfo() {
        return contentInfo;
    }

    /**
     * The content as a stream to read from its start: the content buffer, rewound, so a part
     * read before is read again from the beginning.
     */
    final Buffer2 getData() {
        contentInfo.setPosition(0L);
        return contentInfo;
    }

    /** Same as {@link #getData()}. */
    final Buffer2 getStream() {
        return getData();
    }

    final boolean isRelationship() {
        return OdfStyleUtil.isXmlPartPath(name);
    }

    /**
     * @return the content type for the part's file extension, or an empty string
     */
    final String getContentType() {
        String contentType;

        // The case numbers are the positions of the extensions in extensionTypes, so reordering
        // that list changes the mapping. Unknown extensions give an empty string, not null.
        switch (extensionTypes.indexOf(PathUtils.getFileExtension(name))) {
        case 0:
            contentType = "text/xml";
            break;
        case 1:
            contentType = "application/rdf+xml";
            break;
        case 2:
            contentType = "image/png";
            break;
        default:
            contentType = "";
            break;
        }

        return contentType;
    }

}
