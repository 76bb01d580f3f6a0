/*
 * A property set of view settings keyed by integer slots. Reads go through getOrDefault, so a slot
 * never set returns the value from the shared DEFAULTS instance that getDefaults supplies, built
 * once by createDefaults. Setters store values per instance; the string setters reject null and
 * cut the text to a per-field length, and getStyle creates and stores its DropdownOptions on first
 * use.
 */
package app.layout2;

import app.core.Preconditions;

final class ViewSettings2 extends PropertySet4 {

	// Slot constants for ViewSettings2
	private static final int SLOT_ENABLED = 21000;
	/**
	 * Some slot names differ from the accessors that use them: SLOT_RADIX backs the max zoom,
	 * SLOT_MIN_HEIGHT_2 the min zoom, SLOT_MAX_WIDTH the style, and SLOT_MAX_SIZE both the icon
	 * size and the text type flags.
	 */
	private static final int SLOT_SHOW_TITLE = 21010;
	private static final int SLOT_SHOW_SUBTITLE = 21020;
	private static final int SLOT_MIN_TOP_MARGIN_1 = 21030;
	private static final int SLOT_HAS_FILL = 21040;
	private static final int SLOT_MIN_HEIGHT_2 = 21050;
	private static final int SLOT_MAX_WIDTH = 21060;
	private static final int SLOT_RADIX = 21070;
	private static final int SLOT_LABELLED = 21080;
	private static final int SLOT_TITLE = 21090;
	private static final int SLOT_SUBTITLE = 21100;
	private static final int SLOT_DESCRIPTION = 21110;
	private static final int SLOT_VISIBLE = 21112;
	private static final int SLOT_LINK = 21120;
	private static final int SLOT_NOTE = 21130;
	private static final int SLOT_PANEL = 21132;
	private static final int SLOT_CAPTION = 21140;
	private static final int SLOT_TAG = 21150;
	private static final int SLOT_BOTTOM_MARGIN = 21160;
	private static final int SLOT_MAX_SIZE = 21170;

	/**
	 * Built during class initialisation and shared by every instance through getDefaults, so it
	 * must not be changed afterwards. initProperty writes to it only inside createDefaults.
	 */
	private static ViewSettings2 DEFAULTS = createDefaults();

	ViewSettings2() {
	}

	/** Stores a default; used only while the shared defaults are built. */
	private void initProperty(int key, Object value) {
		put(key, value);
	}

	/** The value held for the slot, else its default. */
	private Object getProperty(int key) {
		return getOrDefault(key);
	}

	private void setProperty(int key, Object value) {
		setValue(key, value);
	}

	/**
	 * Keeps the first maxLen characters, so a 40-character title becomes its first 32. A null
	 * string would throw here, which is why each setter checks first.
	 */
	private static String truncate(String str, int maxLen) {
		return (str.length() > maxLen) ? str.substring(0, maxLen + 0) : str;
	}

	/**
	 * Each slot gets a default, so the getters' casts and unboxing find a value of the expected
	 * type. SLOT_MAX_WIDTH defaults to null, which getStyle treats as not yet created.
	 */
	private static ViewSettings2 createDefaults() {
		ViewSettings2 defaults = new ViewSettings2();
		defaults.initProperty(SLOT_ENABLED, Boolean.valueOf(false));
		defaults.initProperty(SLOT_SHOW_TITLE, Boolean.valueOf(false));
		defaults.initProperty(SLOT_SHOW_SUBTITLE, Boolean.valueOf(false));
		defaults.initProperty(SLOT_MIN_TOP_MARGIN_1, Integer.valueOf(20));
		defaults.initProperty(SLOT_HAS_FILL, Boolean.valueOf(true));
		defaults.initProperty(SLOT_MIN_HEIGHT_2, Integer.valueOf(0));
		defaults.initProperty(SLOT_MAX_WIDTH, null);
		defaults.initProperty(SLOT_RADIX, Integer.valueOf(0));
		defaults.initProperty(SLOT_LABELLED, Boolean.valueOf(true));
		defaults.initProperty(SLOT_TITLE, "");
		defaults.initProperty(SLOT_SUBTITLE, "");
		defaults.initProperty(SLOT_DESCRIPTION, "");
		defaults.initProperty(SLOT_VISIBLE, Boolean.valueOf(false));
		defaults.initProperty(SLOT_LINK, "");
		defaults.initProperty(SLOT_NOTE, "");
		defaults.initProperty(SLOT_PANEL, Boolean.valueOf(false));
		defaults.initProperty(SLOT_CAPTION, "");
		defaults.initProperty(SLOT_TAG, "");
		defaults.initProperty(SLOT_BOTTOM_MARGIN, Integer.valueOf(0));
		defaults.initProperty(SLOT_MAX_SIZE, Integer.valueOf(0));
		return defaults;
	}

	final void setTopMargin(int value) {
		setProperty(SLOT_MIN_TOP_MARGIN_1, value);  // 21030
	}

	final void setBottomMargin(int value) {
		setProperty(SLOT_BOTTOM_MARGIN, value);  // 21160
	}

	final void setShowTitle(boolean value) {
		setProperty(SLOT_SHOW_TITLE, value);  // 21010
	}

	final void setShowSubtitle(boolean value) {
		setProperty(SLOT_SHOW_SUBTITLE, value);
	}

	final void setFilled(boolean value) {
		setProperty(SLOT_HAS_FILL, value);  // 21040
	}

