package app.layout;

/**
 * What a canvas hands out when it saves its drawing state, to be given back when that state is
 * restored. It carries nothing for its holders: only the canvas that made it knows what it
 * stands for.
 */
public final class GraphicsState {
}
