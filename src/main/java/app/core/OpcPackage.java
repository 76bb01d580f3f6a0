/*
 * Holds the parts of an OPC package, keyed by part name, with the package-level relationships, and
 * resolves relationship targets to parts. Subclasses implement load. Once the part set is filled,
 * loadPartRelationships parses each part's relationships part into that part's relationship
 * manager, and the package's own into rootRelationships. A lookup goes from a relationship id or
 * type, through resolveUri, which turns a target relative to its source into an absolute part
 * name, to the part set. createPartWith adds a part and records a relationship to it from its
 * parent or the package.
 */
package app.core;

import java.util.Comparator;

/**
 * Abstract OPC container
 */
public abstract class OpcPackage {
    private PartRelationships rootRelationships;
    private NamedObjectSet parts;
    /**
     * Name fragments loadPartRelationships uses to recognise the package's own relationships part
     * and to derive the relationships part name of any other part.
     */
    private static String RELS_EXTENSION = StringUtils2.format(".{0}", "rels");
    private static String RELS_PATH_MARKER = StringUtils2.format("{0}_{1}", "/", "rels");
    private static String RELS_FOLDER = StringUtils2.format("_{0}{1}", "rels", "/");

    /**
     * Element and attribute names of a relationships part; indexOf maps them to 0..4, the values
     * parseRelationships switches on.
     */
    private static final StringIndexMap2 RELATIONSHIP_SCHEMA = new StringIndexMap2(
        "Relationship",
        "Id",
        "Type",
        "Target",
        "TargetMode");

    /**
     * Both constructors give the root relationships the source name "/", the same base
     * findRelationshipTarget resolves package-level targets against.
     */
    protected OpcPackage(Comparator<String> comparator) {
        rootRelationships = new PartRelationships("/");
        parts = new NamedObjectSet(comparator);
    }

    protected OpcPackage() {
        rootRelationships = new PartRelationships("/");
        parts = new NamedObjectSet();
    }

    /**
     * Builds a path to path2 relative to the directory of path1: it finds the last slash both
     * share before they first differ, emits one "../" per later slash in path1, then the rest of
     * path2. Example: "/a/b/c.xml" and "/a/d.xml" share slashes at 0 and 2 and differ at 3, so one
     * "../" is added, giving "../d.xml".
     */
    public static String relativize(String path1, String path2) {
        // A path2 without a slash comes back as it is.
        if (!StringUtils2.contains(path2, "/", SequenceConstants.FIVE)) {
            return path2;
        }

        int minLen = Math.min(path1.length(), path2.length());
        int lastDivisor = 0;
        for (int index = 0; index < minLen; index++) {
            if (path1.charAt(index) == '/' && path2.charAt(index) == '/') {
                lastDivisor = index;
            }

            if (path1.charAt(index) != path2.charAt(index)) {
                break;
            }
        }
        // Start just after the last slash the two paths share before the first mismatch.
        lastDivisor++;

        StringBuilder sb = new StringBuilder();
        for (int index = lastDivisor; index < path1.length(); index++) {
            if (path1.charAt(index) == '/') {
                StringBuilders.appendIfNotNull(sb, "../");
            }
        }

        // Appends path2 from lastDivisor to its end; lastDivisor never exceeds the shorter length,
        // so the range is valid.
        sb.append(path2, lastDivisor, lastDivisor + (path2.length() - lastDivisor));
        return sb.toString();
    }

    /**
     * Returns the directory of name with its trailing slash, ignoring a slash in last position:
     * "/word/document.xml" gives "/word/", "/word/" gives "/", a name with no earlier slash gives
     * "", and "/" or an empty name come back unchanged.
     */
    private static String parentDirectory(String name) {

        if (!StringUtils3.isNotEmpty(name)) {
            return name;
        }

        if ("/".equals(name)) {
            return name;
        }

        {
            int currentIndex = name.length() - 1;
            int optionalIndex = 0;

            for (int index = currentIndex; index >= 0; index--) {
                if (name.charAt(index) == '/') {
                    if (index < currentIndex) {
                        return name.substring(optionalIndex, index + 1);
                    }
                }
            }
        }

        return "";
    }

