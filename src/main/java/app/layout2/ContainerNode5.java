/*
 * A shape element that carries a set of optional format, layout, theme and link properties, plus a
 * lazily created override list and row map. Text-facing accessors (name, label, formula, visible,
 * bold, selected) defer to the superclass only while getDocument().isRenderable() is true.
 * Otherwise getters return empty or false, and setters drop the value. The ContentProvider
 * settings and style are kept as the first and second props of one FormatState2. cloneDeep
 * replaces each non-null owned member with its own copy() after the superclass clone.
 */
package app.layout2;

import app.core.ChildList;
import app.core.Lists;
import java.util.ArrayList;

class ContainerNode5 extends ShapeElement implements CanvasStateHolder, ContentProvider {

	private String url;
	private boolean rootLevel;
	private boolean enabled;
	private boolean autoFit;
	private String title;
	private boolean locked;
	private NamedEntity hyperlink;
	private ChildList<DocumentPart> entries;
	private FormatState2 properties2;
	private SectionState2 layout;
	private RowMap settings;
	private ArrayList<FormatOverride> items;
	private ChartElement section;
	private int outlineLevel;
	private int columnCount;
	private ColorStyle listProps;
	private StyleProperties5 tableProps;
	private StyledRecord runProps;
	private AttributeSet styleRef;
	private Theme pageSetup;
	private FlagSet2 frameProps;
	/** What the style counters of text drawn in this container count from; null when none. */
	private Object counterSource;

	/**
	 * The title argument is not stored here; setTitle is the only writer of title. The defaults
	 * give autoFit true and two columns. outlineLevel starts at Integer.MIN_VALUE, so
	 * hasOutlineLevel stays false until setOutlineLevel passes a positive value.
	 */
	ContainerNode5(String title, boolean isRoot) {
		this.autoFit = true;
		this.columnCount = 2;
		this.outlineLevel = Integer.MIN_VALUE;
		this.rootLevel = isRoot;
	}

	/**
	 * Delegates with isRoot false, so getObjectType reports 6 for containers built this way.
	 */
	ContainerNode5(String name) {
		this(name, false);
	}

	/**
	 * The source the style counters of text drawn in this container are bound to
	 * (BoxLayout.applyCounter); null when the container has none.
	 */
	final Object getCounterSource() {
		return counterSource;
	}

	final void setLocked(boolean locked) {
		this.locked = locked;
	}

	final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	final void setPageSetup(Theme pageSetup) {
		this.pageSetup = pageSetup;
	}

	final void setTableProps(StyleProperties5 tableProps) {
		this.tableProps = tableProps;
	}

	final void setFrameProps(FlagSet2 flags) {
		this.frameProps = flags;
	}

	final void setRunProps(StyledRecord props) {
		this.runProps = props;
	}

	final void setListProps(ColorStyle listProps) {
		this.listProps = listProps;
	}

	final void setStyleRef(AttributeSet styleRef) {
		this.styleRef = styleRef;
	}

	final void setHyperlink(NamedEntity link) {
		this.hyperlink = link;
	}

	/**
	 * Created on first call, so cloneDeep copies the list only if some caller has asked for it
	 * before.
	 */
	final ArrayList<FormatOverride> getItems5() {
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		return this.items;
	}

	/**
	 * Yields false whenever the document is not renderable, whatever the superclass flag holds.
	 */
	@Override
	final boolean isBold() {
		return this.getDocument().isRenderable() && super.isBold();
	}

	@Override
	final int getObjectType() {
		// The root flag is fixed at construction, so the reported type never changes over the
		// object's life.
		return this.rootLevel ? 13 : 6;
	}

	/**
	 * Lazily created like getItems5; a null field means no caller has needed the map yet.
	 */
	final RowMap getSettings2() {
		if (this.settings == null) {
			this.settings = new RowMap();
		}
		return this.settings;
	}

	@Override
	public final StyleSet getBody() {
		return null;
	}

	/** Takes the extension list (c:extLst) read for the chart space. */
	final void addGraphicFrame(ChildList<DocumentPart> extensions) {
		this.entries = extensions;
	}

	/** The extension list (c:extLst) of the chart space, as addGraphicFrame took it; null when none. */
	final ChildList<DocumentPart> getExtensionList() {
		return this.entries;
	}

	/** Same as {@link #getPageSetup()}: the chart's theme override (c:chartSpace's themeOverride part). */
	final Theme getTheme() {
		return getPageSetup();
	}

	final SectionState2 getLayout2() {
		if (this.layout == null) {
			this.layout = new SectionState2();
		}
		return this.layout;
	}

	/**
	 * Backs getSettings/setSettings (first props) and getStyle/setStyle (second props), so any of
	 * those four calls creates the FormatState2 if it is missing.
	 */
	final FormatState2 getProperties() {
		if (this.properties2 == null) {
			this.properties2 = new FormatState2();
		}
		return this.properties2;
	}

	/**
	 * Looks up the document's own owning document. The result is false when that owner is null or
	 * its document props are not active.
	 */
	final boolean isInTable() {
		Document doc = (Document)this.getDocument().getDocument();
		return (doc != null && doc.getDocumentProps().isActive());
	}

	@Override
	final boolean isSelected() {
		return this.getDocument().isRenderable() && super.isSelected();
	}

	final boolean isAutoFit() {
		return this.autoFit;
	}

	final boolean isRoot() {
		return this.rootLevel;
	}

