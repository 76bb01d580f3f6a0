package app.layout2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The namespace keys of all style sheets a StyleSheetCollector parses: one namespace URI gets one
 * key for the whole document, whatever prefix each sheet writes for it, and two different URIs
 * never share a key (a taken prefix gets a number appended).
 */
final class CssParserState implements NamespaceResolver {
    private final HashMap<String, String> keyByUri = new HashMap<String, String>();
    private final HashSet<String> usedKeys = new HashSet<String>();

    @Override
    public String resolve(String previousKey, String uri) {
        return keyFor(uri, previousKey);
    }

    @Override
    public String resolveDefault(String uri, String prefix) {
        return keyFor(uri, prefix);
    }

    private String keyFor(String uri, String preferred) {
        String key = this.keyByUri.get(uri);
        if (key != null) {
            return key;
        }

        String base = preferred != null ? preferred : "";
        key = base;
        for (int n = 1; this.usedKeys.contains(key); n++) {
            key = base + n;
        }

        this.keyByUri.put(uri, key);
        this.usedKeys.add(key);
        return key;
    }
}
