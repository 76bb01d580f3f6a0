/*
 * Finds an entry by name prefix across the owner document and the other documents it lists. The
 * first lookup builds the container list; each lookup then scans the containers in load order and
 * returns the first entry whose name starts with the given name and whose type is not 24, or null
 * when none matches.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Lists;
import app.core.StringUtils3;
import java.util.ArrayList;

final class PropertyLookup {
    private Document owner;
    private ArrayList<NodeList2> sections;

    PropertyLookup(Document owner) {
        this.owner = owner;
    }

    private void loadSource(String path) {
        if (!StringUtils3.isNotEmpty(path)) {
            return;
        }
        // Any failure opening or reading a file is dropped, so that file adds nothing and the
        // remaining files still load.
        try {
            ByteSink2 source = Document.openFileStream(path, this.owner.getOptionsValue());
            try {
                collectSource(new Document(source, null, false));
            } finally {
                // The stream is closed once collecting ends, even if collecting throws.
                if (source != null) {
                    source.close();
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void collectSource(Document document) {
        if (document.getExporter() != null) {
            Lists.addAndGetIndex(this.sections, document.getExporter());
        }
    }

    private static HeaderFooter findProperty(NodeList2 container, String name) {
        Iterable<HeaderFooter> properties = container.getCollection();
        for (HeaderFooter property : properties) {
            if (property.getType() != 24 && StringUtils3.startsWith(property.getName(), name)) {
                return property;
            }
        }
        return null;
    }

    // Collects the owner's own entries first, then those of its template and the other listed files
    private void ensureLoaded() {
        // Later calls reuse the built list, so files changed after the first lookup are not seen.
        if (this.sections != null) {
            return;
        }
        this.sections = new ArrayList<>(this.owner.getTableHelper().getAliases().length + 2);
        collectSource(this.owner);
        loadSource(this.owner.getTemplatePath());
        String[] templates = this.owner.getTableHelper().getAliases();
        for (String template : templates) {
            loadSource(template);
        }
    }

    final HeaderFooter lookup(String name) {
        ensureLoaded();
        Iterable<NodeList2> containers = this.sections;
        for (NodeList2 container : containers) {
            HeaderFooter found = findProperty(container, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
