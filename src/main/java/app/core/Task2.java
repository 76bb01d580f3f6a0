/*
 * Callback with a single no-argument execute method that returns nothing.
 */
package app.core;

public interface Task2 {
    void execute();
}
