package app.core;

/**
 * Factory for style engines.
 */
interface StyleFactory {
	/**
	 * Creates an EcEngine from the given StyleSpec.
	 */
	EcEngine create(AlgorithmSpec cinf);
}
