/*
 * Token stream that also exposes a name through getName.
 */
package app.core;

public interface NamedObject extends TokenStream {
	String getName();
}
