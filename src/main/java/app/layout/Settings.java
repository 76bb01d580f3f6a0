/*
 * Holds level, step, hue, saturation and brightness. Each setter also ORs its own bit into flags:
 * 1, 2, 8, 16 and 32 respectively.
 */
package app.layout;

class Settings {
	private int hue;
	private int saturation;
	private int brightness;
	byte flags;
	/**
	 * These defaults apply without setting any flag.
	 */
	private int step = 5;
	private int level = 25;

	int getLevel() {
		return this.level;
	}

	void setLevel(int level) {
		this.level = level;
		addFlag(1);
	}

	void copyFrom(Settings settings) {
		this.level = settings.level;
		this.step = settings.step;
		this.hue = settings.hue;
		this.saturation = settings.saturation;
		this.brightness = settings.brightness;
		this.flags = settings.flags;
	}

	int getStep() {
		return this.step;
	}

	void setStep(int step) {
		this.step = step;
		addFlag(2);
	}

	/**
	 * Flags are compared too, so a fresh instance and one given setLevel(25) differ even though
	 * every value matches.
	 */
	boolean equalsSettings(Settings settings) {
		if (this.level != settings.level) {
			return false;
		}
		if (this.step != settings.step) {
			return false;
		}
		if (this.hue != settings.hue) {
			return false;
		}
		if (this.saturation != settings.saturation) {
			return false;
		}
		if (this.brightness != settings.brightness) {
			return false;
		}
		if (this.flags != settings.flags) {
			return false;
		}
		return true;
	}

	int getHue() {
		return this.hue;
	}

	void setHue(int hue) {
		this.hue = hue;
		addFlag(8);
	}

	int getSaturation() {
		return this.saturation;
	}

	void setSaturation(int saturation) {
		this.saturation = saturation;
		addFlag(16);
	}

	int getBrightness() {
		return this.brightness;
	}

	void setBrightness(int brightness) {
		this.brightness = brightness;
		addFlag(32);
	}

	boolean hasFlag(int i) {
		// Masking keeps flags to its eight bits, so a query for bit 256 or higher is false even
		// when bit 7 is set.
		return (i & (this.flags & 255)) != 0;
	}

	void addFlag(int i) {
		byte bits = (byte) i;
		this.flags = (byte) (this.flags | bits);
	}
}
