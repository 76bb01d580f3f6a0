/*
 * Keeps placeholder entries, which are HeaderFooter nodes of type 33, for a document or for a
 * standalone NodeList2 store. A slot array indexed by field type and a name map cache the entries;
 * they are filled from the store at construction and later as fields resolve. Missing defaults are
 * created on demand with fixed prompt text in a Placeholder Text style. A pending set collects the
 * names in use, and refreshPlaceholders consults it to remove default entries, so
 * markUsedPlaceholders should run before it.
 */
package app.layout2;

import app.core.ByteUtil2;
import app.core.Color2;
import app.core.MapUtil;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.HashMap;
import java.util.Iterator;

final class PlaceholderManager {

	/**
	 * Holds the four default names; each name's index, 0 to 3, decides which slots
	 * registerExisting fills with it.
	 */
	private static final StringIndexMap2 placeholderKeys = new StringIndexMap2("DefaultPlaceholder_22675703",
			"DefaultPlaceholder_22675704", "DefaultPlaceholder_22675705", "DefaultPlaceholder_22675706");

	/**
	 * Size of the slot array, so any field type used as an index must be below 17.
	 */
	private static int slotCount = 17;

	private Document document;

	private NodeList2 placeholders;

	/**
	 * Indexed by field type: 9, 11 and 12 share the text entry, 4 and 5 share the choice entry, 6
	 * holds the date entry and 7 the building-block entry. Other indices stay empty unless
	 * resolveField fills them.
	 */
	private HeaderFooter[] slots = new HeaderFooter[slotCount];

	private ElementNode headerStyle;

	private HashMap<String, HeaderFooter> byName = new HashMap<>();

	/**
	 * Holds the names of placeholders in use plus whatever addIgnored adds; it keeps insertion
	 * order and drops duplicates.
	 */
	private java.util.LinkedHashSet<Object> pending = new java.util.LinkedHashSet<Object>();

	PlaceholderManager(DocumentNode2 parent) {
		// A document supplies its exporter as the store, which may still be null at this point.
		// Any other parent must itself be the store, or the cast fails.
		if (parent instanceof Document) {
			document = (Document) parent;
			placeholders = document.getExporter();
		} else {
			placeholders = (NodeList2) parent;
		}

		// Only an attached store is scanned now; a detached manager registers entries as they are
		// created or resolved.
		if (!isDetached())
			registerExisting();
	}

	private HeaderFooter createPlaceholder(String name) {
		// The style must exist before building, because addDefaultPlaceholder reads its style id.
		ensureStyle();

		HeaderFooter hf = new HeaderFooter(
				getPlaceholderStore());
		// Type 33 with behavior 2 is exactly what isDefaultPlaceholder later recognises.
		hf.setCategory("General");
		hf.setType(33);
		hf.setBehavior(2);
		hf.setOptions(0);
		hf.setNameHash(ByteUtil2.hashName(name));
		hf.setName(name);
		return hf;
	}

	/**
	 * Determines whether the specified name is a default placeholder.
	 * 
	 * @param name A string that contains the unique name of the placeholder.
	 * 
	 * @return Returns {@code true} if the specified name is a default
	 *         place-holder or {@code false}.
	 */
	static boolean isDefaultKey(String name) {
		int index = placeholderKeys.indexOf(name);
		// True for any of the four known names; any other index gives false.
		return index == 0 || index == 1 || index == 2 || index == 3;
	}

	/**
	 * A placeholder of type 33 with behavior 2 is a default placeholder.
	 */
	private static boolean isDefaultPlaceholder(HeaderFooter hf) {
		return hf.getType() == 33 && hf.getBehavior() == 2;
	}

	private void registerBuildingBlock(HeaderFooter hf) {
		// Overwrites slot 7 and the map entry every time, unlike the text and choice
		// registrations, which keep the first entry found.
		slots[7] = hf;
		byName.put("DefaultPlaceholder_22675706", hf);
	}

	private void registerDateSlot(HeaderFooter hf) {
		slots[6] = hf;
		byName.put("DefaultPlaceholder_22675705", hf);
	}

	private void registerChoiceSlots(HeaderFooter hf) {
		// Keeps any entry already in a slot, so the first entry registered for a type wins.
		setSlotIfAbsent(5, hf);
		setSlotIfAbsent(4, hf);
		registerByName("DefaultPlaceholder_22675704", hf);
	}

	private void registerTextSlots(HeaderFooter hf) {
		setSlotIfAbsent(11, hf);
		setSlotIfAbsent(12, hf);
		setSlotIfAbsent(9, hf);
		registerByName("DefaultPlaceholder_22675703", hf);
	}

