package app.layout2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the value of a VML style attribute: declarations "name:value" joined by ';' in the order
 * they were first added, for example "position:absolute;width:10pt;height:5pt".
 */
final class CssStyleBuilder {
    private final LinkedHashMap<String, String> declarations = new LinkedHashMap<>();

    CssStyleBuilder() {
    }

    /** Adds the declaration unless the value is null or empty; a later value for a name wins. */
    final void putIfNotEmpty(String name, String value) {
        if (value != null && value.length() != 0)
            this.declarations.put(name, value);
    }

    final void putNumeric(String name, int value) {
        this.declarations.put(name, Integer.toString(value));
    }

    /** The font family, quoted as VML writes it: font-family:"Arial Black". */
    final void setFontFamily(String family) {
        putIfNotEmpty("font-family", "\"" + family + "\"");
    }

    final String toCssString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : this.declarations.entrySet()) {
            if (sb.length() != 0)
                sb.append(';');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.toString();
    }
}
