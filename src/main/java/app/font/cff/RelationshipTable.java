/*
 * Hands out relationship ids rId1, rId2 and onward, one per distinct target. Targets are
 * normalized first: an external local path becomes a file URI, and an internal target is resolved
 * against the base URI. Each relationship is stored twice, by id for counting and iteration and by
 * target for lookup. Asking again for a known target returns its existing id.
 */
package app.font.cff;

import app.core.Relationship;

import java.util.Iterator;

public class RelationshipTable implements Iterable {
	private final String baseUri;
	private final RelationshipSet internalRels;
	private final RelationshipSet externalRels;
	private int nextRelId;

	public RelationshipTable(String baseUri) {
		this.nextRelId = 1;
		this.baseUri = baseUri;
		this.internalRels = new RelationshipSet(true);
		this.externalRels = new RelationshipSet(false);
	}

	public int size() {
		return this.internalRels.count();
	}

	public String getOrCreateId(String type, String target, boolean external) {
		if (external) {
			if (ParentTreeMap.isLocalPath(target)) {
				target = ParentTreeMap.toUri("file:///" + target);
			}
		} else {
			target = UriResolver.resolve(this.baseUri, target);
		}

		// Lookup uses only the normalized target, so the same target requested with another type
		// or external flag gets the first id.
		Relationship existing = (Relationship) this.externalRels.find(target);
		if (existing != null) {
			return existing.getId();
		}
		String id = "rId" + this.nextRelId;
		++this.nextRelId;
		this.register(id, type, target, external);
		return id;
	}

	/**
	 * Callers that pass their own id here do not advance nextRelId.
	 */
	public void register(String id, String type, String target, boolean external) {
		Relationship relationship = new Relationship(id, type, target, external);
		this.internalRels.put(id, relationship);
		this.externalRels.put(target, relationship);
	}

	@Override
	public Iterator iterator() {
		return this.internalRels.values().iterator();
	}
}
