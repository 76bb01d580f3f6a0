/*
 * Gathers annotation handlers, named destinations and named strings. applyHandlers hands the whole
 * destination map to each handler's writeAppearance, in the order the handlers were added.
 */
package app.core;

import java.util.ArrayList;

final class NamedResources {
    private ArrayList<PdfAnnotation> handlers = new ArrayList<PdfAnnotation>();
    private ChildList<PdfDestination> resourceMap = new ChildList<PdfDestination>(false);
    private ChildList<String> stringValues = new ChildList<String>(false);

    final void applyHandlers(PageWriter context) {
        for (int i = 0; i < this.handlers.size(); i++) {
            this.handlers.get(i).writeAppearance(context, this.resourceMap);
        }
    }

    final String getString(String key) {
        // Keys rejected by StringUtils2.isEmpty are never stored, so they read as null here.
        if (StringUtils2.isEmpty(key)) {
            return null;
        }
        return this.stringValues.get(key);
    }

    final void addHandler(PdfAnnotation handler) {
        Lists.addAndGetIndex(this.handlers, handler);
    }

    final void putResource(String name, PdfDestination value) {
        // The first destination stored under a name wins; later ones for the same name are
        // ignored.
        if (!this.resourceMap.containsKey(name)) {
            this.resourceMap.put(name, value);
        }
    }

    final void putString(String key, String value) {
        if (StringUtils2.isEmpty(key)) {
            return;
        }
        this.stringValues.put(key, value);
    }
}
