/*
 * Holds PdfResourceNode children grouped by string key, each list kept in insertion order. add
 * names each new node from the prefix and a counter, find picks one node for a key and a matrix,
 * and updateAll and write both hand every node to a PageWriter.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

final class ChildRegistry {
    /**
     * Shared by all keys and only ever incremented, so each node gets a distinct number: the first
     * add uses 1 and the next uses 2, whatever their keys.
     */
    private int counter = 0;
    private app.core.StringKeyedMap<ArrayList<app.core.PdfResourceNode>> childrenByName = new app.core.StringKeyedMap<>();
    private String prefix;
    private app.core.PdfDocument owner;

    ChildRegistry(String prefix, app.core.PdfDocument owner) {
        this.prefix = prefix;
        this.owner = owner;
    }

    /**
     * Writes every node under every key.
     */
    final void updateAll(app.core.PageWriter context) {
        Iterator<ArrayList<app.core.PdfResourceNode>> iterator = childrenByName.values().iterator();
        while (iterator.hasNext()) {
            ArrayList<app.core.PdfResourceNode> nodes = iterator.next();
            for (app.core.PdfResourceNode node : nodes) {
                node.writeObject(context);
            }
        }
    }

    /**
     * Writes every node under every key as its indirect object.
     */
    final void write(app.core.PageWriter writer) {
        for (ArrayList<app.core.PdfResourceNode> nodes : childrenByName.values()) {
            for (app.core.PdfResourceNode node : nodes) {
                node.writeObject(writer);
            }
        }
    }

    /**
     * Returns null for an unknown key. If the first node is enabled, the newest node whose parent
     * exactly equals matrix is returned, or null if none matches; otherwise the first node is
     * returned whatever the matrix. A list is never empty, because add creates each list with one
     * node in it.
     */
    final app.core.PdfResourceNode find(String key, app.core.FloatMatrix matrix) {
        ArrayList<app.core.PdfResourceNode> nodes = childrenByName.valueOrDefault(key, null);
        if (nodes == null) return null;
        int idx = 0;
        if (nodes.get(0).isEnabled()) {
            for (idx = nodes.size() - 1; idx >= 0; idx--) {
                app.core.PdfResourceNode n = nodes.get(idx);
                if (app.core.FloatMatrix.exactEquals(n.getParent(), matrix)) {
                    return n;
                }
            }
            return null;
        }
        return nodes.get(idx);
    }

    final app.core.PdfResourceNode add(String key, app.core.Rectangle rect, app.core.FloatMatrix matrix) {
        counter++;
        String childName = app.core.StringUtils2.format("{0}{1}", prefix, counter);
        app.core.PdfResourceNode node = new app.core.PdfResourceNode(owner, childName, rect, matrix);
        // Appends to the key's existing list or starts a new list with this node.
        if (childrenByName.containsKey(key)) {
            ArrayList<app.core.PdfResourceNode> nodeList = childrenByName.get(key);
            app.core.Lists.addAndGetIndex(nodeList, node);
        } else {
            ArrayList<app.core.PdfResourceNode> newList = new ArrayList<>();
            newList.add(node);
            childrenByName.put(key, newList);
        }
        return node;
    }
}
