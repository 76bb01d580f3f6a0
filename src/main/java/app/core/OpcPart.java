/*
 * Models one named part with a content type, a byte stream and a PartRelationships set, plus a
 * package reference assigned through setPackage. resolveTarget turns a relationship id into a
 * target string. External file URIs become percent-decoded paths, targets with a fragment are
 * returned as they are, and internal targets are resolved against the part name by
 * OpcPackage.resolveUri. copy gives the clone its own relationship set, stream bytes and lock,
 * while the package reference stays shared. getStream, getSink and setData work on the same stream
 * field as getRelationships and setRelationships.
 */
package app.core;

public final class OpcPart implements Cloneable {

    private CalendarDate opcPackage;
    /**
     * Guards the stream's position and content while copy reads it; each copy gets a fresh lock
     * object.
     */
    private Object lock = new Object();
    private String partName;
    private String contentType;
    private ByteSink2 relationships;
    private PartRelationships relationshipManager;

    public OpcPart(String partName, String contentType) {
        // Only partName is checked; contentType may be any value, including null.
        Preconditions.requireNonEmpty(partName, "partName");
        this.partName = partName;
        this.contentType = contentType;
        this.relationships = new Buffer2();
        this.relationshipManager = new PartRelationships(partName);
    }

    private Object cloneInstance() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public final String getContentType() {
        return this.contentType;
    }

    public final String getPartName() {
        return this.partName;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final void setRelationships(ByteSink2 relationships) {
        this.relationships = relationships;
    }

    final void setPackage(CalendarDate opcPackage) {
        this.opcPackage = opcPackage;
    }

    public final ByteSink2 getRelationships() {
        return this.relationships;
    }

    /** Same as {@link #getRelationships()}: the stream holding the part's data. */
    public final ByteSink2 getStream() {
        return this.relationships;
    }

    /** Same as {@link #getRelationships()}. */
    public final ByteSink2 getSink() {
        return this.relationships;
    }

    /** Same as {@link #setRelationships(ByteSink2)}: replaces the part's data stream. */
    public final void setData(ByteSink2 data) {
        this.relationships = data;
    }

    /**
     * Returns an empty string instead of throwing when the id is empty by StringUtils3.isNotEmpty
     * or when no relationship has that id.
     */
    public final String resolveTarget(String id) {
        if (!StringUtils3.isNotEmpty(id)) {
            return "";
        }
        Relationship result = this.relationshipManager.findRelationship(id);
        if (result == null) {
            return "";
        }
        if (result.isExternal()) {
            String target = result.getTarget();
            // File URIs are first converted to a path and then percent-decoded; any other external
            // target is returned unchanged.
            return UriUtils.isFileUri(target) ? UriUtils.decodePercent(UriUtils.fromFileUri(target)) : target;
        } else if (UriUtils.hasFragment(result.getTarget())) {
            return result.getTarget();
        } else {
            return resolveRelationshipTarget(result);
        }
    }

    /**
     * Precondition: the relationship must be internal, because an external one throws
     * IllegalStateException.
     */
    public final String resolveRelationshipTarget(Relationship relationship) {
        if (relationship.isExternal()) {
            throw new IllegalStateException("An internal target is expected here.");
        }
        return OpcPackage.resolveUri(this.partName, relationship.getTarget());
    }

    public final OpcPart copy() {
        try {
            // The clone is shallow, so the relationship manager and the stream are replaced below;
            // without that, the copy and the source would share them.
            OpcPart result = (OpcPart) cloneInstance();
            result.relationshipManager = this.relationshipManager.copy();
            synchronized (this.lock) {
                result.relationships = new Buffer2();
                // Rewinds first so the whole stream is copied, whatever position earlier reads
                // left it at.
                relationships.seek(0L);
                StreamUtil.copy(relationships, result.relationships);
                result.lock = new Object();
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final PartRelationships getRelationshipManager() {
        return relationshipManager;
    }

    /** Same as {@link #getRelationshipManager()}: the part's relationships. */
    public final PartRelationships getLinks() {
        return getRelationshipManager();
    }

    final CalendarDate getPackage() {
        return this.opcPackage;
    }

    /**
     * Rewinds the stream, skips the header with PayloadHeaderCodec, and buffers the rest, which
     * moves the stream's position.
     */
    public final Buffer2 getRelationshipsXml() {
        relationships.seek(0L);
        return StreamUtil.toBuffer(PayloadHeaderCodec.skipHeader(relationships));
    }

    /**
     * A leading '.' is removed from the extension PathUtils returns, so ".xml" becomes "xml".
     */
    public final String getExtension() {
        return StringUtils2.stripLeadingChar(PathUtils.getFileExtension(this.partName), '.');
    }
}
