/*
 * Base for an action that a subclass carries out against a charstring interpreter.
 */
package app.core;

abstract class ActionHandler {

    public abstract void apply(CharStringInterpreter interpreter);
}
