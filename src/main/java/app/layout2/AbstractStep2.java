package app.layout2;

/**
 * A render context step that runs through execute.
 */
abstract class AbstractStep2 extends RenderContext6 {
    abstract void execute();
}
