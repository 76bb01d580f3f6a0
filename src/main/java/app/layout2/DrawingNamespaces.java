/*
 * Maps DrawingML content type codes to XML namespace URIs, with one table for strict documents and
 * one for transitional documents. The static initializer fills both tables once, and
 * getNamespaceUri picks between them through its strict flag. qualifyName adds a prefix to a local
 * name only when that prefix is "w14".
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.StringUtils2;

final class DrawingNamespaces
{
    /**
     * Holds the transitional URIs, keyed by the same nine type codes as strictUris.
     */
    private static IntKeyDictionary<String> transitionalUris;
    
    private static IntKeyDictionary<String> strictUris;
    
    /**
     * Each table has to be created before its init method runs, because those methods write into
     * the static field directly.
     */
    static
    {
       transitionalUris = new IntKeyDictionary<String>();
       DrawingNamespaces.initTransitionalUris();
       strictUris = new IntKeyDictionary<String>();
       DrawingNamespaces.initStrictUris();
    }
    
    private static void initStrictUris()
    {
        // Codes 13 and 8 through 11 get the same URIs as in the transitional table, so only codes
        // 2, 5, 6 and 7 depend on the strict flag.
        DrawingNamespaces.strictUris.set(6, "http://purl.oclc.org/ooxml/drawingml/chart");
        DrawingNamespaces.strictUris.set(13, "http://schemas.microsoft.com/office/drawing/2014/chartex");
        DrawingNamespaces.strictUris.set(7, "http://purl.oclc.org/ooxml/drawingml/diagram");
        DrawingNamespaces.strictUris.set(5, "http://purl.oclc.org/ooxml/drawingml/lockedCanvas");
        DrawingNamespaces.strictUris.set(2, "http://purl.oclc.org/ooxml/drawingml/picture");
        DrawingNamespaces.strictUris.set(10, "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
        DrawingNamespaces.strictUris.set(9, "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
        DrawingNamespaces.strictUris.set(8, "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
        DrawingNamespaces.strictUris.set(11, "http://schemas.microsoft.com/office/word/2010/wordprocessingInk");
    }
    
    private static void initTransitionalUris()
    {
        DrawingNamespaces.transitionalUris.set(6, "http://schemas.openxmlformats.org/drawingml/2006/chart");
        DrawingNamespaces.transitionalUris.set(13, "http://schemas.microsoft.com/office/drawing/2014/chartex");
        DrawingNamespaces.transitionalUris.set(7, "http://schemas.openxmlformats.org/drawingml/2006/diagram");
        DrawingNamespaces.transitionalUris.set(5, "http://schemas.openxmlformats.org/drawingml/2006/lockedCanvas");
        DrawingNamespaces.transitionalUris.set(2, "http://schemas.openxmlformats.org/drawingml/2006/picture");
        DrawingNamespaces.transitionalUris.set(10, "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
        DrawingNamespaces.transitionalUris.set(9, "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
        DrawingNamespaces.transitionalUris.set(8, "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
        DrawingNamespaces.transitionalUris.set(11, "http://schemas.microsoft.com/office/word/2010/wordprocessingInk");
    }
    
    /**
     * For example ("w14", "foo") gives "w14:foo", while ("wp", "foo") or a null prefix gives just
     * "foo".
     */
    static String qualifyName(final String prefix, final String localName)
    {
        if (!"w14".equals(prefix)) {
            return localName;
        }
        return StringUtils2.format("{0}:{1}", prefix, localName);
    }
    
    static String getNamespaceUri(final int type, final boolean strict)
    {
        // Only the nine codes stored in both tables are accepted; any other code, such as 3,
        // throws instead of reaching a table lookup.
        switch (type) {
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13: {
                // The strict flag only selects the table, so passing false returns the
                // transitional URI for the same code.
                final IntKeyDictionary<String> nsTable = strict ? DrawingNamespaces.strictUris : DrawingNamespaces.transitionalUris;
                return nsTable.get(type);
            }
            default: {
                throw new IllegalArgumentException("Unexpected DrawingML type.");
            }
        }
    }
}
