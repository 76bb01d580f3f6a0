package app.layout2;

interface ObjectFactory2 {
	/**
	 * Builds a MimeResult from the given sheet calculation state.
	 */
	public MimeResult create(SheetCalcState state);
}
