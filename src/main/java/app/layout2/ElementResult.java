package app.layout2;

/**
 * What a user {@link ElementFactory4} returns for a field it takes over: run in place of the
 * built-in evaluation.
 */
public interface ElementResult
{
    void execute();
}