    /**
     * Adds one relationship per Relationship entry that has a non-empty Target, skipping other
     * entries; Id and Type stay null if absent, and TargetMode marks it external only when exactly
     * "External".
     */
    private static void parseRelationships(OpcPart part, PartRelationships relationships) {

        TokenReader reader = new TokenReader(part.getRelationships());

        while (reader.advanceTo("Relationships")) {
            int index = RELATIONSHIP_SCHEMA.indexOf(reader.currentName());
            if (index != 0) {
                reader.skipElement();
                continue;
            }

            String name = null;
            String target = null;
            String schemaUrl = null;

            boolean external = false;
            while (reader.nextElement()) {

                index = RELATIONSHIP_SCHEMA.indexOf(reader.currentName());
                switch (index) {
                    case 1:
                        name = reader.readText();
                        break;
                    case 2:
                        schemaUrl = reader.readText();
                        break;
                    case 3:
                        target = reader.readText();
                        break;
                    case 4:
                        external = "External".equals(reader.readText());
                        break;
                    default:
                        break;
                }
            }

            if (StringUtils3.isNotEmpty(target)) {
                relationships.addRelationship(name, schemaUrl, target, external);
            }
        }
    }

    /**
     * Turns a target relative to basePath into an absolute part name by starting at basePath's
     * directory, appending the text between "../" markers and climbing one directory per marker.
     * Example: base "/word/document.xml" with "../customXml/item1.xml" starts at "/word/", climbs
     * to "/", then appends the rest, giving "/customXml/item1.xml".
     */
    public static String resolveUri(String basePath, String path) {

        // Absolute paths are returned unchanged.
        if (StringUtils2.startsWith(path, "/", SequenceConstants.FIVE)) {
            return path;
        }

        // Targets starting with "NULL" resolve to an empty name.
        if (StringUtils3.startsWith(path, "NULL")) {
            return "";
        }

        String parentDirectory = parentDirectory(basePath);
        String ancestorDirectory;
        int index;
        int currentIndex = 0;

        while (true) {
            index = StringUtils2.indexOfFromMode(path, "../", currentIndex, SequenceConstants.FIVE);
            // No further "../" at or after currentIndex: the rest of path is appended and the
            // result returned.
            if (index < currentIndex) {

                ancestorDirectory = path.substring(currentIndex, path.length() - currentIndex + currentIndex);
                parentDirectory = StringUtils2.concatNullSafe(parentDirectory, ancestorDirectory);
                return parentDirectory;
            }

            // Text before the marker, such as "a/" in "a/../b", is appended first so that the
            // climb below removes it again.
            if (index > currentIndex) {
                ancestorDirectory = path.substring(currentIndex, index - currentIndex + currentIndex);
                parentDirectory = StringUtils2.concatNullSafe(parentDirectory, ancestorDirectory);
            }

            // Moves past the three characters of "../" and drops the last directory.
            currentIndex = index + 3;
            parentDirectory = parentDirectory(parentDirectory);
        }
    }

    public abstract void load(ByteSink2 storage);

    /**
     * Checks only package-level relationships.
     */
    public final boolean hasRelationship(String index) {
        return rootRelationships.getRelationship(index) != null;
    }

    /**
     * Resolves a package-level relationship by id or type, throwing IllegalStateException when it
     * or its target part is missing.
     */
    public final OpcPart getRelatedPart(String name) {
        OpcPart part = findRelationshipTarget(null, name);

        if (part == null) {
            throw new IllegalStateException(StringUtils2.format("Cannot find target of relationship '{0}'", name));
        }

        return part;
    }

    public final OpcPart getPart(String index) {
        OpcPart part = findPart(index);

        if (part == null) {
            throw new IllegalStateException(StringUtils2.format("Cannot find part '{0}'.", index));
        }
        return part;
    }

    /**
     * Lookup by absolute part name; returns null where getPart throws.
     */
    public final OpcPart findPart(String index) {
        return parts.get(index);
    }

