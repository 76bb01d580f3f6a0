package app.core;

/**
 * Evaluates a script.
 */
public interface ScriptEvaluator {

    /**
     * Evaluates the script.
     */
    Object evaluate(String s, String sc, String line);

}
