/*
 * Matches nodes against one stored string by the names each node carries. It renders that string
 * as a class-style selector, "." plus the escaped string, and every instance returns the same sort
 * key.
 */
package app.layout2;

class ExtensionFilter extends BaseNodeAdapter {
    /**
     * Static and shared by every instance, so changing it changes the key of every filter.
     */
    private static SortKey DEFAULT_PRIORITY = new SortKey(0, 1, 0);
    private String extension;

    ExtensionFilter(String extension) {
        app.core.StringUtils3.isNotEmpty(extension);
        this.extension = extension;
    }

    @Override
    protected final String getName() {
        return this.extension;
    }

    @Override
    final SortKey getSortKey() {
        return DEFAULT_PRIORITY;
    }

    @Override
    final String toSelectorText() {
        return "." + RtfEscaper.escapeName(this.extension);
    }

    @Override
    final boolean matches(NamedNode resource, int matchMode) {
        String[] names = resource.getNames();
        // A node with no names never matches, whatever the mode.
        if (names.length == 0) {
            return false;
        } else {
            for (String name : names) {
                // Mode 2 matches by prefix, and any other mode needs an exact match. For example,
                // the name "abc" matches the stored "ab" only in mode 2. One matching name is
                // enough to succeed.
                if (matchMode == 2) {
                    if (app.core.StringUtils3.startsWith(name, this.extension)) {
                        return true;
                    }
                } else if (app.core.StringUtils2.equalsNullSafe(name, this.extension)) {
                    return true;
                }
            }

            return false;
        }
    }

    final String getExtension() {
        return this.extension;
    }
}
