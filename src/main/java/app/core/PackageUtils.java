package app.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Helpers that make a package ready to be written: the relationship parts (the root
 * /_rels/.rels and one _rels/&lt;name&gt;.rels beside each part that has relationships) are
 * serialized from the relationship managers into parts of their own.
 */
public final class PackageUtils {
    static final String RELATIONSHIPS_NAMESPACE = "http://schemas.openxmlformats.org/package/2006/relationships";

    static final String RELATIONSHIPS_CONTENT_TYPE = "application/vnd.openxmlformats-package.relationships+xml";

    private PackageUtils() {
    }

    /**
     * Adds the relationship parts of the package. A relationship part already in the package is
     * replaced only when overwrite is set.
     */
    public static void applyDefaults(OpcPackage2 pkg, boolean overwrite) {
        // The parts are collected first, since the relationship parts are added to the same set.
        ArrayList<OpcPart> parts = new ArrayList<OpcPart>();
        for (OpcPart part : pkg.getParts()) {
            parts.add(part);
        }
        addRelationshipsPart(pkg, "/_rels/.rels", pkg.getRootRelationships(), overwrite);
        for (OpcPart part : parts) {
            if (part.getRelationshipManager().size() > 0) {
                addRelationshipsPart(pkg, relationshipsPartName(part.getPartName()),
                        part.getRelationshipManager(), overwrite);
            }
        }
    }

    /** "/dir/name.xml" gives "/dir/_rels/name.xml.rels". */
    static String relationshipsPartName(String partName) {
        int slash = partName.lastIndexOf('/');
        return partName.substring(0, slash + 1) + "_rels/" + partName.substring(slash + 1) + ".rels";
    }

    private static void addRelationshipsPart(OpcPackage2 pkg, String name, PartRelationships relationships,
                                             boolean overwrite) {
        if (relationships.size() == 0 || (pkg.getParts().containsKey(name) && !overwrite)) {
            return;
        }
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        xml.append("<Relationships xmlns=\"").append(RELATIONSHIPS_NAMESPACE).append("\">");
        for (Relationship r : relationships.getRelationships()) {
            xml.append("<Relationship Id=\"").append(escape(r.getId()))
                    .append("\" Type=\"").append(escape(r.getType()))
                    .append("\" Target=\"").append(escape(r.getTarget())).append('"');
            if (r.isExternal()) {
                xml.append(" TargetMode=\"External\"");
            }
            xml.append("/>");
        }
        xml.append("</Relationships>");
        OpcPart part = new OpcPart(name, RELATIONSHIPS_CONTENT_TYPE);
        part.setData(toBuffer(xml));
        if (pkg.getParts().containsKey(name)) {
            pkg.getParts().get(name).setData(part.getStream());
        } else {
            pkg.getParts().add(part);
        }
    }

    static Buffer2 toBuffer(StringBuilder xml) {
        byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
        Buffer2 data = new Buffer2();
        data.write(bytes, 0, bytes.length);
        data.setPosition(0L);
        return data;
    }

    /** The XML attribute escape of a value (null as ""). */
    static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
