/*
 * Property defaults of kind 3 with a counter stored under key 15030.
 */
package app.layout2;

final class ValueRecord2 extends PropertyDefaults {
	@Override
	final int getKind() {
		return 3;
	}

	final int getCounter() {
		return (Integer) getOrDefault(15030);
	}

	final void setCounter(int counter) {
		// The third argument is false only for a counter of 1.
		setOrRemove(15030, counter, counter != 1);
	}
}
