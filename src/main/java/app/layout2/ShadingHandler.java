package app.layout2;

import app.core.Lists;
import app.core.StringUtils3;
import java.util.ArrayList;

/**
 * The RTF revision author table (\revtbl): the numbers \revauth, \revauthdel, \crauth and \srauth
 * refer to. Each author name gets the index of its first appearance. With addDefault, index 0
 * holds "Unknown", which also stands for a revision without an author name.
 */
final class ShadingHandler {
    private static final String UNKNOWN = "Unknown";

    private final ArrayList<String> authors = new ArrayList<>();

    ShadingHandler(boolean addDefault) {
        if (addDefault) {
            authors.add(UNKNOWN);
        }
    }

    /**
     * The author's index, adding the name when it is new.
     */
    final int getAuthorIndex(String name) {
        String author = StringUtils3.isNotEmpty(name) ? name : UNKNOWN;
        int index = authors.indexOf(author);
        return (index == -1) ? Lists.addAndGetIndex(authors, author) : index;
    }

    /**
     * The same as getAuthorIndex (the section revision's author, \srauth).
     */
    final int lookup(String name) {
        return getAuthorIndex(name);
    }
}
