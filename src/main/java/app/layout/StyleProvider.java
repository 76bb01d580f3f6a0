package app.layout;

/**
 * The part of a chart view that hands out the chart's style settings (FormatInfo.getStyleProvider;
 * PageView's toolbar model is one). It is reset with the chart and disposed with it.
 */
interface StyleProvider extends ImageAccess {

    /** Puts the settings back to their defaults. */
    void reset();
}
