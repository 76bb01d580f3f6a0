/*
 * Declares a package-private abstract type; each concrete subclass must supply an integer size.
 */
package app.layout;

abstract class SizeProvider
{
    abstract int size();
}
