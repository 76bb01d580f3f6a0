package app.layout2;

final class ValueRecord2 extends PropertyDefaults {
	@Override
	final int getKind() {
		return 3;
	}

	final int getCounter() {
		return (Integer) getProperty(15030);
	}

	final void setCounter(int counter) {
		// The third argument is false only when the counter is 1.
		setProperty(15030, counter, counter != 1);
	}
}
