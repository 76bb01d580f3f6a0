package app.layout2;

/**
 * Turns the unit option of the fixed-page HTML settings (DocumentSettings2) into the unit kind
 * SettingsBuilder carries. The kinds keep the option's numbering, 0 being the default unit.
 */
final class UnitKinds {
	private UnitKinds() {
	}

	/**
	 * A negative value names no unit and throws, as an out-of-range zoom mode does in
	 * DocumentSettings2.createSettings.
	 */
	static int toKind(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		return value;
	}
}
