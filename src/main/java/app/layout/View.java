package app.layout;

/**
 * A view shown for a model: ModelBinding keeps a primary and a secondary view for its model (a pen,
 * FillStyle). The binding only stores and hands out its views; nothing here draws.
 */
class View {
}
