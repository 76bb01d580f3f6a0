package app.core;

import java.util.LinkedHashMap;

/**
 * The relationships of one OPC package part (or of the package root, base "/"), by id in the
 * order they were added. New ids run "rId1", "rId2", and so on, skipping ids already taken.
 */
public final class PartRelationships {
    private final String baseUri;
    private final LinkedHashMap<String, Relationship> byId = new LinkedHashMap<>();
    private int nextId = 1;

    public PartRelationships(String baseUri) {
        this.baseUri = baseUri;
    }

    /** The part name the relative targets are resolved against. */
    public String getBaseUri() {
        return baseUri;
    }

    public int size() {
        return byId.size();
    }

    /** Adds a relationship read from a .rels part; a repeated id replaces the earlier one. */
    public void addRelationship(String id, String type, String target, boolean external) {
        byId.put(id, new Relationship(id, type, target, external));
    }

    /**
     * The id of the relationship of this type to target, added under a new id when there is
     * none yet.
     */
    public String createRelationship(String type, String target, boolean external) {
        for (Relationship r : byId.values()) {
            if (r.getTarget().equals(target) && r.getType().equals(type) && r.isExternal() == external) {
                return r.getId();
            }
        }
        String id;
        do {
            id = "rId" + nextId++;
        } while (byId.containsKey(id));
        addRelationship(id, type, target, external);
        return id;
    }

    /** The relationship with this id, or null. */
    public Relationship getRelationship(String id) {
        return byId.get(id);
    }

    /** Same as {@link #getRelationship(String)}. */
    public Relationship findRelationship(String id) {
        return getRelationship(id);
    }

    /** Same as {@link #getRelationship(String)}. */
    public Relationship find(String id) {
        return getRelationship(id);
    }

    /** The first relationship (in the order added) of this type, or null. */
    public Relationship findByType(String type) {
        for (Relationship relationship : byId.values()) {
            if (relationship.getType().equals(type)) {
                return relationship;
            }
        }
        return null;
    }

    public Iterable<Relationship> getRelationships() {
        return byId.values();
    }

    /** A copy with the same base and relationships, which then changes on its own. */
    public PartRelationships copy() {
        PartRelationships result = new PartRelationships(baseUri);
        result.byId.putAll(byId);
        result.nextId = nextId;
        return result;
    }
}
