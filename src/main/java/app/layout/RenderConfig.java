package app.layout;

/**
 * The data settings of a timeline cache (SeriesConfig.getDataSettings(), made on first request).
 * SeriesConfig only makes and hands it out; no setting is read yet.
 */
class RenderConfig {
}