	final void setCompact(boolean value) {
		setProperty(SLOT_PANEL, value);  // 21132
	}

	final void setVisible(boolean value) {
		setProperty(SLOT_VISIBLE, value);  // 21112
	}

	final void setEnabled(boolean value) {
		setProperty(SLOT_ENABLED, value);  // 21000
	}

	/**
	 * Returns 0 until setMaxZoom stores a value. Neither zoom setter checks the range.
	 */
	final int getMaxZoom() {
		return ((Integer)getProperty(SLOT_RADIX)).intValue();  // 21070
	}

	final int getMinZoom() {
		return ((Integer)getProperty(SLOT_MIN_HEIGHT_2)).intValue();  // 21050
	}

	final boolean isShowTitle() {
		return ((Boolean)getProperty(SLOT_SHOW_TITLE)).booleanValue();
	}

	final boolean isShowSubtitle() {
		return ((Boolean)getProperty(SLOT_SHOW_SUBTITLE)).booleanValue();
	}

	final int getTopMargin() {
		return ((Integer)getProperty(SLOT_MIN_TOP_MARGIN_1)).intValue();
	}

	final boolean isFilled() {
		return ((Boolean)getProperty(SLOT_HAS_FILL)).booleanValue();
	}

	final int getBottomMargin() {
		return ((Integer)getProperty(SLOT_BOTTOM_MARGIN)).intValue();
	}

	final boolean isCompact() {
		return ((Boolean)getProperty(SLOT_PANEL)).booleanValue();
	}

	final boolean isVisible() {
		return ((Boolean)getProperty(SLOT_VISIBLE)).booleanValue();
	}

	final boolean isEnabled() {
		return ((Boolean)getProperty(SLOT_ENABLED)).booleanValue();
	}

	@Override
	protected final PropertySet4 getDefaults() {
		return DEFAULTS;
	}

	/**
	 * The first call stores a new DropdownOptions in this set, so later calls return the same
	 * object and hasProperty reports the slot as set. Changes to the returned object stay with
	 * this instance.
	 */
	final DropdownOptions getStyle() {
		DropdownOptions val = (DropdownOptions)getProperty(SLOT_MAX_WIDTH);
		if (val == null) {
			val = new DropdownOptions();
			setProperty(SLOT_MAX_WIDTH, val);
		}
		return val;
	}

	final boolean isLabelled() {
		return ((Boolean)getProperty(SLOT_LABELLED)).booleanValue();  // 21080
	}

	final String getTitle() {
		return (String)getProperty(SLOT_TITLE);
	}

	final String getSubtitle() {
		return (String)getProperty(SLOT_SUBTITLE);
	}

	final String getDescription() {
		return (String)getProperty(SLOT_DESCRIPTION);
	}

	final String getLink() {
		return (String)getProperty(SLOT_LINK);
	}

	final String getNote() {
		return (String)getProperty(SLOT_NOTE);
	}

	final String getCaption() {
		return (String)getProperty(SLOT_CAPTION);
	}

	final String getTag() {
		return (String)getProperty(SLOT_TAG);
	}

	final int getIconSize() {
		return ((Integer)getProperty(SLOT_MAX_SIZE)).intValue();  // 21170
	}

	final void setLabelled(boolean value) {
		setProperty(SLOT_LABELLED, value);  // 21080
	}

	/**
	 * Titles and subtitles keep 32 characters, descriptions and captions 255, links 20, notes 138
	 * and tags 64.
	 */
	final void setTitle(String value) {
		Preconditions.requireNonNull(value, "value");
		setProperty(SLOT_TITLE, truncate(value, 32));
	}

	final void setSubtitle(String value) {
		Preconditions.requireNonNull(value, "value");
		setProperty(SLOT_SUBTITLE, truncate(value, 32));
	}

	final void setDescription(String value) {
		Preconditions.requireNonNull(value, "value");
		setProperty(SLOT_DESCRIPTION, truncate(value, 255));
	}

	final void setLink(String value) {
		Preconditions.requireNonNull(value, "value");
		setProperty(SLOT_LINK, truncate(value, 20));
	}

	final void setNote(String value) {
		Preconditions.requireNonNull(value, "value");
		setProperty(SLOT_NOTE, truncate(value, 138));
	}

	final void setCaption(String value) {
		Preconditions.requireNonNull(value, "value");
		setProperty(SLOT_CAPTION, truncate(value, 255));
	}

	final void setTag(String value) {
		Preconditions.requireNonNull(value, "value");
		setProperty(SLOT_TAG, truncate(value, 64));
	}

	/**
	 * Shares its slot with setFlags, so each overwrites the other.
	 */
	final void setIconSize(int value) {
		setProperty(SLOT_MAX_SIZE, value);  // 21170
	}

	final void setMaxZoom(int value) {
		setProperty(SLOT_RADIX, value);  // 21070
	}

	/** Whether the slot holds a value of its own (a default does not count). */
	final boolean hasProperty(int key) {
		return containsKey(key);
	}

	/**
	 * The text type of a text input field (iTypeTxt: 0 regular text, 1 number, 2 date, ...), kept
	 * in SLOT_MAX_SIZE like setIconSize.
	 */
	final void setFlags(int textType) {
		setIconSize(textType);
	}

	/** A copy that shares no value with this set. */
	final ViewSettings2 deepCopy() {
		return (ViewSettings2) deepClone();
	}

	final void setMinZoom(int value) {
		setProperty(SLOT_MIN_HEIGHT_2, value);  // 21050
	}
}
