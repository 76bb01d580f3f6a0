/*
 * Interface that reads and replaces a current FloatMatrix.
 */
package app.core;

public interface Holder {

	FloatMatrix getCurrent();

	void setCurrent(FloatMatrix value);
}
