/*
 * Opens each entry as a file at the prefix plus the entry name, creating its parent directory
 * first, and closes it through the entry itself.
 */
package app.layout;

import app.core.DirectoryUtils;
import app.core.PathUtils;

class KeyedEntryWriter implements Type1Subset {
    private String prefix;

    KeyedEntryWriter(String prefix, RenderContext context) {
        this.prefix = prefix;
    }

    @Override
    public void closeEntry(HyperlinkInfo link) {
        link.close();
    }

    @Override
    public void openEntry(HyperlinkInfo link) {
        // The prefix is joined to the name with no separator added.
        String s = prefix + link.name;
        String s1 = app.core.PathUtils.getParentPath(s);
        PathValidator.check(s1);
        DirectoryUtils.createDirectory(s1);
        link.stream = FileStreams.create(s);
    }
}
