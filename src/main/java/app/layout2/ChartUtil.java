package app.layout2;

import java.util.Locale;

/**
 * The XML namespaces and relationship types of the DrawingML, chart and diagram parts, by id, in
 * their transitional and strict (ISO 29500 strict) forms, and the invariant case conversion used
 * for part names.
 */
final class ChartUtil {
    /** Transitional URIs by id; null where the id is not used. */
    private static final String[] TRANSITIONAL = new String[40];
    /** Strict URIs by id; null where the strict form is the transitional one. */
    private static final String[] STRICT = new String[40];

    static {
        define(0, "http://schemas.openxmlformats.org/officeDocument/2006/relationships",
                "http://purl.oclc.org/ooxml/officeDocument/relationships");
        define(4, "http://schemas.openxmlformats.org/officeDocument/2006/customXml",
                "http://purl.oclc.org/ooxml/officeDocument/customXml");
        define(6, "http://schemas.openxmlformats.org/drawingml/2006/main",
                "http://purl.oclc.org/ooxml/drawingml/main");
        define(8, "http://schemas.openxmlformats.org/drawingml/2006/diagram",
                "http://purl.oclc.org/ooxml/drawingml/diagram");
        define(9, "http://schemas.openxmlformats.org/drawingml/2006/chart",
                "http://purl.oclc.org/ooxml/drawingml/chart");
        define(14, "http://schemas.openxmlformats.org/markup-compatibility/2006", null);
        define(20, "http://schemas.microsoft.com/office/word/2010/wordml", null);
        define(21, "http://schemas.microsoft.com/office/word/2012/wordml", null);
        define(22, "http://schemas.microsoft.com/office/2011/relationships/chartColorStyle", null);
        define(23, "http://schemas.microsoft.com/office/2011/relationships/chartStyle", null);
        define(24, "http://schemas.microsoft.com/office/drawing/2008/diagram", null);
        define(25, "http://schemas.microsoft.com/office/drawing/2007/8/2/chart", null);
        define(26, "http://schemas.openxmlformats.org/drawingml/2006/chartDrawing",
                "http://purl.oclc.org/ooxml/drawingml/chartDrawing");
        define(28, "http://schemas.microsoft.com/office/drawing/2014/chartex", null);
        define(39, "http://schemas.microsoft.com/office/drawing/2014/chart/ac", null);
    }

    private ChartUtil() {
    }

    private static void define(int id, String transitional, String strict) {
        TRANSITIONAL[id] = transitional;
        STRICT[id] = strict;
    }

    /**
     * The namespace (or relationship type) with the given id: 0 relationships (r), 4 custom XML
     * data store (ds), 6 DrawingML (a), 8 diagram (dgm), 9 chart (c), 14 markup compatibility (mc),
     * 20 w14, 21 w15, 22 chart colour style relationship, 23 chart style relationship, 24 diagram
     * drawing (dsp), 25 c14, 26 chart drawing (cdr), 28 chartex (cx), 39 c16ac.
     */
    static String namespaceUri(int id, boolean strict) {
        String uri = id >= 0 && id < TRANSITIONAL.length ? TRANSITIONAL[id] : null;
        if (uri == null)
            throw new IllegalArgumentException("Unknown namespace id " + id + ".");
        return strict && STRICT[id] != null ? STRICT[id] : uri;
    }

    static String toUpperCase(String text) {
        return text == null ? null : text.toUpperCase(Locale.ROOT);
    }

    static String toLowerCase(String text) {
        return text == null ? null : text.toLowerCase(Locale.ROOT);
    }
}
