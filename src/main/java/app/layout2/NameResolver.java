/*
 * Single-method callback that gives a string for a method name and a class name.
 */
package app.layout2;

public interface NameResolver {
	String resolve(String methodName, String className);
}
