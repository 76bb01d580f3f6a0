package app.layout;

import app.core.TokenReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Reads a relationships part (&lt;Relationships&gt; with &lt;Relationship Id Type Target
 * TargetMode/&gt; children) into Relationship objects, and looks relationships up by type.
 */
final class RelationUtil {

    private RelationUtil() {
    }

    /** The relationships in document order; empty for a null reader. */
    static ArrayList readList(TokenReader reader) {
        ArrayList list = new ArrayList();
        if (reader == null) {
            return list;
        }
        while (reader.readChildOf("Relationships")) {
            if ("Relationship".equals(reader.getLocalName())) {
                list.add(new Relationship(reader.getAttribute("Id", null), reader.getAttribute("Type", ""),
                        reader.getAttribute("Target", null), reader.getAttribute("TargetMode", null)));
            }
        }
        return list;
    }

    /** The relationships keyed by id, in document order; empty for a null reader. */
    static HashMap readMap(TokenReader reader) {
        HashMap map = new LinkedHashMap();
        for (Object item : readList(reader)) {
            Relationship rel = (Relationship) item;
            map.put(rel.id, rel);
        }
        return map;
    }

    /**
     * The first relationship of relations (an id to Relationship map) whose type is type, compared
     * ignoring case when ignoreCase is set; null when none matches or relations is null.
     */
    static Relationship findByType(HashMap relations, String type, boolean ignoreCase) {
        if (relations == null || type == null) {
            return null;
        }
        Iterator it = relations.values().iterator();
        while (it.hasNext()) {
            Relationship rel = (Relationship) it.next();
            if (rel.type != null && (ignoreCase ? rel.type.equalsIgnoreCase(type) : rel.type.equals(type))) {
                return rel;
            }
        }
        return null;
    }
}
