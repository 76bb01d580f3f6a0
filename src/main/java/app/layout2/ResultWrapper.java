/*
 * Builds a single shared map of default values for attribute keys 0 through 19 in its private
 * constructor and hands it out through getInstance.
 */
package app.layout2;

/**
 * Singleton holding default attribute values.
 */
final class ResultWrapper extends AttributeMap3
{
	/**
	 * Created when the class loads, so every getInstance call returns this same object.
	 */
	private static ResultWrapper instance = new ResultWrapper();

	private ResultWrapper()
	{
		this.putValue(0, 0);
		this.putValue(1, false);
		this.putValue(2, false);
		this.putValue(3, 1);
		this.putValue(4, 0);
		this.putValue(5, false);
		this.putValue(6, false);
		this.putValue(7, false);
		this.putValue(8, new ClockTime());
		this.putValue(9, false);
		this.putValue(10, 0);
		this.putValue(11, 0);
		this.putValue(12, 0);
		this.putValue(13, 0);
		this.putValue(14, 0);
		this.putValue(15, false);
		this.putValue(16, 91440);
		this.putValue(17, 45720);
		this.putValue(18, 91440);
		this.putValue(19, 45720);
	}

	static ResultWrapper getInstance() { return instance; }
}
