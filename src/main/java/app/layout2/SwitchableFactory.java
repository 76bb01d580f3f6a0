/*
 * Base for font program factories that can be switched off; createIfEnabled returns null while
 * disabled and otherwise delegates to create.
 */
package app.layout2;

import app.core.FontProgram;
import app.core.FontProvider;

public abstract class SwitchableFactory {
	private boolean enabled;
	private Object lock;

	protected SwitchableFactory(Object lock) {
		this.enabled = true;
		this.lock = lock;
	}

	public boolean isEnabled() {
		// Reads and writes of the flag synchronize on whatever getLock returns, so a subclass
		// overriding getLock changes which monitor guards it.
		Object lock = this.getLock();
		synchronized (lock) {
			return this.enabled;
		}
	}

	protected Object getLock() {
		return this.lock;
	}

	public void setEnabled(boolean enabled) {
		Object lock = this.getLock();
		synchronized (lock) {
			this.enabled = enabled;
		}
	}

	final FontProgram createIfEnabled(String name, int style, Profile profile, FontProvider fontProvider) {
		if (!this.isEnabled()) {
			return null;
		}
		return this.create(name, style, profile, fontProvider);
	}

	abstract FontProgram create(String name, int style, Profile profile, FontProvider fontProvider);
}
