package app.font.cff;

/**
 * Whatever holds a layer, such as the drawing or group it belongs to.
 */
public interface LayerOwner {
}