	final StyleProperties5 getTableProps() {
		return this.tableProps;
	}

	final ColorStyle getListProps() {
		return this.listProps;
	}

	final AttributeSet getStyleRef() {
		return this.styleRef;
	}

	final Theme getPageSetup() {
		return this.pageSetup;
	}

	final int getOutlineLevel() {
		return this.outlineLevel;
	}

	final int getColumnCount() {
		return this.columnCount;
	}

	final boolean isLocked2() {
		return this.locked;
	}

	final FlagSet2 getFrameProps() {
		return this.frameProps;
	}

	final StyledRecord getRunProps() {
		return this.runProps;
	}

	final String getTitle() {
		return this.title;
	}

	final String getUrl() {
		return this.url;
	}

	final NamedEntity getHyperlink() {
		return this.hyperlink;
	}

	final boolean isEnabled4() {
		return this.enabled;
	}

	final ChartElement getSection() {
		return this.section;
	}

	/**
	 * Zero and negative levels, including the Integer.MIN_VALUE default, count as having no
	 * outline level.
	 */
	final boolean hasOutlineLevel() {
		return this.outlineLevel > 0;
	}

	@Override
	final ShapeElement cloneDeep(boolean deep, PairVisitor options) {
		// Each block below copies a member only when it is non-null, so a member that was never
		// set or lazily created stays unset on the copy as well.
		ContainerNode5 copy = (ContainerNode5)super.cloneDeep(deep, options);
		if (this.section != null) {
			// setSection makes the copied section's parent group the clone rather than this
			// container.
			copy.setSection(this.section.copy());
			copy.section.setParentGroup(copy);
		}
		if (this.properties2 != null) {
			copy.properties2 = this.properties2.copy();
		}
		if (this.runProps != null) {
			copy.runProps = this.runProps.copy();
		}
		if (this.frameProps != null) {
			copy.frameProps = this.frameProps.copy();
		}
		if (this.layout != null) {
			copy.layout = this.layout.copy();
		}
		if (this.pageSetup != null) {
			copy.pageSetup = this.pageSetup.copy();
		}
		if (this.styleRef != null) {
			copy.styleRef = this.styleRef.copy();
		}
		if (this.listProps != null) {
			copy.listProps = this.listProps.copy();
		}
		if (this.tableProps != null) {
			copy.tableProps = this.tableProps.copy();
		}
		if (this.settings != null) {
			copy.settings = this.settings.copy();
		}
		if (this.items != null) {
			copy.items = new ArrayList<FormatOverride>();
			for (FormatOverride override : this.items) {
				// Overrides are copied one by one in list order, so the copy keeps the same
				// sequence.
				Lists.addAndGetIndex(copy.items, override.copy());
			}
		}
		if (this.entries != null) {
			copy.entries = new ChildList<DocumentPart>();
			// The copied list is rebuilt keyed by each copy's getName(), not by the key it had in
			// the source list.
			for (DocumentPart entry : this.entries.values()) {
				DocumentPart entry2 = entry.copy();
				copy.entries.put(entry2.getName(), entry2);
			}
		}
		return copy;
	}

	@Override
	public final void setStyle(ChartProperties style) {
		this.getProperties().setSecondProps(style);
	}

	@Override
	public final String getName() {
		// getName, getFormula and getLabel return an empty string rather than null while the
		// document is not renderable.
		return this.getDocument().isRenderable() ? super.getName() : "";
	}

	@Override
	public final String getFormula() {
		return this.getDocument().isRenderable() ? super.getFormula() : "";
	}

	@Override
	public final void setBody(StyleSet body) {
		// nop
	}

	@Override
	public final LayoutBox3 getSettings() {
		return this.getProperties().getFirstProps();
	}

	@Override
	public final ChartProperties getStyle() {
		return this.getProperties().getSecondProps();
	}

	@Override
	public final void setSettings(LayoutBox3 settings) {
		this.getProperties().setFirstProps(settings);
	}

	@Override
	public final String getLabel() {
		return this.getDocument().isRenderable() ? super.getLabel() : "";
	}

	@Override
	public final void setFormulaText(String formulaText) {
		// While the document is not renderable the text is silently dropped, and the previous
		// value stays.
		if (this.getDocument().isRenderable()) {
			super.setFormulaText(formulaText);
		}
	}

	@Override
	public final void setLabel(String label) {
		if (this.getDocument().isRenderable()) {
			super.setLabel(label);
		}
	}

	final void setTitle(String title) {
		this.title = title;
	}

	final void setUrl(String url) {
		this.url = url;
	}

	final void clearLinkState() {
		// Only the link target and url are cleared; title stays as it was.
		this.hyperlink = null;
		this.url = null;
	}

	@Override
	final void setVisible(boolean visible) {
		// While the document is not renderable, visibility changes are ignored.
		if (this.getDocument().isRenderable()) {
			super.setVisible(visible);
		}
	}

	final void setColumnCount(int count) {
		// Values outside 1..48 are ignored without error: 0 or 49 leave the previous count, for
		// example 2 by default.
		if (count > 0 && count <= 48) {
			this.columnCount = count;
		}
	}

	final void setSection(ChartElement section) {
		// The parent is set before the field is stored, so a null section throws
		// NullPointerException and leaves the old section in place.
		section.setParentGroup(this);
		this.section = section;
	}

	final void setOutlineLevel(int level) {
		this.outlineLevel = level;
	}

	final void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

}
