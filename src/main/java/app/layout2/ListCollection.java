/*
 * Holds a document's list definitions (Element), the list formats they point to by rank
 * (StyleNode3) and the picture bullet shapes. lists keeps the insertion order, and listIndexMap
 * maps each list id to its 1-based index in that order, so addList, removeList and renumberLists
 * must keep the two in step. Copying a list from another document runs through importList:
 * copyListDefinition records source-to-target ids in the CopyContext, then copyLevelStyle and
 * copyPictureBullet bring over each level's style and bullet. When the outermost
 * beginUpdate/endUpdate batch ends, refreshFormats unlinks list styles whose links form a cycle.
 */
package app.layout2;

import app.core.IntIntHashMap;
import app.core.Lists;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class ListCollection implements Cloneable, Iterable<Element> {
	private DocumentNode2 document;
	private ArrayList<Element> lists = new ArrayList<>();
	private ArrayList<StyleNode3> formats;
	private ArrayList<ChartPart> pictureBullets;
	/**
	 * Zero means not yet computed; nextListId then seeds it from the largest existing list id, and
	 * nextFormatId does the same for lastFormatId.
	 */
	private int lastListId;
	private int lastFormatId;
	/**
	 * Maps a list id to its 1-based index in lists, so id 7 stored as the third list maps to 3.
	 */
	private IntIntHashMap listIndexMap = new IntIntHashMap();
	private Object tag;

	ListCollection(DocumentNode2 document) {
		formats = new ArrayList<>();
		pictureBullets = new ArrayList<>();
		this.document = document;
	}

	/**
	 * Returns the id of the list that stands for listId in the target document, or 0 when the
	 * source has no such list. copyListDefinition first records the id mapping in the left keys,
	 * then the target is found through that mapping. When no new format was made, the existing
	 * target is returned without copying any levels.
	 */
	private int importList(CopyContext context, int listId, boolean applyStyles) {
		Element source = context.getLeftParagraph().getPreviousList(listId);
		if (source == null) {
			return 0;
		}
		boolean copied = copyListDefinition(context, source);
		Element target = context.getRightParagraph().getPreviousList(context.getLeftKeys().get(listId));
		if (!copied) {
			return target.getPosition();
		}
		if (applyStyles) {
			if (source.getDefinition() != null) {
				ElementNode style = context.getRightRun().importBaseStyle(context, source.getDefinition());
				// A leading-edge source format whose style the context has not yet mapped makes
				// the target share the imported style's format. The rank mapping is recorded and
				// the level copy is skipped.
				if (source.resolveState().isLeadingEdge() && !context.hasMapping(source.getDefinition())) {
					target.setRank(style.getTarget().getRank());
					context.getRightKeys().put(source.getRank(), target.getRank());
					return target.getPosition();
				}
				target.resolveState().setKind(style.getStyleId());
			}
		}
		ItemList10 sourceLevels = source.resolveState().getChildren();
		ItemList10 targetLevels = target.resolveState().getChildren();
		// Source and target levels are read at the same index, so the target format is expected to
		// have at least as many levels as the source.
		for (int i = 0; i < sourceLevels.getCount(); i++) {
			ParagraphFormat sourceLevel = sourceLevels.get(i);
			ParagraphFormat targetLevel = targetLevels.get(i);
			copyLevelStyle(context, sourceLevel, targetLevel);
			copyPictureBullet(context, sourceLevel, targetLevel);
		}
		return target.getPosition();
	}

	// Follows the style links from start; keeps only the formats of a cycle, or nothing if there is none.
	private static ArrayList<StyleNode3> collectLinkCycle(ArrayList<StyleNode3> chain, StyleNode3 start) {
		StyleNode3 node = start;
		// The walk stops at a null node, at a node with no linked style, or at a leading-edge
		// node. If the chain ends without revisiting a node, it is cleared.
		while (node != null && node.findNeighbor() != null && !node.isLeadingEdge()) {
			// On a revisit, the entries before the first occurrence of node are dropped, so that
			// only the cycle remains; chain A, B, C revisiting B leaves B, C.
			if (chain.contains(node)) {
				for (Iterator<StyleNode3> it = chain.iterator(); it.hasNext();) {
					if (it.next() == node) {
						break;
					}
					it.remove();
				}
				return chain;
			}
			Lists.addAndGetIndex(chain, node);
			node = node.findNeighbor().getTarget().resolveState();
		}
		chain.clear();
		return chain;
	}

	/**
	 * Records the linked style in styles once, so refreshFormats can recognise later formats that
	 * share it. It then sets the style's paragraph property 1120 to 0 and resets the format's kind
	 * and children.
	 */
	private static void unlinkStyle(StyleNode3 format, ArrayList<ElementNode> styles) {
		ElementNode style = format.findNeighbor();
		if (!styles.contains(style)) {
			Lists.addAndGetIndex(styles, style);
		}
		style.getParagraphProps().setValue2(1120, 0);
		format.setKind(2 * 6);
		format.resetChildren();
	}

	/**
	 * A null source style leaves the target untouched. A style of type 1 is imported into the
	 * target document, and a style of any other type clears the target's style to null.
	 */
	private static void copyLevelStyle(CopyContext context, ParagraphFormat source, ParagraphFormat target) {
		ElementNode style = source.getStyle();
		if (style != null) {
			ElementNode copy;
			if (style.getStyleType() == 1) {
				copy = context.getRightRun().importBaseStyle(context, style);
			} else {
				copy = null;
			}
			target.setStyle(copy);
		}
	}

	/**
	 * Returns true only when a new format was copied and attached to the newly copied list. Every
	 * other path returns false, so importList skips the level copy.
	 */
	private boolean copyListDefinition(CopyContext context, Element source) {
		if (context.getLeftKeys().containsKey(source.getPosition())) {
			return false;
		}
		// When the context marks the source rank as changed, an equivalent list already here is
		// reused, unless its rank is already the target of a format mapping.
		if (context.isChanged(source.getRank())) {
			Element match = findMatchingList(source);
			if (match != null && !context.getRightKeys().containsValue(match.getRank())) {
				context.getLeftKeys().add(source.getPosition(), match.getPosition());
				return false;
			}
		}
		Element copy = source.copyFor(document, nextListId());
		addList(copy);
		context.getLeftKeys().add(source.getPosition(), copy.getPosition());
		StyleNode3 sourceFormat = source.resolveState();
		// A format that is already mapped is shared by the copy instead of being copied again, and
		// the copy's own state is cleared.
		if (context.getRightKeys().containsKey(sourceFormat.getPosition())) {
			copy.setRank(context.getRightKeys().get(sourceFormat.getPosition()));
			copy.clearState();
			return false;
		}
		StyleNode3 existing = findFormat(sourceFormat.getPosition());
		if (existing != null && context.isChanged(sourceFormat.getPosition())) {
			context.getRightKeys().put(sourceFormat.getPosition(), existing.getPosition());
			return false;
		}
		int formatId;
		// The source format keeps its id when that id is free here; otherwise it gets a random
		// unused id.
		if (existing == null) {
			formatId = sourceFormat.getPosition();
		} else {
			formatId = newUnusedId();
		}
		existing = sourceFormat.copyFor(document, formatId);
		addFormat(existing);
		context.getRightKeys().put(sourceFormat.getPosition(), formatId);
		copy.setRank(formatId);
		return true;
	}

	/**
	 * Matches on equal rank and equal item set. A candidate with the same index is returned at
	 * once; otherwise the last candidate seen is returned, or null.
	 */
	private Element findMatchingList(Element source) {
		Element match = null;
		for (Element candidate : lists) {
			if (candidate.getRank() == source.getRank() && candidate.getItemSet().equals(source.getItemSet())) {
				if (candidate.getIndex() == source.getIndex()) {
					return candidate;
				} else {
					match = candidate;
				}
			}
		}
		return match;
	}

	/**
	 * Runs only when property 1140 is present. For the first tab of alignment 6 that has no
	 * alignment-7 tab at the same position, it adds one alignment-7 tab there; the break means at
	 * most one tab is added per call.
	 */
	private static void addClearTab(DocumentProperties properties) {
		if (!properties.containsKey(1140)) {
			return;
		}
		TabList clearTabs = new TabList();
		for (int i = 0; i < properties.getTabStops().size(); i++) {
			if (properties.getTabStops().get(i).getAlignment() == 7) {
				clearTabs.add(properties.getTabStops().get(i));
			}
		}
		for (int i = 0; i < properties.getTabStops().size(); i++) {
			if (properties.getTabStops().get(i).getAlignment() == 6) {
				if (clearTabs.findByPosition(properties.getTabStops().get(i).getPosition()) == null) {
					TabStop tab = new TabStop(properties.getTabStops().get(i).getPosition(), 7, 0);
					properties.getTabStops().add(tab);
					break;
				}
			}
		}
	}

	/**
	 * The added keys map each source bullet id to its imported id, so a bullet used by several
	 * levels is imported only once and then reused.
	 */
	private static void copyPictureBullet(CopyContext context, ParagraphFormat source, ParagraphFormat target) {
		if (!source.hasListItem()) {
			return;
		}
		int mapped = context.getAddedKeys().get(source.getListId());
		if (!IntIntHashMap.isMissing(mapped)) {
			target.setListId(mapped);
			return;
		}
		ChartPart bullet = source.getListItem();
		ChartPart copy = (ChartPart) context.getNodeImporter().importNode(bullet, true);
		target.setListId(context.getRightParagraph().addPictureBullet(copy));
		context.getAddedKeys().add(source.getListId(), target.getListId());
	}

	private StyleNode3 createFormat(int kind, int formatId) {
		StyleNode3 format = new StyleNode3(document, formatId, kind, formatId);
		addFormat(format);
		return format;
	}

	/**
	 * Covers three cases. Across documents with style import, the list goes through importList; if
	 * that yields 0, findListByIndex falls back to the first list. Across documents without
	 * import, an equivalent list already here is returned unchanged. Otherwise, the list and its
	 * format are copied under fresh ids. The first and third cases then set the format kind to
	 * 12287.
	 */
	final Element copyListFrom(Element source, boolean importStyles) {
		Objects.requireNonNull(source, "srcList");
		DocumentNode2 ownDocument = getDocument();
		DocumentNode2 sourceDocument = source.getOwner();
		boolean sameDocument = ownDocument == sourceDocument;
		Element copy;
		if (!sameDocument && importStyles) {
			CopyContext context = new CopyContext(source.getOwner(), getDocument(), 0);
			context.setDeadline(source.getRank());
			copy = findListByIndex(importList(context, source.getPosition(), false));
		} else {
			if (!sameDocument) {
				copy = findMatchingList(source);
				if (copy != null) {
					return copy;
				}
			}
			copy = source.copyFor(document, nextListId());
			addList(copy);
			StyleNode3 format = source.resolveState().copyFor(getDocument(), nextFormatId());
			addFormat(format);
			copy.setRank(format.getPosition());
		}
		copy.resolveState().setKind(12287);
		return copy;
	}

	/**
	 * Reads the list id from property 1120 at index, where null or 0 means no list. It reads the
	 * level from property 1110, defaulting to 0, and uses resolveList so that linked lists give
	 * their target's level.
	 */
	final ParagraphFormat findParagraphItem(DocumentProperties properties, int index) {
		Object value = properties.getValueAt(1120, index);
		if (value == null) {
			return null;
		}
		Integer listIndex = (Integer) value;
		if (listIndex.intValue() == 0) {
			return null;
		}
		Element list = resolveList(listIndex);
		value = properties.getValueAt(1110, index);
		if (value != null) {
			index = ((Integer) value).intValue();
		} else {
			index = 0;
		}
		return list.getItemValue(index);
	}

	/**
	 * An index equal to the current size appends; a smaller one replaces. A larger one makes
	 * ArrayList.set throw IndexOutOfBoundsException.
	 */
	final void setPictureBullet(int index, ChartPart bullet) {
		if (pictureBullets.size() == index) {
			Lists.addAndGetIndex(pictureBullets, bullet);
			return;
		}
		pictureBullets.set(index, bullet);
	}

	/**
	 * For a paragraph in a list, the level spacing is copied first and the override spacing after
	 * it, so the override wins. Otherwise, a paragraph with spacing gets both borders zeroed and
	 * its alignment-6 tabs turned into alignment 7.
	 */
	final void applyList(DocumentProperties source, DocumentProperties target) {
		ParagraphFormat level = findParagraphItem(source, 0);
		if (level != null) {
			addClearTab(target);
			level.getSpacing().copySpacingTo(target);
			ListFormat2 override = findListByIndex(source.getSpacingBefore()).findItem(source.getDateCode());
			if (override != null) {
				override.getListLevel().getSpacing().copySpacingTo(target);
			}
			return;
		}
		if (source.hasSpacing()) {
			target.setBorderB(0);
			target.setBorderA(0);
			if (target.containsKey(1140)) {
				for (int i = 0; i < target.getTabStops().size(); i++) {
					TabStop tab = target.getTabStops().get(i);
					if (tab.getAlignment() == 6) {
						tab.setAlignment(7);
					}
				}
				target.getTabStops().compact();
			}
		}
	}

	final void addFormat(StyleNode3 format) {
		if (format != null) {
			getDocument();
		}
		Lists.addAndGetIndex(formats, format);
	}

	final void setTag(Object value) {
		tag = value;
	}

	/**
	 * Returns the new bullet's index in pictureBullets, which is the value used as a level's list
	 * id for its bullet.
	 */
	final int addPictureBullet(ChartPart bullet) {
		Objects.requireNonNull(bullet, "shape");
		if (bullet.getParentNode() != null) {
			throw new IllegalArgumentException("The picture bullet shape must have no parent node.");
		}
		if (bullet.getOwnerDocument() != document) {
			throw new IllegalArgumentException("The picture bullet shape must belong to this document.");
		}
		bullet.markAsBullet(true);
		Lists.addAndGetIndex(pictureBullets, bullet);
		return pictureBullets.size() - 1;
	}

	final void setMaxFormatId(int formatId) {
		lastFormatId = formatId;
	}

	/**
	 * Gives the 1-based index for a registered id. An unregistered id is returned as it is.
	 */
	final int resolveListId(int listId) {
		int index = listIndexMap.get(listId);
		if (IntIntHashMap.isMissing(index)) {
			return listId;
		}
		return index;
	}

	/**
	 * Throws for an unregistered id. Indices above the removed one shift down by one: ids 5, 7, 9
	 * at indices 1, 2, 3, with 7 removed, become 5→1 and 9→2, and lists loses its element at 1.
	 */
	final void removeList(int listId) {
		IntIntHashMap remapped = new IntIntHashMap(listIndexMap.size() - 1);
		int index = listIndexMap.get(listId);
		if (IntIntHashMap.isMissing(index)) {
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: listId");
		}
		listIndexMap.remove(listId);
		for (IntIntHashMap.Enumerator entry = listIndexMap.enumerator(); entry.moveNext();) {
			int key = entry.getKey();
			int value = entry.getValue();
			if (value >= index) {
				if (value <= index) {
					continue;
				}
				value--;
			}
			remapped.put(key, value);
		}
		lists.remove(index - 1);
		listIndexMap = remapped;
	}

	final ChartPart getPictureBullet(int index) {
		return pictureBullets.get(index);
	}

	final int indexOfFormat(int formatId) {
		for (int i = 0; i < formats.size(); i++) {
			if (getFormatAt(i).getPosition() == formatId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An unknown id falls back to the first format. A new kind-2 format is created only when there
	 * are no formats at all.
	 */
	final StyleNode3 getOrCreateFormat(int formatId) {
		int index = indexOfFormat(formatId);
		if (index >= 0) {
			return getFormatAt(index);
		}
		if (formats.size() > 0) {
			return getFormatAt(0);
		}
		return createFormat(2, formatId);
	}

	final StyleNode3 findFormat(int formatId) {
		int index = indexOfFormat(formatId);
		if (index != -1) {
			return formats.get(index);
		}
		return null;
	}

	final StyleNode3 getFormatAt(int index) {
		return formats.get(index);
	}

	final Element createList(int kind) {
		StyleNode3 format = createFormat(kind, nextFormatId());
		Element list = new Element(document, nextListId());
		list.setRank(format.getPosition());
		addList(list);
		return list;
	}

	final Element resolveList(int listId) {
		Element list = findListByIndex(listId);
		// A trailing-edge list stands in for another, so the target of its definition is returned
		// instead.
		if (list.isTrailingEdge()) {
			return list.getDefinition().getTarget();
		}
		return list;
	}

	/**
	 * Never returns null, because an empty collection first gets a new kind-2 list. An
	 * unregistered id is treated as a 1-based index, and the result is clamped: with 3 lists,
	 * unregistered id 10 gives index 9, clamped to 2.
	 */
	final Element findListByIndex(int listId) {
		int index;
		if (getCount() == 0) {
			createList(2);
		}
		int mapped = listIndexMap.get(listId);
		if (IntIntHashMap.isMissing(mapped)) {
			index = listId - 1;
		} else {
			index = mapped - 1;
		}
		if (index < 0) {
			index = 0;
		} else if (index >= getCount()) {
			index = getCount() - 1;
		}
		return getList(index);
	}

	/**
	 * Returns the list registered under the id, or null when no list has it (unlike
	 * findListByIndex, which never returns null).
	 */
	final Element findListById(int listId) {
		int mapped = listIndexMap.get(listId);
		return IntIntHashMap.isMissing(mapped) ? null : getList(mapped - 1);
	}

	public Element getListEntry(int template) {
		return NumberingTemplates.createTemplate(this, template);
	}

	public Element linkList(Element source) {
		return copyListFrom(source, true);
	}

	public Element getList(int index) {
		return lists.get(index);
	}

	public DocumentNode2 getDocument() {
		return document;
	}

	/**
	 * Unlike findListByIndex, this returns null for an unregistered id or an out-of-range index
	 * instead of clamping.
	 */
	public Element getPreviousList(int listId) {
		int mapped = listIndexMap.get(listId);
		if (IntIntHashMap.isMissing(mapped)) {
			return null;
		}
		int index = mapped - 1;
		if (index >= 0) {
			if (index < getCount()) {
				return getList(index);
			}
		}
		return null;
	}

	protected Object cloneCollection() {
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public int getCount() {
		return lists.size();
	}

	/**
	 * Null or empty names return null. The first format whose label starts with name must have a
	 * list with its rank; if none does, the collection is in an invalid state and an exception is
	 * thrown.
	 */
	final Element findListByName(String name) {
		if (!StringUtils3.isNotEmpty(name)) {
			return null;
		}
		for (StyleNode3 format : formats) {
			if (StringUtils3.startsWith(format.getLabel(), name)) {
				for (Element list : lists) {
					if (list.getRank() == format.getPosition()) {
						return list;
					}
				}
				throw new IllegalStateException("ListCollection has invalid state.");
			}
		}
		return null;
	}

	@Override
	public Iterator<Element> iterator() {
		return lists.iterator();
	}

	/**
	 * A list whose id is already registered is ignored. The index stored is the size after adding,
	 * which is the list's 1-based position.
	 */
	final void addList(Element list) {
		if (list != null) {
			list.getOwner();
			getDocument();
		}
		if (listIndexMap.containsKey(list.getPosition())) {
			return;
		}
		Lists.addAndGetIndex(lists, list);
		listIndexMap.add(list.getPosition(), lists.size());
	}

	/**
	 * Object.clone makes a shallow copy, so each list, format and bullet collection is replaced
	 * before filling. Lists and formats keep their ids, which leaves the id counters and tag
	 * carried over by the clone still consistent.
	 */
	final ListCollection copyToDocument(DocumentNode2 target, PairVisitor options) {
		ListCollection copy = (ListCollection) cloneCollection();
		copy.document = target;
		copy.listIndexMap = new IntIntHashMap();
		copy.lists = new ArrayList<>();
		for (Element list : lists) {
			copy.addList(list.copyFor(target, list.getPosition()));
		}
		copy.formats = new ArrayList<>();
		for (StyleNode3 format : formats) {
			copy.addFormat(format.copyFor(target, format.getPosition()));
		}
		copy.pictureBullets = new ArrayList<>();
		for (ChartPart bullet : pictureBullets) {
			ChartPart bulletCopy = (ChartPart) bullet.copyNode(true, options);
			bulletCopy.initParent(target);
			copy.addPictureBullet(bulletCopy);
		}
		return copy;
	}

	final int getFormatCount() {
		return formats.size();
	}

	/**
	 * Example: with list ids 1 and 4 and no counter yet, the scan sets 4 and the call returns 5;
	 * later calls go on from there without scanning.
	 */
	final int nextListId() {
		if (lastListId == 0) {
			for (Element list : lists) {
				lastListId = Math.max(lastListId, list.getPosition());
			}
		}
		lastListId++;
		return lastListId;
	}

	final int nextFormatId() {
		if (lastFormatId == 0) {
			for (StyleNode3 format : formats) {
				lastFormatId = Math.max(lastFormatId, format.getPosition());
			}
		}
		lastFormatId++;
		return lastFormatId;
	}

	/**
	 * Draws random ids until one is non-zero and not used by any format.
	 */
	final int newUnusedId() {
		int id = 0;
		do {
			id = IdGenerator.randomId();
		} while (id == 0 || findFormat(id) != null);
		return id;
	}

	/**
	 * A format whose linked style is already in styles is unlinked directly. For any other format,
	 * collectLinkCycle looks for a cycle starting there and unlinks every member, which adds their
	 * styles to styles for the formats that follow.
	 */
	final void refreshFormats() {
		ArrayList<ElementNode> styles = new ArrayList<>();
		ArrayList<StyleNode3> chain = new ArrayList<>();
		for (StyleNode3 format : formats) {
			if (styles.contains(format.findNeighbor())) {
				unlinkStyle(format, styles);
			} else {
				chain.clear();
				collectLinkCycle(chain, format);
				for (StyleNode3 linked : chain) {
					unlinkStyle(linked, styles);
				}
			}
		}
	}

	final void clearFormatLists() {
		for (StyleNode3 format : formats) {
			if (format.isTrailingEdge()) {
				format.getChildren().clear();
			}
		}
	}

	/**
	 * Ids become 1..n in list order, so the map afterwards sends each id to itself.
	 */
	final void renumberLists() {
		for (int i = 0; i < lists.size(); i++) {
			Element list = getList(i);
			list.setPosition(i + 1);
		}
		listIndexMap.clear();
		for (int i = 0; i < lists.size(); i++) {
			listIndexMap.add(i + 1, i + 1);
		}
	}

	final ArrayList<StyleNode3> getFormats() {
		return formats;
	}

	final IntIntHashMap getIdMap() {
		return listIndexMap;
	}

	final Object getTag() {
		return tag;
	}

	final int getPictureBulletCount() {
		return pictureBullets.size();
	}

	/**
	 * Same import as mapIdFor, but it also imports the list's linked style and applies it to the
	 * target.
	 */
	final int syncList(CopyContext context, int listId) {
		return importList(context, listId, true);
	}

	/**
	 * Like syncList, but without resolving the list's linked style: used while a style itself is
	 * being imported.
	 */
	final int mapIdFor(CopyContext context, int listId) {
		return importList(context, listId, false);
	}

	/** Nesting depth of beginUpdate/endUpdate batches. */
	private int updateDepth;

	/** Starts a batch of list changes (a document load fixing its references, say). */
	final void beginUpdate() {
		updateDepth++;
	}

	/**
	 * Ends a batch of list changes; the outermost end unlinks the list styles that link in a
	 * cycle (see refreshFormats).
	 */
	final void endUpdate() {
		// The depth check keeps an unmatched endUpdate from driving the depth below zero.
		if (updateDepth > 0 && --updateDepth == 0) {
			refreshFormats();
		}
	}

	/** The list of this collection that matches source, imported when there is none. */
	final Element findElement(Element source, boolean importStyles) {
		return copyListFrom(source, importStyles);
	}
}
