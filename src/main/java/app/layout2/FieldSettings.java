/*
 * Holds settings for a document's fields, exposed mostly through plain getters. The constructor
 * ignores its document argument, so each field starts at its Java default except aliases, which is
 * an empty array, and userInformation, which is a fresh object. Package methods add two fallbacks,
 * for footer and theme when they are unset. getFlags packs the hidden and locked switches into an
 * int mask.
 */
package app.layout2;

import app.core.CultureInfo;

public final class FieldSettings {

	private int level;

	private String alias;

	private String tag;

	private String title;

	private ElementFactory4 frame;

	private boolean hidden;

	private boolean locked;

	private CellStyle fillStyle;

	private ResultFactory header;

	private AuthorityCategories footer;

	private BitmapSource tabs;

	private MaxpTable theme;

	private CultureInfo font;

	private boolean enabled;

	private Listener2 alignment;

	/**
	 * Starts as an empty array rather than null, so callers can loop over getAliases without a
	 * null check.
	 */
	private String[] aliases = new String[0];

	private NodeVisitor lineSpacing;

	private String label;

	private NameResolver border;

	private ValueFormatter2 shading;

	/**
	 * The parent is not stored, so nothing here links these settings back to a document.
	 */
	FieldSettings(Document parent) {
	}

	public final BitmapSource getTabs() {
		return tabs;
	}

	public final String[] getAliases() {
		return aliases;
	}

	public final ElementFactory4 getFrame() {
		return frame;
	}

	public final MaxpTable getTheme() {
		return theme;
	}

	public final String getAlias() {
		return alias;
	}

	public final String getTitle() {
		return title;
	}

	public final ResultFactory getHeader() {
		return header;
	}

	public final CellStyle getFillStyle() {
		return fillStyle;
	}

	public final int getLevel() {
		return level;
	}

	public final NodeVisitor getLineSpacing() {
		return lineSpacing;
	}

	public final Listener2 getAlignment() {
		return alignment;
	}

	public final String getTag() {
		return tag;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final ValueFormatter2 getShading() {
		return shading;
	}

	public final String getLabel() {
		return label;
	}

	public final AuthorityCategories getFooter() {
		return footer;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final NameResolver getBorder() {
		return border;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns the configured footer, or AuthorityCategories.getInstance() when no footer has been
	 * set.
	 */
	final AuthorityCategories getFooterOrDefault() {
		if (getFooter() != null)
			return getFooter();
		return AuthorityCategories.getInstance();
	}

	/**
	 * Same fallback as the footer: a null theme yields MaxpTable.getInstance().
	 */
	final MaxpTable getThemeOrDefault() {
		if (getTheme() != null)
			return getTheme();
		return MaxpTable.getInstance();
	}

	final CultureInfo getFont() {
		return font;
	}

	/** The user information that USERNAME-style fields show when their code gives no value. */
	private UserInformation userInformation = new UserInformation();

	final UserInformation getUserInformation() {
		return userInformation;
	}

	/**
	 * Adds 4 for hidden and 8 for locked, so hidden and locked together give 12 and neither gives
	 * 0.
	 */
	final int getFlags() {
		int flags = 0;
		if (isHidden())
			flags |= 4;
		if (isLocked())
			flags |= 8;
		return flags;
	}
}