	/**
	 * Generates a placeholder with the given text, based on the placeholder
	 * style.
	 */
	private HeaderFooter addDefaultPlaceholder(String name, String text) {
		// Builds the nested chain of placeholder, field result, builder, styled box and text run.
		// The run carries the Placeholder Text style id under run property 50.
		HeaderFooter hf = createPlaceholder(name);

		getPlaceholderStore().appendChild(hf);

		FieldResult result = new FieldResult(getPlaceholderStore());
		hf.appendChild(result);

		HeaderFooterBuilder builder = new HeaderFooterBuilder(getPlaceholderStore());
		result.appendChild(builder);

		StyledBox run = new StyledBox(getPlaceholderStore());
		builder.appendChild(run);

		TextRun2 field = new TextRun2(getPlaceholderStore(), text);
		field.getRunProps().setValue2(50,
				headerStyle.getStyleId());

		run.appendChild(field);
		return hf;
	}

	/**
	 * Gets the placeholder store, creating it on the document if it does not
	 * exist.
	 */
	private NodeList2 getPlaceholderStore() {

		// The store is created on the document only when first needed; a manager without a
		// document and without a store cannot create one and throws.
		if (placeholders == null) {
			if (document == null)
				throw new IllegalStateException(
						"Please report exception.");
			if (document.getExporter() == null)
				document.setExporter(new NodeList2());
			placeholders = document.getExporter();
		}

		return placeholders;
	}

	/**
	 * Generates a unique name for a custom {@link HeaderFooter }.
	 */
	private String nextCustomName() {

		Iterator<HeaderFooter> e = getPlaceholderStore().iterator();

		long max = 0;
		while (e.hasNext()) {
			HeaderFooter hf = e.next();
			// Matches names with contains, then parses the digits after the 18-character prefix.
			// With CustomPlaceholder_3 and CustomPlaceholder_7 present the next name is
			// CustomPlaceholder_8, and with none it is CustomPlaceholder_1.
			if (StringUtils3.contains(hf.getName(),
					"CustomPlaceholder_",
					false)) {
				long test = NumberFormatHelper.parseLongValue(
						hf.getName().substring(18));

				if (max < test)
					max = test;
			}
		}

		return StringUtils2.format("{0}{1}", "CustomPlaceholder_",
				max + 1);
	}

	private void ensureStyle() {
		if (headerStyle == null) {
			// Reuses an existing Placeholder Text style. Otherwise it adds one with identifier 10
			// and UI priority 99, marks it semi-hidden, and gives it a grey underline colour with
			// zero alpha.
			headerStyle = getPlaceholderStore().getDocument().getStyleCollection().findStyleInternal("Placeholder Text", false);
			if (headerStyle == null) {
				headerStyle = getPlaceholderStore().getDocument().getStyleCollection().addNewStyle(2, "Placeholder Text");
				headerStyle.setStyleIdentifier(10);
				headerStyle.setUiPriority(99);
				headerStyle.setSemiHidden(true);
				headerStyle.getFormatting().setUnderlineColor(Color2.argb(0, 128, 128, 128));
			}
		}
	}

	private void registerExisting() {
		for (HeaderFooter hf : getPlaceholderStore()) {
			// Only type 33 entries whose names are among the four defaults are registered; all
			// other entries are skipped.
			if (hf.getType() == 33) {
				int index = placeholderKeys.indexOf(hf.getName());
				switch (index) {

				case 3:
					registerBuildingBlock(hf);
					break;

				case 2:
					registerDateSlot(hf);
					break;

				case 1:
					registerChoiceSlots(hf);
					break;

				case 0:
					registerTextSlots(hf);
					break;
				}
			}
		}
	}

	private void setSlotIfAbsent(int index, HeaderFooter hf) {
		if (slots[index] == null) {
			slots[index] = hf;
		}
	}

	private void registerByName(String name, HeaderFooter hf) {
		if (!byName.containsKey(name))
			MapUtil.add(byName, name, hf);
	}

