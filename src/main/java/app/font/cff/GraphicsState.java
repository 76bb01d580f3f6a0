package app.font.cff;

/**
 * The graphics state shared by the resources of one document. Its settings are added as the
 * resource writers come to use them.
 */
public class GraphicsState {
}
