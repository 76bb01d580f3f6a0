package app.layout2;

/**
 * Base of the nodes that hold child nodes.
 */
public abstract class ContentNode4<T extends Node2> extends Node2 implements Iterable<T> {
}