	private HeaderFooter createDefault(int fieldType) {

		HeaderFooter hf = null;

		// A field type without a default, such as 8, matches no case and returns null.
		switch (fieldType) {
		case 11:
		case 12:
		case 9:
			hf = addDefaultPlaceholder("DefaultPlaceholder_22675703", "Click here to enter text.");
			registerTextSlots(hf);
			break;

		case 4:
		case 5:
			hf = addDefaultPlaceholder("DefaultPlaceholder_22675704", "Choose an item.");
			registerChoiceSlots(hf);
			break;

		case 6:
			hf = addDefaultPlaceholder("DefaultPlaceholder_22675705", "Click here to enter a date.");
			registerDateSlot(hf);
			break;

		case 7:
			hf = addDefaultPlaceholder("DefaultPlaceholder_22675706", "Choose a building block.");
			registerBuildingBlock(hf);
			break;
		}

		return hf;
	}

	private HeaderFooter resolveField(Section2 field) {
		String key = field.getPlaceholder();
		// Tries the map first. On a miss it searches the store by type 33 and name, and caches a
		// hit both in the map and in the slot for the field's type.
		HeaderFooter hf = byName.containsKey(key) ? byName.get(key) : null;
		if (hf == null) {
			hf = getPlaceholderStore().findByTypeAndName(33, null, key);
			if (hf != null) {
				registerByName(key, hf);
				setSlotIfAbsent(field.getSdtType(), hf);
			}
		}
		return hf;
	}

	/**
	 * Adds a custom placeholder with the given text and returns its name.
	 */
	final String addCustomPlaceholder(String text) {

		if (StringUtils2.isNotEmpty(text))
			;

		String name = nextCustomName();
		return addDefaultPlaceholder(name, text).getName();
	}

	final void addIgnored(Iterable<Object> s) {
		for (Object subscript : s)
			pending.add(subscript);
	}

	final HeaderFooter findPlaceholder(Section2 field, boolean nullIfDefault) {

		// An empty placeholder name skips the cached lookup. Any miss then falls back to scanning
		// every entry with the FIVE-mode name comparison.
		HeaderFooter hf = "".equals(field.getPlaceholder()) ? null : resolveField(field);

		if (hf == null) {

			Iterator<HeaderFooter> enumerator = getPlaceholderStore().getCollection().iterator();
			while (enumerator.hasNext()) {
				HeaderFooter h = enumerator.next();
				if (StringUtils3.equalsMode(h.getName(), field.getPlaceholder(),
						SequenceConstants.FIVE)) {
					hf = h;
					break;
				}
			}
		}

		// Only with nullIfDefault true does a miss fall through to the slot default, creating that
		// entry if needed; otherwise a miss returns null.
		return nullIfDefault && hf == null ? getSlotOrDefault(field.getSdtType()) : hf;
	}

	/**
	 * Gets a value indicating whether no placeholder store is attached.
	 */
	final boolean isDetached() {
		return placeholders == null;
	}

	/**
	 * Gets the entries marked as pending operations.
	 */
	final Iterable<Object> getPending() {
		return pending;
	}

	final boolean refreshPlaceholders() {
		boolean instance = false;

		Iterator<HeaderFooter> headersFooters = getPlaceholderStore().getCollection().iterator();

		while (headersFooters.hasNext()) {
			HeaderFooter hf = headersFooters.next();
			// Removes each attached entry of type 33 with behavior 2 whose name is not pending,
			// and reports whether any was removed. Custom entries are built the same way, so they
			// are also removed unless their names are pending.
			if (hf.getParentNode() != null && isDefaultPlaceholder(hf)) {
				if (!pending.contains(hf.getName())) {
					hf.remove();
					instance = true;
				}
			}
		}

		return instance;
	}

	/**
	 * Starts the set of names in use afresh with the placeholders of every content control of the
	 * manager's document (for a glossary store, of the glossary itself), so refreshPlaceholders
	 * keeps exactly the default entries still in use.
	 */
	final void markUsedPlaceholders() {
		pending.clear();
		// Collects content controls of node type 28 with a deep search. With neither a document
		// nor a store, the set stays empty.
		DocumentNode2 owner = document != null ? document : placeholders;
		if (owner == null)
			return;
		for (Object node : owner.getChildNodes(28, true))
			markFieldName((Section2) node);
	}

	/**
	 * Removes all entries marked as pending operations.
	 */
	final void clearPending() {
		pending.clear();
	}

	final HeaderFooter getSlotOrDefault(int fieldType) {
		HeaderFooter hf = slots[fieldType];
		// Reuses a filled slot; an empty slot creates and registers the default entry for that
		// field type.
		return hf != null ? hf : createDefault(fieldType);
	}

	/**
	 * Marks the placeholder of a field as pending an operation.
	 */
	final void markFieldName(Section2 field) {
		if (field.getPlaceholder() != null)
			pending.add(field.getPlaceholder());
	}
}
