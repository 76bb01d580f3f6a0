/*
 * Holds the section, theme, scale and layout base for a rendering. Style and palette sets are
 * built on first request, each layered over defaults passed to the constructor.
 */
package app.layout2;

final class RenderContext2 {

	private LayoutBase context;
	private SectionState2 document;
	private FormatState2 theme;
	private StyleProperties defaultStyles;
	private StyleProperties cachedStyles;
	private PropertyContainer defaultPalette;
	private PropertyContainer cachedPalette;
	private float scale;

	RenderContext2(SectionState2 document, FormatState2 theme, StyleProperties defaultStyles, PropertyContainer cursor, LayoutBase context, float scale) {
		this.document = document;
		this.theme = theme;
		this.defaultStyles = defaultStyles;
		this.defaultPalette = cursor;
		this.context = context;
		this.scale = scale;
	}

	final LayoutBase getContext() {
		return context;
	}

	final float getScale() {
		return scale;
	}

	final SectionState2 getDocument() {
		return document;
	}

	/**
	 * Null when there is no document.
	 */
	final DocumentProperties2 getLayout() {
		if (document != null) {
			return document.getActive();
		}
		return null;
	}

	final PropertyContainer getPalette() {
		// Built once, from the document's cursor properties or from an empty container when there
		// is no document, then linked to the default palette. Later calls return the same object.
		if (cachedPalette == null) {
			PropertyContainer m;
			if (document != null) {
				m = document.getCursor().getProperties().cloneDeep();
			} else {
				m = new PropertyContainer();
			}
			cachedPalette = m;
			cachedPalette.linkSlots(defaultPalette);
		}
		return cachedPalette;
	}

	final StyleProperties getStyles() {
		// Built once, from the document's cursor settings or from new properties, with the
		// defaults added into it.
		if (cachedStyles == null) {
			StyleProperties node;
			if (document != null) {
				node = document.getCursorSettings();
			} else {
				node = new StyleProperties();
			}
			cachedStyles = node;
			cachedStyles.addAll(defaultStyles);
		}
		return cachedStyles;
	}

	final FormatState2 getTheme() {
		return theme;
	}

}
