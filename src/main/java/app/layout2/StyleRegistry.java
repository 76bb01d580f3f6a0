/*
 * Keeps keyed XML documents, checksum-derived names and node lists, plus a shared list of Section2
 * objects. removeEntry drops a key from the first two maps and drops every list entry whose key
 * starts with that key.
 */
package app.layout2;

import app.core.Crc32Util;
import app.core.Lists;
import app.core.MapUtil;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.HashMap;

final class StyleRegistry {
    private HashMap<String, org.w3c.dom.Document> styleNodes = new HashMap<>();
    private HashMap<String, String> styleNames = new HashMap<>();
    private HashMap<String, ArrayList<org.w3c.dom.Node>> listEntries = new HashMap<>();
    private ArrayList<Section2> topLevelNodes = new ArrayList<>();

    final void removeEntry(String key) {
        if (this.styleNodes.containsKey(key)) {
            MapUtil.remove(this.styleNodes, key);
        }

        if (this.styleNames.containsKey(key)) {
            MapUtil.remove(this.styleNames, key);
        }

        // Matching keys are gathered first and removed afterwards, because removing from a HashMap
        // while iterating its key set throws ConcurrentModificationException. For example,
        // removing s1 also removes s1x.
        if (this.listEntries.keySet().size() > 0) {
            ArrayList<String> keys = new ArrayList<>();

            for (String keyItem : this.listEntries.keySet()) {
                if (StringUtils2.startsWith(keyItem, key, SequenceConstants.DEFAULT_COMPARISON)) {
                    Lists.addAndGetIndex(keys, keyItem);
                }
            }

            for (String combinedKey : keys) {
                MapUtil.remove(this.listEntries, combinedKey);
            }
        }

    }

    /**
     * Returns the list itself, so a caller that adds to it changes the registry's contents.
     */
    final ArrayList<Section2> getTopLevelNodes() {
        return this.topLevelNodes;
    }

    /**
     * Null data returns null and caches nothing. Otherwise the CRC hex of the data is cached under
     * the attachment name on the first call, and later calls with the same name return that cached
     * value even if the data differs.
     */
    final String getFontName(Attachment tag) {
        if (tag.getData() == null) {
            return null;
        } else {
            String key = tag.getName();
            if (!this.styleNames.containsKey(key)) {
                String val = Crc32Util.crcHex(tag.getData());
                this.styleNames.put(key, val);
            }

            return (String) this.styleNames.get(key);
        }
    }

    final org.w3c.dom.Document putNode(String key, org.w3c.dom.Document node) {
        MapUtil.add(this.styleNodes, key, node);
        return node;
    }

    final boolean containsNode(String key) {
        return this.styleNodes.containsKey(key);
    }

    final org.w3c.dom.Document getNode(String key) {
        return this.styleNodes.containsKey(key) ? this.styleNodes.get(key) : null;
    }
}
