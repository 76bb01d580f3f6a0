/*
 * Pairs an Extension looked up by name in FunctionRegistry with an enabled flag, wrapping the
 * Declarations the extension yields in ComputedStyle objects.
 */
package app.layout2;


final class SourceHandle {
	private Extension engine;
	private boolean enabled;

	SourceHandle(String name, boolean flag) {
		engine = FunctionRegistry.findExtension(name);
		enabled = flag;
	}

	final String getName() {
		return engine.getName();
	}

	/**
	 * Gives null when the extension has no default for the flag, unlike createWriter, which always
	 * wraps its result.
	 */
	final ComputedStyle createReader(boolean flag) {
		Declaration data = engine.getDefault(flag);
		if (data != null) {
			return new ComputedStyle(data);
		}
		return null;
	}

	final ComputedStyle createWriter(boolean flag) {
		return new ComputedStyle(engine.createInherit(flag));
	}

	final ComputedStyle createFilteredReader(CssValueList cssValueList, int index, boolean flag, boolean secondFlag, Cursor2 cursor) {
		Declaration data = engine.match(cssValueList, index, flag, secondFlag, cursor);
		if (data != null) {
			return new ComputedStyle(data);
		}
		return null;
	}

	final boolean isEnabled() {
		return enabled;
	}
}
