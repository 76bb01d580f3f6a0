/*
 * Element reader for WordML XML that passes 13 to its base reader. Default integer values are read
 * as border style codes from the current value. isAbstractCall is true only when the current
 * prefix has an entry in NAMESPACES and that mapped URI equals the current local name.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.StringUtils2;
import java.util.HashMap;

final class WordmlNamespaceReader
        extends ElementReader {
    /**
     * Prefix-to-URI table filled once in the static initializer; a prefix without an entry maps to
     * null, so isAbstractCall returns false for it.
     */
    private static HashMap<String, String> NAMESPACES;

    WordmlNamespaceReader(ByteSink2 reader, EventHandler handler) {
        super(reader, handler, 13);
    }

    @Override
    protected final int getDefaultInt() {
        // Reached on the val attribute of a border element: the WordML border style name.
        return FormatCodeTables.getBorderStyleCode(getValue());
    }

    @Override
    final boolean isAbstractCall() {
        String mapped = MapUtils.mapGetOrNull(NAMESPACES, getPrefix());
        return ((mapped != null) && (StringUtils2.equalsNullSafe(mapped, getLocalName())));
    }

    static {
        NAMESPACES = new HashMap<>();
        MapUtil.add(NAMESPACES, "aml", "http://schemas.microsoft.com/aml/2001/core");
        MapUtil.add(NAMESPACES, "wx", "http://schemas.microsoft.com/office/word/2003/auxHint");
        MapUtil.add(NAMESPACES, "dt", "uuid:C2F41010-65B3-11d1-A29F-00AA00C14882");
        MapUtil.add(NAMESPACES, "sl", "http://schemas.microsoft.com/schemaLibrary/2003/core");
        MapUtil.add(NAMESPACES, "w", "http://schemas.microsoft.com/office/word/2003/wordml");
        MapUtil.add(NAMESPACES, "wsp", "http://schemas.microsoft.com/office/word/2003/wordml/sp2");
        MapUtil.add(NAMESPACES, "o", "urn:schemas-microsoft-com:office:office");
        MapUtil.add(NAMESPACES, "v", "urn:schemas-microsoft-com:vml");
        MapUtil.add(NAMESPACES, "w10", "urn:schemas-microsoft-com:office:word");
    }
}
