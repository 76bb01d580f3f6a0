package app.layout2;

import app.core.StringUtils3;

public class NumberFormatHelper {

	private Slot3 format;

	private PlotBase log;

	NumberFormatHelper(Slot3 format, PlotBase log) {
		this.format = format;
		this.log = log;
	}

	/**
	 * Treated as General when no format exists or the existing one is enabled.
	 */
	private boolean isGeneral() {
		return ((currentFormat() == null) || (currentFormat().isEnabled()));
	}

	private void ensureFormatPresent() {
		if (format.isReady()) {
			setFormat(new NamedValue());
		}
	}

	/**
	 * Without a log, warnings are dropped.
	 */
	private void logWarning(String message) {
		PlotBase log = this.log;
		if (log != null) {
			log.setLabel(268435456, message);
		}
	}

	private NamedValue currentFormat() {
		return format.getBuffer();
	}

	private void setFormat(NamedValue format) {
		this.format.setBuffer(format);
	}

	public void setGeneralFlag(boolean value) {
		// No change when the flag already has the requested state.
		if (isGeneral() == value) {
			return;
		}
		ensureFormatPresent();
		if (currentFormat() == null) {
			setFormat(new NamedValue());
		}
		currentFormat().setEnabled(value);
		currentFormat().setValue(value ? "" : "General");
	}

	/**
	 * The general flag is cleared first so the format exists before the code is stored. A null or
	 * empty code becomes "General" and logs a warning.
	 */
	public void setFormatCode(String value) {
		ensureFormatPresent();
		setGeneralFlag(false);
		if (StringUtils3.isNotEmpty(value)) {
			currentFormat().setValue(value);
		} else {
			currentFormat().setValue("General");
			logWarning("An empty string is incorrect NumberFormat, changed to General.");
		}
	}

}
