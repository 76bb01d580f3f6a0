package app.layout;

/**
 * An element is tied to an EvalContext through withParent and detached with detachFrom.
 */
interface ChartElement {

	/**
	 * Sets the parent record.
	 *
	 * @param wb the new parent record
	 */
	ChartElement withParent(EvalContext wb);


	/**
	 * Detaches the element.
	 * 
	 * @param wb the context
	 */
	void detachFrom(EvalContext wb);

	/**
	 * Gets the index.
	 *
	 * @return the index
	 */
	int getIndex();

	boolean isVisible();

	void setHidden(boolean hidden);
}
