/*
 * Holds a package's relationships in a map keyed by id and gives each new one the next free rIdN
 * id.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

class Relationships {
    private int nextId = 1;
    HashMap relationships = new HashMap<>();

    /**
     * A new set holding one relationship under rId1.
     */
    static Relationships create(String type, String target, String targetMode) {
        Relationship relationship = new Relationship("rId1", type, target, targetMode);
        Relationships result = new Relationships();
        result.put(relationship);
        return result;
    }

    int count() {
        return this.relationships.size();
    }

    Relationship addNew(String type, String target) {
        return allocate(type, target, null);
    }

    /**
     * A relationship whose id is already present replaces the stored one.
     */
    void put(Relationship relationship) {
        this.relationships.put(relationship.id, relationship);
    }

    void putAll(ArrayList list) {
        for (Relationship relationship : (ArrayList<Relationship>) list) {
            this.relationships.put(relationship.id, relationship);
        }
    }

    void putAllMap(HashMap map) {
        for (String key : (Set<String>) map.keySet()) {
            this.relationships.put(key, map.get(key));
        }
    }

    // Uses the first free "rIdN" key, starting from the last allocated number.
    Relationship allocate(String type, String target, String targetMode) {
        // nextId is never reset and stays on the number just used, so the next call finds that id
        // taken and moves on. Example: with rId1 and rId2 stored and nextId 1, the loop checks
        // rId1 and rId2, then stores rId3.
        while (true) {
            String id = "rId" + this.nextId;
            if (this.relationships.get(id) == null) {
                Relationship relationship = new Relationship(id, type, target, targetMode);
                this.relationships.put(id, relationship);
                return relationship;
            }
            this.nextId++;
        }
    }
}
