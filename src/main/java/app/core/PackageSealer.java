package app.core;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Seals a package before it is written: the content types part (/[Content_Types].xml) is made
 * from the parts present, with a Default entry for the rels and xml extensions and an Override
 * for every other part (and for rels/xml parts whose type differs from the default).
 */
public final class PackageSealer {
    static final String CONTENT_TYPES_PART = "/[Content_Types].xml";

    private static final String CONTENT_TYPES_NAMESPACE = "http://schemas.openxmlformats.org/package/2006/content-types";

    private PackageSealer() {
    }

    /**
     * Writes the content types part. One already in the package is replaced only when overwrite
     * is set.
     */
    public static void seal(OpcPackage2 pkg, boolean overwrite) {
        if (pkg.getParts().containsKey(CONTENT_TYPES_PART) && !overwrite) {
            return;
        }
        Map<String, String> defaults = new LinkedHashMap<String, String>();
        defaults.put("rels", PackageUtils.RELATIONSHIPS_CONTENT_TYPE);
        defaults.put("xml", "application/xml");
        StringBuilder overrides = new StringBuilder();
        for (OpcPart part : pkg.getParts()) {
            if (CONTENT_TYPES_PART.equals(part.getPartName())) {
                continue;
            }
            String type = part.getContentType();
            String known = defaults.get(part.getExtension().toLowerCase(Locale.ROOT));
            if (type == null || type.equals(known)) {
                continue;
            }
            overrides.append("<Override PartName=\"").append(PackageUtils.escape(part.getPartName()))
                    .append("\" ContentType=\"").append(PackageUtils.escape(type)).append("\"/>");
        }
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        xml.append("<Types xmlns=\"").append(CONTENT_TYPES_NAMESPACE).append("\">");
        for (Map.Entry<String, String> e : defaults.entrySet()) {
            xml.append("<Default Extension=\"").append(e.getKey())
                    .append("\" ContentType=\"").append(e.getValue()).append("\"/>");
        }
        xml.append(overrides).append("</Types>");
        Buffer2 data = PackageUtils.toBuffer(xml);
        if (pkg.getParts().containsKey(CONTENT_TYPES_PART)) {
            pkg.getParts().get(CONTENT_TYPES_PART).setData(data);
        } else {
            OpcPart part = new OpcPart(CONTENT_TYPES_PART, "application/xml");
            part.setData(data);
            pkg.getParts().add(part);
        }
    }
}
