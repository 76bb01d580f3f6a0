/*
 * Computes a measurement by resolving the second formula part against a DoubleLookup with
 * ValueResolver and passing the result through the converter. The constructors keep only
 * formulaParts[1], and an array with fewer than two parts throws IllegalArgumentException.
 */
package app.layout2;

class FormulaFunction extends NamedCloneable {

	private DoubleFunction converter;
	private String formulaPart;

	FormulaFunction(String[] formulaParts, DoubleFunction valueConverter) {
		if (formulaParts.length < 2)
			throw new IllegalArgumentException("Wrong number of formula parts.\r\nParameter name: formulaParts");
		this.formulaPart = formulaParts[1];
		this.converter = valueConverter;
	}

	FormulaFunction(String[] formulaParts, DoubleFunction valueConverter, String name) {
		this(formulaParts, valueConverter);
		this.setName(name);
	}

	@Override
	public final double measure(DoubleLookup measure) {
		double measurement = ValueResolver.resolve(formulaPart, measure);
		return converter.apply(measurement);
	}

	final void setFormulaPart(String formulaPart) {
		this.formulaPart = formulaPart;
	}

	final String getFormulaPart() {
		return formulaPart;
	}
}
