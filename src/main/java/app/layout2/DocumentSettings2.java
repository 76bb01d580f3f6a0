/*
 * Holds document option values with their defaults and copies them through createSettings into a
 * SettingsBuilder seeded from a given document's own settings. Several fields pass straight
 * through. zoomMode is range-checked, unitKind is mapped by UnitKinds.toKind, and new
 * error-listener and adapter objects are built around the document. Each call makes a new builder,
 * so repeated calls with different documents give independent results.
 */
package app.layout2;

import app.core.OdfOptions;
import app.layout2.SettingsBuilder;
import app.core.StringUtils2;
import app.core.TextEncoding;

public class DocumentSettings2 extends ElementBase {
	public DocumentSettings2() {
		super();
	}
	private String headerText;
	private String footerText;
	private boolean hyphenate;
	private boolean justifyLastLine;
	private boolean snapToGrid;
	private boolean trackChanges;
	private boolean lockedLayout;
	private SettingsListener listener;
	private boolean autoSave = true;
	private int zoomMode = 1;
	private double zoomFactor = 10;
	@Override
	public boolean isExporting() {
		return spellCheck;
	}
	public boolean isTrackChanges() {
		return trackChanges;
	}
	private String language = "aw";
	private boolean showGuides = true;
	private boolean spellCheck = true;
	private int unitKind = 0;
	private TextEncoding locale = new OdfOptions(true);
	/**
	 * Accepts only 0, 1 and 2 and returns them unchanged; any other value, e.g. 3, throws
	 * IllegalArgumentException, so createSettings fails rather than handing the builder an
	 * out-of-range zoom mode.
	 */
	private static int normalizeMode(int value) {
		switch (value) {
			case 0:
			case 1:
			case 2: return value;
			default: throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
	}
	private boolean compatibilityMode = false;
	public SettingsListener getListener() {
		return listener;
	}
	final SettingsBuilder createSettings(Document document) {
		// The builder starts from the document's existing settings, and the values below are then
		// applied to it in turn.
		SettingsBuilder settings = new SettingsBuilder(document.getSettings());
		settings.setDefaultLocale(super.getDefaultLocale());
		settings.setHyphenate(hyphenate);
		settings.setJustifyLastLine(justifyLastLine);
		settings.setUnitKind(UnitKinds.toKind(unitKind));
		settings.setSnapToGrid(snapToGrid);
		settings.setShowGuides(showGuides);
		settings.setTrackChanges(this.getQuality());
		settings.setAutoSave(autoSave);
		settings.setZoomMode(normalizeMode(zoomMode));
		settings.setZoomFactor(zoomFactor);
		settings.setFontMetrics(this.getMetrics().buildFromMain(document, isExporting()));
		settings.setHeaderText(headerText);
		settings.setFooterText(footerText);
		settings.setLanguage(StringUtils2.stripLeadingChar(language, '.'));
		// New ErrorListener and ElementAdapter instances are made on every call and bound to this
		// document and to this object's listener, so builders made for different documents do not
		// share them.
		settings.setErrorListener(new ErrorListener(document.getExporterValue()));
		settings.setAdapter(new ElementAdapter(document, this.getListener()));
		settings.setEncoding(locale);
		settings.setCompatibility(compatibilityMode);
		settings.setLockedLayout(lockedLayout);
		return settings;
	}
	@Override
	public int getSaveFormat() {
		return 45;
	}
}