    /** Same as {@link #findRelationshipTarget(OpcPart, String)}: the part a relationship of part (null: the package) points to. */
    public final OpcPart findPart(OpcPart part, String relationshipIdOrType) {
        return findRelationshipTarget(part, relationshipIdOrType);
    }

    /**
     * A null part means the package itself, whose targets resolve against "/". The result is null
     * when neither id nor type matches, or when the resolved name is not in the part set.
     */
    public final OpcPart findRelationshipTarget(OpcPart part, String id) {
        PartRelationships relationships;
        String partName;
        if (part == null) {
            relationships = rootRelationships;
            partName = "/";
        } else {
            relationships = part.getRelationshipManager();
            partName = part.getPartName();
        }

        Relationship relationship = relationships.getRelationship(id);
        if (relationship == null) {
            // Callers also pass a relationship type (e.g. the styles part's) instead of an id.
            relationship = relationships.findByType(id);
        }
        if (relationship != null) {
            String targetName = resolveUri(partName, relationship.getTarget());

            OpcPart targetPart = findPart(targetName);
            return targetPart;
        }

        return null;
    }

    /**
     * Same as createPartWith, but the new relationship id is gathered in a local accessor and not
     * returned.
     */
    public final OpcPart createPart(OpcPart parent, String index, String schemaUrl, String eoLocal) {
        ArrayAccessor<String> accessor = new ArrayAccessor<>(null);
        OpcPart part = createPartWith(parent, index, schemaUrl, eoLocal, accessor);
        accessor.get();
        return part;
    }

    /**
     * Adds a part named index, resolved against the parent's name when a parent is given and used
     * as it stands otherwise, and records a relationship from the parent, or from the package when
     * parent is null, passing mapVisibility to createRelationship. storageMode goes to the OpcPart
     * constructor, and the new relationship id is appended to ids.
     */
    public final OpcPart createPartWith(OpcPart parent, String index, String storageMode, String mapVisibility, ArrayAccessor<String> ids) {
        String targetId;
        if (parent != null) {
            targetId = resolveUri(parent.getPartName(), index);
        } else {
            targetId = index;
        }

        OpcPart part = new OpcPart(targetId, storageMode);
        parts.add(part);

        PartRelationships relationships;
        if (parent != null) {
            relationships = parent.getRelationshipManager();
        } else {
            relationships = rootRelationships;
        }

        // The relationship target is the new part's absolute name, not a relative path.
        String relationshipId = relationships.createRelationship(mapVisibility, part.getPartName(), false);
        ids.add(relationshipId);
        return part;
    }

    public final PartRelationships getRootRelationships() {
        return rootRelationships;
    }

    public final NamedObjectSet getParts() {
        return parts;
    }

    /**
     * Load part relationships.
     */
    final void loadPartRelationships() {
        // Needs the part set filled first. A relationships part is handled here only when its name
        // reduces to "/" once the marker and extension are removed; any other is read while
        // visiting the part it belongs to.
        String fileName;
        for (OpcPart part : parts) {
            fileName = PathUtils.getFileName(part.getPartName());

            if ("rels".equals(part.getExtension())) {
                String partPath = part.getPartName().replace(RELS_PATH_MARKER, "");
                partPath = partPath.replace(RELS_EXTENSION, "");

                if ("/".equals(partPath)) {
                    parseRelationships(part, rootRelationships);
                }

                continue;
            }

            // A part with an empty file name has no relationships part to look for.
            if (!StringUtils3.isNotEmpty(fileName)) {
                continue;
            }

            // The relationships part name is the part's name with its file name replaced by the
            // relationships folder, the file name and the relationships extension; parts without
            // such a part are skipped.
            String relationshipsIndex = part.getPartName().replace(fileName, RELS_FOLDER + fileName + RELS_EXTENSION);
            if (!parts.containsKey(relationshipsIndex)) {
                continue;
            }

            parseRelationships(getPart(relationshipsIndex), part.getRelationshipManager());
        }
    }
}
