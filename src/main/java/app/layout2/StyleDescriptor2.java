/*
 * Holds an ElementSequence together with a boolean flag, both fixed when constructed. The string
 * constructor parses the pattern with ElementSequence.parse and sets the flag to false.
 */
package app.layout2;

/**
 * Pairs an {@link ElementSequence} with a flag.
 */
final class StyleDescriptor2 {

	private boolean flag;
	private ElementSequence descriptor;

	StyleDescriptor2(final ElementSequence descriptor, final boolean flag) {
		this.descriptor = descriptor;
		this.flag = flag;
	}

	final boolean isFlagSet() {
		return this.flag;
	}

	final ElementSequence getDescriptor() {
		return this.descriptor;
	}

	StyleDescriptor2(final String pattern) {
		this(ElementSequence.parse(pattern), false);
	}
	
}
