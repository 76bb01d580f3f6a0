/*
 * Declares a single no-argument action that implementers run through execute.
 */
package app.layout2;

interface Executable {
 public abstract void execute();
}
