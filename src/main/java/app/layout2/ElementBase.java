/*
 * Holds export settings for subclasses: a quality percentage checked on set, a paint mode,
 * metrics, and a layout stream that only the equals hook below can assign.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Casts;
import app.core.StringIndexMap2;

public abstract class ElementBase extends ConfigSource {

	private ByteSink2 layoutStream;
	private ResourceListener context;
	private int depth = 0;
	private CalendarModel propMask = new CalendarModel();
	private int quality = 95;
	private int offset = 0;
	private ColumnSpec paintMode = ColumnSpec.defaultSpec();
	private boolean exportLayoutData;
	// locale name the export run uses; null = none set (the document's own settings decide)
	private String defaultLocale;

	/**
	 * Each new instance starts enabled.
	 */
	protected ElementBase() {
		setEnabled(true);
	}

	@Override
	final boolean needsSaveVisitor() {
		return false;
	}

	public String getDefaultLocale() {
		return defaultLocale;
	}

	public int getOffset() {
		return offset;
	}

	boolean isFloating() {
		return false;
	}

	public int getQuality() {
		return quality;
	}

	public CalendarModel getMetrics() {
		return propMask;
	}

	public boolean isExporting() {
		return exportLayoutData;
	}

	public ColumnSpec getPaintMode() {
		return paintMode;
	}

	public void setQuality(int value) {
		// Both ends are allowed: 0 and 100 pass, while -1 or 101 throw.
		if ((value < 0) || (value > 100)) {
			throw new IllegalArgumentException("value");
		}
		quality = value;
	}

	public void setPaintMode(ColumnSpec value) {
		paintMode = value;
	}

	boolean isInline() {
		return false;
	}

	/**
	 * Holds one name at index 0, so equals reacts only to that exact first element.
	 */
	private static final StringIndexMap2 SETTER_NAMES = new StringIndexMap2("set_LayoutExportStream");

	final ByteSink2 getLayoutStream() {
		return layoutStream;
	}

	final int getDepth() {
		return depth;
	}

	final ResourceListener getContext() {
		return context;
	}

	// an array of {"set_LayoutExportStream", stream} sets the layout stream before comparing
	@Override
	public boolean equals(Object value) {
		// An array whose first element is another string, or that has no second element, leaves
		// the stream unchanged; in every case the result comes from the superclass.
		Object[] key = Casts.tryCast(value, Object[].class);
		if ((key != null) && (key.length > 0)) {
			int i = SETTER_NAMES.indexOf(Casts.tryCast(key[0], String.class));
			if ((i == 0) && (key.length > 1)) {
				layoutStream = Casts.tryCast(key[1], ByteSink2.class);
			}
		}

		return super.equals(value);
	}
}
