/*
 * Callback pair invoked on entering and on leaving a ScoreLayoutBase node.
 */
package app.layout2;

abstract class NodeListener2 {
    abstract void onEnter(ScoreLayoutBase node);

    abstract void onExit(ScoreLayoutBase node);
}
