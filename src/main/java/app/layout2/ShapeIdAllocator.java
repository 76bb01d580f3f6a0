/*
 * Keeps comment ids unique while mapping them to shapes. register and uniqueParaId hand out
 * durable ids and para ids, drawing fresh ones from generateId on a clash. addAnchor records an
 * offset and flag per id, and registerShape keeps a shape only for ids those maps already know.
 * applyIds and applyDurableIds then write ids, the done flag and the parent id onto each shape's
 * enclosing Comment, so they take effect only for shapes registered before they run.
 */
package app.layout2;

import app.core.ByteUtil2;
import app.core.IntKeyDictionary;
import app.core.MapUtil;
import app.core.UniqueSet;
import java.util.HashMap;
import java.util.Map;

final class ShapeIdAllocator {

	private UniqueSet<Integer> durableIdSet = new UniqueSet<>();
	private UniqueSet<Integer> paraIdSet = new UniqueSet<>();
	private IntKeyDictionary<IndexedFlag> shapeAnchors = new IntKeyDictionary<>();
	private HashMap<Integer, OffsetCell> idMap = new HashMap<>();
	private IntKeyDictionary<StyledBox> shapesById = new IntKeyDictionary<>();

	private int nextDurableId() {
		return generateId(this.durableIdSet, "DurableId");
	}

	private int nextParaId() {
		return generateId(this.paraIdSet, "ParaId");
	}

	/**
	 * Masking with 0x7FFFFFFF clears the sign bit, so ids are never negative. Zero and ids already
	 * in the set are retried, and the accepted id is added to the set.
	 */
	private static int generateId(UniqueSet<Integer> idSet, String prefix) {
		int id;
		while (true) {
			String str;
			str = prefix;
			id = ByteUtil2.createUnique(str).hashCode() & 0x7FFFFFFF;
			if (id != 0) {
				if (!idSet.contains(id)) break;
			}
		}
		idSet.add(id);
		return id;
	}

	final OffsetCell findById(int id) {
		for (OffsetCell psId : this.idMap.values()) {
			if (psId.getDurableId() != id)
				continue;
			return psId;
		}
		return null;
	}

	final void addAnchor(int id, int offset, boolean notNull) {
		this.shapeAnchors.set(id, new IndexedFlag(offset, notNull));
	}

	final void register(int id, int nextShsId) {
		int shsId = nextShsId;
		// A taken durable id is replaced by a fresh one only for a new key. Re-registering a key
		// that is already mapped keeps the given id and overwrites the entry.
		if (this.durableIdSet.contains(shsId)) {
			if (!this.idMap.containsKey(id)) {
				shsId = this.nextDurableId();
			}
		} else {
			this.durableIdSet.add(shsId);
		}
		this.idMap.put(id, new OffsetCell(id, shsId));
	}

	final void registerShape(int id, StyledBox shape) {
		if (id == Integer.MIN_VALUE) {
			return;
		}
		if (this.shapeAnchors.containsKey(id) || this.idMap.containsKey(id)) {
			this.shapesById.add(id, shape);
		}
	}

	final void applyIds() {
		for (Map.Entry<Integer, OffsetCell> entry : this.idMap.entrySet()) {
			int k = entry.getKey();
			OffsetCell psId = entry.getValue();
			StyledBox shape = this.shapesById.get(k);
			if (shape == null) {
				continue;
			}
			Comment highlight = (Comment) shape.getAncestorOfType(19);
			highlight.setDurableId(psId.getDurableId());
			highlight.setDate(psId.getDate());
			highlight.setParaId(psId.getParaId());
		}
	}

	final void applyDurableIds() {
		IntKeyDictionary<IndexedFlag>.Enumerator enumerator = this.shapeAnchors.getEnumerator();
		while (enumerator.moveNext()) {
			int k = enumerator.getKey();
			IndexedFlag cmt = enumerator.getValue();
			StyledBox shape = this.shapesById.get(k);
			if (shape == null) {
				continue;
			}
			Comment highlight = (Comment) shape.getAncestorOfType(19);
			highlight.setDone(cmt.enabled);
			// The anchor's stored offset is looked up as a shape key, and that shape's Comment id
			// becomes this comment's parent id.
			StyledBox distAnchor = this.shapesById.get(cmt.index);
			if (distAnchor == null) {
				continue;
			}
			Comment distAnchorHighlight = (Comment) distAnchor.getAncestorOfType(19);
			highlight.setParentId(distAnchorHighlight.getId());
		}
	}

	final int uniqueParaId(int id) {
		int sid = id;
		if (!this.paraIdSet.contains(sid)) {
			this.paraIdSet.add(sid);
			return sid;
		}
		// On a clash the caller's id is replaced by a fresh para id. If the old id had an anchor,
		// the new id gets an anchor with offset 0 and an id-map entry with a fresh durable id.
		sid = this.nextParaId();
		if (this.shapeAnchors.containsKey(id)) {
			this.shapeAnchors.add(sid, new IndexedFlag(0, false));
			int shsId = this.nextDurableId();
			MapUtil.add(this.idMap, sid, new OffsetCell(sid, shsId));
		}
		return sid;
	}
}
