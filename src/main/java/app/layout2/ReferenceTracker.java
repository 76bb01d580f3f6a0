/*
 * Builds bookmarks for element ids and link targets while a document is assembled, keying names by
 * ASCII upper case. init must run first to attach the builder and buffer. During the build, ids
 * become start/end pairs or paragraph slots, markPending gathers linked fragment names, and
 * deactivate and activate open and close named bookmarks. finish then brackets each linked slot
 * with a bookmark and removes pairs that no link named. getResults exposes the end nodes placed.
 */
package app.layout2;

import app.core.ChildList;
import app.core.Lists;
import app.core.MapUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UniqueSet;
import app.core.UriUtils;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * Tracks references for document items
 */
final class ReferenceTracker {
	/**
	 * Holds the paragraph where an id was met and an optional later owner paragraph. finish wraps
	 * the span from parent to owner.
	 */
	private static final class Slot {
		private Node2 parent;
		private Node2 owner;
		private Slot() {
		}
		final Node2 getOwner() {
			return owner;
		}
		final Node2 getParent() {
			return parent;
		}
		final void setOwner(Node2 owner) {
			this.owner = owner;
		}
		final void setParent(Node2 parent) {
			this.parent = parent;
		}
	}
	/**
	 * Stores the pairs made by createElement, slots keyed by id, slot keys in registration order,
	 * and slot keys per paragraph so that transfer can move them.
	 */
	private static final class Registry {
		private ChildList<BookmarkRange> nodes;
		private ChildList<Slot> slots;
		private ArrayList<String> pending;
		private HashMap<Node2, ArrayList<String>> byParent;
		Registry() {
			nodes = new ChildList<>();
			slots = new ChildList<>();
			pending = new ArrayList<>();
			byParent = new HashMap<>();
		}
		final Slot getSlot(String key) {
			return slots.get(key);
		}
		final BookmarkRange getNode(String key) {
			return nodes.get(key);
		}
		final boolean contains(String key) {
			StringUtils2.equalsNullSafe(key, StringUtils2.toUpperAscii(key));
			return nodes.containsKey(key) || slots.containsKey(key);
		}
		/**
		 * When from has slot keys, its list moves under to and each slot's parent is repointed.
		 * Owners stay unchanged, and nothing happens when from has no keys.
		 */
		final void transfer(Node2 from, Node2 to) {
			ArrayAccessor holder = new ArrayAccessor(null);
			boolean found = MapUtil.applyIfPresent(byParent, from, holder);
			ArrayList list = (ArrayList) holder.get();
			if(found) {
				MapUtil.remove(byParent, from);
				byParent.put(to, list);
				for(String key : (ArrayList<String>) list) {
					Slot slot = getSlot(key);
					if(slot != null) {
						slot.setParent(to);
					}
				}
			}
		}
		final void putNode(String key, BookmarkRange pair) {
			StringUtils2.equalsNullSafe(key, StringUtils2.toUpperAscii(key));
			nodes.containsKey(key);
			nodes.put(key, pair);
		}
		final void putSlot(String key, Node2 parent, Slot slot) {
			StringUtils2.equalsNullSafe(key, StringUtils2.toUpperAscii(key));
			slots.containsKey(key);
			slots.put(key, slot);
			// The key is added to both the global order and the parent's list, which is created on
			// that parent's first slot.
			Lists.addAndGetIndex(pending, key);
			ArrayAccessor holder = new ArrayAccessor(null);
			boolean missing = !MapUtil.applyIfPresent(byParent, parent, holder);
			ArrayList list = (ArrayList) holder.get();
			if(missing) {
				list = new ArrayList<>();
				MapUtil.add(byParent, parent, list);
			}
			Lists.addAndGetIndex(list, key);
		}
		/**
		 * A snapshot of the keys of the start/end pairs, in the order they were made, so the
		 * caller may remove nodes while walking it.
		 */
		final ArrayList<String> getNodeKeys() {
			return new ArrayList<>(nodes.getItems());
		}
		final ArrayList<String> getPendingList() {
			return pending;
		}
	}
	private DocumentBuilder document;
	private BidiRunBuffer loader;
	private UniqueSet<String> pendingNames;
	private Registry registry;
	private UniqueSet<String> inheritedNames;
	private UniqueSet<String> activeNames;
	private UniqueSet<String> seenNames;
	private ChildList<NamedOption2> results;
	ReferenceTracker() {
		pendingNames = new UniqueSet<>();
		registry = new Registry();
		inheritedNames = new UniqueSet<>();
		activeNames = new UniqueSet<>();
		seenNames = new UniqueSet<>();
		results = new ChildList<>();
	}
	/**
	 * A name is taken if it is already a pair or slot, existed in the document at init, or was
	 * opened by deactivate.
	 */
	private boolean isKnown(String name) {
		String upper = StringUtils2.toUpperAscii(name);
		return registry.contains(upper) || inheritedNames.contains(upper) || activeNames.contains(upper);
	}
	private static String extractId(ViewState element) {
		// An absent id yields an empty string, which every caller here rejects before use.
		String id = element.getAttribute("id");
		if(id != null) {
			return StringUtils2.toUpperAscii(id);
		}
		return "";
	}
	final boolean isActive(String name) {
		return activeNames.contains(StringUtils2.toUpperAscii(name));
	}
	final void markPending(String val) {
		// Only values with a fragment count, and each fragment is stored once, upper-cased.
		if(UriUtils.hasFragment(val)) {
			String idName = StringUtils2.toUpperAscii(UriUtils.getFragment(val));
			if(!pendingNames.contains(idName)) {
				pendingNames.add(idName);
			}
		}
	}
	/**
	 * Places the detached end of a pair from createElement at the cursor. Once the end has a
	 * parent, later calls return null, so it is inserted at most once.
	 */
	final NamedOption2 resolveExisting(ViewState element) {
		String id = extractId(element);
		if(!StringUtils3.isNotEmpty(id)) {
			return null;
		}
		BookmarkRange pair = registry.getNode(id);
		if(pair == null) {
			return null;
		}
		if(pair.getEnd().getParentNode() != null) {
			return null;
		}
		document.insertNode(pair.getEnd());
		results.put(id, pair.getEnd());
		return pair.getEnd();
	}
	final BookmarkField createElement(ViewState element) {
		String id = extractId(element);
		if(!StringUtils3.isNotEmpty(id)) {
			return null;
		}
		if(isKnown(id)) {
			return null;
		}
		// The start goes in at once, but the end stays detached until resolveExisting places it.
		BookmarkField field = document.insertBookmarkStart(id);
		NamedOption2 end = new NamedOption2(document.getDocument());
		end.setName(id);
		BookmarkRange pair = new BookmarkRange(field, end);
		registry.putNode(id, pair);
		return field;
	}
	final void fillSlot(HtmlElement element) {
		String id = extractId(element);
		if(!StringUtils3.isNotEmpty(id)) {
			return;
		}
		Slot slot = registry.getSlot(id);
		if(slot == null) {
			return;
		}
		// Only the first call sets the owner, so the slot keeps the earliest paragraph.
		if(slot.getOwner() == null) {
			slot.setOwner(document.getCursorParagraph());
		}
	}
	final void registerStart(HtmlElement elem) {
		String id = extractId(elem);
		if(!StringUtils3.isNotEmpty(id)) {
			return;
		}
		if(isKnown(id)) {
			return;
		}
		// registerStart and registerEnd behave alike: each anchors a new slot at the current
		// paragraph if the id is free.
		Slot slot = new Slot();
		slot.setParent(document.getCursorParagraph());
		registry.putSlot(id, document.getCursorParagraph(), slot);
	}
	final void registerEnd(HtmlElement element) {
		String id = extractId(element);
		if(!StringUtils3.isNotEmpty(id)) {
			return;
		}
		if(isKnown(id)) {
			return;
		}
		Slot slot = new Slot();
		slot.setParent(document.getCursorParagraph());
		registry.putSlot(id, document.getCursorParagraph(), slot);
	}
	final void activate(String name, boolean begin, boolean flag) {
		if(!StringUtils3.isNotEmpty(name)) {
			return;
		}
		String upper = StringUtils2.toUpperAscii(name);
		// Only names opened by deactivate pass, and none that were already closed with flag set.
		if(seenNames.contains(upper)) {
			return;
		}
		if(!activeNames.contains(upper)) {
			return;
		}
		if(flag) {
			loader.flush();
		}
		// An end placed earlier is removed from the document and the map, so only the latest end
		// remains.
		if(results.containsKey(name)) {
			results.get(name).remove();
			results.remove(name);
		}
		NamedOption2 option = null;
		// When not at a beginning and the next sibling is an unlocked node of type 28, the end
		// goes after that section's last child. Otherwise it goes at the cursor.
		if(!begin && document.getCursorParagraph().getNextSiblingField() != null && !document.getCursorParagraph().isInsertionLocked() && document.getCursorParagraph().getNextSiblingField().getNodeType() == 28) {
			option = new NamedOption2(document.getDocument(), name);
			ContentNode4 chart = (Section2) document.getCursorParagraph().getNextSiblingField();
			chart.insertAfter(option, chart.getLastChild());
		}
		else {
			option = document.insertBookmark(name);
		}
		results.put(name, option);
		// With flag set the name is marked seen, so later activate calls for it do nothing.
		if(flag) {
			seenNames.add(upper);
		}
	}
	final void deactivate(String name, boolean begin, boolean flag) {
		if(!StringUtils3.isNotEmpty(name)) {
			return;
		}
		String upper = StringUtils2.toUpperAscii(name);
		if(isKnown(upper)) {
			return;
		}
		if(flag) {
			loader.flush();
		}
		if(!begin && document.getCursorParagraph().getNextSiblingField() != null && !document.getCursorParagraph().isInsertionLocked() && document.getCursorParagraph().getNextSiblingField().getNodeType() == 28) {
			BookmarkField field = new BookmarkField(document.getDocument(), name);
			ContentNode4 chart = (Section2) document.getCursorParagraph().getNextSiblingField();
			chart.insertAfter(field, chart.getLastChild());
		}
		else {
			document.insertBookmarkStart(name);
		}
		// Marking the name active is what later lets activate close it.
		activeNames.add(upper);
	}
	final void init(DocumentBuilder document1, BidiRunBuffer loader1, boolean end) {
		document = document1;
		loader = loader1;
		if(end) {
			// Names of every descendant of node type 9 are recorded so that new ids avoid clashing
			// with them.
			NodeCollection<Node2> bookmarks = document.getDocument().getChildNodes(9, true);
			for(Node2 node : bookmarks) {
				BookmarkField bm = (BookmarkField) node;
				inheritedNames.add(StringUtils2.toUpperAscii(bm.getName()));
			}
		}
	}
	final void updateHolder(HtmlElement element, DocumentContext3 holder) {
		// Slots registered at the current paragraph move to holder before the element's own id is
		// considered.
		registry.transfer(document.getCursorParagraph(), holder);
		String id = extractId(element);
		if(!StringUtils3.isNotEmpty(id)) {
			return;
		}
		if(isKnown(id)) {
			return;
		}
		Slot slot = new Slot();
		slot.setParent(holder);
		// Holder is both parent and owner, so finish puts the start before it and the end after
		// it.
		slot.setOwner(holder);
		registry.putSlot(id, holder, slot);
	}
	final ChildList<NamedOption2> getResults() {
		return results;
	}
	final void finish() {
		// Walks slot keys in registration order, and only ids targeted by some link get a
		// bookmark.
		for(String key : registry.getPendingList()) {
			if(pendingNames.contains(key)) {
				Slot slot = registry.getSlot(key);
				if(slot == null) {
					continue;
				}
				ContentNode4 parent = slot.getParent().getParentNode();
				BookmarkField field = new BookmarkField(document.getDocument(), key);
				NamedOption2 option = new NamedOption2(document.getDocument(), key);
				// Example: parent P1 with owner P3 gets its start before P1 and its end after P3.
				// Without an owner, start and end sit side by side after P1.
				if(slot.getOwner() != null) {
					parent.insertBefore(field, slot.getParent());
					slot.getOwner().getParentNode().insertAfter(option, slot.getOwner());
				} else {
					parent.insertAfter(field, slot.getParent());
					parent.insertAfter(option, field);
				}
				results.put(key, option);
			}
		}
		// Pairs whose id no link targeted are removed, and the key snapshot permits removal while
		// looping.
		for(String key : registry.getNodeKeys()) {
			if(!pendingNames.contains(key)) {
				BookmarkRange range = registry.getNode(key);
				if(range != null) {
					// refresh() takes the start and the end out of the document.
					range.refresh();
					results.remove(range.getBookmarkName());
				}
			}
		}
	}
}
