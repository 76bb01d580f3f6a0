/*
 * Mutable locale record with a count, a flag, a locale id (1033 by default), language and region
 * strings (empty by default) and a version (1 by default). copy returns a field-by-field clone.
 * Every field is a primitive or a String, so changing the copy leaves the original unchanged.
 */
package app.layout2;

import app.core.Preconditions;

/**
 * Represents locale settings
 */
public class LocaleSettings implements Cloneable {

	private int count = 0;
  private boolean flag = false;
	private int localeId = 1033;
	private String language = "";
	private String region = "";
  private int version = 1;

	public LocaleSettings copy() {
		return (LocaleSettings) duplicate();
	}

	public int getCount() {
		return count;
	}

	public String getLanguage() {
		return language;
	}

	public String getRegion() {
		return region;
	}

	public int getVersion() {
		return version;
	}

	protected Object duplicate() {
		try {
			// The class implements Cloneable, so this call succeeds; clone still declares the
			// checked exception, so it is wrapped in IllegalStateException.
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setLanguage(String value) {
		Preconditions.requireNonNull(value, "value");
		language = value;
	}

	public void setRegion(String value) {
		Preconditions.requireNonNull(value, "value");
		region = value;
	}

	public void setVersion(int value) {
		version = value;
	}

	final void setLocaleId(int id) {
		localeId = id;
	}

  final void setFlag(boolean value) {
    flag = value;
  }

	final int getLocaleId() {
		return localeId;
	}

  final boolean isFlag() {
    return flag;
  }

 // negative values are ignored
 final void setCount(int i) {
   // Example: setCount(5) followed by setCount(-3) leaves 5, while 0 is accepted.
   if (i >= 0) {
     count = i;
   }
 }
}
