package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One entry of an OpenDocument reader's ResourceTable (WorkbookContext.lookupTable): the resource
 * a name (namespace) stands for -- its locale, its kind (mode; "language" marks a locale-dependent
 * format) and its parts, in order. A part is text, or the name of another entry of the table,
 * which stands for that entry's resolved text.
 */
class StyleResource {

    final String locale;

    /** The entry's kind ("language" ...). */
    final String kind;

    /** The parts, in order. */
    final ArrayList data;

    StyleResource(String locale, String kind, ArrayList data) {
        this.locale = locale;
        this.kind = kind;
        this.data = data;
    }

    /**
     * The entry's text: its parts joined, a part that names another entry of entries replaced by
     * that entry's text (an entry met again on the way stands for nothing); null without parts.
     */
    String resolve(HashMap entries) {
        return this.resolve(entries, new java.util.HashSet<Object>());
    }

    private String resolve(HashMap entries, java.util.HashSet<Object> seen) {
        if (this.data == null) {
            return null;
        }
        if (!seen.add(this)) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Object part : this.data) {
            if (part == null) {
                continue;
            }
            Object other = entries.get(part);
            if (other instanceof StyleResource && other != this) {
                text.append(((StyleResource) other).resolve(entries, seen));
            } else {
                text.append(part);
            }
        }
        seen.remove(this);
        return text.toString();
    }
}
