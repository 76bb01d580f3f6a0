package app.layout2;

import app.core.ElementOptions;
import app.core.PrintSettings2;

public class TableNode2 extends ElementBase {
	private String styleName, nextStyleName;
	private SettingsListener tabStops;
	public SettingsListener getTabStops() {
		return this.tabStops;
	}
	/**
	 * Builds fresh settings on each call from origin's fonts and event handler. The title is the
	 * public id (producer name) only when isAttributionEnabled() is true, and null otherwise.
	 */
	final PrintSettings2 buildStyle(Document origin, ElementOptions map) {
		PrintSettings2 settings =new PrintSettings2(origin.getSettings());
		settings.setDocument(getMetrics().buildFromMain(origin, isExporting()));
		settings.setId(this.styleName);
		settings.setClassName(this.nextStyleName);
		settings.setZoomPercent(getQuality());
		settings.setCalendar(new ErrorListener(origin.getExporterValue()));
		settings.setPrinter(new ElementAdapter(origin, getTabStops()));
		settings.setTitle(isAttributionEnabled()?map.getPublicId():null);
		return settings;
	}
	@Override
	public int getSaveFormat() {
		return 42;
	}
}
