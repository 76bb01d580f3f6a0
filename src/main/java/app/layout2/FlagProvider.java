package app.layout2;

/**
 * Supplies one boolean through test, with its meaning set by implementers.
 */
interface FlagProvider
{
	boolean test();
}
